package com.sylatix.mcbp.exceptions;

import com.sylatix.mcbp.utils.exceptions.datamanagement.RemoteManagementException;
import com.sylatix.mcbp.utils.returncodes.ErrorCode;

/**
 * The Class AlreadyInProcessException.
 */
public class AlreadyInProcessException extends RemoteManagementException {
	
	/**
	 * Instantiates a new already in process exception.
	 *
	 * @param message the message
	 */
	public AlreadyInProcessException(String message) {
		// Always tagged with ErrorCode.ALREADY_IN_PROCESS; only the message differs between
		// instances.
		super(message, ErrorCode.ALREADY_IN_PROCESS);
	}
}
