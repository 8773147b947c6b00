package com.ralsalor.builder.util;

/**
 * A call to the cloud deployer failed or was refused; the message says why.
 */
public class IPASException extends Exception {

	private static final long serialVersionUID = 1L;

	public IPASException(String message) {
		super(message);
	}

	/**
	 * Wraps the underlying failure of the call as its cause.
	 */
	public IPASException(Throwable cause) {
		super(cause);
	}
}
