/*
 * A vertical index bar that draws '#' and A to Z in equal slots, maps a touch's y to a slot,
 * highlights that letter, shows it in a centred toast and reports it to an OnTouchChangedListener.
 * dispatchTouchEvent handles every touch itself and asks for a redraw through invalidate. onDraw
 * and the touch mapping both split the height minus 30 px into 27 slots, so the highlighted letter
 * is the one under the finger.
 */
package com.dalroro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalroro.android.common.R;

public class SideBar extends View {
    // 触摸事件
    private OnTouchChangedListener touchChangedListener;
    // 索引字符：# 和 26 个字母
    private char[] letters;
    /**
     * Index of the highlighted letter, or -1 when there is none; ACTION_UP resets it.
     */
    private int choose = -1;// 选中
    private Paint paint;
    private TextView mToastText;
    private Toast toast;
    private Context mContext;

    /**
     * True while a finger is down; onDraw then fills a translucent dark background behind the
     * letters.
     */
    private boolean showBg = false;
    private int selTextColor;
    private int toastTxtColor;
    private int textColor;
    /**
     * textSize goes to Paint in pixels, while toastTxtSize goes to TextView.setTextSize, which
     * reads it as sp.
     */
    private int textSize = 14;
    private int toastTxtSize = 18;

    /**
     * The other two constructors chain here, so every path sets textColor and runs init.
     */
    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        textColor = Color.GRAY;
        init();

    }

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    private void init() {
        letters = new char[] { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
                'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
                'U', 'V', 'W', 'X', 'Y', 'Z' };
        paint = new Paint();
        selTextColor = Color.parseColor("#3399ff");
        toastTxtColor = Color.parseColor("#ffffff");

        Drawable toastBg = mContext.getResources().getDrawable(
                R.drawable.bg_toast_letter);
        mToastText = new TextView(mContext);
        mToastText.setBackgroundDrawable(toastBg);
        mToastText.setTextColor(toastTxtColor);
        mToastText.setTextSize(toastTxtSize);
        mToastText.setGravity(Gravity.CENTER);
        // One toast is built here and reused; showDialogText only swaps its text, so fast moves
        // update the same popup.
        toast = new Toast(mContext);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(mToastText);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    private void showDialogText(String text) {
        mToastText.setText(text);
        toast.show();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int tempHeight = getHeight() - 30;// 留出上下空间
        int width = getWidth(); // 获取对应宽度
        if (showBg) {
            canvas.drawColor(Color.parseColor("#40000000"));
        }
        // Not rounded, so the slots match the touch mapping. With a 570 px view, (540/27) gives
        // 20 px per letter.
        float singleHeight = (float) tempHeight
                / letters.length;// 获取每一个字母的高度

        // paint.reset at the end of each pass clears the selection's colour and fake bold, so each
        // letter sets every paint option again.
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(textColor);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            // 选中的状态
            if (i == choose) {
                paint.setColor(selTextColor);
                paint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(String.valueOf(letters[i])) / 2;
            // The baseline sits at the bottom of each slot: with 20 px slots, '#' is drawn at y 20
            // and 'A' at y 40.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(String.valueOf(letters[i]), xPos, yPos, paint);
            paint.reset();// 重置画笔
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldChoose = choose;
        final OnTouchChangedListener listener = touchChangedListener;
        // Example with a 570 px view: y 65 gives 65/540*27 = 3.25, truncated to 3, which is 'C'.
        // The cast truncates toward zero, so a y slightly above the top also maps to 0; a y past
        // 540 gives 27 or more, which the range check drops.
        final int c = (int) (y / (getHeight() - 30) * letters.length);// 点击y坐标所占总高度的比例*字母数组的长度就等于点击的字母索引.
        
        switch (action) {
        case MotionEvent.ACTION_DOWN:// 按下
            showBg = true;
            // Staying in the same slot does nothing, because oldChoose then equals c.
            if (oldChoose != c && listener != null) {
                // Indexes 0 to 26 are accepted, so '#' at index 0 can be chosen by touch.
                if (c >= 0 && c < letters.length) {
                    listener.onTouchChanged(String.valueOf(letters[c]), action);// 回调
                    showDialogText(String.valueOf(letters[c]));
                    choose = c;
                    invalidate();
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:// 移动
            // Moving updates the highlight and the toast and calls the listener. Without
            // a listener, nothing changes at all.
            if (oldChoose != c && listener != null) {
                if (c >= 0 && c < letters.length) {
                    listener.onTouchChanged(String.valueOf(letters[c]), action);// 回调
                    showDialogText(String.valueOf(letters[c]));
                    choose = c;
                    invalidate();
                }
            }
            break;

        case MotionEvent.ACTION_UP:// 抬起
            // Lifting the finger clears the highlight and the background without calling the
            // listener.
            showBg = false;
            choose = -1;
            invalidate();
            break;
        }
        // Returning true for every event keeps the down, move and up events of a gesture coming to
        // this view.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchChangedListener(
            OnTouchChangedListener onTouchChangedListener) {
        this.touchChangedListener = onTouchChangedListener;
    }

    public interface OnTouchChangedListener {
        void onTouchChanged(String s, int Action);
    }

    /**
     * Public copies of the action codes passed to onTouchChanged, so listeners can tell a press
     * from a drag.
     */
    public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
    public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
}
