/*
 * Holds one gift card's number, chain, dates, amounts, image URL, name and id as plain fields with
 * accessors; the dates stay strings, so no parsing or format check happens here.
 */
package com.ralvavio.hce.communication.model;

public class AppGiftCard {

	private String cardNr;
	private String chainId;
	private String expireDate;
	private String fillDate;
	private int totalAmount;
	/**
	 * Stored as a double, but setUsableAmount takes an int, so values set through it are whole:
	 * setUsableAmount(150) stores 150.0.
	 */
	private double usableAmount;
	private String cdnUrl;
	private String name;
	/**
	 * A primitive int, so an unset id reads 0.
	 */
	private int id;

	public String getCardNr() {
		return cardNr;
	}

	public void setCardNr(String cardNr) {
		this.cardNr = cardNr;
	}

	public String getChainId() {
		return chainId;
	}

	public void setChainId(String chainId) {
		this.chainId = chainId;
	}

	public void setExpireDate(String a_strexpire) {
		expireDate = a_strexpire;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public String getFillDate() {
		return fillDate;
	}

	public void setFillDate(String fillDate) {
		this.fillDate = fillDate;
	}

	public int getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(int totalAmount) {
		this.totalAmount = totalAmount;
	}

	public double getUsableAmount() {
		return usableAmount;
	}

	public void setUsableAmount(int usableAmount) {
		this.usableAmount = usableAmount;
	}

	public String getCdnUrl() {
		return cdnUrl;
	}

	public void setCdnUrl(String cdnUrl) {
		this.cdnUrl = cdnUrl;
	}

	/**
	 * Lists every field except id, and unset strings print as null.
	 */
	@Override
	public String toString() {
		return "cardNr=" + cardNr
			+ ", chainId=" + chainId
			+ ", expireDate=" + expireDate
			+ ", fillDate=" + fillDate
			+ ", totalAmount=" + totalAmount
			+ ", usableAmount=" + usableAmount
			+ ", cdnUrl=" + cdnUrl
      + ", name=" + name;
	}

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) { this.id = id; }
}
