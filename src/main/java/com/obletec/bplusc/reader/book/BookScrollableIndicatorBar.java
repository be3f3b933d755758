/*
 * Drives a reader toolbar whose seek bar either moves through the current chapter or sets screen
 * brightness. setSeekBarChangeListener picks the bar range and reports finished drags to mObserver
 * through notifyScrollChange. updateCurPageInfo works in the other direction: it turns a PageInfo
 * offset into a percentage and enables the chapter buttons. Switching between automatic and manual
 * brightness goes through setIsSystemLight and setSelectTextView, which store the auto-brightness
 * flag through ScreenUtil and repaint the light label. resolveOnTouchEvent reads the geometry
 * fields height, left, right, seekbarWidth and initY that onDispatchTouchEvent fills in, so it
 * depends on that method having run for the same gesture.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ButtonType;
import com.obletec.bplusc.reader.compose.PageInfo;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;
import com.obletec.bplusc.screen.ScreenUtil;
import com.obletec.bplusc.view.SeekbarPlus;

public class BookScrollableIndicatorBar extends AbsScrollableIndicatorBar {
    /**
     * Y boundary for a gesture: touches that start above it go to the standard dispatch, and
     * touches that start at or below it are handled by resolveOnTouchEvent.
     */
    private int height;

    /**
     * Screen width in pixels, read once in the constructor; the right end of the active touch band
     * is screenW - right.
     */
    private int screenW;

    /**
     * Lock state last applied, so lockUI or unlockUI runs only when the requested state changes.
     */
    private boolean isLocked = false;

    /**
     * True when the bar was built for brightness; in that mode the chapter buttons are not shown
     * and setProgress leaves the tip text alone.
     */
    boolean mIsLight;

    /**
     * X of the ACTION_DOWN; a gesture that starts right of screenW - right counts as a tap on the
     * brightness toggle.
     */
    private int initX;

    private int initY;

    /**
     * Left and right insets of the touch band, rebuilt for the active bar on each dispatched
     * event.
     */
    private int left;

    private int right;

    /**
     * Divisor when a touch X is mapped to progress, so it must be nonzero when a touch lands
     * inside the band.
     */
    private int seekbarWidth;

    private int seekbarLeft;

    private int maxLength;

    /**
     * Last progress value taken from a user drag or from the end of tracking.
     */
    int mProgress = 0;

    /**
     * Casts the context to CMActivity to read the display width, so inflating this view from any
     * other context throws ClassCastException.
     */
    public BookScrollableIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        DisplayMetrics dMetrics = new DisplayMetrics();
        ((CMActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        screenW = dMetrics.widthPixels;
        // 初始化前进后退
        setButtonVisiable(ButtonType.NEXTBUTTON);
        setButtonVisiable(ButtonType.PREBUTTON);
        // 设置横向seekbar的thumbOffset
        if (null != mBar) {
            mBar.setThumbOffset(mContext.getResources().getDimensionPixelSize(
                    ResourceConfig.getDimenResource("book_indicatorbar_seekbar_thumbOffset")));
        }
        // Runs after the buttons and thumb offset are set, and needs mLightTextView to exist.
        initView();
    }

    public BookScrollableIndicatorBar(Context context, boolean isLight) {
        super(context, isLight);
        final DisplayMetrics dMetrics = new DisplayMetrics();
        ((CMActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        screenW = dMetrics.widthPixels;
        mIsLight = isLight;
        // Only the position bar shows the previous and next chapter buttons.
        if (!mIsLight) {
            // 初始化前进后退
            setButtonVisiable(ButtonType.NEXTBUTTON);
            setButtonVisiable(ButtonType.PREBUTTON);
        }
        // 设置横向seekbar的thumbOffset
        if (null != mBar) {
            mBar.setThumbOffset(mContext.getResources().getDimensionPixelSize(
                    ResourceConfig.getDimenResource("book_indicatorbar_seekbar_thumbOffset")));
        }
        initView();
    }

    /**
     * Brings the label selection in line with the stored auto-brightness flag, then makes a click
     * on the label toggle the mode; setSelectTextView also resets the bar progress.
     */
    private void initView() {
        // 在设置自动光亮和设置手动调试按钮上增加click监听器
        if (ReaderPreferences.getIsAutoBright()) {
            setSelectTextView(true);
        } else {
            setSelectTextView(false);
        }
        mLightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsSystemLight();
            }

        });

    }

    /**
     * 分发touch事件
     *
     * @param active 触摸事件
     */
    private boolean onDispatchTouchEvent(MotionEvent active) {
        // Each branch works out height and the band insets for the bar in use; if mBar matches
        // none of them, the fields keep their values from the previous event.
        if (mBar.equals(mSeekBar)) {
            // Seekbar
            height = mChapter_layout.getHeight();
            // 又跳至多少界面的位置，要根据跳至多少界面的比例计算
            seekbarLeft = Math.round(mBar.getPaddingLeft());
            // The position bar excludes its padding on both sides, so left and right are both just
            // the padding.
            seekbarWidth = mBar.getWidth() - (seekbarLeft * 2);
            left = seekbarLeft;
            right = seekbarLeft;
            startTrackOnEvent("book_pro_flipProBar", "");
        } else if (mBar.equals(mLightSeekBar)) {
            // 选择字号时改变背景亮度
            int FONTLAYOUT_MARGIN_TOP = getResources().getDimensionPixelSize(
                    ResourceConfig.getDimenResource("fontLayout_MarginTop"));
            // Example: a top margin of 20 and a font layout 100 high give a touch boundary of 30 +
            // 100 = 130.
            height = FONTLAYOUT_MARGIN_TOP * 3 / 2 + mReader_Font_layout.getHeight();
            seekbarLeft = Math.round(mBar.getPaddingLeft());
            seekbarWidth = mBar.getWidth();
            int DECREASE_LIGHT_WIDTH = getResources().getDimensionPixelSize(
                    ResourceConfig.getDimenResource("decrease_light_width"));
            int LIGHT_INCREASE_IMG_WIDTH = getResources().getDimensionPixelSize(
                    ResourceConfig.getDimenResource("light_increse_img_width"));
            left = seekbarLeft + mLightDecrese.getWidth() + DECREASE_LIGHT_WIDTH;
            // The right inset adds the increase icon, its spacing, the light label and a margin,
            // so touches over the label fall outside the band.
            right = seekbarLeft + mLightIncrese.getWidth() + LIGHT_INCREASE_IMG_WIDTH
                    + mLightTextView.getWidth() + FONTLAYOUT_MARGIN_TOP;
        } else if (mBar.equals(mBookReaderLightSeekbar)) {
            int DISPLAY_SETTING_HEIGHT = getResources().getDimensionPixelSize(
                    ResourceConfig.getDimenResource("display_setting_height"));
            int allTotal = mLight_seekbar_layout.getWidth();
            int lightWidth = getResources().getDimensionPixelSize(
                    ResourceConfig.getDimenResource("bookreader_display_setting_light_layout_width"));
            height = DISPLAY_SETTING_HEIGHT - mLight_seekbar_layout.getHeight();
            seekbarLeft = Math.round(mBar.getPaddingLeft());
            seekbarWidth = mBar.getWidth();
            int marginLeft = getResources().getDimensionPixelSize(
                    ResourceConfig.getDimenResource("mnPaper_light_marginLeft"));
            left = seekbarLeft + mLightText.getWidth() + marginLeft
                    + mLightDecrese.getWidth();
            // Here the right inset is measured back from the full width of the light layout
            // instead of being built up from the padding.
            right = allTotal - lightWidth - mLightText.getWidth() - marginLeft;
        }
        // maxLength is 100 for position bars and 255 for brightness bars, as set in
        // setSeekBarChangeListener.
        maxLength = mBar.getMax();
        // 判断是否滑动到了有效区域 滑动结束修改阅读器的状态
        if (active.getAction() == MotionEvent.ACTION_DOWN) {
            // initY is taken only on ACTION_DOWN, so every later event in the gesture is routed
            // the same way as its first touch.
            initY = (int) active.getY();
        }
        boolean handleFlag = false;
        // A gesture that starts above the boundary hides the tip and gets normal dispatch;
        // anything lower is consumed by returning true without dispatching.
        if (initY < height) {
            if (null != mTip) {
                mTip.setVisibility(View.GONE);
            }
            handleFlag = super.dispatchTouchEvent(active);
        } else {
            handleFlag = true;
        }
        return handleFlag;
    }

    /**
     * 解决触摸事件
     *
     * @param active 触摸事件
     */
    private boolean resolveOnTouchEvent(MotionEvent active) {

        // 判断是否滑动到了有效区域 滑动结束修改阅读器的状态
        if (initY >= height) {
            // 最后一次滑动的位置
            int currentxy = 0;
            // Only gestures that began at or below the boundary reach this point; the others
            // return true without doing anything.
            currentxy = (int) active.getX();
            int progress = 0;
            if (currentxy >= left && currentxy <= screenW - right) {
                // Maps the touch x inside the [left, screenW - right] band onto 0..maxLength. For
                // example, left 40, seekbarWidth 400, max 100 and x 240 give (200 * 100) / 400 =
                // 50. The multiply comes before the divide so integer division does not drop the
                // result to 0.
                progress = (currentxy - left) * maxLength / seekbarWidth;
                // 如果滑动到了有效区域，应该让滑块滑动到最前或者滑到最后，不能定死
            } else if (currentxy < left) {
                progress = 0;
                // 确保滑到末端的时候 能够正常跳转
            } else {
                progress = maxLength;
            }

            if (active.getAction() == MotionEvent.ACTION_DOWN) {
                // initX is fixed at the down event, so a drag that leaves the toggle zone still
                // counts as a toggle tap.
                initX = (int) active.getX();
            }
            // 点击右侧区域时切换系统自动亮度
            if (initX > screenW -right) {
                // The toggle fires once, on ACTION_UP, and the bar is not updated for gestures
                // that start in this zone.
                if ((active.getAction() == MotionEvent.ACTION_UP)) {
                    setIsSystemLight();
                }
            } else {

                // DOWN shows the tip only for the position bar; UP hides it, reports the progress
                // and turns the auto-brightness label off. Every event, MOVE included, then sets
                // the bar and the tip.
                switch (active.getAction()) {
                // action按下
                case MotionEvent.ACTION_DOWN:
                    if (mBar.equals(mSeekBar)) {
                        mTip.setVisibility(View.VISIBLE);
                    }
                    break;
                // 终点
                case MotionEvent.ACTION_UP:
                    // 关闭tips显示
                    if (null != mTip) {
                        mTip.setVisibility(View.GONE);
                    }
                    if (mObserver != null) {
                        // 如果是SeekBar根据progress跳转阅读界面
                        mObserver.notifyScrollChange(0, progress);
                    }
                    setSelectTextView(false);
                    break;
                default:
                    break;
                }
                mBar.setProgress(progress);
                adjustTip(progress, 0);
                if (null != mTip) {
                    // Both the floating tip and the title show the same text, for example "50%".
                    mTip.setText(String.valueOf(progress) + "%");
                    mTitleView.setText(String.valueOf(progress) + "%");
                }
            }
        }
        return true;
    }

    /**
     * 在系统自动调节与手动调节之间切换
     *
     */
    final void setIsSystemLight() {
        // Flips the stored mode. Each branch writes the flag, updates the label and applies the
        // brightness to mContext, which must be an Activity.
        if (ReaderPreferences.getIsAutoBright()) {
            ScreenUtil.setAutoBrightness(false);
            setSelectTextView(false);
            ScreenUtil.applyBrightness((Activity) mContext, false);
        } else {
            ScreenUtil.setAutoBrightness(true);
            setSelectTextView(true);
            ScreenUtil.applyBrightness((Activity) mContext, true);
        }
    }

    /**
     * Builds a left-to-right gradient from two theme colors with a 10 px white stroke and uses it
     * as the progress drawable.
     */
    private void setSeekBarColor() {
        int[] colors = {ResourcesUtil.getColor(ResourceConfig.getColorResource("book_name_color")),
                ResourcesUtil.getColor(ResourceConfig.getColorResource("red"))};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setCornerRadius(0.0f);
        drawable.setStroke(10, Color.WHITE);
        mBar.setProgressDrawable(drawable);
    }

    @Override
    /**
     * 用于处理seekBar控件拖动共条类
     */
    protected void setSeekBarChangeListener(final boolean light) {
        if (!light) {
            mBar.setMax(100);
        } else {
            mBar.setMax(255);
        }

        mBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user-driven changes update mProgress and the tip, so calls to setProgress
                // from code do not run this body.
                if (fromUser == true) {
                    // 修改位置
                    mProgress = progress;
                    adjustTip(progress, 0);
                    if (!light) {
                        mTip.setText(String.valueOf(progress) + "%");
                        setChapterName(String.valueOf(progress) + "%");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTrackOnEvent("book_pro_flipProBar", "");
                if (!light) {
                    mTip.setVisibility(View.VISIBLE);
                }
                // Clears the selected state of this whole view, not of the light label.
                setSelected(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reads the final value from the bar so that a tap with no movement still reports
                // a progress.
                mProgress = seekBar.getProgress();
                if (!light) {
                    mTip.setText(String.valueOf(mProgress) + "%");
                    mTip.setVisibility(View.GONE);
                    setChapterName(String.valueOf(mProgress) + "%");
                }
                // The observer is notified in both position and brightness mode.
                if (null != mObserver) {
                    // 如果是SeekBar根据progress跳转阅读界面
                    mObserver.notifyScrollChange(0, mProgress);
                }
                // Tests the constructor flag mIsLight rather than the light argument; when it is
                // set, a finished drag switches to manual brightness.
                if (mIsLight) {
                    setSelectTextView(false);
                    // 修改亮度
                    ScreenUtil.setAutoBrightness(false);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    public void setUIStatus(boolean isEnableUI) {
        // A disabled bar accepts no drags, but the chapter buttons keep their state.
        mBar.setEnabled(isEnableUI);
    }

    /**
     * 更新界面状态
     *
     * @param pi PageInfo
     * @param forbidNext 为true时下一章按钮保持可用
     * @param bPageLock 是否锁定界面
     */
    public void updateCurPageInfo(PageInfo pi, boolean forbidNext, boolean bPageLock) {

        // The lock is applied only when it changes, so repeated page updates do not call lockUI or
        // unlockUI again.
        if (isLocked != bPageLock) {
            if (bPageLock) {
                lockUI();
            } else {
                unlockUI();
            }

            // 保存状态
            isLocked = bPageLock;
        }

        if (null != pi) {
            final int chapterLength = pi.getChapterLength();

            mTitleView.setVisibility(View.VISIBLE);
            if (0 != chapterLength) {
                // The double arithmetic avoids integer truncation. Example: offset 250 in a
                // chapter of 1000 gives 25; an offset at or past the length is capped at 100.
                int progress = (int) Math.round((1.0 * pi.getOffsetInChapter() * 100)
                        / chapterLength);
                if (progress >= 100) {
                    setProgress(100);
                    progress = 100;
                } else {
                    setProgress(progress);
                }
                mTitleView.setText(progress + "%");
            } else {
                // A chapter of zero length shows as complete, which also avoids dividing by zero.
                mTitleView.setText("100%");
                setProgress(100);
            }

            // 下一章可用
            if(pi.hasNextChapter() || forbidNext) {
                // The next button also stays enabled when forbidNext is true, even with no next
                // chapter.
                setButtonEnabled(ButtonType.NEXTBUTTON, true);
            } else {
                setButtonEnabled(ButtonType.NEXTBUTTON, false);
            }

            if(pi.hasPreChapter()) {
                setButtonEnabled(ButtonType.PREBUTTON, true);
            } else {
                setButtonEnabled(ButtonType.PREBUTTON, false);
            }
        }
    }

    /**
     * Selects the label of whichever light bar is active, but always swaps the drawable on
     * mLightSeekBar. It then resets mBar from the stored night value and stores the auto flag.
     */
    final void setSelectTextView(boolean select) {
        if (mBar.equals(mLightSeekBar)) {
            mLightTextView.setSelected(select);
        }
        if (mBar.equals(mBookReaderLightSeekbar)) {
            mLightText.setSelected(select);
        }
        if (select) {
            SeekbarPlus.setProgressDrawableWithBounds(mLightSeekBar, ResourceConfig
                    .getDrawableResource("paper_reader_toolbarsystem_seekbar"));
        } else {
            SeekbarPlus.setProgressDrawableWithBounds(mLightSeekBar, ResourceConfig
                    .getDrawableResource("paper_reader_toolbar_seekbar"));
        }
        // 设置Seekbar的默认值
        if (ReaderPreferences.getNightValue() <= 30) {
            // A stored night value of 30 or less puts the bar at 0; for example, 45 stays 45.
            mBar.setProgress(0);
        } else {
            mBar.setProgress(ReaderPreferences.getNightValue());
        }
        // 修改亮度
        ScreenUtil.setAutoBrightness(select);
    }


    /**
     * 统计分析埋点封装接口
     *
     * @param eventId
     * @param args
     */
    final void startTrackOnEvent(String eventId, String args) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setChapterName(String bookName) {
        mTitleView.setText(bookName);
    }

    // 调整进度条
    public void setProgress(int progress) {
        // Keeps the bar, the tip position and the tip text in step; in brightness mode the tip
        // text is left alone.
        mBar.setProgress(progress);
        adjustTip(progress, 0);
        if (!mIsLight) {
            mTip.setText(progress + "%");
        }
    }


}
