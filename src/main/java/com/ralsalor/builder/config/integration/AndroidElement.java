/*
 * Holds the Android integration settings: a push sender (an id plus a password), a security
 * element and a shared user id. Each value can be given to the constructor or set later, and each
 * add or set method overwrites the single stored value instead of collecting several.
 */
package com.ralsalor.builder.config.integration;

public class AndroidElement {
	
	private PushSenderAndroidElement pushSender;
	private String sharedUserId;
	private SecurityAndroidElement security;

	/**
	 * Leaves all three fields null until they are set.
	 */
	public AndroidElement() {
		
	}

	public AndroidElement(PushSenderAndroidElement pushSender, SecurityAndroidElement security, String sharedUserId) {
		this.security = security;
		this.pushSender = pushSender;
		this.sharedUserId = sharedUserId;
	}

	public PushSenderAndroidElement getPushSender() {
		return pushSender;
	}
	
	public void addConfiguredPushSender(PushSenderAndroidElement pushSender) {
		this.pushSender = pushSender;
	}
	 

	public String getSharedUserId() {
		return sharedUserId;
	}

	public void setSharedUserId(String sharedUserId) {
		this.sharedUserId = sharedUserId;
	}
	
	public SecurityAndroidElement getSecurity() {
		return security;
	}
	
	public void addConfiguredSecurity(SecurityAndroidElement security) {
		this.security = security;
	}

	
}
