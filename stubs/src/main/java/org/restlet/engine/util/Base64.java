/*
 * Stand-in for Restlet's org.restlet.engine.util.Base64, which the served Restlet 2.5 line no
 * longer has (see README). It hands on to java.util.Base64.
 */
package org.restlet.engine.util;

public class Base64 {

	/**
	 * Encodes the bytes on one line; every caller passes false for newlines.
	 */
	public static String encode(byte[] bytes, boolean newlines) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
	 */
	public static byte[] decode(String encoded) {
		return java.util.Base64.getMimeDecoder().decode(encoded);
	}
}
