package com.ralsalor.builder.exception;

import java.io.IOException;

/**
 * A bundled resource could not be checked or unzipped into the resources folder.
 */
public class UnzippingFailureException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Being an IOException, it is caught wherever IOException is.
	 */
	public UnzippingFailureException(IOException cause) {
		super(cause);
	}
}
