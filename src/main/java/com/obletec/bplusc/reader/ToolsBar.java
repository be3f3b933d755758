/*
 * Inflates a title bar, a bottom bar, a popup container and an animation layout, and manages one
 * popup menu at a time above the bottom bar. A popup is either the shared PopupWindow or an inline
 * view held in mPopupView inside mBottomPopupViewLayout. switchPopuMenu toggles by tag: the same
 * tag closes the popup and a different tag swaps it. hidePopupMenu and onTouchEvent close both
 * kinds and reset the bars' menus. setToolsBarObserver forwards one observer to both bars. Every
 * constructor runs initView, which needs the layout resources and ids to exist.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.util.NLog;

public class ToolsBar
    extends RelativeLayout
{

    private Context mContext;

    /**
     * Created lazily on the first switchPopuMenu and then reused; only its content view changes
     * per call.
     */
    public PopupWindow mPopupWindow;

    /**
     * Tag of the last popup opened, compared in switchPopuMenu to tell a toggle-off from a switch.
     */
    public ButtonType mTag;

    public TitleBar mTitleBar;

    public BottomBar mBottomBar;
    
    public RelativeLayout mBottomPopupViewLayout;
    
    public LinearLayout mBottomLayout;

    /**
     * Inline popup; it is set to null once hidden, so a visible check on it implies it is still
     * live.
     */
    public View mPopupView;

    public BookFlipAnimationLayout mComicMigu = null;
    private ToolsBarObserver mObserver;
    
    /**
     * @Title: caculatePopwindowX
     * @Description: 计算可见区域的右边界
     */
    private int caculatePopwindowX()
    {
    	Rect rect = new Rect();  
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);  
        return rect.right;
    }
    /**
     * Bottom edge of the visible frame, used to offset the popup.
     */
    private int caculatePopwindowY()
    {
    	Rect rect = new Rect();  
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);  
        return rect.bottom;
    }
    
    private void initView()
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceConfig.getLayoutResource("toolsbar"),
                            this);

        mTitleBar = (TitleBar) findViewById(ResourceConfig.getIdResource("booktitle_bar"));

        mBottomBar = (BottomBar) findViewById(ResourceConfig.getIdResource("bottombar"));
        mBottomLayout = (LinearLayout) findViewById(ResourceConfig.getIdResource("bottombar_layout"));
        mBottomPopupViewLayout = (RelativeLayout) findViewById(ResourceConfig.getIdResource("bottombar_popview_layout"));
        mComicMigu = (BookFlipAnimationLayout) findViewById(ResourceConfig
                .getIdResource("readonline_anim_layout"));
        // The animation layout consumes every touch so none reach the views beneath it.
        mComicMigu.setOnTouchListener(new OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void clear()
    {
        if (mTitleBar != null)
        {
            mTitleBar.clear();
        }
        mTitleBar = null;
        if (mBottomBar != null)
        {
            mBottomBar.clear();
        }
        mPopupView = null;
        
        if (mBottomPopupViewLayout != null)
        {
        	mBottomPopupViewLayout.removeAllViews();
            mBottomPopupViewLayout = null;
        }
        
        if (mBottomLayout != null)
        {
        	mBottomLayout.removeAllViews();
            mBottomLayout = null;
        }
        
        mBottomBar = null;
        if (mComicMigu != null)
        {
            mComicMigu.setVisibility(View.GONE);
            mComicMigu.clearBackgroundBmp();
            mComicMigu.destroy();
            mComicMigu = null;
        }
        
        mObserver = null;

    }

	public ButtonType getCurPopupTag()
    {
		return mTag;
    }

    public void hidePopupMenu()
    {
        // Returns early when neither popup kind is showing, so the bars' menus are reset only
        // after a real close.
        if ((mPopupWindow == null) || !(mPopupWindow.isShowing()))
        {
            if ((mPopupView == null) || (mPopupView.getVisibility() != View.VISIBLE))
            {
                return;
            }
        }
        if ((mPopupWindow != null) && (mPopupWindow.isShowing()))
        {
            mPopupWindow.dismiss();
        }
        // The container is emptied before the view is hidden and released.
        if ((mPopupView != null) && (mPopupView.getVisibility() == View.VISIBLE))
        {
            //remove anim_layout
            mBottomPopupViewLayout.removeAllViews();
            mPopupView.setVisibility(View.GONE);
            mPopupView = null;
        }
        
        mTitleBar.dimisMenu();
        mBottomBar.dimisMenu();
    }

    public boolean isBookmarkAdded()
    {

        return mTitleBar.isBookmarkAdded();
    }

    public boolean isPopupShowing()
    {
        // Once the PopupWindow exists, only it is consulted: an inline view that is visible while
        // the window is hidden reports false.
        boolean showing = false;
        if (mPopupWindow != null)
        {
            showing = mPopupWindow.isShowing();
        }
        else if (mPopupView != null)
        {
            if (mPopupView.getVisibility() == View.VISIBLE)
            {
                showing = true;
            }
        }
        return showing;
    }

    /**
     * Measures a child for its natural size: a positive height is exact, and any other height is
     * unconstrained so the child sizes to its content.
     */
    public void measureView(View child)
    {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null)
        {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0)
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        else
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // A touch reaching the toolbar closes any open popup and both bar menus, and the event
        // still goes to the default handling.
        if (((mPopupWindow != null) && (mPopupWindow.isShowing()))
             || ((mPopupView != null) && (mPopupView.getVisibility() == View.VISIBLE)))
        {
            if ((mPopupWindow != null) && (mPopupWindow.isShowing()))
            {
                mPopupWindow.dismiss();
            }
            if ((mPopupView != null) && (mPopupView.getVisibility() == View.VISIBLE))
            {
                //remove anim_layout
                mBottomPopupViewLayout.removeAllViews();
                mPopupView.setVisibility(View.GONE);
                mPopupView = null;
            }
            mTitleBar.dimisMenu();
            mBottomBar.dimisMenu();
        }
        return super.onTouchEvent(event);
    }

    public void setBookCollected(boolean addedToBookrack)
    {

        mTitleBar.setBookCollected(addedToBookrack);
    }

    public void setBookMarkAdded(boolean isMarked)
    {

        mTitleBar.setBookMarkAdded(isMarked);
    }

    public void setInvisableButton(ButtonType type)
    {
        mTitleBar.setInvisableButton(type);
    }

    public void setToolsBarObserver(ToolsBarObserver observer)
    {
        this.mObserver = observer;
        mBottomBar.setBottomBarObserver(observer);
        mTitleBar.setTitleBarObserver(observer);
    }

    public void setvisableButton(ButtonType type)
    {
        mTitleBar.setVisableButton(type);
    }

    public void switchPopuMenu(View popView, ButtonType tag)
    {
        switchPopuMenu(popView, tag, false);
    }

    /**
     * @Title: switchPopuMenu
     * @Description: 点击菜单显示
     * @param popView
     * @param tag
     * @param magazineType
     */
    public void switchPopuMenu(View popView, ButtonType tag, boolean magazineType)
    {
        // With a popup open it is closed first; the same tag stops here, so a second tap on one
        // button hides its menu.
        if (((mPopupWindow != null) && (mPopupWindow.isShowing()))
             || ((mPopupView != null) && (mPopupView.getVisibility() == View.VISIBLE)))
        {
            if ((mPopupWindow != null) && (mPopupWindow.isShowing()))
            {
                mPopupWindow.dismiss();
            }
            if ((mPopupView != null) && (mPopupView.getVisibility() == View.VISIBLE))
            {
                //remove anim_layout
                mBottomPopupViewLayout.removeAllViews();
                mPopupView.setVisibility(View.GONE);
                mPopupView = null;
            }

            // Only the title bar's menu is reset on this path.
            mTitleBar.dimisMenu();

            if (this.mTag != tag)
            {
                this.mTag = tag;
            }
            else
            {
                return;
            }
        }

        this.mTag = tag;

        // Uses an empty BitmapDrawable background with outside touches enabled; the interceptor
        // consumes ACTION_OUTSIDE, so the window's own outside-touch handling does not run.
        if (mPopupWindow == null)
        {
            mPopupWindow = new PopupWindow(mContext);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    NLog.i("popupwindow", "setTouchInterceptor() event = "
                        + event.getAction());
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                    {
                        return true;
                    }
                    return false;
                }
            });
        }

        mPopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(popView);
        
        int[] location = new int[2];
        this.caculatePopwindowX();
        // Offset from the visible bottom to the bottom bar's top, e.g. visible bottom 1280 and bar
        // top 1180 give 100, so the popup ends just above the bar.
        int ppHeight = this.caculatePopwindowY();

        mBottomBar.getLocationInWindow(location);
        
        // Magazine mode anchors to the MagazineReader's player view, raised by a dimension
        // resource; with any other context nothing is shown.
        if(magazineType)
        {
        	if (mContext instanceof MagazineReader)
        	{
        		try
        		{
        			mPopupWindow.showAtLocation(((MagazineReader)mContext).mMagazinePlayerView, Gravity.BOTTOM, 0,
                			(int) mContext.getResources().getDimension(ResourceConfig.getDimenResource("readerpage_bottom_navigation_height")));
        		}
        		catch (Exception e)
        		{
        			e.printStackTrace();
        		}
        	}
        }
        else
        	mPopupWindow.showAtLocation(mBottomBar, Gravity.BOTTOM, 0, ppHeight - location[1]);
        
    }

    /**
     * Forwards the refresh to whichever bars have not been cleared.
     */
    public void updateUIResource()
    {
    	if (mTitleBar != null)
        {
            mTitleBar.updateUIResource();
        }
    	
        if (mBottomBar != null)
        {
            mBottomBar.updateUIResource();
        }
    }
    
    /**
     * Each constructor stores the context before initView, which inflates with it.
     */
    public ToolsBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ToolsBar(Context context)
    {
        super(context);
        mContext = context;
        initView();
    }

	public ToolsBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

}
