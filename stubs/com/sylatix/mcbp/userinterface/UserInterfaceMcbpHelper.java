/* Stand-in for the payment SDK (not served by any registry): turns a contactless log into what the wallet shows. */
package com.sylatix.mcbp.userinterface;

import com.sylatix.mcbp.card.mpplite.mcbpv1.output.ContactlessLog;
import com.sylatix.mcbp.card.mpplite.mcbpv1.output.TransactionSummary;
import com.sylatix.mobile_api.bytes.ByteArray;

public class UserInterfaceMcbpHelper {

    /** Approved when the card sent the transaction online for authorisation, else failed. */
    public static DisplayTransactionInfo getDisplayableTransactionInformation(ContactlessLog log, ByteArray cardStatus) {
        return new DisplayTransactionInfo(log.getResult() == TransactionSummary.AUTHORIZE_ONLINE
                ? DisplayStatus.APPROVED : DisplayStatus.FAILED);
    }
}
