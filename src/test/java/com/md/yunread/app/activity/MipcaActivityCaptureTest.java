package com.md.yunread.app.activity;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.md.yunread.app.R;
import com.md.yunread.app.camera.CameraManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

	/** The scanner reads an ISBN barcode from a camera frame and asks the server for the book; without a server it says so and scans on. */
	@Test
	public void scansIsbnAndReportsNetworkError() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("url", "http://127.0.0.1:9").commit();
		Robolectric.buildActivity(MipcaActivityCapture.class).setup();
		BitMatrix code = new EAN13Writer().encode("9787020002207", BarcodeFormat.EAN_13, 300, 80);
		byte[] frame = new byte[code.getWidth() * code.getHeight()];
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				frame[y * code.getWidth() + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		CameraManager.get().putFrame(frame, code.getWidth(), code.getHeight());
		String expected = RuntimeEnvironment.getApplication().getString(R.string.network_error_hint);
		for (int i = 0; i < 100 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}
}
