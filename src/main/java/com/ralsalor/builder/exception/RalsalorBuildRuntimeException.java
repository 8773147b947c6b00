/*
 * Unchecked builder failure that carries only a message.
 */
package com.ralsalor.builder.exception;

public class RalsalorBuildRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RalsalorBuildRuntimeException(String message) {
		super(message);
	}
}
