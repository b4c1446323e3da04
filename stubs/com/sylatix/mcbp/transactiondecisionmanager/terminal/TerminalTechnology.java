/* Stand-in for the payment SDK (not served by any registry): how the terminal talked to the card. */
package com.sylatix.mcbp.transactiondecisionmanager.terminal;

public enum TerminalTechnology {
    CONTACTLESS_EMV
}
