/*
 * Shared iOS integration settings for the iPhone and iPad elements: a push sender, a security
 * element and a bundle id. Each can come from the constructor or be assigned later; every add or
 * set method overwrites the one stored value, and unset fields stay null.
 */
package com.ralsalor.builder.config.integration;

public class IOSBase {

	private PushSenderElement pushSender;
	private String bundleId;
	private SecurityBaseElement security;
	
	public IOSBase() {
		
	}

	public IOSBase(PushSenderElement pushSender, SecurityBaseElement security, String bundleId) {
		this.security = security;
		this.pushSender = pushSender;
		this.bundleId = bundleId;
	}

	public PushSenderElement getPushSender() {
		return pushSender;
	}
	
	public void addConfiguredPushSender(PushSenderElement pushSender) {
		this.pushSender = pushSender;
	}
	
	public SecurityBaseElement getSecurity() {
		return security;
	}
	
	public void addConfiguredSecurity(SecurityBaseElement security) {
		this.security = security;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}
	
}
