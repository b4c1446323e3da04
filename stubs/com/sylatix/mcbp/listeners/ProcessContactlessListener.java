/* Stand-in for the payment SDK (not served by any registry): follows one contactless payment, from prepared to finished. */
package com.sylatix.mcbp.listeners;

import com.sylatix.mcbp.card.cvm.PinListener;
import com.sylatix.mcbp.userinterface.DisplayTransactionInfo;

public interface ProcessContactlessListener {
    void onContactlessReady();

    void onContactlessPaymentCompleted(DisplayTransactionInfo info);

    void onContactlessPaymentAborted(DisplayTransactionInfo info);

    void onPinRequired(PinListener pinListener);
}
