/*
 * Hosts a magazine reader inside a RelativeLayout, picks one of two reader implementations at run
 * time and forwards page, catalog and styling calls to whichever one is active. The constructor
 * builds the storage root, copies the bundled script and image assets into it, records the screen
 * size and asks the DataObserver for the first page data. setPageData then inspects the bytes it
 * receives, either a version string or a two-byte header, and chooses Vmag2 or Vmag1, building or
 * restarting it through reStart and addVmag. Styling setters store their values in fields where
 * -999 or null means unset, so settings made before a reader exists are replayed by
 * setVmagProperties once it is created. Vertical swipes seen in onInterceptTouchEvent switch
 * full-screen mode and report the change back through the observer.
 */
package com.solnorix.mag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.ireader.utils.DataObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import viva.vmag.enter.Vmag2;
import viva.vmag.render.adapter.PullToRefreshWebView;

/**
 * 该类为Vmag控件，继承自RelativeLayout, 集成页面管理、滑动等功能 <br>
 * <li>vmag的版本包括vmag2002和vmag2012 <br>
 * <li>根据vmag版本的不同需要实例化不同的对象<br>
 * <li>vmag的处理结果统一通过上层传递过来的DataObserver接口返回<br>
 */
@SuppressWarnings("unused")
public class Vmag extends RelativeLayout{


	// 2012版本的标识
	public final static int VMAG_2012 = 2;
	// 2002版本的标识
	public final static int VMAG_2002 = 1;

	/**
	 * The active reader: a Vmag2 when isNewVmag is true, otherwise a Vmag1. It stays null until
	 * setPageData first picks a version, so every forwarding method checks it for null and
	 * otherwise does nothing or returns 0 or false.
	 */
	private VmagGallery vmag = null;

	// ---- Event handler

	// 开始解析
	public static final int PARSE_START = -1;
	// 解析完成
	public static final int PARSE_COMPLETE = 0;
	// 解析失败
	public static final int ERROR_PARSE_FAILED = 1;
	// drm验证失败
	public static final int ERROR_DRM_FAILED = 2;
	// 存储空间不足
	public static final int ERROR_NOT_ENOUGH_SPACE = 3;

	// 2012版本的vmag的标识位
	private boolean isNewVmag = false;
	// 存储vmag要用到的js文件、css文件、png文件路径
	private String[] fileNames = { "/js/swipe.js", "/js/viva_X1_action.js",
			"/images/free.png" };
	// 存放vmag的路径
	public static String VMAG_PATH = null;
	/**
	 * Kept as an Activity rather than a plain Context because getScreenHeight and getScreenWidth
	 * need its window manager, and getResource needs its assets.
	 */
	private Activity context = null;
	//当前正在读的页面
	int pagenumber = -1;
	//是否是线上书
	boolean isOnline = false;

	public Bitmap bitM = null;

	/**
	 * Static, so the observer passed to the most recently constructed instance is the one that
	 * every instance and the nested readers report to.
	 */
	public static DataObserver data = null;
	/**
	 * Holds the whole payload of the last online header that setPageData received. reStart clears
	 * it before a new page request is made, so stale content is not reused.
	 */
	public static byte[] getPartContentData = null;
	private LoadingFrameLayout loadingLayout = null;

	// vmag是否是全屏显示(包括状态栏) 默认不是 true:全屏 false:半屏(显示状态栏 标题 )
	private boolean isFullScreen = false;
	private PullToRefreshGallery gallery = null;

	/**
	 * Captured once in the constructor from the resource display metrics. getScreenHeight and
	 * getScreenWidth instead query the window's default display on each call.
	 */
	public static int screenWidth = 0;

	public static int screenHeight = 0;

	private static boolean loading=false;

	private final Handler handler = new Handler() {
	};


	// 章节列表控制
	private int catalogBgColor=-999;
	/**
	 * In these styling fields, -999 marks a value that was never set. setVmagProperties skips any
	 * such field, so an unset option never overrides the reader's own default.
	 */
	public static int catalogBgImg = -999;
	private int catalogTitleHeight=-999;
	private int catalogTitleHeight2=-999;
	public static int catalogTitleImg = -999;
	public static int catalogTitleImg2 = -999;
	public static int textViewTextSize = -999;
	public static int textViewTextColor = -999;
	public static int textViewBgColor = -999;
	private int catalogItemHeight = -999;
	private int catalogItemTextTextSize = -999;
	private int catalogItemTextTextColor = -999;
	private int catalogTitleTextSize = -999;
	private int catalogTitleTextColor = -999;
	private int catalogSecondTitleText = -999;
	private int catalogSecondTitleColor = -999;
	private int titleMargin = -999;
	private int titleMargin2 = -999;
	private int catalogItemMargin = -999;
	private boolean hasDivider = false;
	private int catalogItemBgResId = -999;
	private String titleText = null;
	private String titleText2 = null;
	private int titleLocation = -999;
	private int titleLocation2 = -999;
	private Typeface catalogTitleTypeface = null;
	private int catalogTitleTypefaceStyle = -999;
	private Typeface catalogTitleTypeface2 = null;
	private int catalogTitleTypefaceStyle2 = -999;
	private Typeface catalogItemTypeface = null;
	private int catalogItemTypefaceStyle = -999;
	private int catalogSummaryTextSize = -999;
	private int catalogSummaryTextColor=-999;
	private int catalogFreeImageId = -999;
	private int catalogFreeImageWidth = -999;
	private int catalogFreeImageHeight = -999;
	private int catalogItemLineWidth = -999;
	private int catalogItemLineColor = -999;
	
	private int textViewLeftMargin = -999;
	private int textViewTopMargin = -999;
	private int textViewRightMargin = -999;
	private int textViewBottomMargin = -999;
	/**
	 * A float field compared against the int sentinel -999. It is public and static, like the
	 * other textView values, so setTextView on any instance changes it for all of them.
	 */
	public static float textViewTextMultiple = -999;
	public static boolean isNightModeFalse = false;
	public static int dot1 = -999;
	public static int dot2 = -999;
	public static int dotWidth = 0;
	/**
	 * Only written by setContentOrderedStatus. Being static, it is shared by every instance.
	 */
	public static int isContentOrdered = 0; // 内文排版状态
	
	/**
	 * @param context
	 *            Activity
	 * @param obj
	 *            DataObserver，vmag运行过程中去和返回到上层的接口类
	 * @param pagenumber
	 *            进入vmag的页码
	 * @param isOnline
	 *            表示vmag读取的根路径是线上的还是线下的 线上true 线下false
	 * @param storage
	 *            根路径
	 */
	public Vmag(Activity context, DataObserver obj, int pagenumber,
			boolean isOnline,String storage) {
		// VMAG_PATH always ends in "vmag/" with exactly one separator before it. For example,
		// "/sdcard" becomes "/sdcard/vmag/", and "/sdcard/" becomes the same path.
		super(context);
		this.context = context;
		data = obj;
		this.pagenumber = pagenumber;
		this.isOnline = isOnline;
		if (!storage.endsWith("/") && !storage.endsWith("\\")) {
			VMAG_PATH = storage + "/vmag/";
		} else {
			VMAG_PATH = storage + "vmag/";
		}

		// The view starts in full-screen mode. changeFullScreen(true) only reports a change when
		// this flag is false, so the first upward swipe does not re-notify the observer.
		isFullScreen = true;

        // Runs after context and VMAG_PATH are assigned, because it reads assets through the
        // context and writes the files under that path.
        getResource(fileNames, VMAG_PATH);
        
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// The request code sent here matches a state code that setPageData branches on: 99 for
		// online books, which carry the page number, and 98 for local ones.
		if (isOnline) {
			obj.pageData(99, pagenumber + ",1", -1, 0);
		}else {
			obj.pageData(98, "0,0", 0, 8);
		}

		// Created last, so loadingLayout already exists when addVmag later adds it to the layout.
		// If memory runs out, the observer gets ERROR_NOT_ENOUGH_SPACE instead.
		initLoadintText();
	}

	@Override
	public void draw(Canvas canvas) {
		// The overlay is drawn after the normal content, so it tints everything, children
		// included. It only applies to the new reader when night mode is flagged.
		super.draw(canvas);
		//2012新版的数字 加灰色背景遮罩
		if (isNewVmag && isNightModeFalse) {
			canvas.drawColor(Color.parseColor("#7F000000"));
		}
	}
	/**
	 * 加载正在加载中文字
	 */
	private void initLoadintText() {
		try {
			loadingLayout = new LoadingFrameLayout(context);
			loadingLayout.start();
		} catch (OutOfMemoryError e) {
			data.vmagParseMessage(ERROR_NOT_ENOUGH_SPACE);
		}
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return
	 */
	public int getScreenHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	public int getScreenWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	/**
	 * 删除实例化的vmag，并且添加vmag，设置相关属性
	 */
	private void addVmag() {
		// Old children are only removed when a reader already existed, which makes this method
		// safe to call again when the version changes between loads.
		if (vmag != null) {
			this.removeAllViews();
		}

		this.setBackgroundColor(Color.WHITE);

		LinearLayout navBar = null;
		PullToRefreshWebView gallery_ = null;
		// The new reader provides its own navigation bar and is wrapped in a PullToRefreshWebView.
		// The old reader is wrapped in the gallery field, which also takes the stored text and
		// background colours.
		if (isNewVmag) {
			// viva_version is 2
			vmag = new Vmag2(this.context, data, pagenumber, isOnline, Vmag.this);
			navBar = (LinearLayout) vmag.getNavBarView();
			gallery_ = new PullToRefreshWebView(context, vmag);
			gallery_.setPullToRefreshEnabled(false);

		} else {
			// viva_version <= 1
			Vmag1.TITLEMARGIN = titleMargin;
			Vmag1.TITLEMARGIN2 = titleMargin2;

			vmag = new Vmag1(this.context, data, pagenumber, isOnline, Vmag.this);

			gallery = new PullToRefreshGallery(this.context, vmag);
			gallery.setPullToRefreshEnabled(false);
			if (textViewTextColor != -999) {
				gallery.setTextColor(textViewTextColor);
			}
			if (textViewBgColor != -999) {
				this.setBackgroundColor(textViewBgColor);
			}

		}

		// Replays every stored style option on the freshly created reader, so setters called
		// before any page data arrived still take effect.
		this.setVmagProperties();

		RelativeLayout rl = new RelativeLayout(this.context);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(CENTER_VERTICAL);

		if (isNewVmag) {
			rl.addView(gallery_, params);
		} else {
			rl.addView(gallery, params);
		}

		android.widget.RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		params1.addRule(CENTER_VERTICAL);
		// Children are added in order: the content container first, then the loading layer over
		// it, and the navigation bar last so it draws on top.
		this.addView(rl, params1);

		android.widget.RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		lp3.addRule(CENTER_IN_PARENT);
		this.addView(loadingLayout, lp3);

		if (!isNewVmag) {
			// Only the new reader keeps the loading layer visible at this point. For the old
			// reader it is hidden straight away.
			loadingLayout.setVisibility(View.GONE);
		}
		loadingLayout.setBackgroundColor(Color.WHITE);

		//加上导航栏
		if (navBar != null)
			this.addView(navBar);
	}

	/**
	 * 清空vmag相关数据
	 */
	public void cleanData() {
		if (vmag != null) {
			vmag.cleanData();
		}
	}

	/**
	 * 重新加载vmag 包含本地vmag和线上标识的重新加载
	 * 
	 * @param pageNum
	 * @param isOnline
	 *            true：线上的vmag
	 */
	public void reStart(int pageNum, boolean isOnline) {
		// The current reader clears its data before the new page request is made. The reader
		// itself is not replaced here; that happens when setPageData later receives the version
		// bytes.
		if (vmag != null) {
			vmag.cleanData();
		}

		this.isOnline = isOnline;
		getPartContentData = null;
		pagenumber = pageNum;
		if(isOnline)
		{
			data.pageData(99, pagenumber + ",1", -1,0);
		}else
		{
			// Same request codes as the constructor, but the offline request sends "0,1" here
			// where the constructor sends "0,0".
			data.pageData(98, "0,1", 0, 8);
		}
	}

	/**
	 * 释放vmag资源
	 */
	public void release() {
		if (vmag != null) {
			vmag.release();
		}
	}

	/**
	 * 设置标题高度
	 * 
	 * @param t_height
	 *            标题高度
	 * @param b_height
	 *            底部高度
	 */
	public void setTitileHeight(int t_height, int b_height) {
		if (vmag != null) {
			vmag.setTitileHeight(t_height, b_height);
		}
	}
	/**
	 * 跳转到指定的页面
	 * 
	 * @param pos
	 *            页数
	 */
	public void jumpPage(int pos) {
		if (vmag != null) {
			vmag.jumpPage(pos);
		}
	}

	/**
	 * 获取当前页码
	 * 
	 * @return int
	 */
	public int getCurPageNum() {
		int result = 0;
		if (vmag != null) {
			result = vmag.getCurPageNum();
		}
		return result;
	}

	/**
	 * 获取当前书籍的总页数
	 * 
	 * @return int
	 */
	public int getPageCount() {
		int result = 0;
		if (vmag != null) {
			result = vmag.getPageCount();
		}
		return result;
	}


	/**
	 * 2个byte大小端转换
	 * 
	 * @param src
	 *            byte[]
	 * @param offset
	 *            int
	 * @return int
	 */
	public static int getInt2(byte src[], int offset) {
		// Swaps the two bytes in src in place, then reads them big-endian, so the result is the
		// little-endian value and the caller's array is changed. For example, {0xE8, 0x03} becomes
		// {0x03, 0xE8}, giving 0x03E8, which is 1000.
		byte tmp = src[offset];
		src[offset] = src[offset + 1];
		src[offset + 1] = tmp;
		int value = 0;
		for (int i = 0; i < 2; i += 1) {
			value = (value << 8) | (src[offset + i] & 0xFF);
		}
		return value;
	}

	/**
	 * Reuses the current reader when it already has the wanted kind (not a Vmag1 for the new
	 * version, not a Vmag2 for the old one) and just restarts it on pagenumber. Otherwise,
	 * including when no reader exists yet, addVmag rebuilds the whole view tree.
	 */
	private void reStart(boolean newMagNow) {
		if (newMagNow) {
			if (vmag != null && !(vmag instanceof Vmag1)) {
				vmag.reStart(pagenumber, isOnline);
			} else {
				addVmag();
			}
		} else {
			if (vmag != null && !(vmag instanceof Vmag2)) {
				vmag.reStart(pagenumber, isOnline);
			} else {
				addVmag();
			}
		}

	}
	//手指滑动的x，y坐标值 ,start
	private float xDown; // 手势按下的横坐标
	private float xMove; // 手势移动的横坐标
	private float yMove; // 手势移动的纵坐标
	private float yDown; // 手势按下的纵坐标
	/**
	 * Swipe thresholds are in raw screen pixels, because onInterceptTouchEvent measures with
	 * getRawX and getRawY.
	 */
	private static final int XMOVE_DISTANCE = 100;  // 手势x轴滑动的判断距离
	private static final int YMOVE_DISTANCE = 50;   // 手势y轴滑动的判断距离
	private static final int XSPEED_MIN = 200;   // 手势x轴滑动的最小速度
	private static final int XDISTANCE_MIN = -150;   // 手势x轴滑动的最小距离
	private VelocityTracker mVelocityTracker;     // 用于计算手指滑动的速度。

	/**
	 * 拦截手势
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Every event is added to the velocity tracker, and ACTION_UP recycles it. The next
		// gesture then obtains a fresh tracker on its first event.
		createVelocityTracker(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			yMove = event.getRawY();
			// A move counts as vertical only when the horizontal drift from the down point stays
			// under 100 px.
			int paddingRight = (int) Math.abs(xMove - xDown);

			Log.e("move_tes","====distanceX:===="+paddingRight);
			// 横向移动距离小于判断距离时才处理纵向滑动
			if (paddingRight < XMOVE_DISTANCE) {
				int distance = (int) (yMove - yDown);
				Log.e("move_tes","====distanceY:===="+distance);

				// Vertical travel from 100 to 199 px in either direction is ignored. For example,
				// dy = 120 does nothing, while dy = 60 or dy = 250 acts.
				if ((Math.abs(distance) < 200) && (Math.abs(distance) >= 100)) {
					break;
				}

				// A downward swipe always clears full-screen mode and notifies the observer, even
				// if the view was already half-screen. An upward swipe goes through
				// changeFullScreen, which only notifies on a real change.
				if (distance >= YMOVE_DISTANCE) {
					isFullScreen = false;
					data.onTouchEvent_Vmag(false);
				} else if (distance <= -YMOVE_DISTANCE) {
					changeFullScreen(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		// The swipe handling only observes the event. Whether to intercept is left to
		// RelativeLayout's default behaviour.
		return super.onInterceptTouchEvent(event);
	}
	//手指滑动 ,end

	/**
	 * 创建检测手指滑动速度的类
	 * @param event
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 回收计算速度的类
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * 获取手指横向滑动的速度
	 * @return
	 */
	private int getScrollVelocity() {
		// The units argument of 1000 gives the velocity in pixels per second. The sign is dropped,
		// so leftward and rightward flings look the same.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}
	
	// 获取状态栏高度
	public static int getStatusBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		java.lang.reflect.Field field = null;
		int x = 0;
		int statusBarHeight = 0;
		try {
			// Reads the status bar dimension id by reflection from the platform's internal
			// resource class. Any failure is logged and the method returns 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
	
	/**
	 * 当点击vmag左边或者右边的时候，默认显示vmag半屏
	 */
	public void onSliderClick() {
		isFullScreen = false;
		data.onTouchEvent_Vmag(false);
	}
	
	public boolean isFullScreen() {
		return isFullScreen;
	}

	/**
	 * 改变是否全屏处理
	 * @param isFull
	 */
	public void changeFullScreen(boolean isFull) {
		// Only notifies the observer when the mode actually flips, so repeated calls with the same
		// value are silent.
		if (isFull) {
			if (!isFullScreen) {
				isFullScreen = true;
				isCatalog();
				data.onTouchEvent_Vmag(true);
			}
		} else {
			if (isFullScreen) {
				isFullScreen = false;
				data.onTouchEvent_Vmag(false);
			}
		}
	}
	
	/**
	 * vmag版本控制，控制不同2012和2002版本实例化不同的对象
	 * 
	 * @param state
	 * @param n
	 * @param o
	 */
	public void setPageData(int state, int n, byte[] o) {
		// State 98 carries a text payload. If the text contains "vmag", the old reader is chosen;
		// otherwise the new one is.
		if (state == 98) {
			// 根据版本字符串判断是否为2012新版
			String magversion = null;
			try {
				magversion = new String(o, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if (magversion.indexOf("vmag") == -1) {
				isNewVmag = true;
			} else {
				isNewVmag = false;
			}
			
			reStart(isNewVmag);
			
		} else if (state == 99) {
			// 根据前两个字节判断是否为2012新版
			byte[] mV = new byte[2];
			// Only the first two bytes are copied, because getInt2 swaps bytes in place and would
			// otherwise alter the payload kept in getPartContentData.
			System.arraycopy(o, 0, mV, 0, 2);
			int mVmag = Vmag.getInt2(mV, 0);
			if (isOnline) 
				getPartContentData = o;
			// A header value of exactly 1000 selects the new reader, and any other value selects
			// the old one.
			if (mVmag == 1000) {
				isNewVmag = true;
			}else {
				isNewVmag = false;
			}
			reStart(isNewVmag);
		}else {
			// Every other state code is passed straight to the active reader, so one of the
			// version-selecting states must have arrived first to create it.
			vmag.setPageData(state, n, o);
		}
	}
	
    
	public void showCatalog(){
		if (vmag!=null) {
			vmag.showCatalog();
		}
	}
	
	/**
	 * 设置章节列表背景图片
	 * 
	 * @param id
	 */
	public void setCatalogBgImg(int id) {
		// Each catalog setter follows the same pattern. It stores the value, so setVmagProperties
		// can replay it after a rebuild, and it applies the value at once when a reader exists.
		catalogBgImg = id;
		if (vmag != null)
			vmag.setCatalogBgImg(catalogBgImg);
	}

	public void setCatalogBgColor(int color) {
		catalogBgColor = color;
		if (vmag != null)
			vmag.setCatalogBgColor(catalogBgColor);
	}
	
	public void setCatalogTitleHeight(int catalogTitleHeight) {
		this.catalogTitleHeight = catalogTitleHeight;
		if (vmag != null)
			vmag.setCatalogTitleHeight(this.catalogTitleHeight);
	}
	
	
	public void setCatalogTitleHeight2(int catalogTitleHeight2) {
		this.catalogTitleHeight2 = catalogTitleHeight2;
		if (vmag != null)
			vmag.setCatalogTitleHeight2(this.catalogTitleHeight2);
	}
	
	
	/**
	 * 设置章节列表标题图片
	 * 
	 * @param id
	 */
	public void setCatalogTitleImg(int id) {
		catalogTitleImg = id;
		if (vmag != null)
			vmag.setCatalogTitleImg(id);
	}
	
	public void setCatalogTitleImg2(int id) {
		catalogTitleImg2 = id;
		if (vmag != null)
			vmag.setCatalogTitleImg2(id);
	}

	/**
	 * 设置vmag内文部分的属性
	 * 
	 * @param text_size
	 *            文字大小 ,px
	 * @param text_color
	 *            内文字的颜色
	 * @param b_color
	 *            背景颜色
	 * @param textViewTextMultiple
	 *            内文字的行距
	 */
	public void setTextView(int text_size, int text_color, int b_color, float textViewTextMultiple , boolean isNightModeFalse) {
		textViewTextSize = text_size;
		textViewTextColor = text_color;
		textViewBgColor = b_color;
		// This writes to static fields through this, so every instance sees the new text style.
		// The night-mode flag also decides whether draw() adds the overlay.
		this.textViewTextMultiple = textViewTextMultiple;
		this.isNightModeFalse = isNightModeFalse;
		if (vmag != null)
			vmag.setTextView(textViewTextSize, textViewTextColor, textViewBgColor, this.textViewTextMultiple , this.isNightModeFalse);
		// For the old reader, the background and gallery text colour are set here as well, because
		// addVmag applied them to this view and the gallery rather than to the reader.
		if (!isNewVmag) {
			this.setBackgroundColor(b_color);
			if (gallery != null) {
				gallery.setTextColor(text_color);
			}
		}
	}
	
	/**
	 * 设置内文部分与上下左右的间距
	 * @param left_margin
	 *     
	 * @param top_margin
	 *     
	 * @param right_margin
	 *      
	 * @param bottom_margin
	 *     
	 */
	public void setTextViewMargin(int left_margin, int top_margin, int right_margin, int bottom_margin) {
		this.textViewLeftMargin = left_margin;
		this.textViewTopMargin = top_margin;
		this.textViewRightMargin = right_margin;
		this.textViewBottomMargin = bottom_margin;
		if (vmag != null)
			vmag.setTextViewMargin(textViewLeftMargin, textViewTopMargin, textViewRightMargin, textViewBottomMargin);
	}

	/**
	 * 设置章节列表条目高度
	 * 
	 * @param height
	 */
	public void setCatalogItemHeight(int height) {
		catalogItemHeight = height;
		if (vmag != null)
			vmag.setCatalogItemHeight(catalogItemHeight);
	}

	/**
	 * 设置章节列表标题条目的文字大小和颜色
	 * 
	 * @param text_size
	 *            条目文字大小 ,px
	 * @param text_color
	 *            条目文字颜色
	 */
	public void setCatalogItemText(int text_size, int text_color) {
		catalogItemTextTextSize = text_size;
		catalogItemTextTextColor = text_color;
		if (vmag != null)
			vmag.setCatalogItemText(catalogItemTextTextSize, catalogItemTextTextColor);
	}

	/**
	 * 设置章节列表标题的文字大小和颜色
	 * 
	 * @param text_size
	 *            条目文字大小 ,px
	 * @param text_color
	 *            条目文字颜色
	 */
	public void setCatalogTitleText(int text_size, int text_color) {
		catalogTitleTextSize = text_size;
		catalogTitleTextColor = text_color;
		if (vmag != null)
			vmag.setCatalogTitleText(catalogTitleTextSize, catalogTitleTextColor);
	}


	/**
	 * 设置章节列表第二标题的文字大小和颜色
	 * 
	 * @param text_size
	 *            条目文字大小 ,px
	 * @param text_color
	 *            条目文字颜色
	 */
	public void setCatalogSecondTitleText(int text_size, int text_color) {
		catalogSecondTitleText = text_size;
		catalogSecondTitleColor = text_color;
		if (vmag != null)
			vmag.setCatalogSecondTitleText(catalogSecondTitleText, catalogSecondTitleColor);
	}
	/**
	 * 设置章节列表第一标题的上边距
	 * 
	 * @param margin
	 *            ,px
	 */
	public void setTitleMargin(int margin) {
		this.titleMargin = margin;
		if (vmag != null)
			vmag.setTitleMargin(titleMargin);
	}

	/**
	 * 设置章节列表第二标题的上边距
	 * 
	 * @param margin
	 *            ,px
	 */
	public void setTitleMargin2(int margin) {
		this.titleMargin2 = margin;
		if (vmag != null)
			vmag.setTitleMargin2(titleMargin2);
	}
	
	/**
	 * 设置章节列表条目的两边内边距
	 * 
	 * @param margin
	 *            ,px
	 */
	public void setCatalogItemMargin(int margin) {
		this.catalogItemMargin = margin;
		if (vmag != null)
			vmag.setCatalogItemMargin(catalogItemMargin);
	}
	
	public boolean isHasCatalog(){
		if(vmag!=null)
		return vmag.isHasCatalog();
		else {
			return false;
		}
	}
	
	public boolean isCatalog(){
		if(vmag!=null)
		return vmag.isCatalog();
		else {
			return false;
		}
	}
	
	public boolean HandleKeyBackEvent(){
		if(vmag!=null)
		return vmag.HandleKeyBackEvent();
		else {
			return false;
		}
	}

	public void PlayVideoCallback(String objectId, String resourceId){
		if(vmag!=null) {
			vmag.PlayVideoCallback(objectId, resourceId);
		}
	}
	
	public boolean GobackPrevPage(){
		if(vmag!=null)
		return vmag.GobackPrevPage();
		else {
			return false;
		}
	}
	
	/**
	 * 设置章节列表是否拥有分隔线，默认没有分隔线 
	 * 
	 * @param hasDivider
	 */
	public void setHasDivider(boolean hasDivider) {
		this.hasDivider = hasDivider;
		if (vmag != null)
			vmag.setHasDivider(this.hasDivider);
	}
	/**
	 * 设置章节列表item背景图片资源ID
	 * 
	 * @param resId
	 */
	public void setCatalogItemBgResId(int resId) {
		catalogItemBgResId = resId;
		if (vmag != null)
			vmag.setCatalogItemBgResId(catalogItemBgResId);
	}
	
	/**
	 * 设置章节列表第一标题文字内容
	 * @param titleText
	 */
	public void setTitleText(String titleText) {
		this.titleText = titleText;
		if (vmag != null)
			vmag.setTitleText(this.titleText);
	}
	
	/**
	 * 设置章节列表第二标题文字内容
	 * @param titleText2
	 */
	public void setTitleText2(String titleText2) {
		this.titleText2 = titleText2;
		if (vmag != null)
			vmag.setTitleText2(this.titleText2);
	}
	
	/**
	 * 设置条目第一标题位置
	 * @param titleLocation
	 */
	public void setTitleLocation(int titleLocation) {
		this.titleLocation = titleLocation;
		if (vmag != null)
			vmag.setTitleLocation(this.titleLocation);
	}
	
	/**
	 * 设置条目第二标题位置
	 * @param titleLocation2
	 */
	public void setTitleLocation2(int titleLocation2) {
		this.titleLocation2 = titleLocation2;
		if (vmag != null)
			vmag.setTitleLocation2(this.titleLocation2);
	}
	/**
	 * 设置第一标题文字的字体特性
	 * 
	 * @param tf 字体
	 * @param style 字体样式
	 */
	public void setCatalogTitleTypeface(Typeface tf, int style) {
		catalogTitleTypeface = tf;
		catalogTitleTypefaceStyle = style;
		if (vmag != null)
			vmag.setCatalogTitleTypeface(catalogTitleTypeface, catalogTitleTypefaceStyle);
	}
	
	/**
	 * 设置第二标题文字的字体特性
	 * 
	 * @param tf 字体
	 * @param style 字体样式
	 */
	public void setCatalogTitleTypeface2(Typeface tf, int style) {
		catalogTitleTypeface2 = tf;
		catalogTitleTypefaceStyle2 = style;
		if (vmag != null)
			vmag.setCatalogTitleTypeface2(catalogTitleTypeface2, catalogTitleTypefaceStyle2);
	}
	
	/**
	 * 设置条目文字的字体特性
	 * 
	 * @param tf 字体
	 * @param style 字体样式
	 */
	public void setCatalogItemTypeface(Typeface tf, int style) {
		catalogItemTypeface = tf;
		catalogItemTypefaceStyle = style;
		if (vmag != null)
			vmag.setCatalogItemTypeface(catalogItemTypeface, catalogItemTypefaceStyle);
	}
	
	/**
	 * 设置条目摘要文字的大小和颜色
	 * 
	 * @param text_size
	 * @param text_color
	 */
	public void setCatalogSummaryText(int text_size, int text_color) {
		this.catalogSummaryTextSize = text_size;
		this.catalogSummaryTextColor = text_color;
		if (vmag != null)
			vmag.setCatalogSummaryText(catalogSummaryTextSize, catalogSummaryTextColor);
	}

	public void setCatalogFreeImage(int resId, int width, int height) {
		this.catalogFreeImageId = resId;
		this.catalogFreeImageWidth = width;
		this.catalogFreeImageHeight = height;
		if (vmag != null)
			vmag.setCatalogFreeImage(this.catalogFreeImageId ,this.catalogFreeImageWidth,this.catalogFreeImageHeight);
	}
	
	/**
	 * 设置自动播放
	 * 
	 * @param time
	 */
	public void setAutoPlay(int time) {
		if (vmag != null){
			vmag.setAutoPlay(time);
		}
	}
	public void prevPage() {
		if (vmag != null){
			vmag.prevPage();
		}
	}
	
	public void nextPage() {
		if (vmag!= null){
			vmag.nextPage();
		}
	}
	
	/**
	 * 设置章节列表条目文字分割线宽度和颜色
	 * @param line_width,线宽 px
	 * @param line_color
	 */
	public void setCatalogItemLine(int line_width,int line_color){
		this.catalogItemLineWidth = line_width;
		this.catalogItemLineColor = line_color;
		if (vmag != null)
			vmag.setCatalogItemLine(this.catalogItemLineWidth, this.catalogItemLineColor);
	}
	
	/**
	 * 将资源数据传给vmag
	 * 
	 * @param resObj byte[]
	 * @param pageType int
	 * @param n int
	 */
	public void notifyRes(byte[] resObj, int pageType, int n) {
		if (vmag != null){
			vmag.notifyRes(resObj, pageType, n);
		}
	}
	
	/**
	 * 指定内文排版状态
	 * 
	 * @param contentStatus
	 */
	public void setContentOrderedStatus(int contentStatus) {
		this.isContentOrdered = contentStatus;
	}
	
	/**
	 * 设置当前点点图和其他点点图
	 * 
	 * @param currentImg
	 * @param nexImg
	 */
	public void setDotImage(int currentImg ,int nexImg){
		dot1 = currentImg;
		dot2 = nexImg;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds, only the image header is read and no pixels are decoded.
		// dotWidth is therefore the pixel width of the current-dot resource.
		options.inJustDecodeBounds = true;//只读边,不读内容
		BitmapFactory.decodeResource(getResources(), currentImg, options);
		dotWidth = options.outWidth;
	}
	
	private void setVmagProperties(){
		if (vmag != null){
			if (catalogBgImg != -999)
				vmag.setCatalogBgImg(catalogBgImg);
			if (catalogBgColor != -999)
				vmag.setCatalogBgColor(catalogBgColor);
			if (catalogTitleHeight != -999)
				vmag.setCatalogTitleHeight(catalogTitleHeight);
			if (catalogTitleHeight2 != -999)
				vmag.setCatalogTitleHeight2(catalogTitleHeight2);
			if (catalogTitleImg != -999)
				vmag.setCatalogTitleImg(catalogTitleImg);
			if (catalogTitleImg2 != -999)
				vmag.setCatalogTitleImg2(catalogTitleImg2);
			// The text style is only replayed when all four of its values have been set, since
			// they are passed to the reader together.
			if (textViewTextSize != -999 && textViewTextColor != -999 && textViewBgColor != -999 && textViewTextMultiple != -999)
				vmag.setTextView(textViewTextSize, textViewTextColor, textViewBgColor, textViewTextMultiple , isNightModeFalse);
			if (textViewLeftMargin != -999 && textViewTopMargin != -999 && textViewRightMargin != -999 && textViewBottomMargin != -999)
				vmag.setTextViewMargin(textViewLeftMargin, textViewTopMargin, textViewRightMargin, textViewBottomMargin);
			if (catalogItemHeight != -999)
				vmag.setCatalogItemHeight(catalogItemHeight);
			if (catalogItemTextTextSize != -999 && catalogItemTextTextColor != -999)
				vmag.setCatalogItemText(catalogItemTextTextSize,catalogItemTextTextColor);
			if (catalogTitleTextSize != -999 && catalogTitleTextColor != -999)
				vmag.setCatalogTitleText(catalogTitleTextSize, catalogTitleTextColor);
			if (catalogSecondTitleText != -999 && catalogSecondTitleColor != -999)
				vmag.setCatalogSecondTitleText(catalogSecondTitleText, catalogSecondTitleColor);
			if (titleMargin != -999)
				vmag.setTitleMargin(titleMargin);
			if (titleMargin2 != -999)
				vmag.setTitleMargin2(titleMargin2);
			if (catalogItemMargin != -999)
				vmag.setCatalogItemMargin(catalogItemMargin);
			// hasDivider has no unset marker, so it is always applied, and it defaults to false.
			vmag.setHasDivider(hasDivider);
			if (catalogItemBgResId != -999)
				vmag.setCatalogItemBgResId(catalogItemBgResId);
			
			if (titleText != null)
				vmag.setTitleText(titleText);
			if (titleText2 != null)
				vmag.setTitleText2(titleText2);
			if (titleLocation != -999)
				vmag.setTitleLocation(titleLocation);
			if (titleLocation2 != -999)
				vmag.setTitleLocation2(titleLocation2);
			if (catalogTitleTypeface != null && catalogTitleTypefaceStyle != -999)
				vmag.setCatalogTitleTypeface(catalogTitleTypeface, catalogTitleTypefaceStyle);
			if (catalogTitleTypeface2 != null && catalogTitleTypefaceStyle2 != -999)
				vmag.setCatalogTitleTypeface2(catalogTitleTypeface2, catalogTitleTypefaceStyle2);
			if (catalogItemTypeface != null && catalogItemTypefaceStyle != -999)
				vmag.setCatalogItemTypeface(catalogItemTypeface, catalogItemTypefaceStyle);
			// Applied unconditionally, so the reader can receive -999 for either value when
			// setCatalogSummaryText was never called.
			vmag.setCatalogSummaryText(catalogSummaryTextSize,catalogSummaryTextColor);
			if (catalogFreeImageId != -999 &&catalogFreeImageWidth != -999 && catalogFreeImageHeight != -999)
				vmag.setCatalogFreeImage(this.catalogFreeImageId ,this.catalogFreeImageWidth,this.catalogFreeImageHeight);
			if (catalogItemLineWidth != -999 && catalogItemLineColor != -999)
				vmag.setCatalogItemLine(this.catalogItemLineWidth, this.catalogItemLineColor);
		}
	}
	public void setSelection(int position){
		vmag.setSelection(position);
	}
	/**
	 * 返回内容版本：2012新版为2，否则为1
	 * 
	 * @return 
	 */
	public int contentVersion(){
		// Returns 2 or 1, matching VMAG_2012 and VMAG_2002.
		return isNewVmag?2:1;
	}

	/**
	 * 显示正在加载界面
	 */
	public void showLoadingText() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			// The loading animation is restarted each time the layer is shown, and
			// hiddenLoadingText stops it again.
			loadingLayout.start();
		}
	}

	/**
	 * 隐藏正在加载界面
	 */
	public void hiddenLoadingText() {
		loadingLayout.setVisibility(View.GONE);
		loadingLayout.stop();
	}
	
	public int getloadingLayoutVisibility(){
		// Reports GONE when no loading layer exists.
		int result = View.GONE;
		if(loadingLayout != null){
			result = loadingLayout.getVisibility();
		}
		return result;
	}

	/**
	 * 获取内置资源
	 * 
	 * @param srcFiles
	 *            文件名
	 * @param descDir
	 *            存放内置资源的根路径
	 */
	private void getResource(String[] srcFiles, String descDir) {
		// 复制assets中的资源文件到指定的目录中
		String[] descDirs = { "/css", "/js", "/images" };
		// Creates the css, js and images subdirectories before any copying, so each
		// FileOutputStream below has its parent directory.
		for (String tmp : descDirs) {
			String descDirDir = descDir + tmp;
			File subDir = new File(descDirDir);
			if (!subDir.exists()) {
				subDir.mkdirs();
			}
		}
		InputStream is = null;
		OutputStream os = null;
		for (String file : srcFiles) {
			String descFile = descDir + file;
			File f = new File(descFile);
			// 如果文件已经存在，就不拷贝文件了
			if (!f.exists()) {
				try {
					is = context.getResources().getAssets().open(file.substring(1));
					os = new FileOutputStream(descDir + file);
					
					// Copies in 1024-byte chunks until read returns no more data. Any failure is
					// only logged, and the copy goes on with the next file.
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// Both streams are closed in finally, even when the copy fails. is and os are
					// declared outside the loop, so a stream from an earlier file can be closed
					// again here.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}

	private void loadLocation() {
	}

	public void saveLocation(int num, int off) {
		
	}

}
