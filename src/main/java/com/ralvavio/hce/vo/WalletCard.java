/*
 * Holds one payment card of the wallet as a serializable value object: display data, expiry,
 * credit figures, provisioning flags, a token and a billing address. Fields marked transient (the
 * view, the Card wrapper, panWithSpaces and mdesTokenReceived) live only in memory and are dropped
 * when the object is serialized. createLayout builds the card's view through CardUtil and keeps it
 * in rootLayout for later getRootLayout calls. Equality and hash code follow cardReference, while
 * compareTo orders by id, so sorting and set or map membership use different keys.
 */
package com.ralvavio.hce.vo;

import android.view.View;
import android.widget.RelativeLayout;

import com.sylatix.mcbp.card.McbpCard;
import com.ralvavio.hce.R;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.Manager;

import java.io.Serializable;

public class WalletCard implements Serializable, Comparable<WalletCard> {

    /**
     * Fixed at 1 so serialized cards stay readable as long as the fields remain compatible;
     * changing it makes earlier serialized cards fail to load with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private boolean preferred;

    private String digitizedCardId = null;

    private Long id;

    private long graphicId;

    private String cardReference;

    private String truncatedCardNr;

    private String cardHolderName;

    private String alias;

    private Integer expMonth;

    private Integer expYear;

    private WalletBillingAddress billingAddress;

    private boolean deleted;

    private boolean provisioned;

    private boolean aliasProvisioned;

    private String customId;

    private String providerId;

    private Long creditTotal;

    private Long creditAvailable;

    private String creditCurrencyCode;

    private String accountNumber;

    /**
     * Starts true for a card built with new; the field is serialized, so its stored value survives
     * a serialization round trip.
     */
    private boolean accountOwner = true;

    private Integer bonusPoints;

    private boolean active;

    private boolean hidden;

    private WalletToken token;

    private BinUtil.CardType cardType;

    /**
     * Transient fields are skipped on serialization, and a deserialized WalletCard does not run
     * these initializers: the references come back null and mdesTokenReceived comes back false.
     */
    private transient String panWithSpaces;

    /**
     * True only for objects created with new; after deserialization it reads false until
     * setMdesTokenReceived is called again.
     */
    private transient boolean mdesTokenReceived = true;

    /**
     * Null until setCard or setMcbpCard runs, and null again after deserialization; getMcbpCard
     * dereferences it without a check.
     */
    private transient Card card;

    private transient RelativeLayout rootLayout;    
    
    public void createLayout(boolean active) {
        // Inflated with no parent, so the view is detached and must be added to a container by the
        // caller; the layout's root must be a RelativeLayout or the cast throws
        // ClassCastException.
        final RelativeLayout cardLayout = (RelativeLayout) View.inflate(Manager.getActivity(), R.layout.card, null);
        final CardUtil cardUtil = new CardUtil();
        // The active argument only steers the styling step; it does not change this card's active
        // field.
        cardUtil.customizeCard(cardLayout, this, active);
        // Stored only after styling, and each call replaces any view kept from an earlier call.
        setRootLayout(cardLayout); 
    }
    
    public RelativeLayout getRootLayout() {
		return rootLayout;
	}

	public void setRootLayout(RelativeLayout rootLayout) {
		this.rootLayout = rootLayout;
	}

    public WalletToken getToken() {
        return token;
    }

    public void setToken(WalletToken token) {
        this.token = token;
    }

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

    public String getDigitizedCardId() {
        return digitizedCardId;
    }

    public void setDigitizedCardId(String digitizedCardId) {
        this.digitizedCardId = digitizedCardId;
    }

    public String getCardReference() {
        return cardReference;
    }

    public void setCardReference(String cardReference) {
        this.cardReference = cardReference;
    }

    public String getTruncatedCardNr() {
        return truncatedCardNr;
    }

    public void setTruncatedCardNr(String truncatedCardNr) {
        this.truncatedCardNr = truncatedCardNr;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String name) {
        this.cardHolderName = name;
    }

    public Integer getExpMonth() {
        // A missing month reads as 0, so callers get a number instead of null, but an unset month
        // cannot be told apart from a stored 0.
        return this.expMonth != null ? this.expMonth.intValue() : 0;
    }

    public void setExpMonth(Integer expMonth) {
        this.expMonth = expMonth;
    }

    public Integer getExpYear() {
        // Same rule as the month: a null year reads as 0.
        return this.expYear != null ? this.expYear.intValue() : 0;
    }

    public void setExpYear(Integer expYear) {
        this.expYear = expYear;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public BinUtil.CardType getCardType() {
        return cardType;
    }

    public WalletBillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(WalletBillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isProvisioned() {
        return provisioned;
    }

    public void setProvisioned(boolean provisioned) {
        this.provisioned = provisioned;
    }

    public Long getCreditTotal() {
        return creditTotal;
    }

    public void setCreditTotal(Long creditTotal) {
        this.creditTotal = creditTotal;
    }

    public Long getCreditAvailable() {
        return creditAvailable;
    }

    public void setCreditAvailable(Long creditAvailable) {
        this.creditAvailable = creditAvailable;
    }

    public boolean isAccountOwner() {
        return accountOwner;
    }

    public void setAccountOwner(boolean accountOwner) {
        this.accountOwner = accountOwner;
    }

    public Integer getBonusPoints() {
        return bonusPoints;
    }

    public void setBonusPoints(Integer bonusPoints) {
        this.bonusPoints = bonusPoints;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getCreditCurrencyCode() {
        return creditCurrencyCode;
    }

    public void setCreditCurrencyCode(String creditCurrencyCode) {
        this.creditCurrencyCode = creditCurrencyCode;
    }

    public boolean isAliasProvisioned() {
        return aliasProvisioned;
    }

    public void setAliasProvisioned(boolean aliasProvisioned) {
        this.aliasProvisioned = aliasProvisioned;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public McbpCard getMcbpCard() {
        // Throws NullPointerException when no Card is set, for example on a card that was just
        // deserialized.
        return getCard().getMcbpCard();
    }

    public void setMcbpCard(McbpCard mcbpCard) {
        // Wraps the given object in a new Card on every call, replacing any earlier Card.
        this.card = new Card(mcbpCard);
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public void setCardType(BinUtil.CardType cardType) {
        this.cardType = cardType;
    }

    public long getGraphicId() {
        return graphicId;
    }

    public void setGraphicId(long graphicId) {
        this.graphicId = graphicId;
    }

    @Override
    public String toString() {
        // Prints every instance field, transient ones and the view included; expMonth and expYear
        // are shown raw, so null appears here where the getters give 0.
        return "WalletCard{" +
                "preferred=" + preferred +
                ", id=" + id +
                ", cardReference='" + cardReference + '\'' +
                ", truncatedCardNr='" + truncatedCardNr + '\'' +
                ", cardHolderName='" + cardHolderName + '\'' +
                ", alias='" + alias + '\'' +
                ", expMonth=" + expMonth +
                ", expYear=" + expYear +
                ", billingAddress=" + billingAddress +
                ", deleted=" + deleted +
                ", provisioned=" + provisioned +
                ", customId='" + customId + '\'' +
                ", creditTotal=" + creditTotal +
                ", creditAvailable=" + creditAvailable +
                ", creditCurrencyCode='" + creditCurrencyCode + '\'' +
                ", accountOwner=" + accountOwner +
                ", accountNumber=" + accountNumber +
                ", bonusPoints=" + bonusPoints +
                ", active=" + active +
                ", hidden=" + hidden +
                ", token=" + token +
                ", aliasProvisioned=" + aliasProvisioned +
                ", providerId='" + providerId + '\'' +
                ", cardType=" + cardType +
                ", graphicId=" + graphicId +
                ", digitizedCardId='" + digitizedCardId + '\'' +
                ", card=" + card +
                ", rootLayout=" + rootLayout +
                ", panWithSpaces='" + panWithSpaces + '\'' +
                ", mdesTokenReceived=" + mdesTokenReceived +
                '}';
    }

    @Override
    public int compareTo(WalletCard card) {
        // The == test covers two null ids and the same Long instance; equals then covers equal
        // values held in different Long objects.
        if (this.id == card.getId() || (this.id != null && this.id.equals(card.getId()))) {
            return 0;
        } else if (this.id != null && (card.getId() == null || this.id > card.getId())) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof WalletCard) || this.cardReference == null) {
            return false;
        }

        WalletCard card = (WalletCard) obj;

        return this.cardReference.equals(card.cardReference);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: cards with the same cardReference share a hash, and a null
        // reference hashes to 0.
        return this.cardReference != null ? this.cardReference.hashCode() : 0;
    }

    public String getCustomId() {
        return this.customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getPanWithSpaces() {
        return panWithSpaces;
    }

    public void setPanWithSpaces(String panWithSpaces) {
        this.panWithSpaces = panWithSpaces;
    }

    public boolean isMdesTokenReceived() {
        return mdesTokenReceived;
    }

    public void setMdesTokenReceived(boolean mdesTokenReceived) {
        this.mdesTokenReceived = mdesTokenReceived;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

}
