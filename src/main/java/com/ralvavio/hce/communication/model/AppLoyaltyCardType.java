package com.ralvavio.hce.communication.model;

/**
 * A loyalty (member) card type. It has the shape of a gift card type (id, name, barcodeType,
 * cdnUrl, ...), so it is one.
 */
public class AppLoyaltyCardType extends AppGiftCardType {
}
