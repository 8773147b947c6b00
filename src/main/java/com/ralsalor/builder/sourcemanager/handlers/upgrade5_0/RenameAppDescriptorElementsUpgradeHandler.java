/*
 * Renames the root-level "ralsalorRootURL" element to "ralsalorServerRootURL", keeping its text
 * and its place. It also moves the value in the in-memory AppDescriptor from the old property to
 * the new one. Both methods look up the old element again on their own, so no state is shared
 * between them.
 */
package com.ralsalor.builder.sourcemanager.handlers.upgrade5_0;

import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.handlers.AbstractApplicationDescriptorUpgradeHandler;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RenameAppDescriptorElementsUpgradeHandler extends AbstractApplicationDescriptorUpgradeHandler {

	private final String deprecatedWLRootURLElement = "ralsalorRootURL";
	
	@Override
	public boolean shouldModifyApplicationDescriptor(
			Document applicationDescriptorXmlDocument) {
		// Only the presence of the old element under the root decides whether this upgrade runs.
		if (getElementNamed(deprecatedWLRootURLElement, applicationDescriptorXmlDocument.getDocumentElement()) != null){
			return true;
		}
		return false;
	}

	@Override
	public void modifyApplicationDescriptor(
			Document applicationDescriptorXmlDocument)
			throws SourceHandlingException {
		Element element = getElementNamed(deprecatedWLRootURLElement, applicationDescriptorXmlDocument.getDocumentElement());
		// The repeated lookup and null check make the call do nothing when the old element is
		// missing, even if it is called without the check.
		if (element != null){
			Element ralsalorServerRootURLElement = applicationDescriptorXmlDocument.createElement("ralsalorServerRootURL");

			// For example, old text "X" becomes the new element's text "X". The old element is
			// then removed, so exactly one of the two names remains.
			String wlRootURL = element.getTextContent();
			ralsalorServerRootURLElement.setTextContent(wlRootURL);
			// insert the new node
			insertElementAfter(applicationDescriptorXmlDocument.getDocumentElement(), ralsalorServerRootURLElement, deprecatedWLRootURLElement);
			// remove old node
			removeElement(element);
			
			// update value in app descriptor
			AppDescriptor appDescriptor = userConfig.getAppDescriptor();
			// The old property is cleared and the new one is set, so the in-memory descriptor
			// matches the rewritten XML.
			appDescriptor.setRalsalorRootURL(null);
			appDescriptor.setRalsalorServerRootURL(wlRootURL);
		}
		
	}
}
