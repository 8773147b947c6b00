package com.ralsalor.builder.exception;

/**
 * A build configuration could not be made from the application folder.
 */
public class BuildConfigurationInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public BuildConfigurationInitializationException(String message) {
		super(message);
	}

	/**
	 * Wraps the failure that stopped the configuration, keeping it as the cause.
	 */
	public BuildConfigurationInitializationException(Throwable cause) {
		super(cause);
	}
}
