package com.ralsalor.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtilities {

	/**
	 * Creates a new, empty folder in the Java temp directory whose name starts with the prefix.
	 */
	public static File createTemporaryDirectory(String prefix) throws IOException {
		return Files.createTempDirectory(prefix).toFile();
	}

	/**
	 * The path of the file relative to the folder, with the platform separator, for example
	 * "common/a.js".
	 */
	public static String getRelativePath(File folder, File file) {
		// Both paths are made absolute and normalized first, so "." or ".." segments and relative
		// folders still give a plain relative path.
		return folder.getAbsoluteFile().toPath().normalize().relativize(file.getAbsoluteFile().toPath().normalize()).toString();
	}

	/**
	 * The path of the file's folder relative to root: "" for a file directly in root.
	 */
	public static String calcRelativePath(File root, File file) {
		return getRelativePath(root, file.getAbsoluteFile().getParentFile());
	}
}
