/*
 * Hosts the book page view and two selection-handle images, and owns a MebReadPannel that lays out
 * text and tracks selections. The one-argument constructor inflates the layout, loads
 * ReaderPreferences, and fills in defaults for any spacing or padding stored as -1. It then pushes
 * font, spacing and a screen-sized layout scale into the panel. Later setters forward changes to
 * the panel, and some also save them to ReaderPreferences. Page bitmaps, content and footer
 * settings pass through to PageContentView. Selection changes come back through a
 * SelectStatusNotify callback that places the handles, and touches reach the panel only while
 * share status is on.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.NLog;
import com.neusoft.html.LayoutView;
import com.neusoft.html.MebReadPannel;
import com.neusoft.html.SelectStatusNotify;
import com.neusoft.reader.page.SelectedContent;
import com.neusoft.reader.ui.pageflip.PageBitmapManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示文本内容的总视图
 * 分页及绘制在PageContentView中实现
 */
public class ContentDisplayView extends RelativeLayout{
    public static final int AREA_PADDING = 10;

    private final String TAG = "ContentDisplayView";
    
    Context mContext;

    private int mFontSize;
    
    private float mLineSpacing;
    
    private float mParagraphSpace;

    private float mVerticalPadding;

    private float mHorizontalPadding;
    
    /**
     * Static, so every instance shares it; init() hands its current value to PageContentView once,
     * so it must be set before the view is constructed.
     */
    public static boolean mIsMebOrOnline = false;
    
    PageContentView mPageContentView;

    /**
     * Text layout and selection engine, created in init() and nulled by clear(); methods that use
     * it without a null check throw a NullPointerException after clear().
     */
    LayoutView mReadPanel;

    private BitmapFactory.Options defalutBitmapOpts;

    private int mPageLayoutHeight;

    private int mPageLayoutWidth;

    /**
     * Index into the ThemeSettingValues colour arrays; read from preferences in init() and
     * replaced by setBackGround().
     */
    public int mTheme;

    private DisplayMetrics mDisplayMetrics;

    ImageView mPickerBegin, mPickerEnd;

    /**
     * Handle heights in pixels, each the ball height plus the selected line height;
     * notifySelectChange sets them and inPickerArea sizes its hit boxes from them.
     */
    int mBeginPickerHeight,mEndPickerHeight;
    
    ContentDisplayViewObserver mObserver;
    
    /**
     * While true, onTouchEvent sends every touch to the panel and consumes it; notifySelectChange
     * and allowShare set it.
     */
    boolean mIsInShareStatus = false;
    
    /**
     * Radius and height of the handle ball, in dp until init() multiplies them by screen density.
     */
    int mPixelsPickerBallR = 11;
    
    int mPixelsPickerBallHeight = 23;

    /**
     * Line height at the selection end, as last reported by notifySelectChange.
     */
    float mSelectEndLineHeight = 0;
    
    // 翻页模式
    public int mFlippingMode;
    
    /**
     * init() runs only from this constructor, so a view built through the two-argument constructor
     * alone has no inflated children, read panel or loaded preferences.
     */
    public ContentDisplayView(Context context) {
        this(context, null);
        init();
    }

    public ContentDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * The order of these steps matters. Preferences load before any getter reads them, and the
     * panel exists before PageContentView receives it. The handle views are found before the
     * selection callback is registered, so notifySelectChange can move them.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resId = ResourceConfig.getLayoutResource("content_display_view");
        inflater.inflate(resId, this);

        ReaderPreferences.load(mContext);

        // The context is cast to Activity to read the screen metrics, so this view must be created
        // with an Activity context.
        mDisplayMetrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        defalutBitmapOpts = new BitmapFactory.Options();
        defalutBitmapOpts.outHeight = mDisplayMetrics.heightPixels;
        defalutBitmapOpts.outWidth = mDisplayMetrics.widthPixels;

        mPageContentView = (PageContentView)findViewById(ResourceConfig.getIdResource("reader_pagecontentview"));

        mReadPanel = new MebReadPannel(mContext);
        mPageContentView.setIsMebAndOnline(mIsMebOrOnline, mReadPanel);

        mFontSize = ReaderPreferences.getFontSize();
        mLineSpacing = ReaderPreferences.getLineSpace();
        mParagraphSpace = ReaderPreferences.getParagraphSpace();
        mVerticalPadding = ReaderPreferences.getVerticalSpace();
        mHorizontalPadding = ReaderPreferences.getHorizontalSpace();
        // A line spacing of -1 becomes 1.34. Otherwise, if only the paragraph space is -1, a
        // stored spacing of 1 becomes 1.14, 1.5 becomes 1.54, and any other value becomes 1.34.
        if (mLineSpacing == -1) {
            mLineSpacing = 1.34f;
        } else if (mParagraphSpace == -1) {
            if (mLineSpacing == 1) {
                mLineSpacing = 1.14f;
            } else if (mLineSpacing == 1.5f) {
                mLineSpacing = 1.54f;
            } else {
                mLineSpacing = 1.34f;
            }
        }
        // A paragraph space still at -1 gets 0.2, 0.6 or 0.4. The choice compares the line spacing
        // with 1 and 1.5 as it stands after the block above.
        if (mParagraphSpace == -1) {
            if (mLineSpacing == 1) {
                mParagraphSpace = 0.2f;
            } else if (mLineSpacing == 1.5f) {
                mParagraphSpace = 0.6f;
            } else {
                mParagraphSpace = 0.4f;
            }
        }

        // getDimension returns the resource already converted to pixels, so both fallbacks match
        // the units of the stored preference values.
        if (mVerticalPadding == -1) {
            mVerticalPadding =  mContext.getResources().getDimension(ResourceConfig.getDimenResource(
                    "reader_common_vertical_space"));
        }

        if (mHorizontalPadding == -1) {
            mHorizontalPadding = mContext.getResources().getDimension(ResourceConfig.getDimenResource(
                    "reader_common_horizontal_space"));
        }

        mTheme = ReaderPreferences.getBookReaderTheme();
        
        mFlippingMode = ReaderPreferences.getFlippingMode();
        
        mDefaultFont = ReaderPreferences.getDefaultFont();
        // A saved font that TTFManager does not hold falls back to "normal". setDefaultFont then
        // saves the result to preferences and applies it to the panel.
        if (!TTFManager.getInstance().containFont(mDefaultFont)) {
            mDefaultFont = "normal";
        }
        setDefaultFont(mDefaultFont);
        
        mReadPanel.setFontSize(mFontSize);//设置字号，即文本大小
        // Goes through setLineSpace, which updates the field and the panel but does not save the
        // value.
        setLineSpace(mLineSpacing);
        mReadPanel.setParagraphSpace(mParagraphSpace);
        // Passes the full screen size with the horizontal and vertical paddings each given twice;
        // both padding setters repeat this exact call.
        mReadPanel.setLayoutScale(mDisplayMetrics.widthPixels,
                mDisplayMetrics.heightPixels, mHorizontalPadding, mVerticalPadding,
                mHorizontalPadding, mVerticalPadding);
        
        mPickerBegin = (ImageView)findViewById(ResourceConfig.getIdResource("reader_picker_begin"));
        mPickerEnd = (ImageView)findViewById(ResourceConfig.getIdResource("reader_picker_end"));
        // mSelectNotity is a field initializer, so it already exists when init() runs and
        // registers it here.
        mReadPanel.registSelectObserver(mSelectNotity);
        mPageLayoutHeight = mDisplayMetrics.heightPixels;
        mPageLayoutWidth = mDisplayMetrics.widthPixels;
        
        // Example: at density 2.0, radius 11 becomes 22 pixels and height 23 becomes 46 pixels;
        // the int cast truncates fractional results.
        mPixelsPickerBallR = (int)(mPixelsPickerBallR * mDisplayMetrics.density);
        mPixelsPickerBallHeight = (int)(mPixelsPickerBallHeight * mDisplayMetrics.density);
    }
    
    /**
     * Walks the directory tree depth-first and collects files whose text after the last dot of the
     * absolute path is ".ttf" in any letter case. A missing path, a plain file, or a directory
     * whose listFiles() returns null or nothing yields an empty list.
     */
    private List searchTTFFiles(File file){
        List list = new ArrayList();
        if (file.exists() && file.isDirectory()){
            File[] files = file.listFiles();
            if (files != null && files.length > 0){
                for (File item : files){
                    if (item.isDirectory()){
                        list.addAll(searchTTFFiles(item));
                    }
                    else{
                        String fullName = item.getAbsolutePath();
                        int offset = fullName.lastIndexOf('.');
                        if (offset > -1){
                            String suffix = fullName.substring(offset);
                            if (suffix.equalsIgnoreCase(".ttf")){
                                list.add(item);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Scales each axis separately to exactly width by height, so the aspect ratio changes unless
     * the two ratios match. For example, 200x100 scaled to 100x100 uses factors 0.5 and 1.0. A
     * null bitmap returns null.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / srcWidth, (float) height / srcHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
    }
    
    /**
     * Holds a single observer, and each call replaces the previous one.
     */
    public void registContentDisplayViewObserver(ContentDisplayViewObserver observer){
        mObserver = observer;
    }

    /**
     * Activity生命周期函数，在活动恢复时需要被重显书籍
     */
    public void resume() {
    }

    /**
     * 释放内存
     */
    @SuppressWarnings("deprecation")
    public void clear() {
        // Releases the panel and the page view, drops the handle images and the context, and
        // clears the font manager. Afterwards every method that dereferences these fields without
        // a null check will throw.
        if (mReadPanel != null) {
            mReadPanel.clear();
            mReadPanel = null;
        }
        if (mPageContentView != null) {
            mPageContentView.clear();
            mPageContentView = null;
        }

        mDisplayMetrics = null;
        defalutBitmapOpts = null;
        mObserver = null;
        
        if (mPickerBegin != null) {
            mPickerBegin.setBackgroundDrawable(null);
            mPickerBegin.setImageDrawable(null);
            mPickerBegin = null;
        }

        if (mPickerEnd != null) {
            mPickerEnd.setBackgroundDrawable(null);
            mPickerEnd.setImageDrawable(null);
            mPickerEnd = null;
        }
        
        // TTFManager is cleared only if it was initialized.
        if (TTFManager.isInited()){
            TTFManager.getInstance().clear();
        }
        
        mDefaultFont = null;
        mContext = null;
        
        // Detaches the inflated children so they no longer hang off this layout.
        removeAllViews();
        setBackgroundDrawable(null);
    }

    public void refreshScreenSize() {
        if (mPageContentView != null) {
            mPageContentView.refreshScreenSize();
        }
    }
    
    public void invalidatePage() {
        if (mPageContentView != null) {
            mPageContentView.invalidate();
        }
    }

    /**
     * Both sizes come from the panel's drawing area, not from this view's measured size.
     */
    public float getViewScreenHeight() {
        return mReadPanel.getDrawHeight();
    }

    public float getViewScreenWidth() {
        return mReadPanel.getDrawWidth();
    }
    
    /**
     * 选择划线
     */
    public boolean setTouchSelect(MotionEvent event) {
        // Passes the touch to the panel and returns the panel's own result.
        return mReadPanel.setTouchSelect(event);
    }
    
    private SelectStatusNotify mSelectNotity = new SelectStatusNotify() {
        
        public void notifySelectStart() {
            
        }
        
        public void notifySelectFinish() {
            
        }
        
        // Panel redraw requests go to the page view, because that view does the drawing.
        public void invalidate() {
            mPageContentView.invalidate();
        }
        
        // Called by the panel as the selection moves; it shows both handles and puts the share
        // hint in the footer. It also positions the handles in this layout's coordinates, using
        // the panel's location from getLocation as the offset.
        public void notifySelectChange(PointF pointer, float begin_h, PointF point_end, float end_h) {
            mSelectEndLineHeight = end_h;
            mIsInShareStatus = true;
            mPageContentView.setFooterShareTip(mContext.getString(ResourceConfig.getStringResource("share_hint_text")));
            mPickerBegin.setVisibility(VISIBLE);
            mPickerEnd.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams params1 = (LayoutParams)mPickerBegin.getLayoutParams();
            RelativeLayout.LayoutParams params2 = (LayoutParams)mPickerEnd.getLayoutParams();
            int[] location = mReadPanel.getLocation();
            // Each handle is a ball plus a stem as tall as its selected line, so height = ball
            // height + line height.
            mBeginPickerHeight = (int)(mPixelsPickerBallHeight + begin_h);
            mEndPickerHeight = (int)(mPixelsPickerBallHeight + end_h);
            params1.height = mBeginPickerHeight;
            params2.height = mEndPickerHeight;
            // Subtracting the radius centres the ball on the point. Example: R=22, x=100, location
            // x=0 gives a left margin of 78. With a ball height of 46, begin_h=30, y=200 and
            // location y=50, the height is 76 and the top is 174. The begin handle's bottom edge
            // therefore sits at 250, the point's position in this layout.
            params1.leftMargin = (int)(pointer.x) + location[0] - mPixelsPickerBallR;
            params1.topMargin = (int)(pointer.y) + location[1] - mBeginPickerHeight;
            params2.leftMargin = (int)(point_end.x) +  location[0] - mPixelsPickerBallR;
            // Puts the top edge at end point y minus end_h, so the stem covers the end line and
            // the ball hangs below the point.
            params2.topMargin = (int)(point_end.y) + location[1] - (mEndPickerHeight - mPixelsPickerBallHeight);
            mPickerBegin.setLayoutParams(params1);
            mPickerEnd.setLayoutParams(params2);
        }
        
        // Forwarded only if an observer is registered; otherwise it does nothing.
        public void clearSelection() {
            if (mObserver != null) {
                mObserver.clearSelection();
            }
        }
    };
    
    /**
     * Returns 0 for the begin handle, 1 for the end handle and -1 for neither. x and y must be
     * screen coordinates, because the boxes come from getLocationOnScreen.
     */
    public int inPickerArea(int x, int y) {
        int[] idsBegin = new int[2];
        int[] idsEnd = new int[2];
        mPickerBegin.getLocationOnScreen(idsBegin);
        mPickerEnd.getLocationOnScreen(idsEnd);
        // Each hit box extends 10 pixels past the handle on every side. The handle itself is 2R
        // wide and as tall as its current height.
        final int padding = 10;
        Rect pointer_begin = new Rect(idsBegin[0] - padding, idsBegin[1] - padding, idsBegin[0] + mPixelsPickerBallR * 2 + padding, 
                idsBegin[1] + mBeginPickerHeight + padding);
        Rect pointer_end = new Rect(idsEnd[0] - padding, idsEnd[1] - padding, idsEnd[0] + mPixelsPickerBallR * 2 + padding, 
                idsEnd[1] + mEndPickerHeight + padding);
        // When the two boxes overlap, the begin handle wins because it is tested first.
        if (pointer_begin.contains(x, y)) {
            return 0;
        } else if(pointer_end.contains(x, y)) {
            return 1;
        }
        return -1;
    }
    
    public String getSelectText() {
        return mReadPanel.getSelectText();
    }
    
    /**
     * Does nothing when the page view is gone or there is no page info, so calls made after
     * clear() are ignored.
     */
    public void drawPageBitmap(PageBitmapManager.PageBitmap bItmap, PageInfo currPageInfo, boolean isIsChanging) {
        if (mPageContentView != null && currPageInfo != null) {
            mPageContentView.drawPageBitmap(bItmap, currPageInfo, isIsChanging);
        }
    }
    
    public void drawCurPageBitmap(PageBitmapManager.PageBitmap bItmap, boolean isIsChanging) {
        if (mPageContentView != null) {
            mPageContentView.drawCurPageBitmap(bItmap, isIsChanging);
        }
    }
    
    public void setReadContent(PageInfo info, boolean flag) {
        if (info != null && mPageContentView != null) {
            mPageContentView.setReadContent(info, flag);
        }
    }
    
    public int getCurrentPageWordSize() {
        return mReadPanel.getCurPageWordCount();
    }

    /**
     * Switches the handles, the footer hint, share status and the panel's selectability together.
     * Passing false hides the handles but keeps their layout, so they reappear in place when share
     * is allowed again.
     */
    public void allowShare(boolean value) {
        if (!value) {
            mPickerBegin.setVisibility(View.INVISIBLE);
            mPickerEnd.setVisibility(View.INVISIBLE);
            mPageContentView.setFooterShareTip(null);
        } else {
            mPickerBegin.setVisibility(View.VISIBLE);
            mPickerEnd.setVisibility(View.VISIBLE);
            mPageContentView.setFooterShareTip(mContext.getString(ResourceConfig.getStringResource("share_hint_text")));
        }

        mIsInShareStatus = value;
        mReadPanel.setSelectAble(value);
    }
    
    public boolean isInShareBarRect(MotionEvent event) {
        return new Rect().contains((int)event.getX(), (int)event.getY());
    }

    /**
     * Returning false outside share status lets the touch reach other handlers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 仅在分享选择状态下处理触摸
        if (mIsInShareStatus) {
            mReadPanel.touchEvent(event);
            return true;
        }
        return false;
    }

    /**
     * theme must be a valid index into the ThemeSettingValues colour arrays, because they are
     * indexed directly. Text colour goes to the panel, and background colour and the bitmap go to
     * the page view.
     */
    public void setBackGround(int theme) {
        NLog.i("ContentDisplayView", "setBackGround()");

        Bitmap bitmap = null;
        Integer[] resIds = ThemeSettingValues.mBackResIds;
        // Simulated page flipping uses the framed background images, and every other mode uses the
        // frameless set.
        if (mFlippingMode != DisplaySettingValue.FLIP_MODE_SIMULATE) {
            resIds = ThemeSettingValues.mBackNoframeResIds;
        }
        
        mTheme = theme;
        int backcolor = ThemeSettingValues.mBackColors[mTheme];
        int textcolor = ThemeSettingValues.mTextColors[mTheme];
        int tmpcnttextcolor = ThemeSettingValues.mOtherTextCntColor[mTheme];

        mReadPanel.setTextColor(textcolor);
        mPageContentView.setBackPageColor(backcolor);

        int resId = 0;
        // Frees the old background bitmap before a new one is decoded.
        mPageContentView.freeBackground();//释放bitmap内存
        // White, green and dark load one shared customize drawable, and only in simulated
        // flipping. Sheepskin and pink use their own entry from resIds. Night and any other theme
        // leave resId at 0, so the page is drawn without a bitmap.
        switch (mTheme) {
            case DisplaySettingValue.THEME_WHITE :
            case DisplaySettingValue.THEME_GREEN :
            case DisplaySettingValue.THEME_DARK :
                if (mFlippingMode != DisplaySettingValue.FLIP_MODE_SIMULATE) { //当为滑动或平移模式时不需要设置图片背景
                    break;
                }
                resId = ResourceConfig.getDrawableResource("cmcc_reader_customize");
                break;
            case DisplaySettingValue.THEME_SHEEPSKIN: // 羊皮纸
            case DisplaySettingValue.THEME_PINK: // 粉色
                resId = resIds[mTheme];
            default:
                break;
        }
        if (resId != 0) {
            // Screens narrower than 480 pixels decode with factor 2 instead of 1, which lowers the
            // bitmap's memory use.
            if (BPlusCApp.getScreenWidth() < 480) {
                bitmap = BitmapUtil.getImgWithResAfterCompress(resId, 2, true, true);
            } else {
                bitmap = BitmapUtil.getImgWithResAfterCompress(resId, 1, true, true);
            }
        }
        mPageContentView.setPageStyle(mTheme, bitmap, backcolor, textcolor, tmpcnttextcolor);  
    }

    public Object getLayoutLibrary() {
        return mReadPanel.getLayoutLibrary();
    }

    /**
     * Unlike line and paragraph spacing, the font size is saved to preferences immediately.
     */
    public void setFontSize(int size) {
        mFontSize = size;
        mReadPanel.setFontSize(mFontSize);
        ReaderPreferences.setFontSize(mFontSize);
        ReaderPreferences.save();
    }

    /**
     * Returns true only when the value changed and the layout scale was reapplied. Callers can use
     * the result to decide whether to repaginate.
     */
    public boolean setHorizontalPadding(float value) {
        if (mHorizontalPadding != value) {
            mHorizontalPadding = value;
            mReadPanel.setLayoutScale(mDisplayMetrics.widthPixels,
                    mDisplayMetrics.heightPixels, mHorizontalPadding, mVerticalPadding,
                    mHorizontalPadding, mVerticalPadding);
            return true;
        } else {
            return false;
        }
    }

    public boolean setVerticalPadding(float value) {
        if (mVerticalPadding != value) {
            mVerticalPadding = value;
            mReadPanel.setLayoutScale(mDisplayMetrics.widthPixels,
                    mDisplayMetrics.heightPixels, mHorizontalPadding, mVerticalPadding,
                    mHorizontalPadding, mVerticalPadding);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the size back from the panel, truncated to int, rather than returning the stored
     * field.
     */
    public int getFontSize() {
        return (int) mReadPanel.getTextSize();
    }

    public void setLineSpace(float space) {
        mLineSpacing = space;
        mReadPanel.setLineSpace(mLineSpacing);
    }

    /**
     * Returns true only on a change; the panel is updated if it still exists, but the value is not
     * saved.
     */
    public boolean setParagraphSpace(float space) {
        if (mParagraphSpace != space) {
            mParagraphSpace = space;
            if (mReadPanel != null) {
                mReadPanel.setParagraphSpace(mParagraphSpace);
            }
            return true;
        } else {
            return false;
        }
    }

    public Paint getTextPaint() {
        return mReadPanel.getPaint();
    }

    /**
     * Returns an empty string once the page view has been released.
     */
    public String getPercentText() {
        if (mPageContentView != null)
            return mPageContentView.getPercentText();
        else
            return "";
    }
    
    private String mDefaultFont = "normal";

    /**
     * Also runs from init(), so construction writes the chosen or fallback font back to
     * preferences.
     */
    public void setDefaultFont(String strFont) {
        mDefaultFont = strFont;
        ReaderPreferences.setDefaultFont(mDefaultFont);
        ReaderPreferences.save();
        if (mReadPanel != null) {
            mReadPanel.setDefaultFont(strFont);
        }
    }

    public void caculateVoiceArea(int begin, int end, int offset, boolean me) {
        if (mReadPanel != null) {
            mReadPanel.caculateVoiceArea(begin, end, offset, me);
        }
    }
    
    public void clearVoiceArea() {
        if (mReadPanel != null) {
            mReadPanel.clearVoiceArea();
        }
    }
    
    public void setUIStatus(boolean value) {
        
    }
    
    public void updateUIResource () {
        
    }
    
    /**
     * Returns an empty string after clear() instead of throwing.
     */
    public String getPartText(int begin, int end) {
        return mReadPanel != null ? mReadPanel.getPartText(begin, end) : "";
    }
    
    public void setDragArea(int offset) {
        mReadPanel.setDragArea(offset);
    }
    
    public SelectedContent getSelectContent() {
        return mReadPanel.getSelectedContent();
    }
    
    public void setFooterEnable(boolean enable) {
        if (mPageContentView != null) {
            mPageContentView.setFooterEnable(enable);
        }
    }
    
    /**
     * Callback to the host; clearSelection is called from the selection callback when the panel
     * clears its selection.
     */
    public interface ContentDisplayViewObserver{
        public void clearSelection();
        public void shareToolBarPressed(ShareToolBar.ShareButtonType type);
        public void needReParsePageData();
    }
}
