package com.ralsalor.common.xml;

import java.io.IOException;
import java.io.Reader;

/**
 * Gives a new reader over the same XML each time, for the descriptor parsers.
 */
public interface ReaderFactory {
	/**
	 * Each call gives a new reader, which the caller closes.
	 */
	Reader createReader() throws IOException;
}
