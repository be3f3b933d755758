/*
 * Turns a file into a password-protected zip beside it and checks that decoding gives the plain
 * file back only for the right password.
 */
package com.md.yunread.app.encryption;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipEncryptTest {

	@Test
	public void encryptedZipOpensOnlyWithItsPassword() throws Exception {
		File book = new File(RuntimeEnvironment.getApplication().getCacheDir(), "book.epub");
		Files.write(book.toPath(), "content".getBytes(StandardCharsets.UTF_8));
		ZipEncrypt.encodeFile2Zip("pw9", book.getPath());
		String zip = book.getPath().replace(".epub", ".zip");
		// A wrong password gives an empty string, not a path and not an exception.
		assertEquals("", ZipEncrypt.decodeZip("wrong", zip));
		// With the right password decodeZip returns the path of the extracted file, whose bytes
		// must match what was written.
		String plain = ZipEncrypt.decodeZip("pw9", zip);
		assertEquals("content", new String(Files.readAllBytes(new File(plain).toPath()), StandardCharsets.UTF_8));
	}
}
