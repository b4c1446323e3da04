/* Stand-in for the payment SDK (not served by any registry): the card's decision on a transaction. */
package com.sylatix.mcbp.card.mpplite.mcbpv1.output;

public enum TransactionSummary {
    AUTHORIZE_ONLINE
}
