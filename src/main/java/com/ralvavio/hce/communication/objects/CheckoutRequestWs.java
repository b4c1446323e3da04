/*
 * Checkout request holding the chosen card id, the chosen shipping address id and an authorization
 * reference string, each filled in through its own setter.
 */
package com.ralvavio.hce.communication.objects;

public class CheckoutRequestWs {
    /**
     * Boxed Long, so an id that was never set stays null rather than reading as zero.
     */
    private Long selectedCardId;
    private Long selectedShippingAddressId;
    private String authReference;

    public Long getSelectedCardId() {
        return selectedCardId;
    }

    public void setSelectedCardId(Long selectedCardId) {
        this.selectedCardId = selectedCardId;
    }

    public Long getSelectedShippingAddressId() {
        return selectedShippingAddressId;
    }

    public void setSelectedShippingAddressId(Long selectedShippingAddressId) {
        this.selectedShippingAddressId = selectedShippingAddressId;
    }

    public String getAuthReference() {
        return authReference;
    }

    public void setAuthReference(String authReference) {
        this.authReference = authReference;
    }
}
