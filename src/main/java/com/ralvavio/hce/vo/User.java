/*
 * A plain holder with no checks: each setter stores its argument as given, null included, and each
 * getter returns it, so any validation of name or address is left to the caller.
 */
package com.ralvavio.hce.vo;

/**
 * Name and postal address of the user, as shown and edited on the change-address screen.
 */
public class User {

    private String firstName;

    private String lastName;

    private String address;

    /**
     * The zip is kept as text, so leading zeros and spaces stay as typed.
     */
    private String zip;

    private String city;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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
}
