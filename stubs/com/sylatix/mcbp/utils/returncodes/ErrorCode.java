/* Stand-in for the payment SDK (not served by any registry): error codes of remote-management requests. */
package com.sylatix.mcbp.utils.returncodes;

public enum ErrorCode {
    ALREADY_IN_PROCESS
}
