/*
 * Scans book barcodes while the scanning flag is on. The handler receives each preview frame
 * requested from CameraManager and decodes it with ZXing; a failed decode asks for the next frame.
 * The first text found stops scanning and is looked up as an ISBN. A found book ID opens the
 * paper-book details, otherwise SaoSaoErrorActivity shows a not-found message with the add-collect
 * link, and this screen finishes in both cases. onResume and onPause open and close the camera and
 * switch the flag.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.md.yunread.app.R;
import com.md.yunread.app.camera.CameraManager;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.Tools;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫：从相机预览帧中识别图书条码（ISBN）或二维码，按ISBN查到图书就进入纸本书详情，
 * 查不到就显示扫描结果页（可转去添加收藏书）
 */
public class MipcaActivityCapture extends Activity {

	private static final String TAG = "MipcaActivityCapture";
	private static final int PREVIEW_FRAME = 1;

	/**
	 * A single reader, set up once in onCreate, decodes every frame.
	 */
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	/**
	 * Gates the handler: frames that arrive after onPause, or after a code was found, are ignored.
	 */
	private boolean scanning;

	/**
	 * Created on the main thread, so frames are decoded on that thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != PREVIEW_FRAME || !scanning) {
				return;
			}
			// arg1 and arg2 carry the frame's width and height; a message without data counts as
			// no code, and the next frame is requested.
			String text = msg.obj == null ? null : decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			if (text == null) {
				CameraManager.get().requestPreviewFrame(this, PREVIEW_FRAME);
			} else {
				// Scanning stops before the lookup so that late frames are dropped; only a failed
				// lookup turns it back on.
				scanning = false;
				handleDecode(text);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// With only these five formats set, the reader tries no other format on each frame.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
				BarcodeFormat.UPC_A, BarcodeFormat.CODE_128, BarcodeFormat.QR_CODE));
		multiFormatReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		scanning = true;
		CameraManager.get().open();
		CameraManager.get().requestPreviewFrame(handler, PREVIEW_FRAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		scanning = false;
		// Removing queued frames stops a late message from being decoded after the camera closes.
		handler.removeMessages(PREVIEW_FRAME);
		CameraManager.get().close();
	}

	/** @return 识别出的文字，帧里没有条码时为 null */
	private String decode(byte[] data, int width, int height) {
		try {
			// The crop area is the whole frame, from 0,0 to width by height.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// reset runs after both success and failure, because decodeWithState keeps state
			// across calls.
			multiFormatReader.reset();
		}
	}

	/** 按扫到的ISBN查询图书ID */
	private void handleDecode(final String isbn) {
		MyLog.i(TAG, "扫描结果：" + isbn);
		String url = URLConstants.getUrl(this) + URLConstants.GET_BOOKID_BY_ISBN_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("isbn", isbn);
		new NetBaseService(url, params, new NetCallback() {
			@Override
			public void onCallback(String result) {
				// An empty result is treated as a network error, and scanning resumes from the
				// next frame.
				if (result.isEmpty()) {
					// 网络出错时继续扫描
					Tools.showToast(MipcaActivityCapture.this, getString(R.string.network_error_hint));
					scanning = true;
					CameraManager.get().requestPreviewFrame(handler, PREVIEW_FRAME);
					return;
				}
				long bookID = 0;
				try {
					JSONObject json = new JSONObject(result);
					// A book counts as found only when returnflag is 0; malformed JSON or any
					// other flag leaves bookID at 0, which leads to the not-found page.
					if (json.optInt("returnflag", -1) == 0) {
						bookID = json.getLong("bookID");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (bookID > 0) {
					Tools.gotoPaperbookInfo(MipcaActivityCapture.this, bookID);
				} else {
					Intent intent = new Intent(MipcaActivityCapture.this, SaoSaoErrorActivity.class);
					intent.putExtra("msg", "没有找到ISBN为" + isbn + "的图书");
					intent.putExtra("showAddCollectPaperBookLink", true);
					startActivity(intent);
				}
				// The scanner closes after either result, so Back from the next screen skips it.
				finish();
			}
		}).post();
	}

	public void back(View view) {
		finish();
	}
}
