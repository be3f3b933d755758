/*
 * Round-trips values through FormatTool and text through the GZip helpers, with no Android runtime
 * needed.
 */
package com.belratix.mandroid.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** The analytics value encoder and the gzip helpers. */
public class ToolsTest {

	@Test
	public void formatToolEncodesAndDecodesBack() throws Exception {
		// Covers non-ASCII text, empty entries including a trailing one, and punctuation, so the
		// round trip must keep each value's bounds intact.
		String[] values = { "呵呵", "", "abc,245", "1289- .", "$%*&", "" };
		String formatted = FormatTool.format(values);
		// The encoded form must not contain "abc" in plain text.
		assertEquals(-1, formatted.indexOf("abc"));
		assertArrayEquals(values, FormatTool.parse(formatted));
		// Empty input parses to null, not to an empty array.
		assertNull(FormatTool.parse(""));
	}

	@Test
	public void gzipRoundTripAndRejectsPlainData() throws Exception {
		String text = "统计数据 behavior#1\n";
		byte[] packed = GZip.gzipCompressWriter(new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8").toByteArray();
		assertEquals(text, GZip.gzipCompressReader(new ByteArrayInputStream(packed), "UTF-8").toString("UTF-8"));
		try {
			// Reading plain bytes as gzip must raise IOException.
			GZip.gzipCompressReader(new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8");
			fail("plain data is not gzip");
		} catch (IOException expected) {
		}
	}
}
