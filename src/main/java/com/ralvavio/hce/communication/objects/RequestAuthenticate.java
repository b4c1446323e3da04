package com.ralvavio.hce.communication.objects;

/**
 * Completes a BankID (or redirect) session: the reference that identify/sign returned and the
 * type of that session (IDENTIFY, SIGN or AUTHENTICATE).
 */
public class RequestAuthenticate {

    private String reference;
    private String typeOfAuthentication;

    public RequestAuthenticate(String reference, String typeOfAuthentication) {
        this.reference = reference;
        this.typeOfAuthentication = typeOfAuthentication;
    }
}
