package com.ralsalor.common.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * An XML file held as a DOM document: parse reads it, the document is changed in memory, and
 * writeBackToFile writes it, indented, over the file.
 */
public class SyncedXMLDocument {

	private final File file;
	private Document document;

	public SyncedXMLDocument(File file) {
		this.file = file;
	}

	public void parse() throws ParserConfigurationException, SAXException, IOException {
		// Must run before getDocument or writeBackToFile; until then the document is null.
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	public Document getDocument() {
		return document;
	}

	protected File getFile() {
		return file;
	}

	public void writeBackToFile() throws TransformerException, IOException {
		// The old indentation is dropped first, so that the transformer indents old and new
		// elements alike.
		removeWhitespaceText(document.getDocumentElement());
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		// The file is overwritten in place with the DOM as it now stands.
		transformer.transform(new DOMSource(document), new StreamResult(file));
	}

	private static void removeWhitespaceText(Node node) {
		for (Node child = node.getFirstChild(); child != null;) {
			// The next sibling is taken before any removal, because a removed child no longer
			// links to its siblings.
			Node next = child.getNextSibling();
			// Only text made entirely of whitespace is removed; text with content keeps its
			// spaces.
			if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().trim().isEmpty()) {
				node.removeChild(child);
			} else {
				removeWhitespaceText(child);
			}
			child = next;
		}
	}
}
