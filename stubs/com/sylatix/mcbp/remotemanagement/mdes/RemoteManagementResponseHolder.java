/* Stand-in for the payment SDK (not served by any registry): the CMS's answer to one request. */
package com.sylatix.mcbp.remotemanagement.mdes;

public class RemoteManagementResponseHolder {
    private final CmsDRequestHolder request;
    private final boolean accepted;

    RemoteManagementResponseHolder(CmsDRequestHolder request, boolean accepted) {
        this.request = request;
        this.accepted = accepted;
    }

    @Override
    public String toString() {
        return request.mDRequestEnum + " for " + request.mPaymentAppInstanceId + ": "
                + (accepted ? "accepted" : "refused");
    }
}
