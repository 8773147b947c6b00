/*
 * Android push sender settings: an id, with the password handed to PushSenderElement's
 * constructor.
 */
package com.ralsalor.builder.config.integration;

public class PushSenderAndroidElement extends PushSenderElement {
	
	private String id;

	public PushSenderAndroidElement(String id, String password) {
		super(password);
		this.id = id;
	}
	
	public PushSenderAndroidElement() {}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
