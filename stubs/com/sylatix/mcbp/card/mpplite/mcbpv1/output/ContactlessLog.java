/* Stand-in for the payment SDK (not served by any registry): what the card kernel records about one contactless transaction. */
package com.sylatix.mcbp.card.mpplite.mcbpv1.output;

import com.sylatix.mcbp.transactiondecisionmanager.terminal.TerminalTechnology;
import com.sylatix.mobile_api.bytes.ByteArray;

public interface ContactlessLog {

    TerminalTechnology getTerminalTechnology();

    TransactionSummary getResult();

    ByteArray getUnpredictableNumber();

    ByteArray getAtc();

    ByteArray getCryptogram();

    /** YYMMDD. */
    ByteArray getDate();

    /** BCD, in minor units. */
    ByteArray getAmount();

    ByteArray getMagstripeDynamicTrack1Data();

    ByteArray getMagstripeDynamicTrack2Data();

    /** BCD, ISO 4217 numeric. */
    ByteArray getCurrencyCode();

    void wipe();
}
