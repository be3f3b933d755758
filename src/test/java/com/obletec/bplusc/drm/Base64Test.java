/*
 * Checks Base64 encoding of a slice of a byte array, decoding that skips CR LF and reads a
 * sub-range, and an IOException on bad input.
 */
package com.obletec.bplusc.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

public class Base64Test {

	@Test
	public void encodesAPartAndDecodesAcrossLineBreaks() throws IOException {
		byte[] data = "xxhello worldxx".getBytes("UTF-8");
		// Encodes 11 bytes from offset 2, "hello world": three full groups give 12 characters and
		// the last 2 bytes give 3 more plus one '='.
		String text = Base64.encode(data, 2, 11);
		assertEquals("aGVsbG8gd29ybGQ=", text);
		assertArrayEquals("hello world".getBytes("UTF-8"), Base64.decode("aGVsbG8g\r\nd29ybGQ="));
		// Decodes the 8 characters from index 2, so the dots on each side are never read.
		assertArrayEquals("hello".getBytes("UTF-8"), Base64.decode("..aGVsbG8=..", 2, 8));
	}

	@Test(expected = IOException.class)
	public void brokenTextIsAnIOException() throws IOException {
		// '*' is not a Base64 character, so decoding must throw.
		Base64.decode("aGVsbG8*");
	}
}
