/*
 * Drives LoginActivity through Portal and checks what a login leaves in the Reader singleton. A
 * good password finishes the screen and stores a token and library id; a wrong or empty one keeps
 * it open with a dialog tip and no token; and the main screen still fills in the library name when
 * the library image cannot be written.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.md.yunread.app.model.Reader;
import com.md.yunread.app.util.Tools;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		Portal.use();
	}

	@Test
	public void loginStoresTheReader() throws Exception {
		LoginActivity login = Portal.login("13900000001", "123456");
		assertTrue(login.isFinishing());
		Reader reader = Reader.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(reader.checkToken());
		// The same 301 appears in the image file name lib301.png used in the image test.
		assertEquals(301, reader.getLibraryid());
	}

	@Test
	public void wrongPasswordOrEmptyFieldIsRefused() throws Exception {
		// A wrong password keeps the screen open, and the dialog text contains 密码错误.
		LoginActivity login = Portal.login("13900000001", "000000");
		assertFalse(login.isFinishing());
		assertTrue(tip().contains("密码错误"));
		// An empty password gets its own exact tip, and after both refusals no token is held.
		login = Portal.login("13900000001", "");
		assertEquals("请输入密码！", tip());
		assertFalse(Reader.getInstance(RuntimeEnvironment.getApplication()).checkToken());
	}

	@Test
	public void mainScreenStoresTheReaderWhenTheLibraryImageFails() throws Exception {
		Portal.login("13900000001", "123456");
		final Reader reader = Reader.getInstance(RuntimeEnvironment.getApplication());
		// The name is blanked first, so the wait can only end once the main screen sets it again.
		reader.setLibraryname("");
		// the library image cannot be saved: a folder holds its name
		File image = new File(Tools.getImageSavePhonePath(RuntimeEnvironment.getApplication()), "lib301.png");
		image.delete();
		image.mkdirs();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Portal.settle is handed the condition to wait on; the stored name is asserted
		// afterwards.
		Portal.settle(() -> !reader.getLibraryname().isEmpty());
		assertEquals("东湖市图书馆", reader.getLibraryname());
	}

	private static String tip() {
		// Reads the message view of the latest dialog, so a dialog must have been shown before
		// this is called.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}
}
