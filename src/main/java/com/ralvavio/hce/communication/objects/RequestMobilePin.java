/*
 * JsonRequest carrying a mobile PIN and a value named rgk; the three constructors let callers set
 * neither, the PIN alone, or both, and setters can change either later.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonRequest;

public class RequestMobilePin extends JsonRequest {

    private String pin;
    /**
     * Left null by the first two constructors unless setRgk is called.
     */
    private String rgk;

    public RequestMobilePin() {
    }

    public RequestMobilePin(String pin) {
        this.pin = pin;
    }

    public RequestMobilePin(String pin, String rgk) {
        this.pin = pin;
        this.rgk = rgk;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getRgk() {
        return rgk;
    }

    public void setRgk(String rgk) {
        this.rgk = rgk;
    }

    @Override
    public String toString() {
        return "RequestMobilePin{" +
                "pin='" + pin + '\'' +
                '}';
    }
}
