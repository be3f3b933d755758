/*
 * Animates a book cover either growing from its shelf position to fill the parent or shrinking
 * back to it. setUpImageView loads the cover bitmap, whose size sets both image views and feeds
 * calcPropertiesGo or calcPropertiesBack, which compute the scale factors and pivot.
 * setUpBookAnimationGo and setUpBookAnimationBack wrap a CMScaleAnimation in an AnimationSet, and
 * startGo or startBack run it together with a CMVariantAnimation on the cover. The end of each
 * direction is reported through the supplied Handler, as message 1 after going and 2 after coming
 * back. The constructor prepares the go animation and places the view but does not start it.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.StringUtil;

import java.io.File;

public class CMBookAnimView extends ViewGroup {
    /**
     * Receives each interpolated time of the scale animation; the default instance does nothing.
     */
    public interface CMAnimationListener {
        void onAnimationInterpolatedTime(Animation animation, float interpolatedTime);
    }

    /**
     * Book position in parent coordinates, used for layout and for the pivot.
     */
    private int mPosX, mPosY;

    /**
     * Natural size of the inflated layout, measured in calcPropertiesGo.
     */
    private int mViewHeight, mViewWidth;

    /**
     * Size of the decoded cover bitmap; the scale factors divide the parent size by these.
     */
    private int mCoverWidth, mCoverHeight;

    private AnimationSet mViewAnimationSet;

    private ImageView mCover;

    private ImageView mContent;

    private float mViewFromX, mViewToX, mViewFromY, mViewToY;

    private CMScaleAnimation mViewScale;

    private PointF mPivotXY;

    private LayoutInflater mLayoutInflater;

    private View mView;

    /**
     * Length of the go animation in milliseconds; going back uses 1.4 times this, 1050 ms.
     */
    private static final int mDuration = 750;

    private Interpolator mInterpolator = null;

    private int mParentWidth;

    private int mParentHeight;

    /**
     * The X pivot is a fraction of the view width and the Y pivot is in pixels, which matches what
     * calcPivotXYValue returns.
     */
    private int mViewPivotXType = Animation.RELATIVE_TO_SELF;

    private int mViewPivotYType = Animation.ABSOLUTE;

    private float mViewPivotXValue = 0.0f;

    private float mViewPivotYValue = 0.0f;

    private Activity mContext;

    boolean change = true;

    CMAnimationListener mInterpolatedListener = new CMAnimationListener() {
        public void onAnimationInterpolatedTime(Animation animation, float interpolatedTime) {
        }

    };

    Animation.AnimationListener mStartListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        // Tells the handler that the go animation finished (message 1).
        public void onAnimationEnd(Animation animation) {
            mHandler.sendEmptyMessage(1);
        }
    };

    Animation.AnimationListener mEndListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        // Tells the handler that the back animation finished (message 2).
        public void onAnimationEnd(Animation animation) {
            mHandler.sendEmptyMessage(2);
        }
    };

    Handler mHandler;

    public CMBookAnimView(Activity context, int fromX, int fromY, int parentWidth,
            int parentHeight, String coverPath, String contentPath, Handler handler) {

        super(context);
        this.mParentWidth = parentWidth;
        this.mParentHeight = parentHeight;
        this.mContext = context;
        this.mHandler = handler;
        this.mLayoutInflater = LayoutInflater.from(mContext);

        int viewLayoutId = ResourceConfig.getLayoutResource("book_item_layout");
        mView = mLayoutInflater.inflate(viewLayoutId, null);

        mInterpolator = new AccelerateDecelerateInterpolator();

        mPosX = fromX > mParentWidth - mCoverWidth ? mParentWidth - mCoverWidth : fromX;
        mPosX = fromX < 0 ? 0 : fromX;

        mPosY = fromY > mParentHeight - mCoverHeight ? mParentHeight - mCoverHeight : fromY;
        mPosY = fromY < 0 ? 0 : fromY;

        mCover = (ImageView) mView.findViewById(ResourceConfig.getIdResource("cover"));
        mContent = (ImageView) mView.findViewById(ResourceConfig.getIdResource("content"));
        setUpImageView(coverPath, contentPath);

        // Both images are sized to the bitmap, so the measured layout wraps the cover.
        LayoutParams params1 = mContent.getLayoutParams();
        LayoutParams params2 = mCover.getLayoutParams();

        params1.width = mCoverWidth;
        params1.height = mCoverHeight;
        params2.width = mCoverWidth;
        params2.height = mCoverHeight;

        mContent.setLayoutParams(params1);
        mCover.setLayoutParams(params2);

        removeAllViews();
        addView(mView);

        // Order matters: the cover size comes first, then calcPropertiesGo measures the view,
        // whose size setUpBookAnimationGo passes to initialize.
        calcPropertiesGo(mPosX, mPosY);
        setUpBookAnimationGo();
        moveToBookPosition(mPosX, mPosY);

    }

    public void back() {
        // Returns to the position stored when the view was built.
        calcPropertiesBack(mPosX, mPosY);
        setUpBookAnimationBack();
        startBack();
    }

    public void back(int toX, int toY) {
        // Moves the view first and then stores the new position, so the pivot is computed for the
        // new spot.
        moveToBookPosition(toX, toY);
        this.mPosX = toX;
        this.mPosY = toY;

        calcPropertiesBack(mPosX, mPosY);
        setUpBookAnimationBack();
        startBack();
    }

    public PointF calcPivotXYValue() {
        PointF tmp = new PointF();
        // The pivot fraction keeps the scaled view aligned with the parent. Example: parent 1080,
        // view 200 and x 440 give 0.5; x 0 gives the left edge and x 880 the right. Y works the
        // same way inside the cover and is offset by half the extra layout height.
        tmp.x = (mPosX) * (1.0f / (mParentWidth - mViewWidth));
        tmp.y = (mPosY) * (mCoverHeight * 1.0f / (mParentHeight - mCoverHeight))
                + (mViewHeight - mCoverHeight) / 2.0f;

        return tmp;
    }

    public void calcPropertiesBack(int toX, int toY) {
        // Going back scales from the parent-to-cover ratio down to 1; for example, parent 1080 and
        // cover 200 give 5.4 to 1.
        mViewFromX = mParentWidth * 1.0f / mCoverWidth;
        mViewToX = 1;

        mViewFromY = mParentHeight * 1.0f / mCoverHeight;
        mViewToY = 1.0f;

        mPivotXY = calcPivotXYValue();
        mViewPivotXValue = mPivotXY.x;
        mViewPivotYValue = mPivotXY.y;
    }

    public void calcPropertiesGo(int toX, int toY) {
        // measure(0, 0) passes UNSPECIFIED in both directions, so the view reports its natural
        // size.
        mView.measure(0, 0);
        mViewWidth = mView.getMeasuredWidth();
        mViewHeight = mView.getMeasuredHeight();

        mViewFromX = 1;
        mViewToX = mParentWidth * 1.0f / mCoverWidth;

        mViewFromY = 1;
        mViewToY = mParentHeight * 1.0f / mCoverHeight;

        mPivotXY = calcPivotXYValue();
        mViewPivotXValue = mPivotXY.x;
        mViewPivotYValue = mPivotXY.y;
    }

    public void clear() {
        if (mCover != null) {
            mCover.destroyDrawingCache();
            mCover = null;
        }

        if (mContent != null) {
            mContent.destroyDrawingCache();
            mContent = null;
        }

        if (mView != null) {
            mView.destroyDrawingCache();
            mView = null;
        }

        mViewAnimationSet = null;
        mViewScale = null;

        // clear() drops all view references. startGo and startBack then return early, but back()
        // would still reach mView through moveToBookPosition or calcPivotXYValue.
        mContext = null;
    }

    public void moveToBookPosition(int fromX, int fromY) {
        mView.measure(0, 0);
        int left = 0 + fromX;
        // Moves the top up by half the extra layout height so the cover itself starts at fromY.
        // Example: measured height 340 and cover 300 put the top at fromY - 20.
        int top = 0 + fromY - ((mView.getMeasuredHeight() - mCoverHeight) / 2);
        int bottom = top + mView.getMeasuredHeight();
        int right = left + mView.getMeasuredWidth();
        mView.layout(left, top, right, bottom);

    }

    /**
     * Left empty on purpose: the child is positioned by hand in moveToBookPosition.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setUpBookAnimationBack() {
        mViewScale = new CMScaleAnimation(mViewFromX, mViewToX, mViewFromY, mViewToY,
                mViewPivotXType, mViewPivotXValue, mViewPivotYType, mViewPivotYValue);
        mViewScale.setInterpolatedListener(mInterpolatedListener);

        // A fill-after set keeps the final scale once the animation ends.
        mViewAnimationSet = new AnimationSet(true);
        mViewAnimationSet.addAnimation(mViewScale);
        mViewAnimationSet.setFillAfter(true);
        mViewAnimationSet.setAnimationListener(mEndListener);
        if (mInterpolator != null) {
            mViewAnimationSet.setInterpolator(mInterpolator);
        }
        mViewAnimationSet.setDuration((long) (mDuration * 1.4));

        // Initializing with the view and parent sizes resolves the pivot values without waiting
        // for a layout pass.
        mViewAnimationSet.initialize(mViewWidth, mViewHeight, mParentWidth, mParentHeight);
    }

    public void setUpBookAnimationGo() {
        mViewScale = new CMScaleAnimation(mViewFromX, mViewToX, mViewFromY, mViewToY,
                mViewPivotXType, mViewPivotXValue, mViewPivotYType, mViewPivotYValue);
        mViewScale.setInterpolatedListener(mInterpolatedListener);

        mViewAnimationSet = new AnimationSet(true);
        mViewAnimationSet.addAnimation(mViewScale);
        mViewAnimationSet.setFillAfter(true);
        mViewAnimationSet.setAnimationListener(mStartListener);
        if (mInterpolator != null) {
            mViewAnimationSet.setInterpolator(mInterpolator);
        }
        mViewAnimationSet.setDuration(mDuration);

        mViewAnimationSet.initialize(mViewWidth, mViewHeight, mParentWidth, mParentHeight);
    }

    public void setUpImageView(String coverPath, String contentPath) {
        Bitmap cover = null;
        boolean coverExist = false;
        // Uses the cover file only if the path is non-empty and the file exists; otherwise it
        // falls back to the default book drawable.
        if (!StringUtil.isNullOrEmpty(coverPath)) {
            File f = new File(coverPath);
            coverExist = f.exists();
        }

        if (coverPath != null && coverExist) {
            // Screens narrower than 480 px use the compressing loader with factor 2.
            if (BPlusCApp.getScreenWidth() < 480) {
                cover = BitmapUtil.getImgWithPathAfterCompress(coverPath, 2, true, true);
            } else {
                cover = BitmapFactory.decodeFile(coverPath);
            }
        } else {
            if (BPlusCApp.getScreenWidth() < 480) {
                cover = BitmapUtil.getImgWithResAfterCompress(ResourceConfig
                        .getDrawableResource("cmcc_bookshelf_defaultbook"), 2, true, true);
            } else {
                cover = BitmapFactory.decodeResource(getResources(), ResourceConfig
                        .getDrawableResource("cmcc_bookshelf_defaultbook"));
            }
        }
        mCover.setImageBitmap(cover);
        // If decoding failed, the cover size keeps its earlier values, which start at 0.
        if (cover != null) {
            mCoverWidth = cover.getWidth();
            mCoverHeight = cover.getHeight();
        }
    }

    public void startBack() {
        // Returns without animating once clear() has dropped the image views.
        if (null == mCover || null == mContent) {
            return;
        }

        // The cover animation is given the same 1050 ms as the back scale set.
        CMVariantAnimation anim = new CMVariantAnimation(false, (int) (750 * 1.4));
        mCover.startAnimation(anim);
        mView.startAnimation(mViewAnimationSet);
    }

    public void startGo() {
        if (null == mCover || null == mContent) {
            return;
        }

        CMVariantAnimation anim = new CMVariantAnimation(true, 750);
        mCover.startAnimation(anim);
        mView.startAnimation(mViewAnimationSet);
    }
}
