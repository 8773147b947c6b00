package com.ralsalor.builder.config.integration;

/**
 * Push sender settings: the password, null until set.
 */
public class PushSenderElement {

	private String password;

	/**
	 * Leaves the password null; setPassword can set it later.
	 */
	public PushSenderElement() {
	}

	public PushSenderElement(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
