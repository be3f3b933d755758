/*
 * Shows a full-screen overlay with a looping frame animation over a decoded background image while
 * reader content loads, and may open a ScrawlDialog guide for the current reader. init inflates
 * the layout, loads the background and creates a Handler. start runs the animation and posts
 * message 0 every three seconds; each message either posts itself again or, once mIsCompleted is
 * set, hides the overlay and frees the bitmap. setCompleted flips that flag and pokes the handler
 * at once, and for a BookReader parent it also runs initScrawl. initScrawl reads and updates the
 * ScrawCountDAO record to decide whether the dialog appears.
 */
package com.obletec.bplusc.reader.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.database.ScrawCountDAO;
import com.obletec.bplusc.database.form.ScrawCountData;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ScrawlDialog;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;

import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("deprecation")
public class BookFlipAnimationLayout extends RelativeLayout {
	private final String Tag = "BookFlipAnimationLayout";
	private ImageView mCenterView = null;
    private Activity mParent = null;
	/**
	 * Set by setCompleted and read by the handler on every message: while false the handler keeps
	 * re-posting, and once true it tears the overlay down.
	 */
	boolean mIsCompleted = false;
	private boolean mChangeFirstIn = true;
    AnimationDrawable mFrameAnimation;
    Handler mHandler;
    
    /**
     * 间隔时间是3秒
     */
    long INTERVAL_TIME = 3000;

    /**
     * Decoded by setBackgroundBmp and owned here. It is recycled by clear, by clearBackgroundBmp
     * or after an OutOfMemoryError, then set to null so that a later setBackgroundBmp decodes it
     * again.
     */
    private Bitmap mBackground;
    
	private final int MAX_TIMES = 2;
    
    /**
     * 声明ScrawlDialog
     */
    private ScrawlDialog dialog = null;
    
	/**
	 * Unlike the other constructors this one does not call init, so the center view, animation and
	 * handler stay null until init runs; start and isFlipping return early while mFrameAnimation
	 * is null.
	 */
	public BookFlipAnimationLayout(Context context, boolean fromBookStore)
	{
		super(context);
        // The context must be an Activity or this cast throws ClassCastException; the window
        // manager lookup and the reader-type checks depend on it.
        mParent = (Activity) context;
	}
	
	
	public BookFlipAnimationLayout(Context context)
	{
		super(context);
		mParent = (Activity) context;
		init();
	}
	
	public BookFlipAnimationLayout(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        mParent = (Activity) context;
        init();
    }  
	
	/**
	 * 设置背景图片
	 */
	private void setBackgroundBmp()
	{
		// Returns early while a usable bitmap is held, so restart can call this repeatedly without
		// decoding again.
		if (mBackground != null && !mBackground.isRecycled())
			return;
		
        InputStream is = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options(); 
	        DisplayMetrics dm = new DisplayMetrics(); 
	        this.mParent.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        options.outWidth = dm.widthPixels;
	        options.outHeight = dm.heightPixels;  
	        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, which halves the
	        // memory of a full-screen image.
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	        options.inPurgeable = true;
	        options.inInputShareable = true;
			// On screens narrower than 480 px the image is decoded at half width and half height,
			// a quarter of the pixels; for example, a 720×1280 resource becomes 360×640.
			if (BPlusCApp.getScreenWidth() < 480 ) {
				options.inSampleSize = 2;
			}
            is = mParent.getResources().openRawResource(ResourceConfig.getDrawableResource("flip_background"));
		    mBackground = BitmapFactory.decodeStream(is, null, options);
		    BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), mBackground);
		    setBackgroundDrawable(bmpDraw);
        } catch (OutOfMemoryError e) {
        	// On out-of-memory any partial bitmap is recycled and dropped, and a plain color is
        	// used instead so that the overlay still covers the content.
        	if (mBackground != null && !mBackground.isRecycled())
        	{
        		mBackground.recycle();
        	}
        	
        	mBackground = null;
			e.printStackTrace();
			setBackgroundColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("flip_background_color")));
		} catch (Exception e) {
			e.printStackTrace();
			setBackgroundColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("flip_background_color")));
        } finally {
        	// The raw resource stream is closed on every path, including both failure branches.
        	if (is != null) {
		        try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
	}
	
	/**
	 * Releases everything the view holds. Nulling mHandler makes any message still queued do
	 * nothing, because handleMessage checks it first, and the dialog is cleared before its
	 * reference is dropped.
	 */
	public void clear()
	{
		mParent = null;
		if (mCenterView != null)
		{
			mCenterView.setImageDrawable(null);
			mCenterView.setBackgroundDrawable(null);
			mCenterView = null;
		}
		mHandler = null;
		
		mFrameAnimation = null;
		
		if (mBackground != null && !mBackground.isRecycled())
		{
			mBackground.recycle();
			
		}
		mBackground = null;
       
        if(dialog != null){
        	dialog.clear();
        	dialog = null;
        }

		removeAllViews();
    	setBackgroundDrawable(null);
	}
	
	/**
	 * Recycles the bitmap, then removes the background drawable that still wraps it, so the view
	 * never draws a recycled bitmap; the drawable's callback is detached so it no longer refers to
	 * this view.
	 */
	public void clearBackgroundBmp()
	{
		if (mBackground != null && !mBackground.isRecycled())
		{
			mBackground.recycle();
			mBackground = null;
            System.gc();
		}
		
        Drawable drawable = getBackground();
        if (drawable != null) {
        	drawable.setCallback(null);
        }
        this.setBackgroundDrawable(null);
	}
	
	/**
	 * Consumes every touch so that taps never reach the views beneath the overlay.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	public void destroy()
	{
		this.setBackgroundDrawable(null);
		mCenterView.setImageDrawable(null);
	}	
	
	/**
	 * Inflates the animation layout directly into this RelativeLayout and looks up its center
	 * ImageView; mParent must already be set.
	 */
	public void init()
	{			
		LayoutInflater inflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ResourceConfig.getLayoutResource("bookreader_flip_anim"), this, true);
		mCenterView = (ImageView)findViewById(ResourceConfig.getIdResource("migu_center"));
	    try
	    {
	        // A failure to set the animation resource is printed and ignored, so init still goes
	        // on to load the background and create the handler.
	        mCenterView.setBackgroundResource(ResourceConfig.getAnimResource("loading_anim"));
	    }
	    catch (Throwable ex)
	    {
	        ex.printStackTrace();
	    }
	    // The frame animation is the ImageView's background, so start, isFlipping and setCompleted
	    // drive it through this reference.
	    mFrameAnimation = (AnimationDrawable) mCenterView.getBackground();
		DisplayMetrics dm = new DisplayMetrics(); 
        this.mParent.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		setBackgroundBmp();
		
        // The Handler binds to the looper of the thread running init, so messages are handled
        // there; message 0 is the only one this class sends.
        mHandler = new Handler()
        {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (mHandler != null)
				{
					// For example, start at 0 ms queues a check at 3000 ms. If setCompleted(true)
					// runs at 1000 ms, its immediate message hides the overlay and frees the
					// bitmap, and removeMessages drops the pending 3000 ms check.
					if (mIsCompleted)
					{
						mHandler.removeMessages(0);	
						
						if (mFrameAnimation != null) {
							mFrameAnimation.setVisible(false, false);
						}
						setVisibility(View.GONE);
		                clearBackgroundBmp();
					}
					else
					{
						if (!mIsCompleted)
						{
							mHandler.sendEmptyMessageDelayed(0, INTERVAL_TIME);
						}
					}
				}
			}
        };
	}
	
    
    public void initScrawl(){
    	initScrawl(ReaderScrawl.READERSCRAWL_NORMAL);
    }
    
    /**
     * The dialog type is 4 for a BookReader, 3 for a MagazineReader and 0 for any other parent.
     */
    public void initScrawl(int model) {
    	NLog.d(Tag, "initScrawl() entered");
    	
    	int type = 0;
    	if (mParent instanceof BookReader) {
    		type = 4;
    	} else if (mParent instanceof MagazineReader) {
    		type = 3;
    	}
    	ScrawCountDAO dao = ScrawCountDAO.Instance();
        ScrawCountData data = dao.getScrawCountData();
        String currentVersionName = BPlusCApp.getClientVersion();
        String oldVersionName = null;
        String clickFlag = ScrawlDialog.scraw_no_clicked_flag;
        
        try {
        	ContentValues cv = new ContentValues();
        	
        	// With no stored record, the dialog is shown and a new record is added. Only the
        	// current reader's flag is set to clicked, and every version field is set to the
        	// current client version.
        	if(data == null){
	    		//弹出涂鸦
	        	dialog = new ScrawlDialog(mParent, type);
	        	dialog.show();
	        	
	        	cv.clear();
	        	data = new ScrawCountData();
	        	//如果是杂志，杂志涂鸦标识为1，其他为0
		        if (mParent instanceof BookReader) {
		        	data.user_comic_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
		        	data.user_magzine_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
		        	data.user_book_clicked_falg = ScrawlDialog.scraw_clicked_flag;
		        	data.user_mnpaper_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
		        	data.user_mnpaper_meb_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
		        	data.user_listen_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
		        } else if (mParent instanceof MagazineReader) {
		        	data.user_comic_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
		        	data.user_magzine_clicked_falg = ScrawlDialog.scraw_clicked_flag;
		        	data.user_book_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
		        	data.user_mnpaper_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
		        	data.user_mnpaper_meb_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
		        	data.user_listen_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
		        }
	        	
	        	data.user_id =LoginModel.getUserId();
	        	data.user_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
	        	data.user_bookshelf_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
	        	data.client_version = BPlusCApp.getClientVersion();
	        	data.magzine_client_version = BPlusCApp.getClientVersion();
	        	data.comic_client_version = BPlusCApp.getClientVersion();
	        	data.bookshelf_client_version = BPlusCApp.getClientVersion();
	        	data.book_client_version = BPlusCApp.getClientVersion();
	        	data.mnpaper_client_version = BPlusCApp.getClientVersion();
	        	data.mnpaper_meb_client_version = BPlusCApp.getClientVersion();
	        	data.listen_client_version = BPlusCApp.getClientVersion();
	        	
	        	dao.addScrawCountData(data);
        	}else {
        		
	        	//首先确定版本号
	        	//版本号不一样，重置标识，一样，原标识
	        	//判断标识，
	        	
	        	if (mParent instanceof BookReader) {
	        		// Only the flag and version of the current reader type are compared. For any
	        		// other parent oldVersionName stays null, so the equality test fails and the
	        		// version-change branch runs.
	        		clickFlag = data.user_book_clicked_falg;
	        		oldVersionName = data.book_client_version;
	        	} else if (mParent instanceof MagazineReader) {
	        		clickFlag = data.user_magzine_clicked_falg;
	        		oldVersionName = data.magzine_client_version;
	        	}
	
	        	//如果版本号相等
	        	if (currentVersionName.equals(oldVersionName)) {
	        		
	            	// With the same version, the dialog appears only while this reader's flag
	            	// still equals the no-click value, and that flag is then written as 1 in this
	            	// user's row.
	            	if (ScrawlDialog.scraw_no_clicked_flag.equals(clickFlag)) {
            			//弹出涂鸦
			        	
			        	dialog = new ScrawlDialog(mParent, type);
			        	dialog.show();
			        	
			        	cv.clear();
			        	
			        	if (mParent instanceof BookReader) {
			        		cv.put("user_book_clicked_falg", 1);
			        	} else if (mParent instanceof MagazineReader) {
			        		cv.put("user_magzine_clicked_falg", 1);
			        	}
	            		
	        			dao.updateScrawCount(cv, "user_id=?", new String[]{data.user_id});
	            	}
	        	}else {
        			//弹出涂鸦
		        	
		        	dialog = new ScrawlDialog(mParent, type);
		        	// With a different version, the dialog is shown whatever the flag is, and this
		        	// reader's version and flag are both updated, so a later call with the same
		        	// version is decided by the flag alone.
		        	dialog.show();
		        	
		        	cv.clear();
		        	if (mParent instanceof BookReader) {
		        		cv.put("book_client_version", currentVersionName);
		        		cv.put("user_book_clicked_falg", 1);
		        	} else if (mParent instanceof MagazineReader) {
		        		cv.put("magzine_client_version", currentVersionName);
		        		cv.put("user_magzine_clicked_falg", 1);
		        	}
        		
        			dao.updateScrawCount(cv, "user_id=?", new String[]{data.user_id});
	        	}
        	}
        } catch (Exception e) {
        	// Failures are printed and swallowed, including a null client version reaching equals,
        	// so the caller of setCompleted is not interrupted.
        	e.printStackTrace();
        }
    
    }
	
	
	/**
	 * True only while the overlay is not completed and the frame animation exists and is running.
	 */
	public boolean isFlipping() {
		if (mIsCompleted || mFrameAnimation == null || !mFrameAnimation.isRunning())
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Reports whether the guide is done, so the page behind it is ready to be drawn.
	 */
	public boolean reportReadyToDraw() {
		return mIsCompleted;
	}
	
	/**
	 * Returns the overlay to its loading state. It reloads the background if it was freed and
	 * clears the completed flag, which also restarts the handler's three-second checks. It then
	 * shows the view again.
	 */
	public void restart()
	{
		setBackgroundBmp();
		setCompleted(false);
		setVisibility(View.VISIBLE);
		setChangeFirstIn(true);
	}
	public void setChangeFirstIn(boolean b)
	{
		mChangeFirstIn = b;
	}
	
	/**
	 * Shows or hides the animation, then sends message 0 at once so the handler either tears down
	 * or starts re-posting. For a BookReader parent it runs initScrawl whether the flag is true or
	 * false.
	 */
	public void setCompleted(boolean finished)
	{
		mIsCompleted = finished;
		if (!mIsCompleted)
		{
			if (mFrameAnimation != null) {
				mFrameAnimation.setVisible(true, true);
			}
		}
		else 
		{
			if (mFrameAnimation != null) {
				mFrameAnimation.setVisible(false, false);
			}
			setVisibility(View.GONE);
		}
		
		if (mHandler != null) 
		{
			mHandler.sendEmptyMessage(0);
		}
		
        if(mParent instanceof BookReader) {
        	initScrawl();
        }
	}
	
    /**
     * Does nothing once completed, when no animation exists, or while one is already running.
     * Otherwise it starts the frames and queues the first check three seconds later.
     */
    public void start()
    {
        if (mIsCompleted)
            return;

        if (mFrameAnimation == null || mFrameAnimation.isRunning()) {
			return;
		}
        
        mFrameAnimation.start();
        mHandler.sendEmptyMessageDelayed(0, INTERVAL_TIME);
    }

	
}
