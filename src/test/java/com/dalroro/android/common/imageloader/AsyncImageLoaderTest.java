/*
 * Tests AsyncImageLoader and ImageTouchView against a JDK HttpServer on a loopback port. The
 * server counts every request and answers an 8 by 8 PNG for paths under /img/ and 404 for any
 * other path. load and show start a load, then alternate short sleeps with idling the Robolectric
 * main looper. This gives background work time to finish and posted callbacks a chance to run,
 * until the callback fires or the progress bar is hidden. The request counter is how the tests
 * tell a network fetch from a cache hit.
 */
package com.dalroro.android.common.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.dalroro.android.common.dao.ImagesDao;
import com.dalroro.android.common.view.ImageTouchView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** The image loader with its database cache, against a loopback image server. */
@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {

	/**
	 * Robolectric's application, shared by the loader, the database helper and the DAO.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final AtomicInteger hits = new AtomicInteger();
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		new ImageDBHelper(context).close();
		// Reports external storage as mounted for the whole test, before any image path is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		// The same bytes answer every found request, so each fetched image is 8 pixels wide.
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back into base once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			boolean found = exchange.getRequestURI().getPath().startsWith("/img/");
			// A length of -1 sends headers with no body, as the 404 needs; 200 announces exactly
			// the PNG's length.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			// Closing the exchange ends the response in both branches.
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Delay 0 stops the server without waiting for open exchanges, freeing it before the next
		// test binds a new one.
		server.stop(0);
	}

	/**
	 * Starts a load and waits at most 500 rounds of 20 ms for the callback. It returns the
	 * drawable it got (null when loading failed) in a one-element array that the lambda can write.
	 */
	private Drawable[] load(AsyncImageLoader loader, String url) throws InterruptedException {
		final Drawable[] got = new Drawable[1];
		final boolean[] called = new boolean[1];
		loader.loadDrawable(context, url, (drawable, imageUrl) -> {
			got[0] = drawable;
			called[0] = true;
		});
		for (int i = 0; i < 500 && !called[0]; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Failing here means the callback never came, which differs from coming with null.
		assertTrue("callback not called for " + url, called[0]);
		return got;
	}

	@Test
	public void loadsOnceFromTheServerThenFromTheDiskCacheAndReportsFailures() throws Exception {
		AsyncImageLoader loader = AsyncImageLoader.getInstance(context);
		String url = base + "/img/cover.png";
		assertNotNull(load(loader, url)[0]);
		assertEquals(1, hits.get());
		// The DAO record shows where the loader wrote the image: a file that exists and keeps the
		// URL's .png extension.
		ImagesBean cached = new ImagesDao(context).getImage(url).getRecord();
		assertTrue(new File(cached.getPath()).exists());
		assertTrue(cached.getPath().endsWith(".png"));

		// With the memory cache cleared, the second load must come from the disk copy, so the hit
		// count stays at 1.
		loader.clearCacheImage();
		assertNotNull(load(loader, url)[0]);
		assertEquals(1, hits.get());

		// A 404 still calls back, with null, and costs one more request.
		assertNull(load(loader, base + "/missing/x.png")[0]);
		assertEquals(2, hits.get());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFileLeftByACutOffDownloadIsWrittenAgain() throws Exception {
		String url = base + "/img/cut.png";
		// makeImagePath gives the file the loader would use for this URL; a four-byte truncated
		// file is written there before the first load.
		File partial = new File(ImageLoadTask.makeImagePath(url));
		Files.write(partial.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		// NATIVE graphics decode real bitmaps, so the truncated file cannot pass as the image; a
		// drawable here means the file was fetched and written again.
		assertNotNull(load(AsyncImageLoader.getInstance(context), url)[0]);
	}

	/**
	 * Attaches a fresh progress bar, sets the URL and waits until the view hides the bar. The bar
	 * going to GONE is the only sign the test has that loading ended; the method then returns what
	 * the view shows.
	 */
	private BitmapDrawable show(ImageTouchView view, String url) throws InterruptedException {
		ProgressBar bar = new ProgressBar(context);
		view.setProgressBar(bar);
		view.setImageURL(url);
		for (int i = 0; i < 500 && bar.getVisibility() != View.GONE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, bar.getVisibility());
		return (BitmapDrawable) view.getDrawable();
	}

	@Test
	public void imageTouchViewShowsAnImageAlreadyOfTheTargetWidth() throws Exception {
		ImageTouchView view = new ImageTouchView(context, 480, 800);
		// The 8 and 8 given to setImageLoader equal the served image's size, the case the test
		// name calls already of the target width; the bitmap shown must not have been recycled.
		view.setImageLoader(context, 8, 8, AsyncImageLoader.getInstance(context));
		assertFalse(show(view, base + "/img/eight.png").getBitmap().isRecycled());
	}

	@Test
	public void imageTouchViewShowsAnImageWithNoLoaderSet() throws Exception {
		// Without setImageLoader the view still fetches the image and shows it at its served width
		// of 8.
		BitmapDrawable shown = show(new ImageTouchView(context, 480, 800), base + "/img/plain.png");
		assertEquals(8, shown.getBitmap().getWidth());
	}

	@Test
	public void imageTouchViewDropsALateImageOnceItsUrlIsCleared() throws Exception {
		ImageTouchView view = new ImageTouchView(context, 480, 800);
		// The one request may still reach the server after the URL is cleared.
		view.setImageURL(base + "/img/late.png");
		view.setImageURL(null);
		// About two seconds of sleeping and idling give any late result time to arrive; only a
		// single request may have been made.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, hits.get());
	}
}
