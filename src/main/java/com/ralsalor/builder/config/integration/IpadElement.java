/*
 * iPad integration settings; all fields and accessors come from IOSBase unchanged.
 */
package com.ralsalor.builder.config.integration;

public class IpadElement extends IOSBase {

	public IpadElement() {
		
	}
	
	public IpadElement(PushSenderElement pushSender, SecurityBaseElement security, String bundleId) {
		super(pushSender, security, bundleId);
	}
}
