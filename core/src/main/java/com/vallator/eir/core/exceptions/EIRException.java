/*
 * Carries an ErrorCodes code and the strings that fill the $1, $2 placeholders of that code's
 * error and MoM alarm messages.
 */
package com.vallator.eir.core.exceptions;

import com.vallator.eir.core.defines.ErrorCodes;

/**
 * An error with its ErrorCodes code and the parameters ($1, $2, ...) of its messages.
 */
public class EIRException extends Exception {

	private final Integer errorCode;

	private final String[] errorParamter;

	public EIRException(Integer errorCode) {
		this(errorCode, null);
	}

	public EIRException(Integer errorCode, String[] errorParamter) {
		// The Throwable message only names the code, such as "EIR error 104"; the readable text
		// comes from Messages.properties.
		super("EIR error " + errorCode);
		this.errorCode = errorCode;
		this.errorParamter = errorParamter;
	}

	/**
	 * A bare message becomes an UNKNOWN_ERROR whose only parameter, $1, is that message.
	 */
	public EIRException(String message) {
		super(message);
		this.errorCode = ErrorCodes.ERROR.UNKNOWN_ERROR;
		this.errorParamter = new String[] { message };
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public String[] getErrorParamter() {
		return errorParamter;
	}
}
