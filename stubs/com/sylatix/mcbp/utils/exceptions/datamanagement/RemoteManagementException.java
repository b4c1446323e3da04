/* Stand-in for the payment SDK (not served by any registry): a failed remote-management request, with its error code. */
package com.sylatix.mcbp.utils.exceptions.datamanagement;

import com.sylatix.mcbp.utils.exceptions.McbpCheckedException;
import com.sylatix.mcbp.utils.returncodes.ErrorCode;

public class RemoteManagementException extends McbpCheckedException {
    public RemoteManagementException(String message, ErrorCode errorCode) {
        super(message + " (" + errorCode + ")");
    }
}
