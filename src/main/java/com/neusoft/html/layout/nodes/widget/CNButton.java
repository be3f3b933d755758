/*
 * Draws a clickable button as a two-state background drawable plus a centred text label. mChecked
 * decides which of the two resource ids the background shows, and setChecked updates the
 * background and notifies a listener. layoutStage1 builds the graphics objects from the layout
 * width and height, so text size and resources must be set before it runs.
 */
package com.neusoft.html.layout.nodes.widget;

import android.content.res.Resources;
import android.graphics.Paint;
import android.util.TypedValue;

import com.neusoft.html.Resource;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.graphic.DrawableStatesObject;
import com.neusoft.html.elements.support.graphic.TextObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.layout.nodes.widget.interactive.EventCallback;

public class CNButton extends CNView {
    protected PositionType mTextPosition = PositionType.CENTER;
    private float mTextSize = 18;
    private TextObject mTextObj;

    protected int mCheckedResId, mUnCheckedResId;
    protected boolean mChecked;
    protected OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * Defaults are unchecked, the generic button drawables, 14 sp text and clickable.
     */
    public CNButton(LayoutInfo layoutInfo, EventCallback cellback) {
        super(layoutInfo, cellback);
        mTextPosition = PositionType.LEFT;
        mChecked = false;
        setCheckStateResId(Resource.getDrawable("button_release"),
                Resource.getDrawable("button_pressed"));
        setClickable(true);
        setTextSize(14);

    }

    @Override
    public void layoutStage1(MebPageEntry ownerView, LayoutInfo roof, LayoutStage newStage,
            LayoutContext ctx) {
        float node_width = roof.getLayoutWidth();
        float node_height = roof.getLayoutHeight();
        float _posx = roof.getPosX();
        float _posy = roof.getPosY();
        // 加载文字
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(this.mTextSize);
        paint.setColor(0xFF666666);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textTop = metrics.ascent;
        float textBottom = metrics.descent;
        float textheight = (textBottom - textTop);
        // The background sits at (0,0) relative to the node, with its size truncated to int. Its
        // starting state comes from mChecked at layout time.
        mBackgroundObject = new DrawableStatesObject(0, 0, (int) node_width,
                (int) node_height, mChecked);
        roof.addGraphicsObject(mBackgroundObject);
        mBackgroundObject.addDrawableStatesResId(true, mCheckedResId);
        mBackgroundObject.addDrawableStatesResId(false, mUnCheckedResId);
        // Null text becomes empty so that measureText has a string to measure.
        if (mText == null) {
            mText = "";
        }
        float textWidth = paint.measureText(mText);
        // Horizontal centring: width 100 with text width 40 gives x 30. The baseline centres the
        // ascent-to-descent box; for example, height 60 with ascent -14 and descent 4 gives a text
        // height of 18 and a baseline of 21 + 18 - 4 = 35.
        float text_x = (node_width - textWidth) / 2 + 0;
        float text_y = (node_height - textheight) / 2 + textheight - textBottom;
        mTextObj = new TextObject(mText, text_x, 0, text_y, paint);
        roof.addGraphicsObject(mTextObj);
        roof.setPosX(_posx);
        roof.setContentWidth(node_width);
        roof.setContentHeight(node_height);
        roof.setLayoutStage(newStage);
    }

    /**
     * Before layout there is no background object, so this does nothing.
     */
    protected void refreshState() {
        if (mBackgroundObject != null) {

            mBackgroundObject.setCurrentState(mChecked);
        }
    }

    public void setCheckStateResId(int checkedResId, int unCheckedResId) {
        mCheckedResId = checkedResId;
        mUnCheckedResId = unCheckedResId;
    }

    public void setChecked(boolean checked) {
        // Setting the same value does nothing and notifies no one.
        if (mChecked != checked) {
            mChecked = checked;
            refreshState();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(CNButton.this, mChecked);
            }
        }

    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public void setText(String str) {
        super.setText(str);
        if (mTextObj != null) {
            // Only the string changes; the x offset computed during layout is not recalculated for
            // the new width.
            mTextObj.setText(str);
        }
    }

    public void setTextPosition(PositionType position) {
        mTextPosition = position;
    }

    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSize(int unit, float size) {
        // The size is converted to pixels with the system display metrics and truncated to int.
        // For example, 14 sp at a scaled density of 2.0 gives 28.
        mTextSize = (int) TypedValue
                .applyDimension(unit, size, Resources.getSystem().getDisplayMetrics());
    }

    public static interface OnCheckedChangeListener {
        void onCheckedChanged(CNButton button, boolean checked);
    }
}
