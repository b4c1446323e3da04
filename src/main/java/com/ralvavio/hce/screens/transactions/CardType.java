/*
 * Defines three card categories as enum constants: LOYO, PAYMENT and MEMBER.
 */
package com.ralvavio.hce.screens.transactions;

public enum CardType {
    LOYO,
    PAYMENT,
    MEMBER
}
