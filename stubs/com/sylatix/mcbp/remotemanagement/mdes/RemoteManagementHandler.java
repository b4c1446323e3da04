/*
 * Stand-in for the payment SDK (not served by any registry): sends requests to the CMS. There is no CMS here: a session request is accepted
 * when the wallet is registered, since a session is what a registered wallet gets.
 */
package com.sylatix.mcbp.remotemanagement.mdes;

import com.sylatix.mcbp.api.McbpApi;

public class RemoteManagementHandler {
    private static final RemoteManagementHandler INSTANCE = new RemoteManagementHandler();

    public static RemoteManagementHandler getInstance() {
        return INSTANCE;
    }

    public RemoteManagementResponseHolder execute(Object context, CmsDRequestHolder request) {
        return new RemoteManagementResponseHolder(request, McbpApi.isInitialized());
    }
}
