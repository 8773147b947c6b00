/*
 * Adds a "security" block to each Android, iPhone or iPad environment element that lacks one.
 * shouldModifyApplicationDescriptor caches the environments that need it, and
 * modifyApplicationDescriptor then builds one block per cached environment. Each block holds three
 * checks (authenticity, resource encryption and a resource checksum that skips common media
 * extensions), all switched off. Android blocks also get a placeholder public signing key. The
 * check must run before the modify call on the same instance, because the cached set starts out
 * null.
 */
package com.ralsalor.builder.sourcemanager.handlers.upgrade4_2_2;

import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.handlers.AbstractApplicationDescriptorUpgradeHandler;
import com.ralsalor.common.type.Environment;

import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SecurityElementAdditionHandler extends AbstractApplicationDescriptorUpgradeHandler {
    public static final String RESOURCE_ENCRYPTION_ELEMENT_NAME = "encryptWebResources";
    public static final String AUTHENTICITY_ELEMENT_NAME = "testAppAuthenticity";
    public static final String RESOURCE_CHECKSUM_ELEMENT_NAME = "testWebResourcesChecksum";
    public static final String RESOURCE_CHECKSUM_IGNORED_FILES_EXTENSIONS_ATTRIBUTE_NAME = "ignoreFileExtensions";
    public static final String SECURITY_ELEMENT_NAME = "security";
    public static final String ANDROID_SHARED_SECRET_ELEMENT_NAME = "publicSigningKey";

    /**
     * Shared state between the two overridden methods; it is replaced on each check and must not
     * be read before the first check has run.
     */
    private Set<Environment> environmentsShouldHandle = null;

    @Override
    public boolean shouldModifyApplicationDescriptor(Document applicationDescriptorXmlDocument) {
        environmentsShouldHandle = getEnvironmentsWithout(SECURITY_ELEMENT_NAME, Environment.ANDROID, Environment.IPHONE, Environment.IPAD);
        // For example, if only the Android element already has "security", the set holds iPhone
        // and iPad, and the method returns true.
        return !environmentsShouldHandle.isEmpty();
    }

    @Override
    public void modifyApplicationDescriptor(Document applicationDescriptorXmlDocument) throws SourceHandlingException {
        Element rootElement = applicationDescriptorXmlDocument.getDocumentElement();

        for (Environment environment : environmentsShouldHandle) {
            Element environmentElement = getElementNamed(environment.getId(), rootElement);

            Element securityElement = applicationDescriptorXmlDocument.createElement(SECURITY_ELEMENT_NAME);
            Element authenticityTestingElement = applicationDescriptorXmlDocument.createElement(AUTHENTICITY_ELEMENT_NAME);
            // Every check starts out disabled, so the upgrade adds the structure without changing
            // how an existing app behaves.
            authenticityTestingElement.setAttribute("enabled", "false");
            securityElement.appendChild(authenticityTestingElement);

            Element resourceEncryptionElement = applicationDescriptorXmlDocument.createElement(RESOURCE_ENCRYPTION_ELEMENT_NAME);
            resourceEncryptionElement.setAttribute("enabled", "false");
            securityElement.appendChild(resourceEncryptionElement);

            Element resourceChecksumElement = applicationDescriptorXmlDocument.createElement(RESOURCE_CHECKSUM_ELEMENT_NAME);
            resourceChecksumElement.setAttribute("enabled", "false");
            // The ignored extensions are kept as a single comma-separated attribute value, not as
            // child elements.
            resourceChecksumElement.setAttribute(RESOURCE_CHECKSUM_IGNORED_FILES_EXTENSIONS_ATTRIBUTE_NAME, "png, jpg, jpeg, gif, mp4, mp3");
            securityElement.appendChild(resourceChecksumElement);

            // Only Android gets the signing-key child, and its text is a note that tells the user
            // to paste in the key of the APK signing certificate.
            if (environment == Environment.ANDROID) {
                Element publicSigningKeyElement = applicationDescriptorXmlDocument.createElement(ANDROID_SHARED_SECRET_ELEMENT_NAME);
                publicSigningKeyElement.setTextContent("Replace this text with the public key of the certificate with which you sign the APK. For details see the Ralsalor Developer's Reference Guide.");
                securityElement.appendChild(publicSigningKeyElement);
            }

            // Placed after whichever of "skins", "ralsalorSettings" or "pushSender" appear, so
            // "security" follows the elements added by earlier upgrades.
            insertElementAfter(environmentElement, securityElement, "skins", "ralsalorSettings", "pushSender");
        }
    }
}
