package com.ralsalor.common.xml;

import java.io.Reader;
import java.io.StringReader;

/**
 * Reads the XML held in a string.
 */
public class StringReaderFactory implements ReaderFactory {

	private final String xml;

	public StringReaderFactory(String xml) {
		this.xml = xml;
	}

	@Override
	public Reader createReader() {
		// No I/O happens here, so no IOException is declared.
		return new StringReader(xml);
	}
}
