/*
 * Shows one magazine page inside a vertical scroll container. The page has a loading area (logo,
 * spinner and loading text) and a content area holding the page image, a small icon below it and
 * the page text below the icon. loadPage clears the page, shows the loading area and sets waiting.
 * Once ziI and str have been assigned, setPage swaps the loading area for the content, sizes the
 * image to screen width and reports completion to vmag and its dataO. The view consumes no touches
 * itself, so scrolling runs only through onTouchE. clearPage releases the image through ziI and
 * resets the flags.
 */
package com.solnorix.mag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnorix.mag.ui.ZineIndex;
import com.solnorix.mag.ui.ZinePageImage;

public class PageScrollView extends ScrollView {
	public static final int AC_TEXT = 8001;
	Vmag1 vmag = null;
	ZinePageImage ziI = null;

	int id = 0;
	LinearLayout ll = null;

	int page = 0;
	int noncePage = 0;

	String str = null;
	/**
	 * True from loadPage until setPage finishes or clearPage runs.
	 */
	boolean waiting = false;
	/**
	 * isLoaded and isShowPage are set by loadPage and cleared by clearPage; isShowPage is handed
	 * to vmag.EndOfPage.
	 */
	boolean isLoaded = false;
	boolean isShowPage = false;
	/**
	 * Fill-parent params, used here only for the loading logo.
	 */
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	// 装载时显示的图片
	ImageView imgLog = null;
	ZineIndex zineIndex = null;
	/**
	 * Combined height of the image and the icon, refreshed in the text's onSizeChanged; it is the
	 * scroll offset at which the text begins.
	 */
	public float ImgHeight = 0;
	public boolean isText = false;
	int[] textInfo = null;
	public int[] imgId = null;
	/**
	 * imgV gets id 1 and the icon id 2; the BELOW rules further down depend on these exact ids.
	 */
	private int imgViewId = 1;
	/**
	 * Set true at the end of setPage; nothing in this class resets it.
	 */
	public boolean isDataReady = false;
	Context context;
	
	TextView progress_text; 				//正在装载页

	ProgressBar progress_loading; 			//圆弧加载

	ImageView imgV; 						//显示画报的ImageView

	ImageView imgTuBiao; 					//图标

	ImageView imgHand; 						//手

	public RelativeLayout ll2;// 图片布局
	public RelativeLayout ll3;// 文字布局
	public TextView textView;

	public PageScrollView(Vmag1 vmag1, final int pagenumber) {

		super(vmag1.getContext());
		this.context = vmag1.getContext();
		this.vmag = vmag1;
		this.page = pagenumber;

		// 初始化整个布局框架
		
		ll = new LinearLayout(context);
		// ScrollView takes a single direct child, so all content goes inside ll.
		addView(ll);
		
		this.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalFadingEdgeEnabled(true);
		ll.setVerticalGravity(LinearLayout.VERTICAL);

		imgLog = new ImageView(context);
		progress_text = new TextView(context);
		progress_loading = new ProgressBar(context);
		
		// Fixed ids let the loading text be placed below the spinner with a RelativeLayout rule.
		int progress_loadingId = 22;
		int img_loadingId = 5;
		progress_loading.setId(progress_loadingId);
		RelativeLayout rLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams paramsL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ll.addView(rLayout);
		paramsL.addRule(RelativeLayout.BELOW, progress_loadingId);
		paramsL.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsL.topMargin = 50;
		RelativeLayout.LayoutParams paramsP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imgLog.setId(img_loadingId);
		rLayout.addView(imgLog, params);
		// The spinner's top margin is half of the screen height minus the title and bottom bars,
		// less 50. For example, height 800, t_Height 50 and b_Height 70 give 680/2-50 = 290, and
		// the text sits 50 below the spinner.
		paramsP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		//减去下方边栏和标题边栏
		paramsP.topMargin = (int) (Vmag1.height-Vmag1.t_Height-vmag1.b_Height)/2-50;

		// The loading views start hidden until loadPage shows them.
		progress_loading.setVisibility(View.GONE);
		progress_text.setVisibility(View.GONE);
		

		rLayout.addView(progress_loading, paramsP);
		rLayout.addView(progress_text, paramsL);

		imgV = new ImageView(context);// 页图的ImageView
		imgTuBiao = new ImageView(context);
		imgHand = new ImageView(context);// 手

		ll2 = new RelativeLayout(context);// 图片布局
		ll3 = new RelativeLayout(context);// 文字布局

		
		RelativeLayout.LayoutParams params1_1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		ll2.addView(imgV);
		imgV.setId(imgViewId);
		// The icon sits under the image at the right edge, 2 px in.
		params2.addRule(RelativeLayout.BELOW, imgViewId);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params2.rightMargin = 2;
		ll2.addView(imgTuBiao, params2);
		imgTuBiao.setId(2);

		textView = new TextView(context) {

			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				// 文本尺寸改变时，按比例调整scrollView的滚动位置
				if (oldh != 0) {
					// Keeps the reader at the same relative point in the text when it resizes.
					// ImgHeight is where the text starts, tY1 is how far the list's scrollY
					// (vmag.pa.scrollY) lies past that point, and that distance is scaled by
					// h/oldh. E.g. ImgHeight 400, scrollY 600, oldh 1000, h 1500: tY1 200, sY =
					// 400+1500*200/1000 = 700. This is skipped on first layout (oldh 0) and while
					// the scroll is still within the image.
					ImgHeight = imgV.getHeight() + imgTuBiao.getHeight();// 获取图片高度
					int scY = vmag.pa.scrollY;
					float tY1 = scY - ImgHeight;
					int sY = (int) (ImgHeight + ((float) h) * tY1 / ((float) oldh));

					if (tY1 > 0) {
						PageScrollView.this.scrollTo(getScrollX(), sY);
					}
				}
				super.onSizeChanged(w, h, oldw, oldh);

			}
		};
		// The text layout goes below the icon (id 2), which itself is below the image.
		params1_1.addRule(RelativeLayout.BELOW, 2);
		RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsText.topMargin = 20;
		paramsText.leftMargin = 15;
		ll3.addView(textView, paramsText);	
		// Together with the 15 px left margin, this leaves 15 px free on the right.
		textView.setMaxWidth(Vmag1.width-30);// 设置文字最大宽度
		ll2.addView(ll3, params1_1);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);
		ll.addView(ll2, params3);

	}

	// 在图片布局上添加按钮
	public void addButton(int x, int y, int pageNumber) {
		// Places a hand image at absolute x, y over the page image. Every button shares
		// vmag.handListener, which receives the clicked view carrying its own pageNumber.
		MyImageView hand = new MyImageView(vmag.cont, pageNumber);
		hand.setImageBitmap(vmag.hand);
		hand.setOnClickListener(vmag.handListener);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.leftMargin = x;
		param.topMargin = y;
		ll2.addView(hand, param);
	}

	/**
	 * An ImageView that only adds the page number given to addButton.
	 */
	class MyImageView extends ImageView {
		int pageNumber;

		public MyImageView(Context context, int pageNumber) {
			super(context);
			this.pageNumber = pageNumber;
		}
	}

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
	}

	public void setNoncePage(int noncePage) {
		this.noncePage = noncePage;
	}

	public void loadPage() {

		// 先清空页面
		clearPage();
		// 模拟装载页
		isLoaded = true;
		// These flags are set after clearPage, which has just reset them to false.
		isShowPage = true;
		progress_text.setVisibility(View.VISIBLE);
		progress_loading.setVisibility(View.VISIBLE);
		// page is zero-based, so page 0 is shown as page 1.
		progress_text.setText("正在装载第 " + (page + 1) + " 页");
		progress_text.setTextColor(this.vmag.loadTextColor);
		this.imgLog.setVisibility(View.VISIBLE);
		// Jumping is turned off while loading; setPage turns it back on only for the page equal to
		// PageAdapter.showPage.
		vmag.dataO.isJump(false);
		waiting = true;
	}

	/**
	 * Hides the image and text but keeps their content and ziI, unlike clearPage.
	 */
	public void gonePage() {
		if (imgV != null) {
			imgV.setVisibility(View.GONE);
		}
		if (textView != null) {
			textView.setVisibility(View.GONE);
		}
	}

	public void readPage() {
	}

	/**
	 * 清空当前页面的数据
	 * 
	 */
	public void clearPage() {

		if (imgV != null) {
			imgV.setVisibility(View.GONE);
			imgV.setImageBitmap(null);
		}

		if (ziI != null) {
			// rcBitmap is called while the reference is still held, and only then is ziI dropped
			// and a collection requested, so the page bitmap can be reclaimed early.
			ziI.rcBitmap();
			ziI = null;
			System.gc();
		}
		if (textView != null) {
			textView.setVisibility(View.GONE);
			textView.setText(null);
		}

		if (progress_loading != null) {
			progress_loading.setVisibility(View.GONE);
		}
		if (progress_text != null) {
			progress_text.setVisibility(View.GONE);
			progress_text.setText(null);
		}
		if (imgLog != null) {
			imgLog.setVisibility(View.GONE);
			imgLog.setImageBitmap(null);
		}
		if (imgTuBiao != null) {
			imgTuBiao.setVisibility(View.GONE);
			imgTuBiao.setImageBitmap(null);
		}
		// After this, the page counts as neither loading nor shown until loadPage runs again.
		waiting = false;
		isShowPage = false;
		isLoaded = false;

	}

	/**
	 * Does nothing until ziI is set. pageType is compared with vmag.pageNumTemp at the end to
	 * decide whether this page becomes the selection.
	 */
	public void setPage(final int pageType) {

		if (ziI != null) {
			if (progress_loading != null) {
				progress_loading.setVisibility(View.GONE);
			}
			if (progress_text != null) {
				progress_text.setVisibility(View.GONE);
			}
			if (imgLog != null) {
				imgLog.setVisibility(View.GONE);
			}

			if (imgV != null) {
				imgV.setVisibility(View.VISIBLE);

				// 取得当前页的banner图片
				Bitmap bitmap = ziI.getBitmap();

				if (bitmap != null) {

					// Scales the image to full screen width while keeping the aspect ratio;
					// multiplying before dividing keeps integer precision. E.g. a 600x900 bitmap
					// at width 480 gives 900*480/600 = 720.
					int bHeight = bitmap.getHeight() * Vmag1.width / bitmap.getWidth();

					// 图片靠左对齐
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
							Vmag1.width, bHeight);

					imgV.setLayoutParams(params1);
					imgV.setImageBitmap(bitmap);
				}
				setImageLayout();
			}

			// The icon and the text area are shown only on pages that have text.
			if (str != null & textView != null) { // 如果刊物有文字

				imgTuBiao.setVisibility(View.VISIBLE);
				imgTuBiao.setImageBitmap(this.vmag.bitM);

				textView.setVisibility(View.VISIBLE);

				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < str.length(); i++) {
					// Drops every '□' and carriage return; str is overwritten with the cleaned
					// text, so a later call finds it already stripped.
					if (str.charAt(i) != '□' && str.charAt(i) != '\r') {
						sb.append(str.charAt(i));
					}
				}
				str = sb.toString();

				textView.setText(str);

				textView.setTextColor(vmag.Text_Color);// 设置文字颜色
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						vmag.Text_Size);// 设置文字大小
				textView.setLineSpacing(0f, vmag.Text_multiple);// 设置文字行间距
				textView.setPadding(vmag.textViewLeftMargin,
						vmag.textViewTopMargin, vmag.textViewRightMargin,
						vmag.textViewBottomMargin); // 设置
																// TextView
																// 中添加 padding
																// ,像素
				// 设置文字布局背景颜色
				ll3.setBackgroundColor(vmag.Background_Color);
			} else {
				// 取得当前页的banner图片
				Bitmap bitmap = ziI.getBitmap();

				// The bitmap was already set above; this branch only replaces the layout params to
				// centre the image.
				if (bitmap != null) {

					int bHeight = bitmap.getHeight() * Vmag1.width / bitmap.getWidth();

					// 图片靠左对齐
					RelativeLayout.LayoutParams paramsV = new RelativeLayout.LayoutParams(
							Vmag1.width, bHeight);
					// 减去状态栏高度后垂直居中
					int titleBarHeight = getStatusBarHeight();
					// Image-only pages are centred vertically below the status bar. E.g. height
					// 800, status bar 25 and image 720 give (800-25-720)/2 = 27; an image taller
					// than that space gives a negative margin.
					paramsV.topMargin = (Vmag1.height - titleBarHeight - bHeight)/2;
					imgV.setLayoutParams(paramsV);
				}
			}
			vmag.setOnItemSelectedListener(vmag.pa.itemSL);
			// waiting is cleared before the completion callbacks below.
			waiting = false;
			// 装载完成，可以翻页
			
			vmag.EndOfPage( isShowPage,page);
			// Vmag1.isVmag is static and one-shot: the first page to finish reports loaded and
			// clears it for every page.
			if(Vmag1.isVmag){
				F.log1("isloaded==true");
				vmag.dataO.isloaded(true);
				Vmag1.isVmag =false;
			}
			// Only the page matching PageAdapter.showPage re-enables jumping, undoing the
			// isJump(false) from loadPage.
			if (PageAdapter.showPage == page) {
				vmag.pa.n_p_Page();	
				vmag.dataO.isJump(true);
			}
			// isInit is one-shot in the same way, reported once by the first page to finish.
			if(vmag.isInit){
				vmag.dataO.isInit(true);
				vmag.isInit = false;
			}
			vmag.dataO.vmagParseMessage(Vmag.PARSE_COMPLETE);
			isDataReady = true;
			// If this is the page being waited for, it is selected and the loading state ends.
			if (pageType == vmag.pageNumTemp) {
				vmag.setSelection(vmag.pageNumTemp);
				vmag.isLoading = false;
				vmag.dataO.isloading(false);
			}
		}
	}

	// 判断是否是全屏模式
	private boolean isFullScreen() {
		int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		final WindowManager.LayoutParams attrs = vmag.cont.getWindow()
				.getAttributes();
		// This is an equality check, not a mask test: it is true only when the window flags are
		// exactly these three and nothing else.
		return attrs.flags == fullScreen;
	}

	public void setImageLayout() {

	}

	// 将触摸事件交给ScrollView处理，忽略异常
	public void onTouchE(MotionEvent event) {
		// Hands the event to ScrollView's own handling; any exception from it is dropped so the
		// caller keeps running.
		try {
			super.onTouchEvent(event);
		} catch (Exception e) {
		}

	}

	// 不直接处理触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach this view directly are not consumed and do not scroll it; scrolling
		// only happens through onTouchE.
		return false;
	}

	public int getStatusBarHeight() {
		Rect frame = new Rect();
		vmag.cont.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the window's visible display frame is taken as the status bar height.
		return frame.top;
	}
	
}
