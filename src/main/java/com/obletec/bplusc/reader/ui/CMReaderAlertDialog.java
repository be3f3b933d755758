/*
 * Builds the dialog's whole layout in code: a vertical column holding a title row, a message, a
 * content frame and a row of equal-width buttons, each hidden until a setter fills it. The setters
 * return the dialog so calls can be chained before show. Buttons live in an array indexed by slot.
 * DialogInterface listeners are wrapped so they receive the slot number, and the dialog closes
 * after them. clear drops all listeners once the dialog is done with.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 阅读器通用提示框：标题、自定义消息、内容视图和最多三个按钮，设置方法可链式调用。
 * Button slots: 1 positive, 2 negative, 4 the single wide button. A dialog made with one button
 * (third constructor argument 1) puts its positive button in slot 4. Back runs the cancel action.
 */
public class CMReaderAlertDialog extends Dialog {

    /** Runs when the dialog is cancelled with Back. */
    public interface CancelAction {
        void cancel();
    }

    /**
     * Read only by the positive-button setters: 1 sends the positive button to slot 4, and any
     * other value sends it to slot 1.
     */
    private final int mButtonCount;
    private final LinearLayout mTitleLayout;
    private final TextView mTitle;
    private final TextView mMessage;
    private final FrameLayout mContent;
    /**
     * Indexed by slot number; slots 0 and 3 stay null, so getButton returns null for them and
     * setButton throws NullPointerException.
     */
    private final Button[] mButtons = new Button[5];
    private CancelAction mCancelAction;

    public CMReaderAlertDialog(Context context, int theme, int buttonCount) {
        super(context);
        mButtonCount = buttonCount;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        mTitleLayout = new LinearLayout(context);
        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setPadding(20, 20, 20, 10);
        mTitle.setVisibility(View.GONE);
        mTitleLayout.addView(mTitle);
        root.addView(mTitleLayout);
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.DKGRAY);
        mMessage.setPadding(20, 10, 20, 10);
        mMessage.setVisibility(View.GONE);
        root.addView(mMessage);
        mContent = new FrameLayout(context);
        root.addView(mContent);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        // Buttons are added in slot order 1, 2, 4. Each has width 0 and weight 1, so the visible
        // ones split the row evenly and GONE ones take no space.
        for (int which = 1; which < mButtons.length; which++) {
            if (which == 3) {
                continue;
            }
            Button button = new Button(context);
            button.setId(View.generateViewId());
            button.setVisibility(View.GONE);
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            mButtons[which] = button;
        }
        root.addView(buttons);
        setContentView(root);
    }

    public CMReaderAlertDialog setTitleTxt(int resId) {
        return setTitleTxt(getContext().getString(resId));
    }

    public CMReaderAlertDialog setTitleTxt(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * This replaces mTitle in the layout, so later setTitleTxt calls change a view that is no
     * longer shown.
     */
    public void setCustomTitle(View view) {
        mTitleLayout.removeAllViews();
        mTitleLayout.addView(view);
    }

    public CMReaderAlertDialog setCustomMessage(int resId) {
        // Takes only a string resource id, unlike setTitleTxt, which also accepts a plain string.
        mMessage.setText(resId);
        mMessage.setVisibility(View.VISIBLE);
        return this;
    }

    public void setCustomMessageLineSpace(float add, float mult) {
        mMessage.setLineSpacing(add, mult);
    }

    public void setCustomMessagePadding(int left, int top, int right, int bottom) {
        mMessage.setPadding(left, top, right, bottom);
    }

    public CMReaderAlertDialog setView(View view) {
        mContent.removeAllViews();
        mContent.addView(view);
        return this;
    }

    public CMReaderAlertDialog setPositiveButton(int textId, View.OnClickListener listener) {
        // A one-button dialog puts the positive button in slot 4, the wide slot; otherwise it goes
        // in slot 1, beside the negative button in slot 2.
        setButton(mButtonCount == 1 ? 4 : 1, getContext().getString(textId), listener);
        return this;
    }

    public CMReaderAlertDialog setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(2, getContext().getString(textId), listener);
        return this;
    }

    public CMReaderAlertDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // The wrapper gets the same slot, so the listener's which argument is 1 or 4 here and 2
        // for negative, not the DialogInterface.BUTTON_ constants.
        return setPositiveButton(textId, new DialogButtonListener(this, listener, mButtonCount == 1 ? 4 : 1));
    }

    public CMReaderAlertDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(textId, new DialogButtonListener(this, listener, 2));
    }

    /** Shows the button of the given slot with the text and listener. */
    public void setButton(int which, String text, View.OnClickListener listener) {
        Button button = mButtons[which];
        button.setText(text);
        button.setOnClickListener(listener);
        // Calling again for the same slot replaces its text and listener.
        button.setVisibility(View.VISIBLE);
    }

    public Button getButton(int which) {
        return mButtons[which];
    }

    public void setCancelAction(CancelAction action) {
        mCancelAction = action;
    }

    @Override
    public void onBackPressed() {
        // The cancel action runs first, even when the dialog is not cancelable; super then cancels
        // the dialog only if it is.
        if (mCancelAction != null) {
            mCancelAction.cancel();
        }
        super.onBackPressed();
    }

    /** Drops the listeners and the cancel action so the dialog holds no caller. */
    public void clear() {
        mCancelAction = null;
        // Buttons stay visible and only their listeners are dropped, so a tap after clear triggers
        // nothing of the caller's.
        for (Button button : mButtons) {
            if (button != null) {
                button.setOnClickListener(null);
            }
        }
    }

    /** A DialogInterface listener on a button: it is called, then the dialog closes, as in AlertDialog. */
    private static class DialogButtonListener implements View.OnClickListener {
        private final CMReaderAlertDialog dialog;
        private final DialogInterface.OnClickListener listener;
        private final int which;

        DialogButtonListener(CMReaderAlertDialog dialog, DialogInterface.OnClickListener listener, int which) {
            this.dialog = dialog;
            this.listener = listener;
            this.which = which;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(dialog, which);
            }
            // The dialog is dismissed after the listener returns, and also when no listener was
            // given.
            dialog.dismiss();
        }
    }
}
