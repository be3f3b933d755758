/*
 * Bundles drawing and text helpers used with a Vmag: scaled, rotated and clipped bitmap drawing
 * onto a Canvas, solid rectangles, call counters for timed delays, and extraction of text between
 * markers. It also logs to logcat or to a text file on external storage. The drawing methods all
 * write into the shared src, dst and mScratchRect fields, so each call overwrites the rectangles
 * left by the one before. The key and anchor constants are instance fields, so they are read
 * through an F object.
 */
package com.solnorix.mag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class F {
	/*砍按钮成像参考点*/
	public final int HCENTER = 1;
	/**
	 * The anchor flags are distinct bits, so they can be OR-ed together: HCENTER | VCENTER is 3.
	 */
	public final int VCENTER = 2;
	public final int LEFT = 4;
	public final int RIGHT = 8;
	public final int TOP = 16;
	public final int BOTTOM = 32;

	/*砍按钮按键码*/
	public final int KEYUP = 19;
	/**
	 * KEYUP through KEYFIRE and KEYBACK equal Android's KeyEvent codes for the D-pad directions,
	 * D-pad center and Back.
	 */
	public final int KEYDOWN = 20;
	public final int KEYLEFT = 21;
	public final int KEYRIGHT = 22;
	public final int KEYFIRE = 23;
	public final int KEYBACK = 4;
	public final int KEYSOFT1 = 0x0000064;
	public final int KEYSOFT2 = 0x0000065;
	public int FontSIZE = 24;
	/**
	 * FontH and LineH are computed once from FontSIZE when the object is built; changing FontSIZE
	 * later does not update them.
	 */
	public int FontH = FontSIZE;//字体高
	public int LineH = FontSIZE + 5;//行高
	public int stopTimes = 0;
	/**
	 * Holds ten independent counters for the indexed delayTimes, so j must be 0 to 9.
	 */
	public int DelayTimes[] = new int[10];
	public RectF mScratchRect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
	public Rect src = new Rect();
	public Rect dst = new Rect();

	Vmag vmag = null;

	public F(Vmag vmag) {
		this.vmag = vmag;
	}

	/**
	 * Replaces every occurrence, resuming each scan after the text just inserted. An empty
	 * replstr1 never ends.
	 */
	public String replace(String allstr, String replstr1, String replstr2)//all字符串、old字符串、new字符串
	{
		int from = 0;
		int idx;
		while ((idx = allstr.indexOf(replstr1, from)) != -1) {
			allstr = allstr.substring(0, idx) + replstr2 + allstr.substring(idx + replstr1.length());
			// Example: replace("aa", "a", "ab") first gives "aba" and scans on from index 2, then
			// gives "abab" and stops, so the inserted "ab" is never scanned again.
			from = idx + replstr2.length();
		}
		return allstr;
	}


	public void DrawRotatedImage(Canvas canvas,Bitmap srcbt,float image_X, float image_Y,
						 int offset_X, int offset_Y, int image_Width, int image_Hight,int rotateValue) {
		if (null == srcbt) {
			out("DrawImage ERROR ");
			return;
		}
		// 计算缩放比例
		float scaleWidth = ((float) image_Width)/srcbt.getWidth();
		// The factors scale the whole source bitmap to image_Width by image_Hight; rotation by
		// rotateValue degrees is applied after the scaling.
		float scaleHeight = ((float) image_Hight)/srcbt.getHeight();

	// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		matrix.postRotate(rotateValue);


		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(srcbt, 0, 0, srcbt.getWidth(), srcbt.getHeight(), matrix, true);

		src.left = (int)image_X;
		src.top = (int)image_Y;
		src.right = (int)image_X + image_Width;
		src.bottom = (int)image_Y + image_Hight;
		dst.left = offset_X;
		dst.top = offset_Y;
		dst.right = offset_X + image_Width;
		dst.bottom = offset_Y + image_Hight;
		canvas.drawBitmap(newbm, dst, src, null);
	}

	//将整张图按原尺寸画在左上角
	public void DrawImage(Canvas canvas,Bitmap srcbt) {
		src.left = 0;
		src.top = 0;
		src.right = srcbt.getWidth() + 0;
		src.bottom = srcbt.getHeight() + 0;
		dst.left = 0;
		dst.top = 0;
		dst.right = srcbt.getWidth();
		dst.bottom = srcbt.getHeight();
		canvas.drawBitmap(srcbt, dst, src, null);
	}

	public void drawImage(Canvas canvas, Bitmap image, int src_X, int src_Y, int image_X, int image_Y, int judgeRect_Width, int judgeRect_Hight) {
		src.left = src_X;
		src.top = src_Y;
		src.right = src_X + judgeRect_Width;
		src.bottom = src_Y + judgeRect_Hight;
		dst.left = image_X;
		dst.top = image_Y;
		dst.right = image_X + judgeRect_Width;
		dst.bottom = image_Y + judgeRect_Hight;
		canvas.drawBitmap(image, dst, src, null);
	}

	public void drawImage(Canvas canvas, Bitmap image, int src_X, int src_Y,
						  int judgeRect_Width, int judgeRect_Hight, int image_X, int image_Y, int maxRightX, int maxBomY) {
		src.left = src_X;
		src.top = src_Y;
		src.right = (judgeRect_Width);
		src.bottom = (judgeRect_Hight);
		dst.left = image_X;
		dst.top = image_Y;
		dst.right = maxRightX;
		dst.bottom = maxBomY;
		canvas.drawBitmap(image, dst, src, null);
	}

	public static void out(String s) {
	}

	public static void log1(String s) {
	}

	public static void log2(String s) {
		android.util.Log.e("log2========", s);
	}

	public void InitDelayTimes() {
		stopTimes = 0;
	}

	public boolean delayTimes(int overTime) {
		// Counts calls and returns true once every overTime + 1 calls: with overTime 3, calls one
		// to three return false and the fourth returns true and resets the count.
		stopTimes++;
		if (stopTimes > overTime) {
			stopTimes = 0;
			return true;
		}
		return false;
	}

	public void InitDelayTimes(int j) {
		DelayTimes[j] = 0;
	}

	public boolean delayTimes(int j, int overTime) {
		DelayTimes[j]++;
		if (DelayTimes[j] > overTime) {
			DelayTimes[j] = 0;
			return true;
		}
		return false;
	}

	//画有颜色的矩形
	public void drawSquare(Canvas can, float X, float Y, float W, float H, int bkgColorRGB) {
		Paint p = new Paint();
		// Splits a 0xRRGGBB int into channels with full alpha, so 0x336699 gives red 0x33, green
		// 0x66 and blue 0x99.
		p.setARGB(0xff, bkgColorRGB / 0x100 / 0x100, bkgColorRGB / 0x100% 0x100, bkgColorRGB % 0x100);
		can.save();
		mScratchRect.set(X,Y,X+W,Y+H);
		can.drawRect(mScratchRect,p);
		can.restore();

	}

	public String getString(String comes, String kw1, String kw2, boolean case_flag) {
		if (!case_flag) {
			return getString(comes, kw1, kw2);
		} else {
			// Only the keywords are upper-cased, so with case_flag true the markers must appear in
			// uppercase in the unchanged text.
			return getString(comes, kw1.toUpperCase(), kw2.toUpperCase());
		}
	}

	public String getString(String comes, String kw1, String kw2) {
        /*取得含有<kw1>和</kw2>中间的内容*/
		/*找不到kw1或其后的kw2时返回空串*/

		try {
			int fwd = comes.indexOf(kw1);
			// The end marker is searched only after the start marker, so "<a>x</a>" with "<a>" and
			// "</a>" yields "x". When kw1 is absent fwd is -1, and the result is empty whatever
			// bak finds.
			int bak = comes.indexOf(kw2, fwd + kw1.length());
			if ((fwd != -1) && (bak != -1)) {
				comes = comes.substring(fwd + kw1.length(), bak);
			} else {
				comes = "";
			}
		} catch (Exception e) {
			out("getString ERROR ");
			// Any exception, such as one from a null argument, makes this return null rather than
			// an empty string.
			return null;
		}
		return comes;
	}

	public String getString(String comes, int tmp, String kw2) {
		// Takes the text from index tmp up to the next kw2, or returns null when no kw2 follows
		// tmp.
		int bak = comes.indexOf(kw2, tmp);
		if (bak == -1) {
			return null;
		}
		comes = comes.substring(tmp, bak);
		return comes;
	}

	public static void println(String string) {
		android.util.Log.e("kang===:", string);
	}

	public static void printlog(String string) {
	}

	public static void printTime(String string) {
		android.util.Log.e("Time===:", string);
	}

	public static void SavedToText(String data) {
		if (android.os.Environment.getExternalStorageState().equals(
			android.os.Environment.MEDIA_MOUNTED)) {
			String foldername = Environment.getExternalStorageDirectory()
				.getPath()
				+ "/vivalog";
			File path = new File(foldername);
			if (path == null || !path.exists()) {
				path.mkdir();
			}

			String filenameTemp = "/vivalog.txt";
			File targetFile = new File(foldername + filenameTemp);

			try {
				// A new file gets the data with no leading newline; later calls append "\n" and
				// the data, so entries end up one per line.
				if (!targetFile.exists()) {
					targetFile.createNewFile();
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
						new FileOutputStream(targetFile),
						"utf-8");
					outputStreamWriter.write(data);
					outputStreamWriter.close();
				} else {
					OutputStreamWriter outputStreamWriter1 = new OutputStreamWriter(
						new FileOutputStream(targetFile, true),
						"utf-8");
					outputStreamWriter1.write("\n" + data);
					outputStreamWriter1.flush();
					outputStreamWriter1.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			log1("没有SD卡！");
		}
	}

	private String readFromFile(Context context) {
		String ret = "";
		//如果sd卡存在
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			String foldername = Environment.getExternalStorageDirectory().getPath() + "/eryaApp";
			File pathP = new File(foldername);
			if (pathP == null || !pathP.exists()) {
				pathP.mkdir();
			}

			File targetFile = new File("/sdcard" + "/eryaApp" + "/eryaShoppingList.txt");
			try {
				//判断文件是否存在
				if (targetFile.exists()) {
					InputStream inputStream = new BufferedInputStream(new FileInputStream(targetFile));
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
					// Lines are joined with no separator, so the file's line breaks are lost.
					for (String temp = null; (temp = reader.readLine()) != null; ) {
						ret += temp;
					}
					reader.close();
					inputStream.close();
				} else {
					// A missing file is created empty, and the marker text is returned in place of
					// content.
					targetFile.createNewFile();
					ret = "No File error ";
				}
			} catch (Exception e) {
				ret = e.toString();
				Toast.makeText(context, ret, Toast.LENGTH_LONG).show();
			}
		} else {
			ret = "SD Card error";
			Toast.makeText(context, "未发现SD卡！", Toast.LENGTH_LONG).show();
		}
		return ret;
	}

}
