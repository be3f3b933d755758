package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.TitleBar;
import com.obletec.bplusc.reader.ToolsBar;

/**
 * The book reader's tool bar: the top and bottom bars over the page, shown and hidden as one.
 * "Full screen" means the bars are hidden and the page takes the whole screen.
 */
public class ReaderToolsBar extends ToolsBar {

    public TitleBar mTopBar;

    /**
     * Starts true, so the first switch shows the bars; the constructor itself does not change
     * visibility.
     */
    private boolean mIsFullScreen = true;

    private int mContentWidth;

    private int mContentHeight;

    public ReaderToolsBar(Context context) {
        super(context);
        mTopBar = mTitleBar;
        // The book reader shows its own guide view while loading, not the tool bar's animation.
        mComicMigu.setVisibility(View.GONE);
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * Shows the bars when hidden and hides them (with any popup) when shown, fading them.
     */
    public void switchShowing() {
        switchShowingWithoutAnim();
        // The flag was already flipped above, so true here means the bars were just hidden and
        // fade out.
        AlphaAnimation fade = mIsFullScreen ? new AlphaAnimation(1f, 0f) : new AlphaAnimation(0f, 1f);
        fade.setDuration(200);
        startAnimation(fade);
    }

    public void switchShowingWithoutAnim() {
        if (mIsFullScreen) {
            setVisibility(View.VISIBLE);
        } else {
            hidePopupMenu();
            // INVISIBLE keeps the bars' layout space, unlike GONE. The popup is hidden before the
            // bars.
            setVisibility(View.INVISIBLE);
        }
        mIsFullScreen = !mIsFullScreen;
    }

    /**
     * Dismisses the chapter popup of the progress view as well.
     */
    @Override
    public void hidePopupMenu() {
        ReaderProgressView progressView = getProgressView();
        if (progressView != null) {
            // false dismisses the progress view's chapter popup.
            progressView.showPop(mBottomBar, 0, false);
        }
        super.hidePopupMenu();
    }

    /**
     * Shows the chapter name and progress above the progress popup while it is open.
     */
    public void showChapterPop() {
        ReaderProgressView progressView = getProgressView();
        if (progressView != null && isPopupShowing()) {
            int[] location = new int[2];
            mBottomBar.getLocationInWindow(location);
            // The offset is measured from the window bottom: the distance to the bottom bar's top
            // plus the progress view's height. For example, root 1920, bar top 1700 and view 200
            // give 420.
            progressView.showPop(mBottomBar,
                    getRootView().getHeight() - location[1] + progressView.getHeight(), true);
        }
    }

    private ReaderProgressView getProgressView() {
        if (mPopupWindow != null && mPopupWindow.getContentView() instanceof ReaderProgressView) {
            return (ReaderProgressView) mPopupWindow.getContentView();
        }
        return null;
    }

    /**
     * Whether the screen point (x, y) falls on the open popup.
     */
    public boolean hitPopupView(int x, int y) {
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            return false;
        }
        View content = mPopupWindow.getContentView();
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        // Screen coordinates; Rect.contains excludes the right and bottom edges.
        return new Rect(location[0], location[1], location[0] + content.getWidth(),
                location[1] + content.getHeight()).contains(x, y);
    }

    public void setContentViewSize(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
    }

    public void setTopVisibleButton(ButtonType type) {
        mTopBar.setVisableButton(type);
    }

    public ViewGroup.LayoutParams getTopBarParams() {
        // A new params object on every call; 0 x 0 until setContentViewSize is called.
        return new ViewGroup.LayoutParams(mContentWidth, mContentHeight);
    }

    public void setNightTheme(boolean isNight) {
        mBottomBar.setNightMode(isNight);
        mBottomBar.updateUIResource();
    }

    public void setBookMarkBtnEnable(boolean enable) {
        if (enable) {
            mTopBar.setValidateButton(ButtonType.BOOKMARKBUTTON);
        } else {
            mTopBar.setInvalidateButton(ButtonType.BOOKMARKBUTTON);
        }
    }

    public void resume() {
        updateUIResource();
    }
}
