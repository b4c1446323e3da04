/*
 * Collects what a checkout screen needs in one JsonResponse: the cards and shipping addresses to
 * offer, the amount, currency and merchant, two card-logo display flags, the current card and
 * address choices, the allowed card types, and whether to suppress the shipping address. Every
 * field has a plain getter and setter. Only getCards adds logic, returning an empty list in place
 * of null. The two logo flags also appear in RetrieveConfigurationResponseWs under the same names.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.vo.BinUtil;
import com.ralvavio.hce.vo.WalletCard;
import com.ralvavio.hce.vo.WalletShippingAddress;

import java.util.ArrayList;
import java.util.List;

public class RetrieveCheckoutDataResponse extends JsonResponse  {
    //available cards
    private List<WalletCard> cards;
    private List<WalletShippingAddress> shippingAddresses;

    //checkout data
    private long amount;
    private String currency;
    private String merchantName;

    //configuration
    private boolean showCardBrandLogoOnCards;
    private boolean hideCardBrandLogoOnProvisionedCards;

    /**
     * Set separately from cards, so nothing here ensures the selected card is one of the listed
     * cards; the same holds for the selected shipping address.
     */
    private WalletCard selectedCard;
    private WalletShippingAddress selectedShippingAddress;
    private List<BinUtil.CardType> availableCardTypes;
    /**
     * The explicit false matches the default value a boolean field already has.
     */
    private boolean suppressShippingAddress = false;

    public List<WalletCard> getCards() {
        // When cards is unset this returns a new empty list on each call, so adding to it doesn't
        // reach the field: a caller that gets [] and adds a card still finds cards null, and the
        // next call returns another empty list.
        if (cards == null) {
            return new ArrayList<>();
        }
        // When cards is set, the stored list itself is returned, so changes by the caller show up
        // in this response.
        return cards;
    }

    public void setCards(final List<WalletCard> cards) {
        this.cards = cards;
    }

    /**
     * Unlike getCards, this returns null when no addresses were set.
     */
    public List<WalletShippingAddress> getShippingAddresses() {
        return shippingAddresses;
    }

    public void setShippingAddresses(final List<WalletShippingAddress> shippingAddresses) {
        this.shippingAddresses = shippingAddresses;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(final long amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(final String currency) {
        this.currency = currency;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(final String merchantName) {
        this.merchantName = merchantName;
    }

    public boolean isShowCardBrandLogoOnCards() {
        return showCardBrandLogoOnCards;
    }

    public void setShowCardBrandLogoOnCards(final boolean showCardBrandLogoOnCards) {
        this.showCardBrandLogoOnCards = showCardBrandLogoOnCards;
    }

    public boolean isHideCardBrandLogoOnProvisionedCards() {
        return hideCardBrandLogoOnProvisionedCards;
    }

    public void setHideCardBrandLogoOnProvisionedCards(final boolean hideCardBrandLogoOnProvisionedCards) {
        this.hideCardBrandLogoOnProvisionedCards = hideCardBrandLogoOnProvisionedCards;
    }

    public WalletCard getSelectedCard() {
        return selectedCard;
    }

    public void setSelectedCard(final WalletCard selectedCard) {
        this.selectedCard = selectedCard;
    }

    public WalletShippingAddress getSelectedShippingAddress() {
        return selectedShippingAddress;
    }

    public void setSelectedShippingAddress(final WalletShippingAddress selectedShippingAddress) {
        this.selectedShippingAddress = selectedShippingAddress;
    }

    public List<BinUtil.CardType> getAvailableCardTypes() {
        return availableCardTypes;
    }

    public void setAvailableCardTypes(final List<BinUtil.CardType> availableCardTypes) {
        this.availableCardTypes = availableCardTypes;
    }

    public boolean isSuppressShippingAddress() {
        return suppressShippingAddress;
    }

    public void setSuppressShippingAddress(final boolean suppressShippingAddress) {
        this.suppressShippingAddress = suppressShippingAddress;
    }

    @Override
    public String toString() {
        // Reads cards straight from the field, so an unset list prints as "cards=null" even though
        // getCards returns []. Amount, currency and merchant name appear in single quotes.
        return "RetrieveCheckoutDataResponse{" +
                "cards=" + cards +
                ", shippingAddresses=" + shippingAddresses +
                ", amount='" + amount + '\'' +
                ", currency='" + currency + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", showCardBrandLogoOnCards=" + showCardBrandLogoOnCards +
                ", hideCardBrandLogoOnProvisionedCards=" + hideCardBrandLogoOnProvisionedCards +
                ", selectedCard=" + selectedCard +
                ", selectedShippingAddress=" + selectedShippingAddress +
                ", availableCardTypes=" + availableCardTypes +
                ", suppressShippingAddress=" + suppressShippingAddress +
                '}';
    }
}
