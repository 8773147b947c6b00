/*
 * iPhone integration settings adding nothing to IOSBase; the constructor just forwards its three
 * values.
 */
package com.ralsalor.builder.config.integration;

public class IphoneElement extends IOSBase {

	public IphoneElement() {
		
	}
	
	public IphoneElement(PushSenderElement pushSender, SecurityBaseElement security, String bundleId) {
		super(pushSender, security, bundleId);
	}

}
