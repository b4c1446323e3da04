/* Stand-in for the payment SDK (not served by any registry): one contactless payment made with a card, as its transaction log keeps it. */
package com.sylatix.mcbp.lde;

import com.sylatix.mcbp.card.mpplite.mcbpv1.output.ContactlessLog;
import com.sylatix.mobile_api.bytes.ByteArray;

public class TransactionLog {
    private final String digitizedCardId;
    private final long amount;
    private final int currencyCode;
    private final long date;
    private final int atc;

    public TransactionLog(String digitizedCardId, long amount, int currencyCode, long date, int atc) {
        this.digitizedCardId = digitizedCardId;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.date = date;
        this.atc = atc;
    }

    /** The log of a contactless transaction (amount and currency in BCD, ATC in binary), made now. */
    public static TransactionLog forContactless(String digitizedCardId, ContactlessLog log, ByteArray cardStatus,
                                                boolean remote, boolean declined) {
        return new TransactionLog(digitizedCardId, Long.parseLong(log.getAmount().toHexString()),
                Integer.parseInt(log.getCurrencyCode().toHexString()), System.currentTimeMillis(),
                Integer.parseInt(log.getAtc().toHexString(), 16));
    }

    public String getDigitizedCardId() {
        return digitizedCardId;
    }
}
