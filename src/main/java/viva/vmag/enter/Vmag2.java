/*
 * Displays a paged magazine as a horizontally swiped gallery of web-view pages and answers calls
 * from page scripts. A background Init task reads the magazine container and parses meta.xml into
 * page ids of the form articleId/pageId and a list of article ids. Its UI-thread step then
 * installs a WebViewAdapter and selects the starting page. Swipes and taps pass through
 * getCanMoveNextItem, which asks the adapter for the target page's load status and either allows
 * the move or starts a load. pageFinished then completes the deferred turn according to
 * targetViewPos. Page jumps, loading flags and picture dialogs go through the main handler, and
 * the article and image lists, observer and context are static so other code shares them.
 */
package viva.vmag.enter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.ireader.utils.DataObserver;
import com.solnorix.mag.Vmag;
import com.solnorix.mag.VmagGallery;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import viva.vmag.parser.ByteArrayReader;
import viva.vmag.parser.Container.Share;
import viva.vmag.parser.Container.VMag;
import viva.vmag.parser.DataObserverReader;
import viva.vmag.parser.VMagReader;
import viva.vmag.render.adapter.PageView;
import viva.vmag.render.adapter.PullToRefreshBase;
import viva.vmag.render.adapter.WebViewAdapter;
import viva.vmag.render.jsInterface.JavascriptInterface;

/**
 * Implements JavascriptInterface so scripts in the page views can call the action methods below.
 */
public class Vmag2 extends VmagGallery implements JavascriptInterface{
	private String[] fileNames = {"/js/swipe.js",  "/js/viva_X1_action.js" };
	/**
	 * Index i here matches index i of mImageList, and is the article number used by
	 * getPageNumByArticleNum and getCurPageNum.
	 */
	public static ArrayList<String> mArticleIdList; // 存储每篇文章的ArticleId（目录页为"catalog"），按<pageId>顺序排列
	private int mCurPostion = 0; // 当前Gallery选中的item索引
	private int mNextSelectionIndex = 0;// 记录当前即将选中的选项索引
	private int mInitArticleNum = 0;
	private int mFontSize = 0;
	private int catalogCount = 0;
	private LinearLayout mNavBarLayout = null;
	/**
	 * Follow-up that pageFinished performs: 1 or -1 turns to the next or previous item, 998 hides
	 * the loading text, 999 jumps to jumpPageNum, and 0 does nothing.
	 */
	private int targetViewPos = 0;
	public int jumpPageNum = -999;// -999代表没有待跳转的页面
	private boolean mPageEnd = false; // 触屏翻页到杂志末尾
	private boolean isLoaded = false;
	private boolean isLoading = false;
	private boolean bMoveable = true;
	private float initialX,initialY;
	/**
	 * Position saved before the last jump or turn, so GobackPrevPage can return to it.
	 */
	private int loadedPageNum = 0;
	/**
	 * What codes for the main handler below; each case there says what it reads from arg1 or obj.
	 */
	private static final int MESSAGE_FOWARD_PAGE = 0x100;
	private static final int MESSAGE_POP_PICTURE = 0x101;
	private static final int MESSAGE_ISLOADING = 0x102;
	private static final int MESSAGE_TURNPAGE = 0x103;
	private static final int MESSAGE_POP_PANEL = 0x104;
	private static final int MESSAGE_INVALIDATE = 0x105;
	private static final int MESSAGE_DIS_PICTURE = 0x106;
	private int mTouchEvent = 1; // 1 action_up;
	public static DataObserver mObserver = null;
	public static Context context = null;
	public Vmag mVag = null;
	private VMag vmag;
	/**
	 * Per-page load status values read from and written to the adapter. MIDDLE or LEFT make a
	 * selected page call LoadView, and RIGHT is written once a page's content is present.
	 */
	public static final int ACTION_NONE = 4096;
	public static final int ACTION_LEFT_CLICKED = 4097;
	public static final int ACTION_MIDDLE_CLICKED= 4098;
	public static final int ACTION_RIGHT_CLICKED = 4099;
	/**
	 * The index equals the gallery position; the list is replaced only in Init.onPostExecute.
	 */
	public ArrayList<String> mPagesIdList;    //存储每一页的<ArticleId>/<PageId>字符串
	/**
	 * One inner list per article, added in step with mArticleIdList by getMetaContent, so
	 * getArticleImagePathList can look up by article index.
	 */
	public static ArrayList<ArrayList<String>> mImageList;
	public static int screenWidth;
	public static int scrrenHeight;
	public WebViewAdapter adapter;
	/**
	 * The last scroll offset read by mRunnable; it is reset to 0 on each selection.
	 */
	private int mOldScrollY = -1;
	private static final int ACTION_LEFT_CLICKED_PRE = 4100;
	private final Handler mHandlerRun = new Handler();
	/**
	 * Polls the selected view's vertical scroll every 200 ms while it keeps changing, and stops
	 * rescheduling once two reads match.
	 */
	private Runnable mRunnable =new Runnable(){
			
		public void run()
		{
			int value= Math.abs(getSelectedView().getScrollY() - mOldScrollY);
			if (value > 0){
				mHandlerRun.postDelayed(mRunnable, 200);
			}else{	
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mOldScrollY = getSelectedView().getScrollY();
		}
	};
	/**
	 * Turns a fling into a simulated D-pad key: 22 is KEYCODE_DPAD_RIGHT and 21 is
	 * KEYCODE_DPAD_LEFT, so a finger moving right steps back one item. It does nothing during the
	 * 500 ms lock after a selection.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(this.bMoveable)
		{
			int keyCode = 22;
			if(isScrollingLeft(e1,e2))
			{
				keyCode = 21;
			}
			this.onKeyDown(keyCode, null);
			
		}
		return false;
	}


	/**
	 * The open picture dialog, if any; it is created by MESSAGE_POP_PICTURE and closed through
	 * dismissPic.
	 */
	private PopDialog dialog = null;
	private void showToast(String msg){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
 
	}
	/**
	 * The scaled touch slop plus 30 px, set in the constructor; a move shorter than this is not
	 * treated as a swipe.
	 */
	private final int slop ;
	/**
	 * Horizontal moves beyond slop are swallowed while a page loads or during the post-selection
	 * lock, so the gallery cannot drag. Mostly vertical moves and all other actions go to the
	 * gallery.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(event.getX() - initialX);
			float dy = Math.abs(event.getY() - initialY);
			if(dy>dx && dy > slop){
				ret = super.onTouchEvent(event);
			}else if(dx >slop&&( isLoading || !bMoveable))
			{
				ret = false;
			}else{
				ret = super.onTouchEvent(event);
			}
			break;
			default: 
				ret = super.onTouchEvent(event);		
				break;
		}
		return ret;
	}
	/**
	 * Stores the activity and observer in static fields and sizes the gallery to its parent with
	 * -1 spacing. It then builds the bottom-aligned dot bar, records the screen size and starts
	 * Init. The adapter exists only after Init finishes.
	 */
	public Vmag2(Activity context,  DataObserver data,int initBookId,boolean isOnline,Vmag vmag) {
		super(context);
		Vmag2.context = context;
		Vmag2.mObserver = data;
		this.isOnline = isOnline;
		mInitArticleNum = initBookId;

		mVag = vmag;
		setFadingEdgeLength(0);
		setSpacing(-1);
		setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT));
		slop = ViewConfiguration.get(context).getScaledTouchSlop()+30;
		mNavBarLayout = new LinearLayout(context);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mNavBarLayout.setLayoutParams(params);
		mNavBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		mNavBarLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

		DisplayMetrics dm = new DisplayMetrics(); 
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		scrrenHeight = dm.heightPixels;
		getResource(fileNames,Vmag.VMAG_PATH);
		Init init = new Init(context);
		init.execute();
	
		
		setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Locks swipes for 500 ms after each selection so one gesture cannot turn several
				// pages.
				bMoveable = false;
				mOldScrollY = 0;
				// 延迟恢复可移动状态
				handler.postDelayed(new Runnable() {
					public void run() {
						bMoveable = true;
					}
				}, 500L);
				PageView scrollView = (PageView) v;
				// A page that is not yet loaded is loaded now, with targetViewPos 998 so
				// pageFinished hides the loading text instead of turning again. A loaded page is
				// scrolled back to its top.
				int tmpcurpagestate = adapter.getLoadStatus(position);
				if(ACTION_MIDDLE_CLICKED == tmpcurpagestate || ACTION_LEFT_CLICKED == tmpcurpagestate)
				{
					if (mVag != null) {
						mVag.showLoadingText();
						Vmag.data.isloading(false);
					}
					targetViewPos = 998;
					mNextSelectionIndex = position;
					adapter.LoadView(position);
				}else
				{
					if(scrollView != null)
						scrollView.scrollTo(scrollView.getScrollX(), 0);
				}
				mCurPostion = position;
				// Catalog pages are always switched to full screen.
				if(isCatalog()){
					if(!mVag.isFullScreen()){
						mVag.changeFullScreen(true);
					}
				}else if (!mVag.isFullScreen()) {
				}
				mObserver.isJump(true);
				updateNavBar(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * True when the finger ended to the right of where it started, which here means moving to the
	 * previous item.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}
	/**
	 * 检测页面是否完成加载
	 */
	public boolean getCanMoveNextItem(float x) {

		// Decides whether the gallery may take over a swipe of horizontal distance x. A negative x
		// goes to the next item (tempPos 1) and a positive x to the previous one. Only a neighbour
		// whose status is ACTION_LEFT_CLICKED_PRE moves at once. Otherwise loading is flagged, the
		// opposite neighbour's task is cancelled, a load starts for ACTION_MIDDLE_CLICKED, and
		// targetViewPos keeps the direction for pageFinished.
		boolean moveflag = false;

		// Refused once this gesture already tried a move (mTouchEvent 2) or while loading.
		if (2 == mTouchEvent || isLoading) {
			return moveflag;
		}
		dismissPic();
		int tempPos = -1;
		// 翻页的时候。判断将要选择的页面的加载状态
		if (0 > x) {
			tempPos = 1;
		}
		int curPos = getSelectedItemPosition();
		targetViewPos = 0;
		// A forward swipe on the last item only flags the end of the magazine, which is reported
		// on ACTION_UP; catalog pages are excluded.
		if (this.getCount() - 1 <= curPos && 0 > x) {
			if(!isCatalog())
				mPageEnd = true;
		} else if (0 < curPos || !(0 < x)) {
			int datano = adapter.getLoadStatus(curPos + tempPos);
			if (ACTION_LEFT_CLICKED_PRE != datano) {
				// 取消反方向页面的加载任务
				targetViewPos = tempPos;
				if (adapter != null) {
					// MESSAGE_ISLOADING with arg1 1 sets isLoading on the UI thread, blocking
					// swipes until pageFinished clears it.
					Message msg = new Message();
					msg.arg1 = 1;
					msg.what = MESSAGE_ISLOADING;
					handler.sendMessage(msg);

					mNextSelectionIndex = curPos + tempPos;

					adapter.cancelViewTask(curPos - tempPos);
					if (ACTION_MIDDLE_CLICKED == datano){
						adapter.LoadView(curPos + tempPos);
					}

				}
			} else {
				moveflag = true;
			}
		}
		return moveflag;
	}

	/**
	 * While the loading layout is visible, no touch is intercepted. DOWN records the start point
	 * and feeds the gallery. UP reports a pending end of magazine. A MOVE with slope dy/dx under
	 * 0.3 and dx beyond slop is intercepted only if getCanMoveNextItem allows it; for example, dx
	 * 120 and dy 20 gives 0.17.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		if (mVag == null || mVag.getloadingLayoutVisibility() != View.VISIBLE) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchEvent = 0;
				super.onTouchEvent(ev);
				this.initialX = ev.getX();
				this.initialY = ev.getY();

				mObserver.onFling_Vmag(true);
				break;
			case MotionEvent.ACTION_UP:
				mTouchEvent = 1;
				if (mPageEnd) {
					mPageEnd = false;
					if (mObserver != null) {
						mObserver.EndOfMag(true);
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:			
				float dx = Math.abs(ev.getX() - initialX);
				float dy = Math.abs(ev.getY() - initialY);
				if(dy>dx && dy > slop){  //向下滑比较多
					break;
				}
				else{
					// A zero dx gives an infinite or NaN ratio, which fails the 0.3 test below, so
					// such a move is not intercepted.
					float a = dy/dx;
					Log.e("Vmag1","L-R========"+Math.abs(a));
					if(Math.abs(a) < 0.3 && dx >slop&&bMoveable && !isLoading){
						if(mVag.getloadingLayoutVisibility()==VISIBLE){
							return false;
						}
						boolean canMove = getCanMoveNextItem(ev.getX() - initialX);
						// Marks the gesture so later moves in it do not request another page.
						mTouchEvent = 2;
						return canMove;
					}
					else{
						return false;
					}
				}
			default:
				break;
			}
		
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Called when a page view finishes loading, and acts only for the position awaited in
	 * mNextSelectionIndex. A turn for 1 or -1 is posted 300 ms later, and a 999 jump only if
	 * jumpPageNum lies within the item count. In each case isLoading is cleared on the handler so
	 * swipes resume.
	 */
	public void pageFinished(PageView view, boolean isFromPageLoad) {
		if (view.curPostion == mNextSelectionIndex) {
			if (1 == targetViewPos) {
				targetViewPos = 0;
				Message msg = new Message();
				msg.arg1 = KeyEvent.KEYCODE_DPAD_RIGHT;
				msg.what = MESSAGE_TURNPAGE;
				// The MESSAGE_TURNPAGE case selects turnPage, and loadedPageNum keeps the page
				// being left for GobackPrevPage.
				turnPage = getCurPostion() + 1;
				loadedPageNum = getCurPostion();
				handler.sendMessageDelayed(msg, 300);
			} else if (-1 == targetViewPos) {
				targetViewPos = 0;
				Message msg = new Message();
				msg.arg1 = KeyEvent.KEYCODE_DPAD_LEFT;
				msg.what = MESSAGE_TURNPAGE;
				turnPage = getCurPostion() - 1;
				loadedPageNum = getCurPostion();
				handler.sendMessageDelayed(msg, 300);
			} else if (998 == targetViewPos) {
				if (mVag != null) {
					mVag.hiddenLoadingText();
				}
				targetViewPos = 0;
				postInvalidate();
			} else if (999 == targetViewPos) {
				targetViewPos = 0;
				if (jumpPageNum >= 0 && getCount() > jumpPageNum) {
					Message msg = new Message();
					msg.arg1 = jumpPageNum;
					msg.what = MESSAGE_FOWARD_PAGE;
					handler.sendMessageDelayed(msg, 300);
				}
				// Reset to -999 so the jump is not repeated.
				jumpPageNum = -999;
			}
			if (mObserver != null) {
				handler.post(new Runnable() {
					public void run() {
						mObserver.isloading(false);
						isLoading = false;
					}
				});
			}
		}
	}

	/**
	 * Called from page script with an id in articleId/pageId form; its index in mPagesIdList
	 * becomes the target position. The current position is saved for GobackPrevPage.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void actionForwardPage(String pageId) {
		int num = mPagesIdList.indexOf(pageId);
		Message msg = new Message();
		msg.arg1 = num;
		msg.what = MESSAGE_FOWARD_PAGE;
		handler.sendMessage(msg);
		loadedPageNum = getCurPostion();
	}
	/**
	 * Shows the picture dialog only when none is open and preId belongs to the current page's
	 * article, comparing the text before the first '/'. For example, a current page a12/p3 matches
	 * preId a12/img5, but a13/img5 does not.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void actionPopPictures(String preId) {
		if (preId == null || preId.length() <= 0) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		if (mCurPostion < 0 || mPagesIdList.size() <= mCurPostion) {
			return;
		}
		String curId = mPagesIdList.get(mCurPostion);
		if (curId.length() <= 0) {
			return;
		}
		curId = curId.substring(0, curId.indexOf("/"));
		if (curId.length() <= 0) {
			return;
		}

		String preIdSub = preId.substring(0, preId.indexOf("/"));
		if (curId.equals(preIdSub)) {
			Message msg = new Message();
			msg.what = MESSAGE_POP_PICTURE;
			msg.obj = preId;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	@android.webkit.JavascriptInterface
	public void actionPlayVideo(String v){
		// Null or empty ids are ignored; the others go to the observer.
		if(v!=null && v.length()>0){
			mObserver.playVideo(v);
		}
	}
	
	@Override
	public boolean GobackPrevPage() {
		// Posts a jump back to loadedPageNum and reports true.
		if (loadedPageNum >= 0) {
			boolean flag = false;
			Message msg = new Message();
			int pageNum = loadedPageNum;
			msg.arg1 = pageNum;
			msg.what = MESSAGE_FOWARD_PAGE;
			handler.sendMessage(msg);
			flag = true;
			return flag;
		}
		return false;
	}

	/**
	 * Parses meta.xml bytes. For each page element in document order, it adds the first child's
	 * text to list and records each new article id in mArrayList with a matching empty list in
	 * mImageList. mImageList must already exist. A parse error returns quietly and keeps what was
	 * added so far. For pages a1/p1, a1/p2 and b2/p1, the result is three page ids and two article
	 * ids.
	 */
	public static void getMetaContent(byte[] data,ArrayList<String> list , ArrayList<String> mArrayList ) {
		if (data == null) {
			return;
		}
		// 创建DocumentBuilderFactory的对象
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		try {
			// 创建DocumentBuilder的对象
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			// 不加载外部实体
			docBuilder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// 待解析的文件（输入流）
			InputStream is = new ByteArrayInputStream(data);
			// 通过解析文件（输入流）获得Document对象
			Document doc = docBuilder.parse(is);

			// 获得XML文件中的根节点
			Element root = doc.getDocumentElement();
			if (root == null) {
				return;
			}
			// 获得节点的集合page
			NodeList nodeList = root.getElementsByTagName("page");

			// 循环page
			if (nodeList == null || nodeList.getLength() <= 0) {
				return;
			}

			for (int i = 0; i < nodeList.getLength(); i++) {

				// 获得page节点
				Node page = nodeList.item(i);
				if (page.getNodeType() == Node.ELEMENT_NODE) {
					String key = page.getFirstChild().getNodeValue();
					// The article id is the text before the first '/'. A key without '/' makes
					// substring throw, and the catch ends parsing.
					String articleId = key.substring(0, key.indexOf("/")); 
					if (!mArrayList.contains(articleId)) {
						mArrayList.add(articleId);
						ArrayList<String> t =new ArrayList<String>();
						mImageList.add(t);
					}
					list.add(key);
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void showCatalog() {
		jumpPage(0);
	}

	/**
	 * Maps an article number to the gallery position of that article's first page. With a catalog,
	 * number n is index n of mArticleIdList, with the catalog at 0. Without one, numbers start at
	 * 1, so n-1 is used. Out-of-range numbers fall back to 0. For example, with no catalog,
	 * articleNum 2 picks index 1 and returns the first page whose id starts with that id and '/'.
	 */
	private int getPageNumByArticleNum(int articleNum) {
		int pageNum = 0;
		String articleId = null;
		// -1 和 0 都返回首页
		if (articleNum == -1 || articleNum == 0) {
			return pageNum;
		}
		// 没有目录页时，articleNum从1开始计算
		if (!isHasCatalog()) {
			articleNum--;
		}

		if (mArticleIdList == null || mArticleIdList.size() == 0
				|| articleNum > mArticleIdList.size() - 1) {
			return pageNum;
		}// 兼容错误。

		articleId = mArticleIdList.get(articleNum);

		if (articleId == null) {
			return pageNum;
		}

		for (int i = 0; i < mPagesIdList.size(); i++) {
			String key = mPagesIdList.get(i);
			// A page belongs to the article when its id starts with "<articleId>/".
			if (key.startsWith(articleId + "/")) {
				// 目录页为catalogPageId，它的articleId为catalog
				pageNum = i;
				break;
			}
		}
		return pageNum;
	}
	
	/**
	 * loadedPageNum is read before the handler runs, so it holds the page being left.
	 */
	@Override
	public void jumpPage(int articleNum) {

		Message msg = new Message();
		msg.arg1 = getPageNumByArticleNum(articleNum);
		msg.what = MESSAGE_FOWARD_PAGE;
		handler.sendMessage(msg);
		loadedPageNum = getCurPostion();
	}
	
	@Override
	public void reStart(int articleNum,boolean isOnline) {
		// Init.onPreExecute clears the lists and cache files, so this reloads the magazine from
		// scratch.
		mInitArticleNum = articleNum;
		isLoaded = false;
		this.isOnline = isOnline;
		Init init = new Init(context);
		init.execute();
	}

	@Override
	public void cleanData() {
		// Also nulls the static lists, so getArticleImagePathList and the catalog checks see an
		// unloaded state until Init publishes new lists.
		if (adapter != null) {
			adapter.cancelAllTask();
		}
		cleanCacheFile();
		if (mArticleIdList != null) {
			mArticleIdList.clear();
			mArticleIdList = null;
		}
		if (mImageList != null) {
			mImageList.clear();
			mImageList = null;
		}

	}

	/**
	 * Keeps css, images, js and sliderLocation.properties, and deletes every other directory under
	 * the magazine path. Plain top-level files stay, since deleteDir skips anything that is not a
	 * directory.
	 */
	private void cleanCacheFile() {
		if (Vmag.VMAG_PATH == null)
			return;
		File dir = new File(Vmag.VMAG_PATH);
		File[] list = dir.listFiles();
		if (list == null)
			return;
		for (File f : list) {
			// 如果是css，js，images目录或sliderLocation.properties文件,则不删除
			// 否则删除
			if (!f.getName().equals("css") && !f.getName().equals("images")
					&& !f.getName().equals("js") && !f.getName().equals("sliderLocation.properties")) {
				deleteDir(f);
			}
		}
	}

	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory, so the children
	 * must go before the directory itself.
	 */
	private void deleteDir(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		File[] files = dir.listFiles();
		if (files == null)
			return;

		for (File file : files) {
			if (file.isFile())
				file.delete();// 删除所有文件
			else if (file.isDirectory())
				deleteDir(file);// 递规的方式删除文件夹
		}
		dir.delete();// 删除目录本身
	}

	/**
	 * Loads the magazine off the UI thread. onPreExecute clears old data, doInBackground opens and
	 * checks the container and reads meta.xml and the share object, and onPostExecute publishes
	 * the lists and installs the adapter. A parse failure or a set DRM or error flag on vmag stops
	 * onPostExecute before an adapter is built.
	 */
	@SuppressWarnings("unused")
	private class Init extends AsyncTask<Void, Void, Void> {
		private Context ctx;
		private boolean parseFailed = false;
		private final ArrayList<String> newPagesIdList = new ArrayList<String>();
		private final ArrayList<String> newArticleIdList = new ArrayList<String>();

		public Init(Context context) {
			ctx = context;
		}

		@Override
		protected void onPreExecute() {
			cleanData();
			// Created before doInBackground because getMetaContent appends to it.
			mImageList = new ArrayList<ArrayList<String>>();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The lists are published even after a failure, replacing the ones cleared in
			// onPreExecute with the new, possibly empty ones.
			mPagesIdList = newPagesIdList;
			mArticleIdList = newArticleIdList;
			if (vmag == null || parseFailed || vmag.hasError || vmag.drmFailed) {
				return;
			}
			adapter = new WebViewAdapter(ctx, vmag,Vmag2.this,mPagesIdList,Vmag2.this, mObserver);
			mCurPostion = getPageNumByArticleNum(mInitArticleNum);
			int tmpcurpagestate = adapter.getLoadStatus(mCurPostion);
			// With partial online data, the start page is marked loaded even when the adapter
			// reports it unloaded, so selecting it will not request a load.
			if (isOnline && Vmag.getPartContentData != null
					&& (ACTION_MIDDLE_CLICKED == tmpcurpagestate || ACTION_LEFT_CLICKED == tmpcurpagestate)) {
				adapter.setLoadStatus(mCurPostion, ACTION_RIGHT_CLICKED);
			}
			// 998, together with mNextSelectionIndex, makes pageFinished hide the loading text
			// once the start page finishes.
			targetViewPos = 998;
			jumpPageNum = mCurPostion;
			mNextSelectionIndex = mCurPostion;
			setAdapter(adapter);
			setSelection(mCurPostion);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and fills the task's own lists, which onPostExecute
			// publishes on the UI thread.

			VMagReader reader = null;
			// Online mode with partial data parses from the in-memory bytes; otherwise the content
			// is read through the observer.
			if (isOnline && Vmag.getPartContentData != null) {
				try {
					reader = new ByteArrayReader(Vmag.getPartContentData);
					vmag = new VMag(reader, 0,isOnline);
				} catch (Exception e) {
					parseFailed = true;
					mObserver.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
					return null;
				}
			} else {
				try {
					reader = new DataObserverReader(mObserver);
					vmag = new VMag(reader, 0,isOnline);
				} catch (Exception e) {
					parseFailed = true;
					mObserver.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
					return null;
				}
			}
			if (vmag.drmFailed) { //DRM
				mObserver.vmagParseMessage(Vmag.ERROR_DRM_FAILED);
				return null;
			}else if (vmag.hasError) {
				mObserver.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
				return null;
			}

			byte[] metaData = vmag
					.readObject("meta.xml");
			if (metaData == null) {
				mObserver.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
				return null;
			}
				
			// 获取meta.xml中的每一页的PageId，并保存在mPagesIdList的<String>ArrayList中
			getMetaContent(metaData, newPagesIdList, newArticleIdList);

			// The share object is required, and its absence counts as a parse failure.
			byte[] shareBuffer = vmag.readObject("share");
			if (shareBuffer == null) {
				parseFailed = true;
				mObserver.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
				return null;
			}

			Share share = new Share("share", new ByteArrayReader(
					shareBuffer), 0);
			
			// Writes the share CSS into the magazine path and builds the indexes before any page
			// is requested.
			share.UpdateCssfile(Vmag.VMAG_PATH);
			vmag.initIndexs();

			// 在线时改用DataObserverReader读取
			if (isOnline) {
				VMagReader datareader = null;
				datareader = new DataObserverReader(mObserver);
				vmag.setReader(datareader);
			}
			return null;
		}
	}


	/**
	 * Returns the image list of the page's article, found by the id before the first '/' or by the
	 * whole id. It returns null for the catalog, when no article list is loaded, or when the index
	 * lies past the image lists.
	 */
	public static ArrayList<String> getArticleImagePathList(String pageId) {
		int index = pageId.indexOf("/");
		String articleId = null;
		if (index == -1) {
			articleId = pageId;
		} else {
			articleId = pageId.substring(0, index);
		}
		if (mArticleIdList == null || mArticleIdList.size() <= 0
				|| articleId.equals("catalog")) {
			return null;
		} else {
			int idx = mArticleIdList.indexOf(articleId);
			if (mImageList == null || idx >= mImageList.size()) {
				return null;
			}
			return mImageList.get(idx);
		}
	}

	@Override
	public int getCurPageNum() {
		// Inverse of getPageNumByArticleNum: the current article's index, plus one without a
		// catalog. For example, with no catalog and b2 at index 1, page b2/p1 gives 2.
		int curArticleNum = 0;
		if (mPagesIdList != null && mCurPostion >= 0
				&& mPagesIdList.size() > mCurPostion
				&& mArticleIdList != null) {
				String articleId = mPagesIdList.get(mCurPostion);
				if (articleId.length() > 0) {
					articleId = articleId.substring(0, articleId.indexOf("/"));
					if (articleId.length() > 0) {
						curArticleNum = mArticleIdList.indexOf(articleId);
						if (!isHasCatalog()) {
							curArticleNum++;
						}
					}
				}
			
		}
		return curArticleNum;
	}

	@Override
	public boolean isHasCatalog() {
		// Also true while no article list is loaded.
		if (mArticleIdList == null) {
			return true;
		} else {
			for (String articleId : mArticleIdList) {
				if (articleId.equals("catalog")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isCatalog() {
		// True while no page list is loaded; an out-of-range position gives false.
		if (mPagesIdList == null) {
			return true;
		}
		if (mCurPostion >= 0 && mPagesIdList.size() > mCurPostion) {

			String articleId = mPagesIdList.get(mCurPostion);
			if (articleId.length() > 0) {
				articleId = articleId.substring(0, articleId.indexOf("/"));
				if (articleId.length() > 0) {
					return articleId.equals("catalog") ? true : false;
				}
			}
		}
		return false;
	}

	@Override
	public int getPageCount() {
		// Counts articles rather than pages, leaving out the catalog entry.
		if (mArticleIdList == null) {
			return 0;
		} else {
			int result = mArticleIdList.size();
			if (isHasCatalog()) {
				result--;
			}
			return result;
		}
	}

	public int getPageCnt() {
		// Counts gallery pages, and returns 0 before Init publishes the list.
		return mPagesIdList != null ? mPagesIdList.size() : 0;
	}

	@Override
	public LinearLayout getNavBarView() {
		return mNavBarLayout;
	}

	private void updateNavBar(int position) {
		// Dots appear only on catalog pages. catalogCount counts the leading run of ids starting
		// with "catalog" and is computed once. The position doubles as the dot index because
		// catalog pages come first.
		mNavBarLayout.removeAllViews();
		if (mPagesIdList.get(position).startsWith("catalog")) {
			if (catalogCount == 0) {
				int i = 0;
				while (i < mPagesIdList.size()
						&& mPagesIdList.get(i).startsWith("catalog")) {
					catalogCount++;
					i++;
				}
			}
			showNavBar(catalogCount, position);
		}
	}
	private void showNavBar(int pageCount, int position) {

		// Draws dots only when both dot resources are set (not -999), a dot width is known and
		// there are at least two pages. Dots shrink to fit the screen: 5 dots of width 300 on a
		// 1080 px screen get 1080/5 = 216 each.
		if (Vmag.dot1 != -999 && Vmag.dot2 != -999 && Vmag.dotWidth > 0
				&& 1 < pageCount) {
			int dotviewWidth = Vmag.dotWidth;
			Resources mergeResources = getResources();
			int w = mergeResources.getDisplayMetrics().widthPixels;
			if (w > 0 && w < Vmag.dotWidth * pageCount) {
				dotviewWidth = w / pageCount;
			}
			for (int i = 0; i < pageCount; i++) {
				ImageView dotview = new ImageView(context);
				if (i == position) {
					dotview.setImageResource(Vmag.dot1);
				} else {
					dotview.setImageResource(Vmag.dot2);
				}
				dotview.setLayoutParams(new Gallery.LayoutParams(dotviewWidth,
						Gallery.LayoutParams.WRAP_CONTENT));
				mNavBarLayout.addView(dotview);
			}
		}
	}

	public int getCurPostion() {
		return this.mCurPostion;
	}

	public boolean isLoaded() {
		return this.isLoaded;
	}
	public void setLoaded(boolean b) {
		this.isLoaded = b;
	}
	public boolean getIsOnline(){
		return isOnline;
	}
	
	@Override
	public boolean HandleKeyBackEvent() {
	    // Never consumes the back key.
	    return false;
	}
	@Override
	public void PlayVideoCallback(String id,String id2) {
		
	}
	
	@Override
	public void setPageData(int state, int index, byte[] data) {
		// State 97 means partial article content has arrived. Once it parses, the article's first
		// page is marked loaded if its file exists, and is reloaded on the UI thread with the
		// current font size as a query parameter. Other states are ignored.
		switch (state) {
		case 97: {
			boolean flag = VMag.parseGetPartContent(data);
			if (flag) {
				final int _pageNum = getPageNumByArticleNum(index);
				final String preUrl = this.mPagesIdList.get(_pageNum);
				if (preUrl != null) {
					PageView _tmp = (PageView) this.adapter.getItem(_pageNum);
					File _file = new File(Vmag.VMAG_PATH + preUrl);
					if (_file.exists()) {
						this.adapter.setLoadStatus(_pageNum, ACTION_RIGHT_CLICKED);
						final PageView view = _tmp;
						StringBuffer cpageURL = new StringBuffer("file://"+Vmag.VMAG_PATH+ preUrl+"?");
						cpageURL.append("fontsize="+Vmag.textViewTextSize);
						final StringBuffer url = cpageURL;
						handler.post(new Runnable() {

							public void run() {
								view.loadUrl(url.toString());
							}
						});
					}
				}
			}
			break;
		}
		default: {
			break;
		}
		}
	}
	
	/**
	 * Closes the dialog through the handler so it happens on the UI thread.
	 */
	private void dismissPic() {
		Message msg = new Message();
		msg.what = MESSAGE_DIS_PICTURE;
		handler.sendMessage(msg);
	}
	/**
	 * UI-thread dispatcher for jumps, turns, dialogs and loading state; the script callbacks post
	 * here instead of touching views directly.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MESSAGE_DIS_PICTURE: {
				if (dialog != null) {
					 dialog.dismiss(); 
				}
				break;
			}
			case MESSAGE_FOWARD_PAGE: {
				// Shows the loading text, re-installs the adapter and selects arg1. targetViewPos
				// 998 with mNextSelectionIndex makes pageFinished hide the text when that page
				// finishes.
				if (mVag != null) {
					mVag.showLoadingText();
					Vmag.data.isloading(false);
				}
				dismissPic();
				setAdapter(adapter);
				targetViewPos = 998;
				jumpPageNum = msg.arg1;
				mNextSelectionIndex  = msg.arg1;
				setSelection(msg.arg1);
				break;
			}
			case MESSAGE_POP_PANEL: {
				mObserver.onTouchEvent_Vmag(true);
				break;
			}
			case MESSAGE_POP_PICTURE: {
				// obj carries the picture id passed from actionPopPictures.
				dialog = new PopDialog(getContext(),(String) msg.obj); 
				dialog.show(); 
				break;
			}
			case MESSAGE_ISLOADING: {
				// A non-zero arg1 means loading started, and the observer and isLoading are kept
				// in step.
				mObserver.isloading(msg.arg1 != 0 ? true : false);
				isLoading = msg.arg1 != 0 ? true : false;
				break;
			}
			case MESSAGE_TURNPAGE: {
				// Both directions do the same work. turnPage already holds the target, so arg1
				// only has to be one of the two D-pad codes.
				if (msg.arg1 == KeyEvent.KEYCODE_DPAD_LEFT) {
					setAdapter(adapter);
					setSelection(turnPage);
				} else if (msg.arg1 == KeyEvent.KEYCODE_DPAD_RIGHT) {
					setAdapter(adapter);
					setSelection(turnPage);
				}
				break;
			}
			
			case MESSAGE_INVALIDATE: {
				// arg1 is a delay in milliseconds, and 0 invalidates at once.
				if (msg.arg1 == 0) {
					invalidate();
				} else {
					postInvalidateDelayed(msg.arg1);
				}
				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * Rebuilds the adapter from the current lists and restores the current position.
	 */
	public void refreshGallery() {

		adapter = new WebViewAdapter(context, vmag, Vmag2.this,mPagesIdList,Vmag2.this,mObserver);
		this.setAdapter(adapter);
		setSelection(mCurPostion);
	}

	private int turnPage = 0;
	/**
	 * Handles tap paging posted by turnPage(), where arg2 is the direction and arg1 the target
	 * position. Within an article it scrolls by one view height, and only at the top or bottom
	 * does it try to change item through getCanMoveNextItem.
	 */
	private final Handler clickHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int currentPostion = getCurPostion();
			// The adapter holds three page views, and position modulo 3 picks the one showing the
			// current page.
			PageView pView = adapter.webViews[currentPostion % 3];
			if (msg.arg2 == PullToRefreshBase.PRE_PAGE) {
				if (pView.getScrollY() == 0) {// 文章首页

					if (currentPostion > 0) {
						if (getCanMoveNextItem(1)) {
							setSelection(msg.arg1);
						}
					}
				} else {
					// Scrolls up one screen, clamped at 0: with height 800, scroll 500 goes to 0
					// and scroll 1300 goes to 500.
					if (pView.getScrollY() < pView.getHeight()) {
						pView.scrollTo(pView.getScrollX(), 0);
					} else {
						pView.scrollTo(pView.getScrollX(), pView.getScrollY()
								- pView.getHeight());
					}
				}
			} else if (msg.arg2 == PullToRefreshBase.NEXT_PAGE) {
				// The bottom is reached when the visible bottom meets the content height scaled by
				// the zoom.
				if (((pView.getScrollY() + pView.getHeight()) - ((int) (pView
						.getContentHeight() * pView.getScale()))) >= 0) {// 文章尾页
					int pageCount = getPageCnt();
					if (currentPostion < (pageCount - 1)) {

						if (getCanMoveNextItem(-1)) {
							setSelection(msg.arg1);
						}
					} else { // 已到最后一页
						
						if (currentPostion >= (pageCount - 1) && mObserver != null) {
							mObserver.EndOfMag(true);
							dismissPic();
						}
					}
				} else {

					// Scrolls one screen while at least two remain, otherwise aligns the bottom.
					// For example, content 3000, height 800 and scroll 1500 leave 1500 < 1600, so
					// scroll goes to 2200.
					if ((pView.getContentHeight() * pView.getScale() - pView
							.getScrollY()) >= (pView.getHeight() * 2)) {
						pView.scrollTo(pView.getScrollX(), pView.getScrollY()
								+ pView.getHeight());
					} else {
						pView.scrollTo(
								pView.getScrollX(),
								((int) (pView
										.getContentHeight() * pView.getScale())) -
										pView.getHeight());
					}
				}
			}
		}
	};
	private final Handler javascriptHandler = new Handler(); 
	public void turnPage(int page, final int effect) {
		Message msg = new Message();
		msg.arg1 = page;
		msg.arg2 = effect;
		// Also stored in the field so the deferred turn paths select the same target.
		turnPage = page;
		loadedPageNum = getCurPostion();
		clickHander.sendMessage(msg);
	}

	/**
	 * 调整阅读页面的字号大小
	 */
	public void setTextView(int fontSize,int textColor,int backColor,float lineSpacing,boolean limitMove) {
		// Negative sizes are ignored. Each live page view except catalog pages gets
		// changeFontSize, and only when the size changed.
		if (fontSize >= 0) {
			if (adapter != null && adapter.webViews.length >0) {
				if (mFontSize != fontSize) {
					mFontSize = fontSize;
					for (int i = 0; i < adapter.webViews.length; i++) {
						final PageView pView = adapter.webViews[i];
						if (pView != null) {
							final String url = "javascript:changeFontSize('"+ fontSize + "')";
							String pid = mPagesIdList.get(pView.curPostion);
							String subPid = pid.substring(0, pid.indexOf("/"));
							if (!subPid.equals("catalog")) {
								// 目录页不调整字号
								javascriptHandler.post(new Runnable() {
									public void run() {
										pView.loadUrl(url);
									}
								});
							}
						}
					}
				}
				this.invalidate();
			}
		}
	}
	private void getResource(String[] files, String destPath){
		
	}

	
	public boolean firstPage(){
		return getCurPostion() <= 0;
	}
	public boolean lastPage(){
		// Also true when no pages are loaded, since getPageCnt is then 0.
		return getCurPostion() >= getPageCnt()-1;
	}

}
