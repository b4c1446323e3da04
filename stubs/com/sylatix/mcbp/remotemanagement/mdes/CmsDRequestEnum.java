/* Stand-in for the payment SDK (not served by any registry): the kinds of request sent to the CMS. */
package com.sylatix.mcbp.remotemanagement.mdes;

public enum CmsDRequestEnum {
    REQUEST_SESSION
}
