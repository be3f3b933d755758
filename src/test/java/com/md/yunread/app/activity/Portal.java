package com.md.yunread.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.portal.PortalServer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** For the screen tests: the portal stand-in on loopback, the app pointed at it, and waiting for replies. */
final class Portal {

	/**
	 * One server serves every test in the run. Data a test leaves there, such as reader 1's shelf,
	 * is seen by later tests.
	 */
	private static PortalServer server;

	private Portal() {
	}

	/** Starts the portal once and points the app (server and image host) at it. */
	static void use() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = PortalServer.start(0);
		}
		// Each Robolectric test gets a fresh application, so the url is written on every call and
		// not only when the server starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("url", server.url()).commit();
		// A static field, so it keeps its value across tests.
		URLConstants.SPACEFACTORY = server.url();
	}

	/** The registration code the portal sent to the number (what the reader's phone shows). */
	static String smsCode(String tel) {
		return server.smsCode(tel);
	}

	/** Runs the main looper until done holds (replies come on worker threads), at most 10 s. */
	static void settle(Callable<Boolean> done) throws Exception {
		// Gives up after 200 rounds of 50 ms of real sleep, about 10 s. It does not fail on
		// timeout; the caller's assertion does.
		for (int i = 0; i < 200 && !done.call(); i++) {
			// Advances the looper clock so delayed posts run. The sleep gives worker threads real
			// time to reply.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** Waits for a tip dialog shown after before (not a wait dialog) and returns its message ("" if none came). */
	static String awaitTip(final android.app.Dialog before) throws Exception {
		// Progress dialogs come before the tip, so they do not end the wait.
		settle(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		android.app.Dialog tip = ShadowDialog.getLatestDialog();
		// Returns "" when no new dialog came.
		return tip == before || tip == null ? "" : ((TextView) tip.findViewById(android.R.id.message)).getText().toString();
	}

	/** Waits for a toast with text; returns the latest toast text. */
	static String awaitToast(final String text) throws Exception {
		settle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		return ShadowToast.getTextOfLatestToast();
	}

	/** Signs in through the login screen; returns it (finished on success). */
	static LoginActivity login(String username, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_edit)).setText(username);
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText(password);
		login.login(null);
		// && binds tighter than ||. Success finishes the screen; failure shows a dialog that is
		// not a progress dialog.
		settle(() -> login.isFinishing() || ShadowDialog.getLatestDialog() != null
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return login;
	}

	static <T extends Activity> T open(Class<T> screen, android.content.Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
