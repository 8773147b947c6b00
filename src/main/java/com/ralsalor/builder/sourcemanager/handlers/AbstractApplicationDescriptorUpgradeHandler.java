package com.ralsalor.builder.sourcemanager.handlers;

import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.xml.SyncedXMLDocument;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Upgrade handler that edits the application descriptor XML: init parses it, shouldHandleSource
 * decides, handleSource edits and writes back.
 */
public abstract class AbstractApplicationDescriptorUpgradeHandler extends AbstractApplicationUpgradeHandler {

	private SyncedXMLDocument docSync;

	@Override
	public final boolean shouldHandleSource() throws SourceHandlingException {
		return shouldModifyApplicationDescriptor(docSync.getDocument());
	}

	/**
	 * Method to be implemented by children. This method should return true if and only if the upgrade is required on the given application descriptor.
	 * 
	 * @param doc
	 *            - the application descriptor document
	 * @return true if upgrade should be performed, false otherwise.
	 */
	public abstract boolean shouldModifyApplicationDescriptor(Document doc);

	/**
	 * Should be implemented by children. This is the method that should modify the application descriptor to resolve the issue that this source handler fixes.
	 * 
	 * @param doc
	 *            The application descriptor document
	 */
	public abstract void modifyApplicationDescriptor(Document doc) throws SourceHandlingException;

	/**
	 * Gives the set of environments whose node has no child element with the given name.
	 * Environments that have no node in the descriptor are not included.
	 */
	public Set<Environment> getEnvironmentsWithout(String elementName, Environment... environmentsToCheck) {
		Set<Environment> environmentWithoutElement = new HashSet<Environment>();
		for (Environment environment : environmentsToCheck) {
			// The first matching element anywhere under the root is used, not only a direct child,
			// and environments with no node are skipped.
			NodeList envElement = docSync.getDocument().getDocumentElement().getElementsByTagName(environment.getId());
			if (envElement.getLength() > 0) {
				boolean hasElement = false;
				NodeList environmentChildren = envElement.item(0).getChildNodes();
				for (int i = 0; i < environmentChildren.getLength(); i++) {
					Node child = environmentChildren.item(i);
					// Any child node counts here, not only element nodes, unlike getElementsNamed.
					if (child.getNodeName().equals(elementName)) {
						hasElement = true;
						break;
					}
				}
				if (!hasElement) {
					environmentWithoutElement.add(environment);
				}
			}
		}
		return environmentWithoutElement;
	}

	/**
	 * Inserts the element after the last of the named child elements, or as the first child element if no appropriately named element exists.
	 */
	public void insertElementAfter(Element elementToSearchIn, Element elementToInsert, String... afterAllTheseElements) {
		// With no name given, or none matching, the new element goes before the first existing
		// child element, or is appended if there is none.
		Element insertAfter = getLastElementIn(elementToSearchIn, afterAllTheseElements);
		Element insertBefore = null;
		if (insertAfter != null) {
			insertBefore = getNextElementSibling(insertAfter);
		} else {
			insertBefore = getFirstChildElement(elementToSearchIn);
		}
		if (insertBefore == null) {
			elementToSearchIn.appendChild(elementToInsert);
		} else {
			elementToSearchIn.insertBefore(elementToInsert, insertBefore);
		}
	}

	public void removeElement(Element element) {
		element.getParentNode().removeChild(element);
	}

	public Element getFirstChildElement(Element elementToSearchIn) {
		for (Node currentNode = elementToSearchIn.getFirstChild(); currentNode != null; currentNode = currentNode.getNextSibling()) {
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) return (Element) currentNode;
		}
		return null;
	}

	public Element getNextElementSibling(Node node) {
		Node nextNode;
		// Skips text, comment and other non-element nodes; the result is null when no element
		// follows.
		for (nextNode = node.getNextSibling(); nextNode != null && nextNode.getNodeType() != Node.ELEMENT_NODE; nextNode = nextNode.getNextSibling())
			;
		return (Element) nextNode;
	}

	public Element getLastElementIn(Element elementToSearchIn, String... elements) {
		Collection<Element> elementsByTagName = new Vector<Element>();
		for (String element : elements) {
			elementsByTagName.addAll(getElementsNamed(element, elementToSearchIn));
		}
		return getLastElement(elementsByTagName);
	}

	/**
	 * Gets a single child element with the given name, or null if there is none. Throws exception in case there's more than a single element with the same name.
	 */
	public Element getElementNamed(String name, Element elementToSearchIn) throws IllegalStateException {
		Collection<Element> elementsNamed = getElementsNamed(name, elementToSearchIn);
		if (elementsNamed.isEmpty()) return null;
		else if (elementsNamed.size() == 1) return elementsNamed.iterator().next();
		else throw new IllegalStateException("More than one element named '" + name + "' found.");
	}

	/**
	 * Gets all direct child elements with the given name.
	 */
	public Collection<Element> getElementsNamed(String name, Element elementToSearchIn) {
		Collection<Element> elements = new Vector<Element>();
		NodeList childNodes = elementToSearchIn.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
				elements.add((Element) node);
			}
		}
		return elements;
	}

	/**
	 * Returns null for an empty collection.
	 */
	public Element getLastElement(Collection<Element> elements) {
		Element last = null;
		for (Element element : elements) {
			if (last == null) last = element;
			else if ((last.compareDocumentPosition(element) & Node.DOCUMENT_POSITION_FOLLOWING) != 0) {
				last = element;
			}
		}
		return last;
	}

	@Override
	public final void handleSource() throws SourceHandlingException {
		// The document is modified in memory first and written to file only afterwards; a write
		// failure is wrapped, but the in-memory changes remain.
		modifyApplicationDescriptor(docSync.getDocument());
		try {
			docSync.writeBackToFile();
		} catch (Exception e) {
			throw new SourceHandlingException("Unable to write application descriptor", e);
		}
	}

	@Override
	public final void init(File file, Map<String, String> parameters, UserBuildConfiguration userConfig) throws UpgradeException {
		// The base init must run first, because getDestinationFile is read right after it.
		super.init(file, parameters, userConfig);
		docSync = new SyncedXMLDocument(getDestinationFile());
		try {
			// Parsing happens once at init, so shouldHandleSource and handleSource both work on
			// this parsed document.
			docSync.parse();
		} catch (ParserConfigurationException e) {
			// The cause is not passed on; only the file name reaches the message.
			throw new UpgradeException("Failed creating DocumentBuilder to parse " + getDestinationFile());
		} catch (SAXException e) {
			throw new UpgradeException("Failed parsing " + getDestinationFile());
		} catch (IOException e) {
			throw new UpgradeException("Failed reading " + getDestinationFile());
		}
	}

}
