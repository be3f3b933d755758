/*
 * Pins StringUtil's number-parsing fallbacks and its entity decoding and re-encoding, and checks
 * that ZipUtil.unzip on a path that does not exist returns false and leaves the target directory's
 * files alone. These are plain JUnit tests with no Android runtime.
 */
package com.obletec.bplusc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void unreadableNumbersFallBack() {
		// Surrounding whitespace is trimmed, while null or trailing letters give -1; the
		// two-argument form returns its given default, 7 here.
		assertEquals(12, StringUtil.parseInt(" 12"));
		assertEquals(-1, StringUtil.parseInt(null));
		assertEquals(-1, StringUtil.parseInt("12a"));
		assertEquals(7, StringUtil.parseInt("", 7));
		assertTrue(StringUtil.isNullOrEmpty(""));
	}

	@Test
	public void entitiesAreRestoredAndReEncoded() {
		// Named, decimal and hex references are all decoded, so &#160; becomes U+00A0 and &#x2014;
		// becomes U+2014.
		assertEquals("A&B <1> \u00a0\u2014x", StringUtil.restoreEntityToChar("A&amp;B &lt;1&gt; &#160;&#x2014;x"));
		// An unknown entity and a bare ampersand are both left exactly as written.
		assertEquals("keep &unknown; & this", StringUtil.restoreEntityToChar("keep &unknown; & this"));
		// Works the other way: curly quotes become &ldquo; and &rdquo;, the ampersand becomes
		// &amp; and the no-break space becomes &nbsp;.
		assertEquals("&ldquo;Q&rdquo; &amp; &nbsp;", StringUtil.replaceAllCharWithEntity("\u201cQ\u201d & \u00a0"));
		assertEquals("\u4e66&\u540d", StringUtil.convertEscapeSequence("\u4e66&amp;\u540d"));
		assertNull(StringUtil.restoreEntityToChar(null));
	}

	@Test
	public void anArchiveThatWillNotOpenLeavesTheTargetAsItWas() throws Exception {
		File dir = Files.createTempDirectory("tmpl").toFile();
		File kept = new File(dir, "1_0.xml");
		assertTrue(kept.createNewFile());

		// The archive does not exist, so unzip returns false and the file already in the target
		// stays in place.
		assertFalse(ZipUtil.unzip(new File(dir, "missing.gzip").getPath(), dir.getPath(), true));
		assertTrue(kept.exists());
	}
}
