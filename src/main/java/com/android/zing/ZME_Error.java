/*
 * Exception that carries an error code and type alongside its message. The one-argument
 * constructor leaves the code 0 and the type null. The two-argument constructor sets the type to
 * "-1", and the three-argument one takes both as given. The ZOAUTH constants are fixed negative
 * codes for comparing against getErrorCode.
 */
package com.android.zing;

public class ZME_Error extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int ZOAUTH_ERR_AUTHORIZED_CODE_INVALID = -1;
	public static final int ZOAUTH_ERR_AUTHORIZED_CODE_EXPIRED = -2;
	public static final int ZOAUTH_ERR_AUTHORIZED_CODE_MISSING = -3;
	public static final int ZOAUTH_ERR_UNKNOWN_APPLICATION = -4;
	public static final int ZOAUTH_ERR_WRONG_VALIDATE_APLLICATION = -5;	
	public static final int ZOAUTH_ERR_USER_HAD_LOGGED_OUT = -6;	
	
	public static final int ZOAUTH_ERR_ACCESSTOKEN_EXPIRED = -13;
	
	private String errorType;
	private int errorCode = 0;
	
	public ZME_Error(final String message) {
		super(message);
	}
	
	public ZME_Error(final String message, int errorCode) {
		super(message);
		errorType = "-1";
		this.errorCode = errorCode;
	}
	
	public ZME_Error(final String message, final String errorType, int errorCode) {
		super(message);
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorType() {
		return errorType;
	}
	
}
