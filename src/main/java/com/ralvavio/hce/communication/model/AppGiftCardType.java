/*
 * Describes a gift card type through its chain, image URL and id, barcode type, name and numeric
 * id, with plain getters and setters and no validation.
 */
package com.ralvavio.hce.communication.model;

public class AppGiftCardType {

	private String chainId;
	private String cdnUrl;
	private String barcodeType;
	private String cdnId;
	private String name;
	private int id;

	public String getChainId() {
		return chainId;
	}

	public void setChainId(String chainId) {
		this.chainId = chainId;
	}

	public String getCdnUrl() {
		return cdnUrl;
	}

	public void setCdnUrl(String cdnUrl) {
		this.cdnUrl = cdnUrl;
	}

	public String getBarcodeType() {
		return barcodeType;
	}

	public void setBarcodeType(String barcodeType) {
		this.barcodeType = barcodeType;
	}

	public String getCdnId() {
		return cdnId;
	}

	public void setCdnId(String cdnId) {
		this.cdnId = cdnId;
	}

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }


  public int getId() { return id;}

  public void setId(int id) { this.id = id; }


  /**
   * Every field appears, id last; unset strings print as null and an unset id as 0.
   */
  @Override
	public String toString() {
		return "chainId=" + chainId
			+ ", cdnUrl=" + cdnUrl
			+ ", barcodeType=" + barcodeType
			+ ", cdnId=" + cdnId
			+ ", name=" + name
      + ", id=" + id;
	}
}
