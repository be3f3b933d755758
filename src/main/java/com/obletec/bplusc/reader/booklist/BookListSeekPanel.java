/*
 * A bottom control panel for paging: it inflates a layout holding previous/next chapter buttons, a
 * "current/total" page label, a seek bar and a floating tip label, and passes user actions to a
 * SeekControlPanelListener. While the seek bar is dragged, its progress is turned into a page
 * number, shown in the label and in the tip, and the tip is moved to sit over the thumb. On
 * release the new page goes to the listener, or the bar snaps back when the seek is not allowed.
 * Callers set the total page count before setPage or setRange, and the screen width before any
 * drag, because both feed the page and tip arithmetic. The current page, the total page count and
 * the seek bar maximum are shared by all of these paths.
 */
package com.obletec.bplusc.reader.booklist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.widget.SeekControlPanelListener;
import com.obletec.bplusc.util.NLog;

public class BookListSeekPanel extends RelativeLayout {
    SeekControlPanelListener mInterface = null;

    Button mPrevButton;

    Button mNextButton;

    TextView mTextView;

    SeekBar mSeekBar;

    TextView mTip;

    Context mContext;

    /**
     * Full width and anchored to the bottom centre. The field initializer runs before the
     * constructor body, so this value is already set when the constructor applies it.
     */
    public FrameLayout.LayoutParams DEFAULT_PARAMS = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

    int mTotalPage;

    private int mDispWidth;

    int mMax = 0;

    /**
     * Last page the panel confirmed. It changes only through setPage, setRange or an allowed seek.
     */
    int mCurrentPage = 1;

    /**
     * Seek bar progress when the drag began, restored if the seek is refused.
     */
    int startPostion = 0;

    String mContentType = null;

    boolean mIsOnline;

    public BookListSeekPanel(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view and then binds the children. initView must come after
     * inflation, because it looks its views up by id.
     */
    protected BookListSeekPanel(Context context, AttributeSet attrs,
            SeekControlPanelListener listener) {
        super(context, attrs);
        mInterface = listener;
        mContext = context;
        setLayoutParams(DEFAULT_PARAMS);
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(
                ResourceConfig.getLayoutResource("booklist_seek_panel"), this,
                true);
        initView();
    }

    public BookListSeekPanel(Context context, SeekControlPanelListener listener) {
        this(context, null, listener);
    }

    /**
     * 调节拖动条的游标显示的页数
     * @param n
     */
    final void adjustTip(int n) {
        // Maps progress n onto a 1-based page. With mTotalPage 10 and mMax 100, n = 55 gives 550 /
        // 100 + 1 = 6, and n = 100 gives 11, which the check below clamps to 10.
        int number = 0;
        number = mTotalPage * n / mMax + 1;
        // 当seekbar到达尽头，此判别可以避免页数超过最大页数
        if (mTotalPage < number) {
            number = mTotalPage;
        }
        mTip.setText(number + "");
        int thumbWidth = (int) mContext.getResources().getDimension(ResourceConfig.getDimenResource("seek_bar_thumb_width"));
        int paddingLeft = Math.round(mSeekBar.getPaddingLeft());
        int progressBarWidth = mSeekBar.getWidth() - paddingLeft*2;
        int offset = mTip.getWidth()/2;
        int progress = n;
        int max = mSeekBar.getMax();
        int thumbX;
        // The thumb's x position is offset by the previous button's width, because the tip is
        // placed by a left margin in the same parent as the buttons. Subtracting half the tip
        // width centres the tip over the thumb.
        thumbX = paddingLeft + progressBarWidth*progress/max + mPrevButton.getWidth();
        thumbX -= offset;
        // The right bound comes from the width passed to setScreenSize, less the tip and next
        // button widths. The tip may pass that bound by up to half a thumb width.
        int maxX = mDispWidth - mTip.getWidth()- mNextButton.getWidth();
        int minX = 0;
        int maxThumbX = maxX + thumbWidth / 2;
        if (thumbX < minX) {
            thumbX = 0;
        }
        if (thumbX > maxThumbX){
            thumbX = maxThumbX;
        }
        RelativeLayout.LayoutParams tipParams = (LayoutParams) mTip.getLayoutParams();
        tipParams.setMargins(thumbX, tipParams.topMargin, tipParams.rightMargin,
                tipParams.bottomMargin);
        mTip.setLayoutParams(tipParams);
    }

    /**
     * 初始化控制界面
     */
    private void initView() {
        mPrevButton = (Button) this.findViewById(ResourceConfig
                .getIdResource("seek_control_panel_prev_chapter"));
        mNextButton = (Button) this.findViewById(ResourceConfig
                .getIdResource("seek_control_panel_next_chapter"));
        mTextView = (TextView) this.findViewById(ResourceConfig
                .getIdResource("seek_control_panel_curr_page"));
        mSeekBar = (SeekBar) this.findViewById(ResourceConfig
                .getIdResource("seek_control_panel_seekbar"));
        mTip = (TextView) this.findViewById(ResourceConfig
                .getIdResource("seekbar_tips_text"));

        // 点下上一章按钮处理
        mPrevButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mInterface.gotoPrevChapter();
            }
        });

        // 点下下一章按钮处理
        mNextButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mInterface.gotoNextChapter();
            }
        });
        mNextButton.setOnTouchListener(mOnTouchListener);
        mPrevButton.setOnTouchListener(mOnTouchListener);
        // The maximum is read once, after inflation. All later page/progress conversions divide by
        // or scale with this value.
        mMax = mSeekBar.getMax();
        // 拖动条定位处理
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int mPage = 1;

            public void onStartTrackingTouch(SeekBar seekBar) {
                // The start state is recorded so that a refused seek can restore the old position.
                // mPage starts from the confirmed page in case no progress event follows.
                startPostion = mSeekBar.getProgress();
                mPage = mCurrentPage;
                mTip.setVisibility(View.VISIBLE);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                mTip.setVisibility(View.GONE);
                // A seek is allowed when the network is connected, or when the content is not
                // online and its content type is "1". The same test in onProgressChanged decides
                // whether the label changes during the drag.
                if (NetState.getInstance().isNetWorkConnected() || (!mIsOnline && "1".equalsIgnoreCase(mContentType))) {
                    // The listener gets the target page first and the previous page second. The
                    // bar is then snapped to the centre of the target page's slice before the new
                    // page is recorded.
                    mInterface.seekToPage(mPage, mCurrentPage);
                    setProgress(mPage);
                    mCurrentPage = mPage;
                } else {
                    mSeekBar.setProgress(startPostion);
                    Toast.makeText(
                            mContext,
                            mContext.getString(ResourceConfig
                                    .getStringResource("network_error_hint")),
                            Toast.LENGTH_SHORT).show();
                }
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                if (fromUser) {
                    // Same progress-to-page mapping as adjustTip, kept separately here so that
                    // onStopTrackingTouch can use the result.
                    mPage = progress * mTotalPage / mMax + 1;
                    if (mPage > mTotalPage) {
                        mPage = mTotalPage;
                    }
                    if (NetState.getInstance().isNetWorkConnected() || (!mIsOnline && "1".equalsIgnoreCase(mContentType))) {
                        mTextView.setText(mPage + "/" + mTotalPage);
                    }
                    adjustTip(progress);
                }
            }
        });
        // API level 7 gets explicit horizontal padding from dimension resources. adjustTip reads
        // the left padding back to place the tip.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
            NLog.e("SeekControlPanel", "Build SDK Version is 7");
            mSeekBar.setPadding(
                    (int) mContext
                            .getResources()
                            .getDimension(
                                    ResourceConfig.getDimenResource("seek_bar_padding_left")),
                    0,
                    (int) mContext
                            .getResources()
                            .getDimension(
                                    ResourceConfig.getDimenResource("seek_bar_padding_right")),
                    0);
        }

    }

    /**
     * 定位拖动条
     * @param pageIndex
     */
    final void setProgress(int pageIndex) {
        // Positions the bar at the middle of the page's share of the range. With mTotalPage 10 and
        // mMax 100, page 3 gives a = 30 and b = 20, and (int)(50) / 2 = 25. A single-page book is
        // centred, and pages at or beyond either end go to 0 or mMax.
        if (pageIndex <= 1) {
            if (mTotalPage == 1) {
                mSeekBar.setProgress(mMax / 2);
            } else {
                mSeekBar.setProgress(0);
            }
        } else if (pageIndex >= mTotalPage) {
            int curr = mTotalPage;
            mSeekBar.setProgress(mMax);
        } else {
            double a = (double) pageIndex / mTotalPage * mMax;
            double b = (double) (pageIndex - 1) / mTotalPage * mMax;
            mSeekBar.setProgress((int) (a + b) / 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the panel is consumed, so touches do not fall through to views behind it.
        return true;
    }

    /**
     * Removes the drawables from the buttons and the seek bar before dropping the references, then
     * removes the child views. After this the panel holds no context, listener or child views.
     */
    public void clear() {
        DEFAULT_PARAMS = null;
        mInterface = null;
        linearParams = null;
        if (mPrevButton != null) {
            mPrevButton.setBackgroundDrawable(null);
            mPrevButton = null;
        }

        if (mNextButton != null) {
            mNextButton.setBackgroundDrawable(null);
            mNextButton = null;
        }

        if (mSeekBar != null) {
            mSeekBar.setProgressDrawable(null);
            mSeekBar.setBackgroundDrawable(null);
            mSeekBar = null;
        }
        mTextView = null;
        mTip = null;
        mContext = null;
        removeAllViews();
        setBackgroundDrawable(null);
    }

    public int getMTotalPage() {
        return mTotalPage;
    }

    public int getPage() {
        return mCurrentPage;
    }

    public int getRange() {
        return mCurrentPage;
    }

    public void setListener(SeekControlPanelListener listener) {
        this.mInterface = listener;
    }

    public void setMTotalPage(int mTotalPage) {
        // Zero or negative counts become 1, so setProgress never divides by zero pages.
        this.mTotalPage = mTotalPage > 0 ? mTotalPage : 1;
    }

    public void setPage(int page) {
        // setMTotalPage must have been called first, or the label and the bar position use a stale
        // or zero total.
        mTextView.setText(page + "/" + mTotalPage);
        setProgress(page);
        mCurrentPage = page;
    }

    public void setRange(int start, int end, int curr) {
        mTextView.setText(curr + "/" + mTotalPage);
        setProgress(curr);
        mCurrentPage = curr;
    }

    public void setScreenSize(int width, float density) {
        // Only the width is stored. It bounds the tip position in adjustTip.
        mDispWidth = width;
    }

    public void setButtonVisible(int visible) {
        mPrevButton.setVisibility(View.VISIBLE);
        mNextButton.setVisibility(View.VISIBLE);
    }

    public void setButtonEnable(boolean prev, boolean next) {
        mPrevButton.setEnabled(prev);
        mNextButton.setEnabled(next);
        if (prev) {
            mPrevButton.setTextColor(Color.argb(255, 255, 255, 255));
        } else {
            // Disabled buttons get white text at alpha (int)(0.08 * 255) = 20.
            mPrevButton.setTextColor(Color.argb(((int)(0.08 * 255)), 255, 255, 255));
        }

        if (next) {
            mNextButton.setTextColor(Color.argb(255, 255, 255, 255));
        } else {
            mNextButton.setTextColor(Color.argb(((int)(0.08 * 255)), 255, 255, 255));
        } 
        
        if (prev) {
            // The background alpha (full, or 62 when disabled) is changed only while
            // ReaderPreferences.getReaderModeValue() is false. Otherwise the background is left as
            // it is.
            if (!ReaderPreferences.getReaderModeValue()) {
                mPrevButton.getBackground().setAlpha(255);
            }
        } else {
            if (!ReaderPreferences.getReaderModeValue()) {
                mPrevButton.getBackground().setAlpha(62);
            }
        }

        if (next) {
            if (!ReaderPreferences.getReaderModeValue()) {
                mNextButton.getBackground().setAlpha(255);
            }
        } else {
            if (!ReaderPreferences.getReaderModeValue()) {
                mNextButton.getBackground().setAlpha(62);
            }
        }
    }

    private OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down and move show the pressed background on the touched button. Any other action,
            // such as up or cancel, resets both buttons to black. Returning false lets the click
            // listeners still receive the tap.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                int idBg = ResourceConfig.getDrawableResource("tools_bar_icon_bg_pressed_night");
                if (v.equals(mPrevButton)) {
                    mPrevButton.setBackgroundDrawable(mContext.getResources().getDrawable(idBg));
                } else if (v.equals(mNextButton)) {
                    mNextButton.setBackgroundDrawable(mContext.getResources().getDrawable(idBg));
                }
            } else {
                if (mPrevButton != null) {
                    mPrevButton.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                }

                if (mNextButton != null) {
                    mNextButton.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                }
            }
            return false;
        }
    };

    LinearLayout.LayoutParams linearParams;

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setOnline(boolean isOnline) {
        mIsOnline = isOnline;
    }


}
