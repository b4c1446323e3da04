/*
 * Carries the values for updating a card: an alias, a preferred flag, a billing address and a
 * hidden flag. It can be built empty and filled through setters, or built all at once through the
 * four-argument constructor.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.vo.WalletBillingAddress;

public class UpdateCardRequestWs {
    private String alias;
    private boolean preferred;
    private WalletBillingAddress billingAddress;
    private boolean hidden;

    /**
     * Leaves alias and billingAddress null and both flags false; the setters then fill in the
     * values.
     */
    public UpdateCardRequestWs() {

    }

    /**
     * The arguments follow the order alias, preferred, billingAddress, hidden, which differs from
     * the order toString prints them in.
     */
    public UpdateCardRequestWs(final String alias, final boolean preferred, final WalletBillingAddress billingAddress, final boolean hidden) {
        this.alias = alias;
        this.preferred = preferred;
        this.billingAddress = billingAddress;
        this.hidden = hidden;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(final String alias) {
        this.alias = alias;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(final boolean preferred) {
        this.preferred = preferred;
    }

    /**
     * The boolean getters use the "is" prefix, and since the fields are primitive an unset flag
     * reads as false rather than null.
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    public WalletBillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(final WalletBillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    @Override
    public String toString() {
        // Only alias is quoted; billingAddress is printed through its own toString, or as null.
        return "UpdateCardRequestWs{" +
                "alias='" + alias + '\'' +
                ", preferred=" + preferred +
                ", hidden=" + hidden +
                ", billingAddress=" + billingAddress +
                '}';
    }
}
