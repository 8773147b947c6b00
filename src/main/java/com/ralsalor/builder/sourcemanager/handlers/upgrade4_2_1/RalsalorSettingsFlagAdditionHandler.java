/*
 * Adds an included "ralsalorSettings" element to each Android, iPhone or iPad environment element
 * that lacks one, inserting it relative to "skins". shouldModifyApplicationDescriptor works out
 * and caches which environments need it, and modifyApplicationDescriptor loops over that cache, so
 * the check must run first on the same instance.
 */
package com.ralsalor.builder.sourcemanager.handlers.upgrade4_2_1;

import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.handlers.AbstractApplicationDescriptorUpgradeHandler;
import com.ralsalor.common.type.Environment;

import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An upgrade handler that adds an included "ralsalorSettings" element to the Android, iPhone and iPad
 * environments that lack one
 * 
 */
public class RalsalorSettingsFlagAdditionHandler extends AbstractApplicationDescriptorUpgradeHandler{
	
    public static final String RALSALOR_SETTINGS_ELEMENT_NAME = "ralsalorSettings";
    
    /**
     * Filled by shouldModifyApplicationDescriptor and read by modifyApplicationDescriptor; it
     * stays null until the check has run, so calling modify first fails as soon as the loop
     * starts.
     */
    private Set<Environment> environmentsShouldHandle = null;

	@Override
	public boolean shouldModifyApplicationDescriptor(
			Document applicationDescriptorXmlDocument) {
		environmentsShouldHandle = getEnvironmentsWithout(RALSALOR_SETTINGS_ELEMENT_NAME, Environment.ANDROID, Environment.IPHONE, Environment.IPAD);
		// An empty set means all three environments already carry the element, so no change is
		// asked for.
		return !environmentsShouldHandle.isEmpty();
	}

	@Override
	public void modifyApplicationDescriptor(
			Document applicationDescriptorXmlDocument)
			throws SourceHandlingException {
		
		Element rootElement = applicationDescriptorXmlDocument.getDocumentElement();
		
		for (Environment environment: environmentsShouldHandle){
			Element environmentElement = getElementNamed(environment.getId(), rootElement);
			Element settingsElement = applicationDescriptorXmlDocument.createElement(RALSALOR_SETTINGS_ELEMENT_NAME);
			settingsElement.setAttribute("include", "true");
			insertElementAfter(environmentElement, settingsElement, "skins");
		}
	}
}
