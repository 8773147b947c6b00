package com.ralsalor.builder.util;

import com.ralsalor.common.lang.Version;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Finds the biggest version in upgrade instructions: the "number" attribute of each "version"
 * element. Each document starts again from 0, so one parser serves several documents in turn.
 */
public class LatestVersionExtractorParser extends DefaultHandler {

	private static final String VERSION_ELEMENT = "version";
	private static final String NUMBER_ATTRIBUTE = "number";

	private Version version = new Version("0");

	@Override
	public void startDocument() {
		version = new Version("0");
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// A parser that is not namespace aware may give an empty localName, so the qualified name
		// is used then.
		String name = localName == null || localName.isEmpty() ? qName : localName;
		String number = attributes.getValue(NUMBER_ATTRIBUTE);
		if (VERSION_ELEMENT.equals(name) && number != null) {
			// A number that is not dotted integers throws NumberFormatException out of the parse.
			Version found = new Version(number);
			// Only a strictly bigger version replaces the kept one.
			if (found.isBiggerThan(version)) {
				version = found;
			}
		}
	}

	public Version getVersion() {
		return version;
	}
}
