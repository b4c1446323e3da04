/*
 * Names eight background image files; generateMetadata picks one of them at random when a card has
 * no background yet.
 */
package com.ralvavio.hce.vo;

public class CardColor {
    public static final String CARD_COLOR_TVK_2 = "tvk_2.png";
    public static final String CARD_COLOR_TVK_3 = "tvk_3.png";
    public static final String CARD_COLOR_TVK_4 = "tvk_4.png";
    public static final String CARD_COLOR_TVK_5 = "tvk_5.png";
    public static final String CARD_COLOR_TVK_6 = "tvk_6.png";
    public static final String CARD_COLOR_TVK_7 = "tvk_7.png";
    public static final String CARD_COLOR_TVK_8 = "tvk_8.png";
    public static final String CARD_COLOR_TVK_9 = "tvk_9.png";
}
