/*
 * Seven string fields with plain getters and setters and no validation, so any of them may be
 * null. Being Serializable, it can travel in an Intent or Bundle or be written with Java
 * serialization.
 */
package com.ralvavio.hce.vo;

import java.io.Serializable;

/**
 * A postal address, as held by shipping and billing addresses. The country is an ISO code.
 */
public class WalletAddress implements Serializable {

    /**
     * Fixed at 1, so serialized copies stay readable across compatible field changes; changing it
     * makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String street;

    /**
     * street2 and street3 are extra address lines, and nothing requires them to be filled in
     * order.
     */
    private String street2;

    private String street3;

    private String zip;

    private String city;

    private String state;

    private String country;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getStreet3() {
        return street3;
    }

    public void setStreet3(String street3) {
        this.street3 = street3;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String toString() {
        // Every field is printed, a null one as the text null, so the output holds the full
        // address.
        return "WalletAddress{" +
                "street='" + street + '\'' +
                ", street2='" + street2 + '\'' +
                ", street3='" + street3 + '\'' +
                ", zip='" + zip + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}
