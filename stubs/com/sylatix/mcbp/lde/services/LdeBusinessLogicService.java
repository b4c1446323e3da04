/* Stand-in for the payment SDK (not served by any registry): initialises the local data store; that is the wallet's initialisation (McbpApi.isInitialized). */
package com.sylatix.mcbp.lde.services;

import com.sylatix.mcbp.api.McbpApi;
import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mcbp.lde.LdeInitParams;
import com.sylatix.mcbp.utils.exceptions.crypto.McbpCryptoException;
import com.sylatix.mcbp.utils.exceptions.datamanagement.InvalidInput;
import com.sylatix.mcbp.utils.exceptions.lde.LdeAlreadyInitialized;

public class LdeBusinessLogicService {

    public void initializeLde(LdeInitParams params) throws LdeAlreadyInitialized, McbpCryptoException, InvalidInput {
        if (McbpApi.isInitialized()) {
            throw new LdeAlreadyInitialized("The local data store is already initialised");
        }
        McbpInitializer.getInstance().getPreferences().edit()
                .putString("cmsMpaId", params.getCmsMpaId().toHexString())
                .putString("deviceFingerprint", params.getDeviceFingerprint().toHexString())
                .putString("remoteManagementUrl", params.getUrlRemoteManagement())
                .putString("rnsMpaId", params.getRnsMpaId() == null ? null : params.getRnsMpaId().toHexString())
                .putBoolean("initialized", true)
                .apply();
    }
}
