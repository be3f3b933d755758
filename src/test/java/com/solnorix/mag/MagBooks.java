package com.solnorix.mag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.ireader.utils.DataObserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Small books of both formats (vmag2002 and the 2012 container) and a host serving their bytes. */
public class MagBooks {

	/**
	 * Little-endian, low byte first: le16(0x1234) gives {0x34, 0x12}. Bits above 16 are dropped.
	 */
	static byte[] le16(int v) { return new byte[] {(byte) v, (byte) (v >> 8)}; }

	static byte[] le32(int v) { return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)}; }

	static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) out.write(p, 0, p.length);
		return out.toByteArray();
	}

	static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

	public static byte[] png() throws Exception {
		return Files.readAllBytes(Paths.get("src/main/assets/images/free.png"));
	}

	/** A 2002 record {u8 cmd, u16 id, [u16 len, payload]}. */
	static byte[] rec(int cmd, int id, byte[] payload) {
		// Only command 2 carries a length and payload. Other commands write just cmd and id and
		// never touch the payload, so it may be null.
		return cmd == 2 ? cat(new byte[] {2}, le16(id), le16(payload.length), payload) : cat(new byte[] {(byte) cmd}, le16(id));
	}

	/** entries: {type, id, blob index or -1}; the index points at the blobs laid after it. */
	static byte[] vmag2002(int[][] entries, int beginId, byte[]... blobs) {
		// The header before the entry table is 520 bytes: 8 magic, 8 zero, 4 length, 492 zero, 4
		// "EXIF", 2 count, 2 table size. Each entry takes 12 bytes, and then 4 for beginId and
		// "##". Ten entries put the first blob at 644.
		int base = 520 + entries.length * 12 + 4;
		int[] at = new int[blobs.length];
		// Blob offsets are absolute from the start of the file, and the blobs are laid out in
		// argument order.
		for (int i = 0, o = base; i < blobs.length; o += blobs[i].length, i++) at[i] = o;
		byte[] data = cat(blobs);
		// This length field is the size of the whole file, header and blobs together.
		byte[] head = cat(utf8("vmag2002"), new byte[8], le32(base + data.length), new byte[492], utf8("EXIF"),
				le16(entries.length), le16(entries.length * 12 + 4));
		for (int[] e : entries)
			head = cat(head, le16(e[0]), le16(e[1]), le32(e[2] < 0 ? 0 : at[e[2]]), le32(e[2] < 0 ? 0 : blobs[e[2]].length));
		return cat(head, le16(beginId), utf8("##"), data);
	}

	/** Two pages with a picture and text each, and a catalog of two chapters. */
	public static byte[] book2002() throws Exception {
		byte[] page1 = cat(rec(2, 3, le16(4)), rec(2, 5, cat(le16(0), le16(0), le16(100), le16(50), le16(8001), le16(6))));
		byte[] page2 = cat(rec(2, 3, le16(4)), rec(2, 5, cat(le16(0), le16(0), le16(100), le16(50), le16(8001), le16(11))));
		return vmag2002(new int[][] {{10001, 1, 0}, {5001, 2, 1}, {5001, 10, 2}, {9001, 3, -1}, {2004, 4, 3}, {6011, 5, -1},
				{1200, 6, 4}, {1200, 11, 5}, {6101, 7, 6}, {10002, 8, -1}}, 1,
				cat(rec(2, 8, utf8("Test mag")), rec(1, 2, null)), page1, page2, png(), utf8("Article one"), utf8("Article two"),
				utf8("{1}{0}{Chapter One}{1}{}{}{}{}{2}{0}{Chapter Two}{2}{}{}{}{}"));
	}

	/** A 2012 container; entries: {id, type, bytes}. */
	public static byte[] container(Object[]... entries) {
		// The index takes 2 bytes for the count. Each entry adds 4 for the id length, the id
		// itself, 2 for the type, 4 for the offset and 4 for the size, which is 14 plus the id.
		// For "a1" that is 16.
		int len = 2;
		for (Object[] e : entries) len += 14 + utf8((String) e[0]).length;
		byte[] index = le16(entries.length), body = new byte[0];
		for (Object[] e : entries) {
			byte[] id = utf8((String) e[0]), b = (byte[]) e[2];
			// body.length, read before this entry is appended, is the entry's start within the
			// body. The 18-byte header and the index come before the body. Offsets count from the
			// start of this container, so nested containers use their own start.
			index = cat(index, le32(id.length), id, le16((Integer) e[1]), le32(18 + len + body.length), le32(b.length));
			body = cat(body, b);
		}
		// The second field is the total length, 18 + len + body. The container itself carries type
		// 1000.
		return cat(le16(1000), le32(18 + len + body.length), utf8("00000000"), le32(len), index, body);
	}

	/** Two articles of one page each; a1 has a picture. */
	public static byte[] book2012() throws Exception {
		return container(new Object[] {"meta.xml", 2006, utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?><vmag>"
						+ "<page>a1/p1.html</page><page>a2/p1.html</page></vmag>")},
				new Object[] {"share", 1000, container(new Object[] {"css/style.css", 2011, utf8("body{font-size:48px}")})},
				new Object[] {"a1", 1001, container(new Object[] {"a1/p1.html", 2006, utf8("<html><body>Page 1</body></html>")},
						new Object[] {"a1/images/1.png", 2001, png()})},
				new Object[] {"a2", 1001, container(new Object[] {"a2/p1.html", 2006, utf8("<html><body>Page 2</body></html>")})});
	}

	/** The first view of the type in the tree under v, or null. */
	public static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** Runs the main looper (and waits for background tasks) until the condition holds, at most 5 s. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			// idleFor moves the looper clock 100 ms and runs what falls due. The 20 ms sleep lets
			// background threads move on. That is 250 rounds, about 5 s of real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * Robolectric tells a spinner's listener of every setSelection at once; a device does so after
	 * layout, and only when the selection changed (the page adapters select again from their
	 * listener). Set for the magazine tests only.
	 */
	public static void realSpinnerSelection(boolean on) {
		if (on) System.setProperty("robolectric.useRealSpinnerSelection", "true");
		else System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The host: answers pageData later on the main thread and pagedata2 at once, from the book. */
	public static class Host implements DataObserver {
		public final byte[] book;
		public Vmag vmag;
		/**
		 * volatile, so a value the test sets is seen by whichever thread asks isContentOrdered.
		 */
		public volatile int ordered = 1;
		/**
		 * Copy-on-write list, so calls can be recorded from any thread while the test reads them.
		 */
		public final List<String> calls = new CopyOnWriteArrayList<String>();

		public Host(byte[] book) { this.book = book; }

		/** Opens the book in a new Vmag shown by the activity. */
		public Vmag open(Activity activity, int page) {
			vmag = new Vmag(activity, this, page, false, activity.getCacheDir().getPath());
			activity.setContentView(vmag);
			return vmag;
		}

		public boolean called(String call) { return calls.contains(call); }

		public void pageData(final int state, String pageType, int offset, int size) {
			calls.add("pageData " + state);
			// Only the first comma-separated field of pageType is used. A non-number there throws
			// NumberFormatException.
			final int n = Integer.parseInt(pageType.split(",")[0]);
			final byte[] data = pagedata2(offset, size);
			// The answer is posted rather than given inside the request, so setPageData runs later
			// on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() { vmag.setPageData(state, n, data); }
			});
		}

		public byte[] pagedata2(int offset, int size) {
			// A negative offset or size gives null, and the end is clipped to the book. An offset
			// past the end throws.
			return offset < 0 || size < 0 ? null : Arrays.copyOfRange(book, offset, Math.min(book.length, offset + size));
		}

		public void vmagParseMessage(int code) { calls.add("parse " + code); }
		public void isloading(boolean b) { calls.add("loading " + b); }
		public void isloaded(boolean b) { calls.add("loaded " + b); }
		public void isInit(boolean b) { }
		public void isJump(boolean b) { }
		public int isContentOrdered(int n) { calls.add("ordered? " + n); return ordered; }
		public void EndOfMag(boolean b) { calls.add("end " + b); }
		public void onFling_Vmag(boolean b) { }
		public void onTouchEvent_Vmag(boolean b) { }
		public void playVideo(String v) { calls.add("video " + v); }
		public void decrypteContent(byte[] data, String cerId, int state, int pageType) { }
		public byte[] decrypteContent(byte[] data, String cerId) { return null; }
	}
}
