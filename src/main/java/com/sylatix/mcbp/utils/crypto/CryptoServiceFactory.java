package com.sylatix.mcbp.utils.crypto;

/**
 * Crypto Service Factory that returns a default crypto service to be used by
 * the library
 */
public enum CryptoServiceFactory {
    INSTANCE;

    /**
     * Read on every call, so enabling affects only later lookups.
     */
    static boolean sNativeCrypto = false;

    /**
     * Obtain to default CryptoService, depending of the state of the
     * 'Native' property
     *
     * @return the default CryptoService
     */
    public static CryptoService getDefaultCryptoService() {
        return sNativeCrypto ? CryptoServiceNativeImpl.INSTANCE : CryptoServiceImpl.INSTANCE;
    }

    /**
     * By default, the library is using the Java implementation of the CryptoService.
     * Call this function to use the JNI implementation
     *
     */
    public static void enableNativeCryptoService() {
        // One-way switch: nothing here resets the flag to the Java implementation.
        sNativeCrypto = true;
    }
}
