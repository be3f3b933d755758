/*
 * Implements the ClientInteractive callbacks for the book page. It redraws the current page from
 * the PageBitmapManager singleton, and when a page image is shown zoomed it opens a full-screen
 * PicWatchView over the container and routes touch and key events to it while it is visible.
 * setPageInfo dismisses that viewer when the page changes, and the viewer's dismiss observer
 * removes it, restores the page image and recycles its bitmap. The audio, video and note callbacks
 * do nothing, the note ones returning false.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.compose.PageInfo;
import com.neusoft.html.layout.nodes.widget.interactive.ClientInteractive;
import com.neusoft.html.layout.nodes.widget.interactive.MediaData;
import com.neusoft.html.layout.nodes.widget.interactive.MediaQuality;
import com.neusoft.html.view.annotion.BookNoteAnnotation;
import com.neusoft.html.view.gestrue.PicWatchView;
import com.neusoft.html.view.region.Rectangle;
import com.neusoft.reader.page.PageModel;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;

public class ClientInteractiveImpl implements ClientInteractive {

    private PageBitmapManager.PageIndex mPageIndex = PageBitmapManager.PageIndex.CUR_PAGE;

    PageInfo mPageInfo;

    private PageInfo mPageInfoCache = null;
    
    private DisplayMetrics mMetrics;//获取屏幕尺寸
    
    private Context mContext;

    private MediaHelper mMediaHelper;

    ViewGroup mContainer;

    PicWatchView mPicWatchView;
    
    private ContentDisplayView mDisplayView;
    
    private String mBookName;
    
    private String mBigLogo;
    
    private String mAuthorName;

    public ClientInteractiveImpl(Context context, ViewGroup container, ContentDisplayView displayView, 
            PageBitmapManager pageBitmapManager) {
        mContext = context;
        mContainer = container;
        mDisplayView = displayView;
        // The context must be an Activity; its display metrics are read once here and reused for
        // every zoom.
        mMetrics = new DisplayMetrics();
        mMediaHelper = new MediaHelper(mContext);
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    public void changeAudioQuality(MediaData.MediaUrl url, MediaQuality[] qualities) {
    }

    public void changeVideoQuality(MediaData.MediaUrl url) {
    }

    /**
     * Drops references and releases the media helper; the null check makes a second call harmless.
     */
    public void clear() {
        mContext = null;
        mMetrics = null;
        mContainer = null;
        mPicWatchView = null;
        mPageInfo = null;
        if(mMediaHelper!=null){
            mMediaHelper.clear();
            mMediaHelper =null;
        }
    }

    public void closePic() {
        if (mPicWatchView != null) {
            mPicWatchView.finish();
        }
    }

    public void invalidatePage(PageModel page) {
        // Draws the shared manager's current-page bitmap into the display view before
        // invalidating, so the redraw shows the updated bitmap.
        PageBitmapManager.PageBitmap bmp = PageBitmapManager.getInstance().getPageBitmap(PageBitmapManager.PageIndex.CUR_PAGE);
        
        mDisplayView.drawCurPageBitmap(bmp, true);
    	
        mDisplayView.invalidatePage();
    }

    /**
     * True only while a viewer exists and is on screen; zoomImage and zoomIn use this to decide
     * whether to consume an event.
     */
    public boolean isPicZoomOut() {
        return mPicWatchView != null && mPicWatchView.isShown();
    }

    public void onAudioProgressChanged(String mediaId, int duration, boolean isComplete,
            int currTime) {
    }

    public boolean operateBookNote(BookNoteAnnotation annotation, Rectangle rect) {
        return false;
    }

    public void playAudio(MediaData.MediaUrl url, int index) {
    }

    public void playVideo(MediaData.MediaUrl url, int index) {
    }
    
    public void setBookParams(String bookName, String bigLogo, String authorName) {
    	this.mBookName = bookName;
    	this.mBigLogo = bigLogo;
    	this.mAuthorName = authorName;
    }

    public void setPageInfo(PageInfo info) {
        if (mPageInfo != null) {
            // An open viewer is dismissed whenever a different PageInfo object arrives; passing
            // the same object, or setting the first one, leaves it open.
            if (mPageInfo != info && mPicWatchView != null && mPicWatchView.isShown()) {
                mPicWatchView.dismiss();
            }
        }
        mPageInfo = info;
    }

    public boolean showBookNote(BookNoteAnnotation annotation, Rectangle rect) {
        return false;
    }

    public void showNote(String content, Rectangle originRect) {
    }

    public void showZoomedImage(String path, Rectangle originRect) {
        // A file that cannot be decoded gives null, and nothing is shown.
        final Bitmap b = this.getBitmap(path);
        if (b != null) {
            // Ratio of the image's height on the page to the bitmap's height; the viewer uses it
            // as its starting scale, alongside the image's on-page position.
            float scale = originRect.height() / b.getHeight();
            mPicWatchView = new PicWatchView(mContext, b, (int)originRect.left, (int)originRect.top,
                    scale);
            
            final LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            		LinearLayout.LayoutParams.FILL_PARENT);
            mContainer.addView(mPicWatchView, lay);
            
            mPicWatchView.registGestrueViewObserver(new PicWatchView.GestrueViewObserver() {

                // Runs when the viewer closes: it removes the viewer, lets the page entry restore
                // its image and recycles the bitmap, after which this viewer cannot be reopened.
                public void dismiss() {
                    mContainer.removeView(mPicWatchView);
                    if (mPageInfo != null && mPageInfo.getPageEntry() != null) {
                    	mPageInfo.getPageEntry().recoverImage();
                    }
                    if (b != null && !b.isRecycled()) {
                    	b.recycle();
                    	mPicWatchView = null;
                    }
                }
            });
            
            float initX, initY;
            // The fit-to-screen scale is the smaller of the two ratios, with the spare space split
            // evenly. For a 540x540 bitmap on a 1080x1920 screen, X gives 2.0 and Y about 3.56, so
            // X wins, initX is 0 and initY is (1920 - 1080) / 2 = 420.
            float initScaleX = (float) mMetrics.widthPixels / (float) b.getWidth();
            float initScaleY = (float) mMetrics.heightPixels / (float) b.getHeight();
            if (initScaleX < initScaleY) {
                initX = 0;
                initY = (mMetrics.heightPixels - b.getHeight() * initScaleX) / 2;
                mPicWatchView.zoomOut(scale, initScaleX, originRect.left, originRect.top, initX, initY, 0, true);
            } else {
                initX = (mMetrics.widthPixels - b.getWidth() * initScaleY) / 2;
                initY = 0;
                mPicWatchView.zoomOut(scale, initScaleY, originRect.left, originRect.top, initX, initY, 0, true);
            }
            
        }
    }
    
    /**
     * 根据路径获取图片bmp
     * @param path
     * @return
     */
    private Bitmap getBitmap(String path){
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// Decodes the full pixels, not just the bounds, at the file's native size.
    	options.inJustDecodeBounds = false;
    	
    	return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns true when the touch went to the zoom viewer, so the caller should not also treat it
     * as a page gesture.
     */
    public boolean zoomImage(MotionEvent ev) {
        if (isPicZoomOut()) {
            mPicWatchView.onTouchEvent(ev);
            return true;
        }
        return false;
    }
    
    public boolean zoomIn(KeyEvent event){
    	if(isPicZoomOut()){
    		mPicWatchView.dispatchKeyEvent(event);
    		return true;
    	}
    	return false;
    }
}
