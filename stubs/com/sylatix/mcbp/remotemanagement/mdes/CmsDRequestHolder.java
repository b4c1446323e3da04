/* Stand-in for the payment SDK (not served by any registry): one request to the CMS. */
package com.sylatix.mcbp.remotemanagement.mdes;

public class CmsDRequestHolder {
    public CmsDRequestEnum mDRequestEnum;
    public String mPaymentAppInstanceId;
    public String mPaymentAppProviderId;
}
