/*
 * Holds one shipping address entry of a wallet user: a WalletAddress plus recipient name and
 * phone, a display name and flags for preference, availability and provisioning. It is
 * serializable and sorts by display name.
 */
package com.ralvavio.hce.vo;

import java.io.Serializable;

public class WalletShippingAddress implements Serializable, Comparable<WalletShippingAddress> {

    /**
     * Fixed value ties serialized addresses to this field layout; changing it makes earlier
     * serialized addresses fail to load.
     */
    private static final long serialVersionUID = 7322412612628277577L;

    private boolean preferred;

    /**
     * New entries start available; since the field is not transient, a deserialized entry keeps
     * its stored value.
     */
    private boolean available = true;

    private boolean provisioned;

    private boolean aliasProvisioned;

    private Long id;

    private WalletAddress address;

    private String recipientName;

    private String recipientPhoneNr;

    private String displayName;

    public WalletShippingAddress() { }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientPhoneNr() {
        return recipientPhoneNr;
    }

    public void setRecipientPhoneNr(String recipientPhoneNr) {
        this.recipientPhoneNr = recipientPhoneNr;
    }

    public WalletAddress getAddress() {
        return address;
    }

    public void setAddress(WalletAddress address) {
        this.address = address;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isProvisioned() {
        return provisioned;
    }

    public void setProvisioned(boolean provisioned) {
        this.provisioned = provisioned;
    }

    public boolean isAliasProvisioned() {
        return aliasProvisioned;
    }

    public void setAliasProvisioned(boolean aliasProvisioned) {
        this.aliasProvisioned = aliasProvisioned;
    }

    @Override
    public String toString() {
        // Booleans are printed inside quotes like the strings, and the available flag is not
        // included.
        return "WalletShippingAddress{" +
                "preferred=" + preferred +
                ", id=" + id +
                ", address=" + address +
                ", recipientName='" + recipientName + '\'' +
                ", recipientPhoneNr='" + recipientPhoneNr + '\'' +
                ", displayName='" + displayName + '\'' +
                ", provisioned='" + provisioned + '\'' +
                ", aliasProvisioned='" + aliasProvisioned + '\'' +
                '}';
    }

    @Override
    public int compareTo(WalletShippingAddress address) {
        // Any null display name makes the pair compare as 0, so an entry without a display name
        // counts as equal to every other entry when sorting.
        if (this.getDisplayName() == null || address.getDisplayName() == null || this.getDisplayName().equals(address.getDisplayName())) {
            return 0;
        } else if (this.getDisplayName().compareTo(address.getDisplayName()) > 0) {
            return 1;
        } else {
            return -1;
        }
    }

}
