/*
 * Gives the descriptor parsers a fresh buffered UTF-8 reader over the file on each createReader
 * call. The file is opened only then, and the caller closes the reader.
 */
package com.ralsalor.common.xml;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the XML of a UTF-8 file.
 */
public class FileReaderFactory implements ReaderFactory {

	private final File file;

	public FileReaderFactory(File file) {
		this.file = file;
	}

	@Override
	public Reader createReader() throws IOException {
		return Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8);
	}
}
