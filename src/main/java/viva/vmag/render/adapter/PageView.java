package viva.vmag.render.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.solnorix.mag.Vmag;

import viva.vmag.enter.Vmag2;
import viva.vmag.parser.Container.VMag;

/**
 * inner web view for article or news view
 * 
 * 
 */
public class PageView extends WebView {
	public static final int LOAD_UNKOWN = 0x1001;

	public static final int LOAD_UNLOAD = 0x1002;

	public static final int LOAD_LOADING = 0x1003;

	public static final int LOAD_LOADED = 0x1004;

	public static final int LOAD_JUMPING = 0x1005;

	/* width of the inner window */
	public static int width = 0;

	/* height of the inner window */
	public static int height = 0;

	/* the async task of the load view */
	private LoadArticleTask mTask = null;

	/* the position of the view currently */
	public int curPostion = 0;

	public boolean bNeedReload = false;

	/* tag of the view */
	public String pageId = "";

	/* the handler of the Chrome event listener */
	public WebViewAdapter.WebChromeClientHandler webChromeClientHandler = null;

	VMag mVmag;

	Vmag2 mVmag2;

	/**
	 * create a new view
	 * 
	 * @param context
	 *            calling context
	 */
	public PageView(Context context, VMag mVmag, Vmag2 mVmag2) {
		super(context);

		this.mVmag = mVmag;

		this.mVmag2 = mVmag2;
		// get the screen size
		this.setHorizontalScrollBarEnabled(false);
		// the pages are opened from files
		getSettings().setAllowFileAccess(true);
		// The context must be an Activity, otherwise these casts throw ClassCastException.
		width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();

		int contentViewTop = ((Activity) context).getWindow().findViewById(
				android.R.id.content).getTop(); // statusBarHeight
		height = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();
		// The content view's top is taken as the status bar height, so height is the area below
		// it.
		height -= contentViewTop;

	}

	/**
	 * Start LoadArticleTask to load the page
	 * 
	 * @param pageId
	 */
	public void StartLoadArticleTask(String pageId) {
		// The earlier task is cancelled first. Its onCancelled clears bContinue so its page is not
		// loaded over the new one.
		if (mTask != null) {
			try {
				mTask.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// start to load
		mTask = new LoadArticleTask(pageId, this, mVmag, mVmag2);
		try {
			mTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Vmag2.mObserver.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
		}
	}

	/**
	 * cancel the load page task
	 */
	public void cancelLoadTask() {
		if (mTask != null) {
			mTask.cancel(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ignore touches while the view is shifted horizontally
		if (getLeft() != 0) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
}
