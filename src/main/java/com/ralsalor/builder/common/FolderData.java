package com.ralsalor.builder.common;

import java.util.zip.Checksum;

/**
 * The checksum of a folder's files and their size in bytes.
 */
public class FolderData {

	private final long checksum;
	private final long size;

	public FolderData(Checksum checksum, long size) {
		// Only the value at construction is kept; later updates to the Checksum do not change it.
		this.checksum = checksum.getValue();
		this.size = size;
	}

	public long getChecksum() {
		return checksum;
	}

	public long getSize() {
		return size;
	}
}
