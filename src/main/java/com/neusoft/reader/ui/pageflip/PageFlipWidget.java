/*
 * Hosts a page-turning view that owns one AnimationProvider, chosen by the animation type, and
 * forwards touch events to it. While a flip is running it draws the provider's frame; otherwise it
 * draws the current page bitmap from PageBitmapManager. Provider callbacks return through a
 * WidgetPageAnimObserver, which reads this widget's PageFlipObserver and trigger rectangles.
 * Background color, border width and screen size are kept in fields, so wrapAnimationProvider can
 * hand them to each newly built provider.
 */
package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.neusoft.reader.ui.pageflip.AnimationProvider.PageAnimObserver;
import com.neusoft.reader.ui.pageflip.PageBitmapManager.PageBitmap;
import com.neusoft.reader.ui.pageflip.PageBitmapManager.PageIndex;

import java.lang.reflect.Method;

public class PageFlipWidget extends View {
    /**
     * Guards every getLayerType and setLayerType call below, because those View methods only exist
     * from Honeycomb on.
     */
    public static final boolean API_11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    private AnimationProvider mAnimProvider; 
    PageFlipObserver  mObserver;
    AnimationType mAnimationType = AnimationType.ANIM_SLIDE;
    private Context mContext;
    private TouchHandleObserver mTouchObserver;
    private boolean mDisableFlip = false;
    /**
     * Default size used until setScreen is called; it is passed to each provider that
     * wrapAnimationProvider builds.
     */
    protected int mWidth = 480, mHeight = 800;
    private float mBorderWidth = 0;
    /**
     * A field initializer runs before the constructor body, so this observer already exists when
     * initView builds the first provider; every later provider shares the same instance.
     */
    private PageAnimObserver mAnimObserver = new WidgetPageAnimObserver(PageFlipWidget.this);
    private int mBackColor = 0xffaaaaaa;

    public PageFlipWidget(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    
    public PageFlipWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Switches the view to a software layer, looked up by reflection.
     */
    public static void disableHardwareAcceleration(View paramView) { 
        try { 
            // getMethod returns null instead of throwing when setLayerType is absent, so older
            // platforms skip the call; the int 1 passed below is View.LAYER_TYPE_SOFTWARE.
            Method localMethod = getMethod(View.class, "setLayerType",
                    Integer.TYPE, Paint.class);
            if (localMethod != null)
                localMethod.invoke(paramView, new Object[] { Integer.valueOf(1),
                        null });    
        } catch (Exception localException) { 
        }  
    }
    
    /**
     * Turns a missing method into a null result so callers can test for it instead of catching.
     */
    private static Method getMethod(Class<?> paramClass, String method, Class<?>... clasz) {
        Method localMethod = null; 
        try { 
            Class<?>[] arrayOfClass = clasz; 
            localMethod = paramClass.getMethod(method, arrayOfClass);
        } catch (NoSuchMethodException e) { 
        }
        return localMethod; 
    }
    
    private void initView() {
        // mAnimProvider is still null here, so setAnimationType always builds a provider of the
        // default ANIM_SLIDE type.
        setAnimationType(mAnimationType);
    }
    
    /**
     * After this the widget has no provider, so onTouchEvent falls back to View handling and
     * isTurnedFinished reports true.
     */
    public void clear() {
        mLeftRect = null;
        mRightRect = null;
        mTopMiddleRect = null;
        mBottomMiddleRect = null;
        mUnHandledArea = null;
        if (mAnimProvider != null) {
            mAnimProvider.clear();
            mAnimProvider = null;
        }
        mContext = null;
        mObserver = null;
    }
 
    public void disableFlip(boolean disable) { 
        mDisableFlip = disable;
    }

    public void disableHardwareLayer(View view) {  
        if (!API_11) return;
        if (view.getLayerType() != View.LAYER_TYPE_NONE) 
            view.setLayerType(View.LAYER_TYPE_NONE, null);
    } 
    

    /**
     * Draws the CUR_PAGE bitmap at the origin; nothing is drawn when the manager is missing or
     * empty or the bitmap is null or recycled.
     */
    public void drawStatic(Canvas canvas) {
    	PageBitmap curPageBitmap = null;
        if (PageBitmapManager.getInstance() != null && !PageBitmapManager.getInstance().isEmpty()) {
    		curPageBitmap = PageBitmapManager.getInstance().getPageBitmap(PageIndex.CUR_PAGE);
	    }
        if (curPageBitmap != null) {
        	Bitmap bitmap = curPageBitmap.getBitmap();
        	if(bitmap != null && !bitmap.isRecycled()){
        		canvas.drawBitmap(bitmap, 0, 0, null);
        	}
        }
    }
    
    public void forceTouchDone() {
        if (mAnimProvider != null) {
            mAnimProvider.forceTouchDone();
        }
        
        // Re-enables flipping even if disableFlip or setFlipable turned it off.
        mDisableFlip = false;
    }
    
    public boolean isTurnedFinished() {
        return mAnimProvider == null || !mAnimProvider.isInPageFlipping();
    }

    public void manageLayer(View view, boolean toDraw) {  
        if (!API_11) return;
        // Uses a hardware layer while drawing and none otherwise; the type is only set when it
        // differs, so repeated calls with the same flag do nothing.
        int t = toDraw ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
        if (t != view.getLayerType()) 
            view.setLayerType(t, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mAnimProvider.isInPageFlipping()) {
            mAnimProvider.draw(canvas);
        } else {
            drawStatic(canvas);
        }
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
    	if(mAnimProvider == null || mDisableFlip){
    		return super.onTouchEvent(evt);
    	}

    	// With no touch observer every event goes to the provider; an observer that returns false
    	// sends the event to View's default handling instead.
    	if(mTouchObserver == null || mTouchObserver.notifyHandleTouch(this, evt)){
    		return mAnimProvider.doTouchEvent(evt);
    	}

    	return super.onTouchEvent(evt);
    }

    public void reset() { 
    }
   
    public void setAnimationType(AnimationType type) {
        // A provider of the same type is kept along with its state; only a type change, or having
        // no provider, triggers a rebuild.
        if (mAnimProvider == null || mAnimProvider.getAnimationType() != type) { 
            mAnimationType = type;
            wrapAnimationProvider();
        }
    }
    
    public void setBackPageColor(int color) {
        // Stored as well as applied, so a provider built later by wrapAnimationProvider gets the
        // same color.
        mBackColor = color;
        if (mAnimProvider != null) 
            mAnimProvider.setBackgroundColor(mBackColor);
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
        if (mAnimProvider != null) 
            mAnimProvider.setBorderWidth(mBorderWidth);
    }

    public void setFlipFooterEnable(boolean can){
    }
    
    public void setFlipable(boolean enable) { 
        mDisableFlip = !enable;
    }

    public void setPageFlipObserver(PageFlipObserver observer) { 
        mObserver = observer;
    }

    public void setScreen(int width, int height) {
        mWidth = width;
        mHeight= height;
        
        if (mAnimProvider != null) {
            mAnimProvider.setScreen(mWidth, mHeight);
        }
    }
    
    public void setTouchHandleObserver(TouchHandleObserver observer){
    	mTouchObserver = observer;
    }

	/**
	 * Derives five hit areas from the four corner rectangles. For example, on a 480x800 screen
	 * with corners leftTop(0,0,160,200), leftBottom(0,600,160,800), rightTop(320,0,480,200) and
	 * rightBottom(320,600,480,800), the results are left column (0,0,160,800), right column
	 * (320,0,480,800), top middle (160,0,320,200), bottom middle (160,600,320,800) and unhandled
	 * center (160,200,320,600).
	 */
	public void setTriggerRect(Rect leftTop, Rect leftBottom, Rect rightTop,
			Rect rightBottom) {
		mUnHandledArea.set(leftTop.right, leftTop.bottom, rightTop.left,
				rightBottom.top);
		
		mLeftRect.set(leftTop.left, leftTop.top, leftBottom.right,
				leftBottom.bottom);
		
		mRightRect.set(rightTop.left, rightTop.top, rightBottom.right,
				rightBottom.bottom);
		
		mTopMiddleRect.set(leftTop.right, leftTop.top, rightTop.left,
				rightTop.bottom);
		
		mBottomMiddleRect.set(leftBottom.right, leftBottom.top,
				rightBottom.left, rightBottom.bottom);
	}
    
    /**
     * Read by WidgetPageAnimObserver.checkFlip. Each rectangle starts empty, so contains() returns
     * false for all of them until setTriggerRect fills them.
     */
    Rect mLeftRect = new Rect(0, 0, 0, 0),
    	mRightRect = new Rect(0, 0, 0, 0), 
    	mTopMiddleRect = new Rect(0, 0, 0, 0), 
    	mBottomMiddleRect = new Rect(0, 0, 0, 0), 
    	mUnHandledArea = new Rect(0, 0, 0, 0);

    
    public void startPageFlip(PageIndex pageIndex) {
        if (mAnimProvider != null) {
            // Ends any flip still running before the new one starts, so the provider begins from a
            // settled state.
            mAnimProvider.autoJudgeAbortFlipAnim();
            mAnimProvider.startAnim(pageIndex);
        }
    }
    
    /**
     * The old provider is cleared before a new one of mAnimationType is created, and the view is
     * switched to a hardware layer first.
     */
    public void wrapAnimationProvider() { 
        if (mAnimProvider != null) {
            mAnimProvider.clear();
            mAnimProvider = null;
        }

        manageLayer(this, true);
        switch (mAnimationType) { 
        case ANIM_NONE:
            mAnimProvider = new NoneAnimProvider(mContext, mAnimObserver);
            break;
        case ANIM_SLIDE:
            mAnimProvider = new SlideAnimProvider(mContext, mAnimObserver);
            break;
        case ANIM_TRANSLAT:
            mAnimProvider = new TranslateAnimProvider(mContext, mAnimObserver);
            break;
        case ANIM_SIMULATE:
        // Any type without its own case falls back to the simulate provider, and mAnimationType is
        // rewritten so it matches the provider in use.
        default:
            mAnimationType = AnimationType.ANIM_SIMULATE;
            mAnimProvider = new SimulateAnimProvider(mContext, mAnimObserver);
            break;
        }

        // Gives the new provider the settings stored in this widget's fields.
        mAnimProvider.setBackgroundColor(mBackColor);
        mAnimProvider.setScreen(mWidth, mHeight);
        mAnimProvider.setBorderWidth(mBorderWidth); 
    }
    
    /**
     * flipPage is asked before a flip starts and must return true to allow it; flipFinished
     * reports the outcome together with the animation type in use.
     */
    public interface PageFlipObserver { 
        public boolean flipPage(PageIndex pageIndex, AnimationType type);
        public void flipFinished(PageIndex pageIndex, boolean canFlip, AnimationType type);
    } 

}
