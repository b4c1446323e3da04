/* Stand-in for the payment SDK (not served by any registry): the session key of one payment; only its transaction counter (ATC) is kept. */
package com.sylatix.mcbp.lde.data;

import com.sylatix.mobile_api.bytes.ByteArray;

public class SessionKey {

    private final int atc;

    public SessionKey(int atc) {
        this.atc = atc;
    }

    /** The ATC as 2 bytes. */
    public ByteArray getAtc() {
        return ByteArray.of(new byte[]{(byte) (atc >> 8), (byte) atc});
    }
}
