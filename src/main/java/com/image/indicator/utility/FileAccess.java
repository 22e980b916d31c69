/*
 * Wraps a string's bytes, encoded in the platform default charset, as an in-memory input stream.
 */
package com.image.indicator.utility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FileAccess {
	public static InputStream String2InputStream(final String str) {
		return new ByteArrayInputStream(str.getBytes());
	}
}
