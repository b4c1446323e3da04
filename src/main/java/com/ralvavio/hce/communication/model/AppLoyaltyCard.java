/*
 * Pairs a loyalty card number and numeric id with the AppLoyaltyCardType it belongs to.
 */
package com.ralvavio.hce.communication.model;

public class AppLoyaltyCard {

	private String cardNr;
  private int id;
	private AppLoyaltyCardType loyaltyCardType;

	public String getCardNr() {
		return cardNr;
	}

	public void setCardNr(String cardNr) {
		this.cardNr = cardNr;
	}

	public AppLoyaltyCardType getLoyaltyCardType() {
		return loyaltyCardType;
	}

	public void setLoyaltyCardType(AppLoyaltyCardType loyaltyCardType) {
		this.loyaltyCardType = loyaltyCardType;
	}

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  @Override
	public String toString() {
		// The nested type is concatenated, so its own toString is used, or null when unset.
		return "cardNr=" + cardNr
				+ ", loyaltyCardType=" + loyaltyCardType
        + ", id="+ id;
	}
}
