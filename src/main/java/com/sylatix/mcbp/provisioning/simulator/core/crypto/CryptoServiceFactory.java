/*
 * Enum singleton that returns CryptoServiceImpl.INSTANCE as the default service.
 */
package com.sylatix.mcbp.provisioning.simulator.core.crypto;

public enum CryptoServiceFactory {
    INSTANCE;

    public static CryptoService getDefaultCryptoService() {
        return CryptoServiceImpl.INSTANCE;
    }
}
