/*
 * Holds a wallet user's account profile together with the user's cards and shipping addresses, as
 * plain fields behind getters and setters. Both lists start empty, but the setters accept any
 * list, including null, and the getters hand out the stored list itself, so changes callers make
 * to it show up in the user. getPreferredAddress picks the preferred entry out of the shipping
 * list, and toString masks the password hash and salt. Unlike the card and address types, this
 * class is not Serializable.
 */
package com.ralvavio.hce.vo;

import java.util.ArrayList;

public class WalletUser {

    private Long id;

    private String email;

    /**
     * Starts empty so a new user yields an empty list rather than null; setShippingAddresses can
     * still replace it with null.
     */
    private ArrayList<WalletShippingAddress> shippingAddresses = new ArrayList<WalletShippingAddress>();

    private ArrayList<WalletCard> cards = new ArrayList<WalletCard>();

    private String firstName;

    private String lastName;

    private String username;

    private String hashedPassword;

    private String salt;

    private String role;

    private String country;

    private String phoneNr;

    /**
     * Boolean rather than boolean, so active, customer and optIn are null until set; unboxing them
     * in a condition would then throw NullPointerException.
     */
    private Boolean active;

    private String providerId;

    private Boolean customer;

    private Boolean optIn;

    /**
     * Defaults to "en" for a new user; setLanguage stores whatever it is given, null included.
     */
    private String language = "en";

    private boolean acceptedPolicies;

    private String createdAt;

    private boolean emailProvisioned;

    private boolean phoneNrProvisioned;

    private Integer cookiePolicyVersion;

    private Integer privacyPolicyVersion;

    private boolean firstnameProvisioned;

    private boolean lastnameProvisioned;

    private Long mpWalletId;
    
    private Long provisionedAt;

    public WalletUser() {
    }

    public Long getProvisionedAt() {
        return provisionedAt;
    }

    public void setProvisionedAt(Long provisionedAt) {
        this.provisionedAt = provisionedAt;
    }

    /**
     * Returns the live list, not a copy, so adding or removing entries changes this user directly.
     */
    public ArrayList<WalletShippingAddress> getShippingAddresses() {
        return shippingAddresses;
    }

    public void setShippingAddresses(ArrayList<WalletShippingAddress> shippingAddresses) {
        this.shippingAddresses = shippingAddresses;
    }

    public ArrayList<WalletCard> getCards() {
        return cards;
    }

    public void setCards(ArrayList<WalletCard> cards) {
        this.cards = cards;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        // A null username is ignored and the previous value kept. Otherwise every hyphen is
        // removed: "ab-12-cd" is stored as "ab12cd"; replaceAll reads "-" as a regex that matches
        // only a literal hyphen.
        if (username != null) {
            this.username = username.replaceAll("-", "");
        }
    }

    public String getHashedPassword() {
        return hashedPassword;
    }

    public void setHashedPassword(String hashedPassword) {
        this.hashedPassword = hashedPassword;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getPhoneNr() {
        return phoneNr;
    }

    public void setPhoneNr(String phoneNr) {
        this.phoneNr = phoneNr;
    }

    /**
     * Returns the Boolean itself, which can be null; getActive returns the same field.
     */
    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public WalletShippingAddress getPreferredAddress() {
        // Guards against a list set to null through setShippingAddresses and skips the loop for an
        // empty list.
        if (this.getShippingAddresses() != null && !this.getShippingAddresses().isEmpty()) {
            for (WalletShippingAddress shippingAddress: this.getShippingAddresses()) {
                // Returns the first entry flagged preferred in list order, so later preferred
                // entries are never reached; null comes back when no entry is preferred.
                if (shippingAddress.isPreferred()) {
                    return shippingAddress;
                }
            }
        }
        return null;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isAcceptedPolicies() {
        return acceptedPolicies;
    }

    public void setAcceptedPolicies(boolean acceptedPolicies) {
        this.acceptedPolicies = acceptedPolicies;
    }

    public boolean isEmailProvisioned() {
        return emailProvisioned;
    }

    public void setEmailProvisioned(boolean emailProvisioned) {
        this.emailProvisioned = emailProvisioned;
    }

    public boolean isPhoneNrProvisioned() {
        return phoneNrProvisioned;
    }

    public void setPhoneNrProvisioned(boolean phoneNrProvisioned) {
        this.phoneNrProvisioned = phoneNrProvisioned;
    }

    public boolean isFirstnameProvisioned() {
        return firstnameProvisioned;
    }

    public void setFirstnameProvisioned(boolean firstnameProvisioned) {
        this.firstnameProvisioned = firstnameProvisioned;
    }

    public boolean isLastnameProvisioned() {
        return lastnameProvisioned;
    }

    public void setLastnameProvisioned(boolean lastnameProvisioned) {
        this.lastnameProvisioned = lastnameProvisioned;
    }

    public Long getMpWalletId() {
        return mpWalletId;
    }

    public void setMpWalletId(Long mpWalletId) {
        this.mpWalletId = mpWalletId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    /**
     * Like isActive, returns the raw Boolean, which may be null; getCustomer reads the same field.
     */
    public Boolean isCustomer() {
        return customer;
    }

    public void setCustomer(Boolean customer) {
        this.customer = customer;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getCookiePolicyVersion() {
        return cookiePolicyVersion;
    }

    public void setCookiePolicyVersion(Integer cookiePolicyVersion) {
        this.cookiePolicyVersion = cookiePolicyVersion;
    }

    public Integer getPrivacyPolicyVersion() {
        return privacyPolicyVersion;
    }

    public void setPrivacyPolicyVersion(Integer privacyPolicyVersion) {
        this.privacyPolicyVersion = privacyPolicyVersion;
    }

    public Boolean getOptIn() {
        return optIn;
    }

    public void setOptIn(Boolean optIn) {
        this.optIn = optIn;
    }

    /**
     * Same value as isActive under a get-style name.
     */
    public Boolean getActive() {
        return active;
    }

    public Boolean getCustomer() {
        return customer;
    }

    @Override
    public String toString() {
        // Lists only some fields: customer, providerId, language, createdAt, the policy versions,
        // mpWalletId and provisionedAt are left out. Cards and addresses print through their own
        // toString, so every card field appears nested here.
        return "WalletUser{" +
                "id=" + id +
                ", email='" + email + '\'' +
                ", shippingAddresses=" + shippingAddresses +
                ", cards=" + cards +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", username='" + username + '\'' +
                ", hashedPassword='" + (hashedPassword != null ? "***" : null) + '\'' +
                ", salt='" + (salt != null ? "***" : null) + '\'' +
                ", role='" + role + '\'' +
                ", country=" + country +
                ", phoneNr='" + phoneNr + '\'' +
                ", acceptedPolicies='" + acceptedPolicies + '\'' +
                ", active='" + active + '\'' +
                ", emailprovisioned='" + emailProvisioned + '\'' +
                ", phonenrprovisioned='" + phoneNrProvisioned + '\'' +
                ", firstnameprovisioned='" + firstnameProvisioned + '\'' +
                ", lastnameprovisioned='" + lastnameProvisioned + '\'' +
                ", optin='" + optIn + '\'' +
                '}';
    }

}
