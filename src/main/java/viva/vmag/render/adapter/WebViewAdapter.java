/*
 * Supplies a Gallery with page views for a list of page ids while only three PageView instances
 * exist: each adapter position maps to slot position % 3, and that slot indexes the view, its load
 * status, its last bound position and its blank-page check. getView rebinds a slot when its page
 * id changed, either loading a local file or starting or deferring a download, and the
 * WebViewClient then marks the slot finished and reports to the controller and observer. Delayed
 * file loads and blank-page checks are posted to one Handler bound to the thread that built the
 * adapter.
 */
package viva.vmag.render.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;

import com.huawei.ireader.utils.DataObserver;
import com.solnorix.mag.Vmag;

import java.io.File;
import java.util.ArrayList;

import viva.vmag.enter.Vmag2;
import viva.vmag.parser.Container.VMag;
import viva.vmag.render.jsInterface.JavascriptInterface;

public class WebViewAdapter extends BaseAdapter
{
	/**
	 * Three recycled page views; positions 0, 3, 6 and so on all share slot 0, so at most three
	 * pages stay loaded at once.
	 */
	public PageView[] webViews;
	/**
	 * One blank-page check per slot, posted by StartTimer and removed by StopTimer.
	 */
	private Runnable[] runnables;
	protected Context mContext;
	protected ArrayList<String> mPagesIdList;
	protected DataObserver mObserver = null;

	/**
	 * Bound to the looper of the constructing thread; runs both the 200 ms delayed file loads and
	 * the 2000 ms blank-page checks.
	 */
	protected final Handler handler = new Handler();
	protected final Handler timerHandler = new Handler();
	/**
	 * Load status per slot: 4097 as the reset value, 4098 waiting for a download, 4099 downloaded
	 * or loading, 4100 finished, as the comments in getView mark them.
	 */
	private int[] viewStauts;
	/**
	 * Adapter position last bound to each slot, -2 until the slot is first bound.
	 */
	private int[] viewPositon;
	int viewScrollY = 0;
	int viewScrollX = 0;

	private static final String TAG = WebViewAdapter.class.getName();

	Vmag2 mVmag2;
	VMag mVmag;

	public WebViewAdapter(Context context, VMag vmag, Vmag2 controler, ArrayList<String> pagesIdList,
			JavascriptInterface javascriptInterface, DataObserver observer)
	{
		super();
		mContext = context;
		mPagesIdList = pagesIdList;
		mVmag = vmag;
		mVmag2 = controler;
		this.mObserver = observer;
		init(javascriptInterface);
	}

	private void init(JavascriptInterface javascriptInterface)
	{
		// Every view gets the same setup; network images stay blocked until onPageFinished clears
		// the flag.
		webViews = new PageView[3];
		for (int i = 0; i < webViews.length; i++)
		{
			webViews[i] = new PageView(mContext, mVmag, mVmag2);
			webViews[i].getSettings().setJavaScriptEnabled(true);
			webViews[i].setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			webViews[i].setWebViewClient(new WebViewClientHandler());
			WebChromeClientHandler client = new WebChromeClientHandler();
			client.mWebView = webViews[i];
			webViews[i].webChromeClientHandler = client;
			webViews[i].setWebChromeClient(client);
			// Exposes the controller to page scripts under the global name Android.
			webViews[i].addJavascriptInterface(mVmag2, "Android");
			webViews[i].getSettings().setBlockNetworkImage(true);
			webViews[i].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			// Returning true consumes long presses, so the WebView's default long-press handling
			// never runs.
			webViews[i].setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					return true;
				}
			});
			webViews[i].setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		}

		viewStauts = new int[webViews.length];
		for (int i = 0; i < viewStauts.length; i++)
		{
			viewStauts[i] = 4097;
		}

		viewPositon = new int[webViews.length];
		for (int i = 0; i < viewPositon.length; i++)
		{
			viewPositon[i] = -2;
		}

		runnables = new Runnable[webViews.length];
		for (int i = 0; i < runnables.length; i++)
		{
			final int pos = i;
			// refresh the gallery if the page has still rendered nothing
			runnables[i] = new Runnable()
			{
				@Override
				public void run()
				{
					// capturePicture reports the drawn content size; zero in either dimension
					// triggers refreshGallery once, and the check is not rescheduled.
					Picture pic = webViews[pos].capturePicture();

					if (pic.getWidth() == 0 || pic.getHeight() == 0)
					{
						mVmag2.refreshGallery();
					}
				}
			};
		}
	}

	/**
	 * Replaces the slot for position with a freshly built view set up like those in init, except
	 * that no Gallery layout params are set; the slot's status and position entries are left as
	 * they were.
	 */
	private PageView newWebView(int position)
	{
		webViews[position % 3] = new PageView(mContext, mVmag, mVmag2);
		PageView wv = webViews[position % 3];

		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClientHandler());

		WebChromeClientHandler client = new WebChromeClientHandler();
		client.mWebView = wv;
		wv.webChromeClientHandler = client;
		wv.setWebChromeClient(client);

		wv.addJavascriptInterface(mVmag2, "Android");

		wv.getSettings().setBlockNetworkImage(true);
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		wv.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				return true;
			}
		});
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		return wv;
	}

	public class WebViewClientHandler extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url != null && url.startsWith("file://"))
			{
				view.loadUrl(url);
				return true;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				mContext.startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			PageView wv = (PageView) view;
			if (wv != null)
			{
				// Skips slots already finished and slots reset to waiting for a download (4098),
				// so pageFinished(wv, true) fires once per load; the observer hears of the first
				// load only, guarded by the controller's isLoaded flag.
				if (getLoadStatus(wv.curPostion) != 4100
						&& getLoadStatus(wv.curPostion) != 4098)
				{
					if (mObserver != null && mVmag2 != null && !mVmag2.isLoaded())
					{
						mVmag2.setLoaded(true);
						mObserver.isloaded(true);
					}
					setLoadStatus(wv.curPostion, 4100);
					if (mVmag2 != null)
					{
						mVmag2.pageFinished(wv, true);
					}
				}

				// Runs even when the status check fails, so network images are unblocked after
				// every finish.
				view.getSettings().setBlockNetworkImage(false);
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);

			PageView contentView = (PageView) view;

			// Arms the blank-page check for this view's slot; getView cancels it when the slot is
			// rebound.
			StartTimer(contentView.curPostion);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);

			PageView wv = (PageView) view;
			if (wv != null)
			{
				// Any load error reloads the same view, so an error that persists keeps reloading.
				wv.reload();
			}
		}
	}

	public class WebChromeClientHandler extends WebChromeClient
	{
		private View mCustomView = null;
		private CustomViewCallback mCustomViewCallback = null;
		public PageView mWebView = null;
		private Button mCustomViewBackground = null;

		/**
		 * Back-key hook: true only if a custom view was showing and has now been hidden.
		 */
		public boolean HandleKeyBackEvent()
		{
			boolean bHandled = false;
			if (mCustomView != null)
			{
				onHideCustomView();
				bHandled = true;
			}

			return bHandled;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{

			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
		}

		@Override
		public void onHideCustomView()
		{
			// Removes the custom view and its backdrop button from the activity's content frame,
			// notifies the callback and shows the page again; does nothing when no custom view is
			// set.
			if (mCustomView != null)
			{
				if (mCustomViewBackground != null)
				{
					ViewGroup parent = (ViewGroup) mWebView.getParent();
					FrameLayout decorView = (FrameLayout) parent.getRootView().findViewById(android.R.id.content);
					decorView.removeView(mCustomView);
					decorView.removeView(mCustomViewBackground);
					mCustomViewBackground = null;
				}

				mCustomView.setVisibility(View.GONE);
				mCustomView = null;
				mCustomViewCallback.onCustomViewHidden();
				mWebView.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public int getCount()
	{
		return mPagesIdList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the slot view, which may currently hold another position's page.
		return webViews[position % 3];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * These accessors index by position % 3, so writing position 5 also replaces the entry read
	 * for positions 2 and 8.
	 */
	public void setLoadStatus(int position, int status)
	{
		viewStauts[position % 3] = status;
	}

	public int getLoadStatus(int position)
	{
		return viewStauts[position % 3];
	}

	public void setViewPosition(int position)
	{
		viewPositon[position % 3] = position;
	}

	public int getViewPosition(int position)
	{
		return viewPositon[position % 3];
	}

	public boolean HandleKeyBackEvent(int position)
	{
		PageView contentView = webViews[position % 3];
		boolean bHandled = false;
		if (contentView.webChromeClientHandler != null)
		{
			bHandled = contentView.webChromeClientHandler.HandleKeyBackEvent();
		}
		return bHandled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PageView wv = webViews[position % 3];
		String id = mPagesIdList.get(position);
		if (wv != null)
		{
			String oldId = wv.getPageId();
			int oldStatus = this.getLoadStatus(position);
			// A slot already holding this page id that is loading (4099) or finished (4100) is
			// returned unchanged; any other status, including 4098, falls through and rebinds.
			if (id.equals(wv.getPageId()))
			{
				// 相同的pageid
				if (getLoadStatus(position) == 4099)
				{
					// 已下载 直接返回
					return wv;
				}
				else if (getLoadStatus(position) == 4100)
				{
					// 已加载
					if (mVmag2 != null && mVmag2.mVag != null)
					{
						if (mVmag2 != null)
						{
							// Re-reports a finished page with false, unlike the true passed by
							// onPageFinished on a fresh load.
							mVmag2.pageFinished(wv, false);
						}
					}
					return wv;
				}
			}
			// Tears down the previous page before reuse: stops its download and pending blank-page
			// check, then clears its content and cache.
			wv.cancelLoadTask();
			StopTimer(position);
			wv.clearView();
			wv.clearCache(true);
		}
		wv.curPostion = position;
		setLoadStatus(position, 4097);

		setViewPosition(position);
		wv.setPageId(id);
		File file = new File(Vmag.VMAG_PATH + id);
		if (file.exists())
		{
			// 如若已下载,则直接加载h5内容
			setLoadStatus(position, 4099);
			final StringBuffer tempFileUrl = new StringBuffer("file://" + Vmag.VMAG_PATH + id + "?");
			tempFileUrl.append("fontsize=" + Vmag.textViewTextSize);
			final PageView tempView=wv;
			Runnable task = new Runnable()
			{
				@Override
				public void run()
				{
					tempView.loadUrl(tempFileUrl.toString());
				}
			};
			handler.postDelayed(task, 200);
		}
		else
		{
			// Online, content not ordered and not the jump target: the slot is only marked 4098
			// and nothing starts; otherwise the article task starts now.
			if (mVmag2 != null && mVmag2.getIsOnline() == true && Vmag.isContentOrdered == 0
					&& position != mVmag2.jumpPageNum)
			{
				// 需要下载任务,设置为下载等待状态
				setLoadStatus(position, 4098);
			}
			else
			{
				setLoadStatus(position, 4099);
				wv.StartLoadArticleTask(id);
			}
		}
		return wv;
	}

	/**
	 * Starts the article download for position without any of getView's checks, marking its slot
	 * 4099.
	 */
	public void LoadView(int position)
	{
		PageView wv = webViews[position % 3];
		String id = mPagesIdList.get(position);
		setLoadStatus(position, 4099);
		wv.setPageId(id);
		wv.StartLoadArticleTask(id);
	}

	public void StartTimer(int position)
	{
		// Posting again before StopTimer queues a second check for the same slot.
		handler.postDelayed(runnables[position % 3], 2000);
	}

	public void StopTimer(int position)
	{
		handler.removeCallbacks(runnables[position % 3]);
	}

	public void cancelAllTask()
	{
		for (int i = 0; i < webViews.length; i++)
		{
			PageView wv = webViews[i];
			if (wv != null)
			{
				wv.cancelLoadTask();
			}
		}
	}

	public void cancelViewTask(int position)
	{
		// Negative positions are rejected, which also keeps position % 3 from going negative.
		if (position >= 0 && position <= mPagesIdList.size())
		{
			PageView wv = webViews[position % 3];
			if (wv != null)
			{
				wv.cancelLoadTask();
			}
		}
	}
}
