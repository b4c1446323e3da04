/* Stand-in for the payment SDK (not served by any registry): receives the PIN the user entered for a payment. */
package com.sylatix.mcbp.card.cvm;

import com.sylatix.mobile_api.bytes.ByteArray;

public interface PinListener {
    void pinEntered(ByteArray pin);
}
