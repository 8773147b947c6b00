package com.ralsalor.common.util.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

/**
 * Unpacks zip streams into folders. The stream is read to its end but not closed.
 */
public class UnZipper {

	private static final UnZipper INSTANCE = new UnZipper();

	public static UnZipper getInstance() {
		return INSTANCE;
	}

	/**
	 * Unpacks every entry under the target folder, creating it if needed.
	 */
	public void unpack(InputStream zip, File targetFolder) throws IOException {
		unpack(zip, targetFolder, null);
	}

	/**
	 * Unpacks only the entry of that path; a null entry unpacks all of them.
	 */
	public void unpack(InputStream zip, File targetFolder, String entryName) throws IOException {
		if (zip == null) {
			throw new IOException("No zip to unpack into " + targetFolder);
		}
		// The folder is made even when the stream holds no entries, or none matching.
		FileUtils.forceMkdir(targetFolder);
		ZipInputStream in = new ZipInputStream(zip);
		for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
			if (entryName != null && !entryName.equals(entry.getName())) {
				// Skipped entries are still read past, so the whole stream is consumed even when
				// one entry is wanted.
				continue;
			}
			File target = new File(targetFolder, entry.getName());
			if (entry.isDirectory()) {
				FileUtils.forceMkdir(target);
			} else {
				// copyToFile makes missing parent folders and leaves the stream open, so the next
				// entry can still be read.
				FileUtils.copyToFile(in, target);
			}
		}
	}
}
