/*
 * Bottom-anchored dialog for confirming exit from the reader. The constructor inflates a layout
 * looked up by name through ResourceConfig and caches its message text, an optional content
 * container and two buttons, and onCreate sizes and dims the window. Callers attach click handlers
 * with the chainable setPositiveButton and setNegativeButton, and may swap the message for their
 * own view with setView. clear dismisses the dialog and drops every view reference, after which
 * none of the setters may be used.
 */
package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;

public class CMFinishReaderDialog extends Dialog {
    private Context mContext;

    private LinearLayout mMainView;

    private LinearLayout mLayout;

    private TextView mRemindTextView;

    private Button mConfirmBtn;

    private Button mCancelBtn;

    private LayoutInflater mLayoutInflater;

    public CMFinishReaderDialog(Context context) {
        super(context, ResourceConfig.getStyleResource("Dialog"));
        this.mContext = context;
        // initData must run first, because initView inflates through the LayoutInflater it
        // creates.
        this.initData();
        this.initView();
    }

    /**
     * Returns the shorter screen side, so the dialog keeps the same width in either orientation;
     * for example, 1080x1920 and 1920x1080 both give 1080.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = mContext.getApplicationContext().getResources()
                .getDisplayMetrics();
        return dm.widthPixels >= dm.heightPixels ? dm.heightPixels
                : dm.widthPixels;
    }

    private void initData() {
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * init view
     * */
    private void initView() {
        mMainView = (LinearLayout) mLayoutInflater.inflate(
                com.obletec.bplusc.app.ResourceConfig
                        .getLayoutResource("cm_finish_reader_dialog"), null);
        // All four views are resolved by resource name at runtime, and findViewById returns null
        // for a name the inflated layout lacks.
        mLayout = (LinearLayout) mMainView.findViewById(ResourceConfig.getIdResource("add_view_layout"));
        mRemindTextView = (TextView) mMainView.findViewById(ResourceConfig
                .getIdResource("reader_exit_remind"));
        mConfirmBtn = (Button) mMainView.findViewById(ResourceConfig
                .getIdResource("button_ok"));
        mCancelBtn = (Button) mMainView.findViewById(ResourceConfig
                .getIdResource("button_cancel"));
        this.setContentView(mMainView);
    }

    /**
     * Dismisses first, then strips listeners and backgrounds and nulls the fields; the null checks
     * let a second call run without throwing.
     */
    public void clear() {
        this.dismiss();
        mContext = null;
        mLayoutInflater = null;

        if (mMainView != null) {
            mMainView.removeAllViews();
            mMainView.setBackgroundDrawable(null);
            mMainView = null;
        }
        mRemindTextView = null;

        if (mLayout != null) {
            mLayout.removeAllViews();
            mLayout.setBackgroundDrawable(null);
            mLayout = null;
        }

        if (mConfirmBtn != null) {
            mConfirmBtn.setBackgroundDrawable(null);
            mConfirmBtn.setOnClickListener(null);
            mConfirmBtn = null;
        }

        if (mCancelBtn != null) {
            mCancelBtn.setBackgroundDrawable(null);
            mCancelBtn.setOnClickListener(null);
            mCancelBtn = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // A light 0.25 dim behind the window with the dialog 95 percent opaque; the dim only takes
        // effect because FLAG_DIM_BEHIND is added below.
        layoutParams.dimAmount = 0.25f;
        layoutParams.alpha = 0.95f;
        layoutParams.width = this.getScreenWidth();
        getWindow().setAttributes(layoutParams);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Window window = this.getWindow();
        // 设置显示动画
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(ResourceConfig.getStyleResource("mystyle"));
        // Touching outside or pressing back cancels the dialog, which dismisses it without running
        // either button listener.
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    /**
     * Returns this so the two button setters can be chained; it must be called before clear, which
     * nulls the buttons.
     */
    public CMFinishReaderDialog setNegativeButton(View.OnClickListener onClickListener) {
        mCancelBtn.setOnClickListener(onClickListener);
        return this;
    }

    public CMFinishReaderDialog setPositiveButton(View.OnClickListener onClickListener) {
        mConfirmBtn.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Replaces the message with the caller's view; each call appends another child to the
     * container rather than replacing the previous one.
     */
    public void setView(View view) {
        mRemindTextView.setVisibility(View.GONE);
        mLayout.setVisibility(View.VISIBLE);
        mLayout.addView(view);
    }
}
