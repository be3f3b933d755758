/*
 * Drives the title bar layout that an activity already holds under R.id.title_Layout: it finds the
 * title text and the left and right button containers, picks a background and adds buttons to
 * either side. The constructor runs initHeader at once, so the activity's content view must
 * already contain that layout. Both side containers start hidden, and each becomes visible when a
 * button is added to it. Every button created here is given the one titleParams object, so changes
 * to it reach every button that holds it.
 */
package com.dalroro.android.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalroro.android.common.R;

public class TitleBar {
    public static final int TITLE_BTN_LEFT = 1;
    public static final int TITLE_BTN_RIGHT = 2;

    private Context mContxt;
    private TextView titleTxt;
    private Activity mAct;
    private RelativeLayout titleMainLayout;
    private LinearLayout titleLeftLayout;
    private LinearLayout titleRightLayout;
    private LinearLayout.LayoutParams titleParams;

    public TitleBar(Activity act) {
        this.mContxt = act;
        this.mAct = act;
        initHeader();
    }

    private void initHeader() {
        if (titleMainLayout == null)
            titleMainLayout = (RelativeLayout) mAct
                    .findViewById(R.id.title_Layout);

        // getIdentifier returns 0 for a missing resource, so a drawable named bg_top is preferred,
        // then one named header; when neither exists, the layout keeps its own background.
        int bgId = mContxt.getResources().getIdentifier("bg_top", "drawable",
                mContxt.getPackageName());
        if (bgId >= 1) {
            titleMainLayout.setBackgroundResource(bgId);
        } else {
            bgId = mContxt.getResources().getIdentifier("header", "drawable",
                    mContxt.getPackageName());
            if (bgId >= 1)
                titleMainLayout.setBackgroundResource(bgId);
        }

        // Views found before are not looked up again, so a repeated initHeader reuses them but
        // hides both containers once more and replaces titleParams.
        if (titleTxt == null)
            titleTxt = (TextView) titleMainLayout.findViewById(R.id.title_text);

        if (titleRightLayout == null)
            titleRightLayout = (LinearLayout) titleMainLayout
                    .findViewById(R.id.title_right_LinearLayout);

        if (titleLeftLayout == null)
            titleLeftLayout = (LinearLayout) titleMainLayout
                    .findViewById(R.id.title_left_LinearLayout);

        titleRightLayout.setVisibility(View.GONE);
        titleLeftLayout.setVisibility(View.GONE);

        // Buttons default to wrap-content width and the d_title_btn_hight height in pixels.
        int titleBtnH = mContxt.getResources().getDimensionPixelOffset(
                R.dimen.d_title_btn_hight);
        titleParams = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, titleBtnH);
    }

    /**
     * initHeader is retried only when the title text view was not found; setTitle relies on it
     * being there.
     */
    public void showHeaderTitle(String txt) {
        if (titleTxt == null)
            initHeader();

        titleMainLayout.setVisibility(View.VISIBLE);
        titleTxt.setText(txt);
    }

    public void setTitle(String txt) {
        titleTxt.setText(txt);
    }

    public void hideTitle() {
        titleMainLayout.setVisibility(View.GONE);
    }

    public void setBackgroundResource(int res) {
        titleMainLayout.setBackgroundResource(res);
    }

    public LinearLayout.LayoutParams getButtonLayoutParmas() {
        return titleParams;
    }

    /**
     * The shared params change in place, so buttons already holding them follow on their next
     * layout.
     */
    public void setButtonLayoutParams(int w, int h) {
        titleParams.width = w;
        titleParams.height = h;
    }

    public TextView getTitleTextView() {
        return titleTxt;
    }

    public void setLeftBtnPadding(int left, int top, int right, int bottom) {
        titleLeftLayout.setPadding(left, top, right, bottom);
    }

    public void setRightBtnPadding(int left, int top, int right, int bottom) {
        titleRightLayout.setPadding(left, top, right, bottom);
    }

    public Button createTitleBtn(int id, int res, int leftOrRight) {
        Button btn = new Button(mContxt);
        // setMargins also changes the shared params, so buttons made later by createImgeBtn carry
        // the same 2 px and 1 px margins.
        titleParams.setMargins(2, 1, 2, 1);
        btn.setLayoutParams(titleParams);

        int titleBtnFont = mContxt.getResources().getDimensionPixelOffset(
                R.dimen.d_title_btn_font);
        // d_title_btn_font is read as a pixel offset and applied in raw pixels, not sp.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleBtnFont);

        btn.setPadding(3, 5, 1, 5);
        btn.setGravity(Gravity.CENTER);
        int txtColor = mContxt.getResources().getColor(R.color.c_title_btn_font);
        btn.setTextColor(txtColor);
        btn.setId(id);
        btn.setBackgroundResource(res);
        // A leftOrRight other than TITLE_BTN_LEFT or TITLE_BTN_RIGHT returns a button attached to
        // neither side.
        if (leftOrRight == TITLE_BTN_LEFT) {
            titleLeftLayout.addView(btn);
            titleLeftLayout.setVisibility(View.VISIBLE);
        } else if (leftOrRight == TITLE_BTN_RIGHT) {
            titleRightLayout.addView(btn);
            titleRightLayout.setVisibility(View.VISIBLE);
        }

        return btn;

    }

    public Button createImgeBtn(int id, int res, int leftOrRight) {
        Button btn = new Button(titleLeftLayout.getContext());
        btn.setId(id);
        btn.setBackgroundResource(res);
        // Text size 0 keeps any text from showing, so only the background image is seen; the
        // button takes the shared params as they stand.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0f);
        int titleBtnH = mContxt.getResources().getDimensionPixelOffset(
                R.dimen.d_title_btn_hight);
        btn.setLayoutParams(titleParams);
        if (leftOrRight == TITLE_BTN_LEFT) {
            titleLeftLayout.addView(btn);
            titleLeftLayout.setVisibility(View.VISIBLE);
        } else if (leftOrRight == TITLE_BTN_RIGHT) {
            titleRightLayout.addView(btn);
            titleRightLayout.setVisibility(View.VISIBLE);
        }

        return btn;

    }

    public Button createBackBtn() {
        return createBackBtn(true);
    }

    /**
     * With isClick false the caller supplies the click behaviour; otherwise a click hides the soft
     * keyboard and finishes the activity.
     */
    public Button createBackBtn(boolean isClick) {
        Button backBtn = createTitleBtn(R.id.title_btn_left1,
                R.drawable.btn_back_selector, TitleBar.TITLE_BTN_LEFT);
        // The text is cleared so only the back drawable shows.
        backBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, -1f);
        backBtn.setLayoutParams(titleParams);
        backBtn.setText(null);
        if (isClick) {
            backBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // close hide softkey
                    mAct.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    // peekDecorView returns null while the window has no decor yet; then only the
                    // soft input mode is changed before finishing.
                    View view = mAct.getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) mAct
                                .getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(
                                view.getWindowToken(), 0);
                    }

                    mAct.finish();
                    System.gc();
                }
            });
        }

        return backBtn;
    }

}
