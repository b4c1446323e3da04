/*
 * Holds one statement for an account and sub-account, with its number, an OCR reference, the
 * document as Base64 text and the sub-account state, behind plain getters and setters.
 */
package com.ralvavio.hce.communication.model;

public class AccountStatement {

	private String accountNumber;
	private String subAccountNumber;
	private String accountStatementNumber;
	private String ocrNumber;
	/**
	 * Kept as the Base64 string itself; nothing here decodes it, so callers decode it before using
	 * the document bytes.
	 */
	private String pdfAsBase64;
	private String subAccountState;

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getSubAccountNumber() {
		return subAccountNumber;
	}

	public void setSubAccountNumber(String subAccountNumber) {
		this.subAccountNumber = subAccountNumber;
	}

	public String getAccountStatementNumber() {
		return accountStatementNumber;
	}

	public void setAccountStatementNumber(String accountStatementNumber) {
		this.accountStatementNumber = accountStatementNumber;
	}

	public String getOcrNumber() {
		return ocrNumber;
	}

	public void setOcrNumber(String ocrNumber) {
		this.ocrNumber = ocrNumber;
	}

	public String getPdfAsBase64() {
		return pdfAsBase64;
	}

	public void setPdfAsBase64(String pdfAsBase64) {
		this.pdfAsBase64 = pdfAsBase64;
	}

	public String getSubAccountState() {
		return subAccountState;
	}

	public void setSubAccountState(String subAccountState) {
		this.subAccountState = subAccountState;
	}

	/**
	 * The full Base64 text is included, so the string grows with the document size.
	 */
	@Override
	public String toString() {
		return "accountNumber=" + accountNumber
			+ ", subAccountNumber=" + subAccountNumber
			+ ", accountStatementNumber=" + accountStatementNumber
			+ ", ocrNumber=" + ocrNumber
			+ ", pdfAsBase64=" + pdfAsBase64
			+ ", subAccountState=" + subAccountState;
	}
}
