/*
 * Stand-in for the payment SDK (not served by any registry): the native (JNI) crypto service; there is no native library here, so it is the same Java crypto.
 */
package com.sylatix.mcbp.utils.crypto;

public enum CryptoServiceNativeImpl implements CryptoService {
    INSTANCE
}
