/*
 * Checked failure thrown by the source handler methods, with a message and its cause.
 */
package com.ralsalor.builder.sourcemanager.exception;

public class SourceHandlingException extends Exception {

	private static final long serialVersionUID = 1L;

	public SourceHandlingException(String message, Throwable cause) {
		super(message, cause);
	}
}
