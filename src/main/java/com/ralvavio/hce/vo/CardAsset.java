/*
 * Pairs a type string in mType, for which the four constants supply names, with an int mImage;
 * both fields are public and set directly.
 */
package com.ralvavio.hce.vo;

public class CardAsset {

    public static final String CARD_ASSET_LOGO = "LOGO";
    public static final String CARD_ASSET_BRAND = "BRAND";
    public static final String CARD_ASSET_BACK = "BACK";
    public static final String CARD_ASSET_BACKGROUND = "BACKGROUND";


    public String mType;
    public int mImage;
}
