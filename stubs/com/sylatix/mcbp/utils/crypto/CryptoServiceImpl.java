/*
 * Stand-in for the payment SDK (not served by any registry): the Java crypto service (the simulator's Java crypto, through CryptoService).
 */
package com.sylatix.mcbp.utils.crypto;

public enum CryptoServiceImpl implements CryptoService {
    INSTANCE
}
