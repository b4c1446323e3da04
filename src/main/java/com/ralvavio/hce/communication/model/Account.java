/*
 * Holds one account's card, owner, product, credit and bonus data as plain fields with getters and
 * setters and no logic of its own. Credit amounts are kept as strings, so no parsing or rounding
 * happens here. The two bonus values and the two time values are primitive longs that read 0 when
 * never set, and toString lists every field for logging.
 */
package com.ralvavio.hce.communication.model;

public class Account {
	private String cardHolder;
	private String accountOwnerFirstname;
	private String authorizedBankProductName;
	private String accountOwnerLastname;
	private String authorizedBankProductId;
	/**
	 * This amount and the usable and used credit amounts are stored as text exactly as set; a
	 * caller doing arithmetic has to parse them itself.
	 */
	private String approvedCredit;
	private String cardNumber;
	private String accountRole;
	private String accountNumber;
  /**
   * A primitive long, so an unset bonus reads 0 rather than null and cannot be told apart from a
   * real zero.
   */
  private long incomingBonus;
	private long totalBonus;
	private String usableCreditAmount;
	private String usedCreditAmount;
	/**
	 * Units are not fixed by this class; it only stores the long it is given, 0 by default.
	 */
	private long validTo;
	private long createdDate;
	/**
	 * state and accountRole are free text here; no set of allowed values is checked.
	 */
	private String state;
  private String cardType;

	public String getCardHolder() {
		return cardHolder;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	public String getAccountOwnerFirstname() {
		return accountOwnerFirstname;
	}

	public void setAccountOwnerFirstname(String accountOwnerFirstname) {
		this.accountOwnerFirstname = accountOwnerFirstname;
	}

	public String getAuthorizedBankProductName() {
		return authorizedBankProductName;
	}

	public void setAuthorizedBankProductName(String authorizedBankProductName) {
		this.authorizedBankProductName = authorizedBankProductName;
	}

	public String getAccountOwnerLastname() {
		return accountOwnerLastname;
	}

	public void setAccountOwnerLastname(String accountOwnerLastname) {
		this.accountOwnerLastname = accountOwnerLastname;
	}

	public String getAuthorizedBankProductId() {
		return authorizedBankProductId;
	}

	public void setAuthorizedBankProductId(String authorizedBankProductId) {
		this.authorizedBankProductId = authorizedBankProductId;
	}

	public String getApprovedCredit() {
		return approvedCredit;
	}

	public void setApprovedCredit(String approvedCredit) {
		this.approvedCredit = approvedCredit;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getAccountRole() {
		return accountRole;
	}

	public void setAccountRole(String accountRole) {
		this.accountRole = accountRole;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public long getIncomingBonus() { return incomingBonus; }

	public void setIncomingBonus(long incomingBonus) {
    this.incomingBonus = incomingBonus;
  }

	public long getTotalBonus() {
		return totalBonus;
	}

	public void setTotalBonus(long totalBonus) {
		this.totalBonus = totalBonus;
	}

	public String getUsableCreditAmount() {
		return usableCreditAmount;
	}

	public void setUsableCreditAmount(String usableCreditAmount) {
		this.usableCreditAmount = usableCreditAmount;
	}

	public String getUsedCreditAmount() {
		return usedCreditAmount;
	}

	public void setUsedCreditAmount(String usedCreditAmount) {
		this.usedCreditAmount = usedCreditAmount;
	}

	public long getValidTo() {
		return validTo;
	}

	public void setValidTo(long validTo) {
		this.validTo = validTo;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	/**
	 * All seventeen fields appear, with cardType moved up next to cardHolder; there are no braces
	 * or class name, and unset strings print as null.
	 */
	@Override
	public String toString() {
		return "cardHolder=" + cardHolder + ", cardType=" + cardType
				+ ", accountOwnerFirstname=" + accountOwnerFirstname
				+ ", authorizedBankProductName="
				+ authorizedBankProductName
				+ ", accountOwnerLastname="
				+ accountOwnerLastname
				+ ", authorizedBankProductId="
				+ authorizedBankProductId
				+ ", approvedCredit="
				+ approvedCredit
				+ ", cardNumber="
				+ cardNumber
				+ ", accountRole="
				+ accountRole
				+ ", accountNumber="
				+ accountNumber
				+ ", incomingBonus="
				+ incomingBonus
				+ ", totalBonus="
				+ totalBonus
        + ", usableCreditAmount=" + usableCreditAmount
				+ ", usedCreditAmount="
				+ usedCreditAmount
				+ ", validTo="
				+ validTo
				+ ", createdDate="
				+ createdDate
				+ ", state="
				+ state;
	}

}
