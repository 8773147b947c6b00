/*
 * Splits a dotted string into integer parts and compares them part by part, treating missing parts
 * as 0.
 */
package com.ralsalor.common.lang;

/**
 * A dotted version such as "4.2.1"; a missing part counts as 0, so "5.0" equals "5".
 */
public class Version {

	private final String version;
	private final int[] parts;

	public Version(String version) {
		this.version = version.trim();
		String[] numbers = this.version.split("\\.");
		parts = new int[numbers.length];
		for (int i = 0; i < numbers.length; i++) {
			// A part that is not an integer, such as "2-beta", throws NumberFormatException.
			parts[i] = Integer.parseInt(numbers[i]);
		}
	}

	public boolean isBiggerThan(Version other) {
		// For 4.2 against 4.1.9, index 1 gives 2 > 1, so the result is true. For 5 against 5.0, no
		// part differs, so the result is false.
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int mine = i < parts.length ? parts[i] : 0;
			int theirs = i < other.parts.length ? other.parts[i] : 0;
			if (mine != theirs) {
				return mine > theirs;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return version;
	}
}
