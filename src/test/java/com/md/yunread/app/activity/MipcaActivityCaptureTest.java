/*
 * Renders an EAN-13 barcode into a camera frame, feeds it to the capture screen, and checks which
 * screen the scanner starts. A known ISBN opens the book detail with its bookID, and an unknown
 * one opens the error screen offering to add the book. When the "config" url points away from the
 * portal, the scan ends in the network-error toast. scan() is the shared path, and each test calls
 * Portal.use first so the app talks to the local portal.
 */
package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.md.yunread.app.R;
import com.md.yunread.app.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

	/** Shows the barcode of isbn to the scanner's camera and returns the screen the scanner goes to. */
	private static Intent scan(String isbn) throws Exception {
		final MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		// The matrix is requested at 300 x 80, and its real width and height are read back below
		// rather than assumed.
		BitMatrix code = new EAN13Writer().encode(isbn, BarcodeFormat.EAN_13, 300, 80);
		byte[] frame = new byte[code.getWidth() * code.getHeight()];
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Each module becomes one byte of a row-major luminance frame: set (black) modules
				// become 0 and blank ones 255. For example, with width 300 the cell at x=5, y=2 is
				// byte 2*300+5 = 605.
				frame[y * code.getWidth() + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		CameraManager.get().putFrame(frame, code.getWidth(), code.getHeight());
		// Either outcome ends the wait: the scanner finishing after starting a screen, or a toast
		// appearing. If neither comes within about 10 s, the call below can return null.
		Portal.settle(() -> scanner.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return shadowOf(scanner).getNextStartedActivity();
	}

	@Test
	public void scannedIsbnOpensTheBook() throws Exception {
		Portal.use();
		Intent detail = scan("9787506400077");
		assertEquals(PaperBookInfoActivity3.class.getName(), detail.getComponent().getClassName());
		assertEquals(1007L, detail.getLongExtra("bookID", 0));
	}

	@Test
	public void unknownIsbnOrNoServerIsReported() throws Exception {
		Portal.use();
		Intent error = scan("9787020002207");
		assertEquals(SaoSaoErrorActivity.class.getName(), error.getComponent().getClassName());
		assertTrue(error.getBooleanExtra("showAddCollectPaperBookLink", false));
		// The url is switched only after the first scan. The second scan of a known ISBN is
		// therefore expected to yield the network-error hint rather than the detail screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("url", "http://127.0.0.1:9").commit();
		scan("9787506400077");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error_hint), ShadowToast.getTextOfLatestToast());
	}
}
