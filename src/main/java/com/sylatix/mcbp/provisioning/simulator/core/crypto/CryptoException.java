/*
 * Checked exception carrying only a message, declared by CryptoService methods.
 */
package com.sylatix.mcbp.provisioning.simulator.core.crypto;

public class CryptoException extends Exception {
    public CryptoException(String msg) {
        super(msg);
    }
}
