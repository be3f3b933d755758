/*
 * Drives the library-binding screen against the local portal server. It signs in a reader who is
 * not yet bound and stores a location in the "config" preferences. It then waits for the screen to
 * fill in the library, and submits a wrong card password and then the right one. The screen
 * finishing marks success, after which the shared Reader must report a binding to library 301.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.md.yunread.app.R;
import com.md.yunread.app.model.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CyAccountnumTest {

	/** Binding a library: the nearest library comes from the location, then the library card is checked. */
	@Test
	public void bindsTheNearbyLibraryWithItsCard() throws Exception {
		Portal.use();
		Portal.login("13900000002", "abc123");
		final Reader reader = Reader.getInstance(RuntimeEnvironment.getApplication());
		// Precondition: this reader starts unbound, so the later assertTrue can only come from
		// this screen.
		assertFalse(reader.checkBind());
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
				.putString("lat", "30.58").putString("lon", "114.30").commit();
		final CyAccountnum bind = Portal.open(CyAccountnum.class, new Intent());
		final EditText library = (EditText) bind.findViewById(R.id.mylibrary);
		// The lookup reply arrives off the main thread, so settle pumps the main looper in up to
		// 200 rounds of 50 ms until the field has text.
		Portal.settle(() -> library.getText().length() > 0);
		assertEquals("东湖市图书馆", library.getText().toString());

		((EditText) bind.findViewById(R.id.myaccount_num)).setText("DH0002");
		((EditText) bind.findViewById(R.id.myaccount_mima)).setText("0000");
		bind.ensure(null);
		// The dialog current at this moment is passed as "before", so awaitTip waits for a newer
		// dialog that is not a ProgressDialog and returns its message, or "" if none comes.
		assertEquals("用户名或密码错误！", Portal.awaitTip(ShadowDialog.getLatestDialog()));

		((EditText) bind.findViewById(R.id.myaccount_mima)).setText("2222");
		bind.ensure(null);
		// Finishing the activity is the only success signal awaited here.
		Portal.settle(bind::isFinishing);
		assertTrue(reader.checkBind());
		assertEquals(301, reader.getLibraryid());
	}
}
