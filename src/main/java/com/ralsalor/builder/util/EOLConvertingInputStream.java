/*
 * Wraps a stream so that CR LF and a lone CR each read as a single LF byte. The bulk read and skip
 * both go through the single-byte read, so they see converted bytes.
 */
package com.ralsalor.builder.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads a stream with every line ending as LF: CRLF and a lone CR are read as LF.
 */
public class EOLConvertingInputStream extends FilterInputStream {

	private static final int CR = '\r';
	private static final int LF = '\n';

	public EOLConvertingInputStream(InputStream in) {
		super(new PushbackInputStream(in, 1));
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b == CR) {
			int next = in.read();
			// End of stream after a CR is not unread, so a final CR still reads as LF and the next
			// read returns -1.
			if (next != LF && next != -1) {
				((PushbackInputStream) in).unread(next);
			}
			return LF;
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (length == 0) {
			return 0;
		}
		int count = 0;
		for (int b = read(); b != -1; b = read()) {
			buffer[offset + count++] = (byte) b;
			if (count == length) {
				break;
			}
		}
		// Returns -1 only when nothing was read. For example, two bytes left with length 5 returns
		// 2.
		return count == 0 ? -1 : count;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n && read() != -1) {
			skipped++;
		}
		return skipped;
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
