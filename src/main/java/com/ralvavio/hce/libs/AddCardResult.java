/*
 * Declares three named outcome values, GREEN_PATH, YELLOW_PATH and RED_PATH, with no behaviour of
 * their own.
 */
package com.ralvavio.hce.libs;

public enum AddCardResult {
    GREEN_PATH,
    YELLOW_PATH,
    RED_PATH
}
