/*
 * Holds four display and opt-in flags on top of JsonResponse: whether to show the opt-in, whether
 * to hide the card brand logo on provisioned cards, whether card hiding is active, and whether to
 * show the brand logo on cards. Each flag has a plain getter and setter, and the two logo flags
 * share their names with RetrieveCheckoutDataResponse.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

public class RetrieveConfigurationResponseWs extends JsonResponse {

    /**
     * All four flags default to false, so a response that sets none of them turns every option
     * off.
     */
    private boolean displayOptIn;
    /**
     * This flag and showCardBrandLogoOnCards are set independently, so nothing here stops both
     * from being true at once.
     */
    private boolean hideCardBrandLogoOnProvisionedCards;
    private boolean activateHideCards;
    private boolean showCardBrandLogoOnCards;

    public boolean isDisplayOptIn() {
        return displayOptIn;
    }

    public void setDisplayOptIn(final boolean displayOptIn) {
        this.displayOptIn = displayOptIn;
    }

    public boolean isHideCardBrandLogoOnProvisionedCards() {
        return hideCardBrandLogoOnProvisionedCards;
    }

    public void setHideCardBrandLogoOnProvisionedCards(final boolean hideCardBrandLogoOnProvisionedCards) {
        this.hideCardBrandLogoOnProvisionedCards = hideCardBrandLogoOnProvisionedCards;
    }

    public boolean isShowCardBrandLogoOnCards() {
        return showCardBrandLogoOnCards;
    }

    public void setShowCardBrandLogoOnCards(final boolean showCardBrandLogoOnCards) {
        this.showCardBrandLogoOnCards = showCardBrandLogoOnCards;
    }

    public boolean isActivateHideCards() {
        return activateHideCards;
    }

    public void setActivateHideCards(final boolean activateHideCards) {
        this.activateHideCards = activateHideCards;
    }

    @Override
    public String toString() {
        // Prints the four flags in a different order from their declarations.
        return "RetrieveConfigurationResponseWs{" +
                ", displayOptIn=" + displayOptIn +
                ", hideCardBrandLogoOnProvisionedCards=" + hideCardBrandLogoOnProvisionedCards +
                ", activateHideCards=" + activateHideCards +
                ", showCardBrandLogoOnCards=" + showCardBrandLogoOnCards +
                '}';
    }
}
