package com.md.yunread.app.camera;

import android.os.Handler;

/**
 * Stand-in for the device camera that the scanner (MipcaActivityCapture) reads. No camera exists
 * here, so the preview frames are the luminance images (one byte a pixel, as the Y plane of a
 * camera preview) that a caller hands in with putFrame. Each frame is delivered once; with none,
 * the scanner gets an empty frame and asks again.
 */
public final class CameraManager {

	private static final CameraManager INSTANCE = new CameraManager();
	/** time between two preview frames */
	private static final long FRAME_INTERVAL = 200L;

	private boolean open;
	private byte[] frame;
	private int width;
	private int height;

	public static CameraManager get() {
		return INSTANCE;
	}

	public synchronized void open() {
		open = true;
	}

	public synchronized void close() {
		open = false;
	}

	/** the next preview frame: width x height luminance bytes */
	public synchronized void putFrame(byte[] data, int width, int height) {
		this.frame = data;
		this.width = width;
		this.height = height;
	}

	/** sends message what (arg1 width, arg2 height, obj the frame or null) to handler after one frame interval */
	public synchronized void requestPreviewFrame(Handler handler, int what) {
		if (!open) {
			return;
		}
		handler.sendMessageDelayed(handler.obtainMessage(what, width, height, frame), FRAME_INTERVAL);
		frame = null;
	}
}
