package com.ralsalor.builder.sourcemanager.exception;

/**
 * An upgrade handler could not be set up on its file.
 */
public class UpgradeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; no cause is kept.
	 */
	public UpgradeException(String message) {
		super(message);
	}
}
