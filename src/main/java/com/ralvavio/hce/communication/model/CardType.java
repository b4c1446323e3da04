/*
 * Describes a card type for display and for the actions it permits, with a factory for a fallback
 * LOYO type. getDefaultCardType builds its result from the three static constants and leaves both
 * flags false, graphic null and cardGraphicId 0. graphic has a getter but no setter here, and
 * toString prints NULL when it is absent.
 */
package com.ralvavio.hce.communication.model;

public class CardType {
  /**
   * These three constants supply the type code, url id and display name, used only by
   * getDefaultCardType.
   */
  private static String LOYO_CARD_TYPE = "LOYO";
  private static String LOYO_CARD_TYPE_DISPLAY_NAME = "Loyo konto";
  private static String LOYO_CARD_TYPE_DEF_URLID = "SE46";

  private String displayName;
  private String appCardType;
  private String urlId;
  /**
   * Both permission flags read false unless set.
   */
  private boolean allowCreditIncrease;
  private boolean allowApplyForCard;
  private Graphic graphic;
  private int cardGraphicId;

  /**
   * Each call returns a fresh object, so changing one result does not affect later defaults.
   */
  public  static CardType getDefaultCardType () {
    CardType cardType = new CardType();
    cardType.setAppCardType(LOYO_CARD_TYPE);
    cardType.setUrlId(LOYO_CARD_TYPE_DEF_URLID);
    cardType.setDisplayName(LOYO_CARD_TYPE_DISPLAY_NAME);
    return cardType;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getAppCardType() {
    return appCardType;
  }

  public void setAppCardType(String appCardType) {
    this.appCardType = appCardType;
  }

  public String getUrlId() {
    return urlId;
  }

  public void setUrlId(String urlId) {
    this.urlId = urlId;
  }

  public int getCardGraphicId() {
    return cardGraphicId;
  }

  public void setCardGraphicId(int cardGraphicId) {
    this.cardGraphicId = cardGraphicId;
  }

  public Graphic getGraphic() {
    return graphic;
  }

  public boolean isAllowCreditIncrease() {
    return allowCreditIncrease;
  }

  public void setAllowCreditIncrease(boolean allowCreditIncrease) {
    this.allowCreditIncrease = allowCreditIncrease;
  }

  public boolean isAllowApplyForCard() {
    return allowApplyForCard;
  }

  public void setAllowApplyForCard(boolean allowApplyForCard) {
    this.allowApplyForCard = allowApplyForCard;
  }

  @Override
  public String toString() {
    return "displayName=" + displayName
        + ", appCardType=" + appCardType
        + ", urlId=" + urlId
        + ", allowApplyForCard=" + allowApplyForCard
        + ", allowCreditIncrease=" + allowCreditIncrease
        + ", graphic=" + (graphic != null ? graphic.toString() : "NULL")
        + ", cardGraphicId=" + cardGraphicId;
  }
}
