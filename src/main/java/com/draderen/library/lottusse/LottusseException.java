package com.draderen.library.lottusse;

/**
 * Exception thrown when a fatal error is encountered, that cannot be
 * handled internally by the library and requires developer intervention 
 */
public class LottusseException extends Exception {
	/**
	 * Code supplied by the caller and kept next to the message; both constructors set it.
	 */
	private int errorCode;
	
	public LottusseException(int errorCode, String message) {
		super (message);
		this.errorCode = errorCode;
	}
	
	/**
	 * Keeps the underlying failure as the cause, so its stack trace stays available.
	 */
	public LottusseException(int errorCode, String message, Throwable e) {
		super (message, e);
		this.errorCode = errorCode;
	}
}
