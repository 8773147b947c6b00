package com.ralsalor.builder.exception;

/**
 * The application's sources are not valid for a build; the error tells what is wrong.
 */
public class BuildValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum BuildValidationError {
		INVALID_APPLICATION_DESCRIPTOR
	}

	private final BuildValidationError error;

	/**
	 * The error lets callers tell failures apart without reading the message.
	 */
	public BuildValidationException(BuildValidationError error, Throwable cause, String message) {
		super(message, cause);
		this.error = error;
	}

	public BuildValidationError getError() {
		return error;
	}
}
