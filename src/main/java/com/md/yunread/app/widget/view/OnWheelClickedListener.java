package com.md.yunread.app.widget.view;

/**
 * Wheel item clicked listener interface.
 */
public interface OnWheelClickedListener {
    /**
     * 在Wheel item点击时
     *
     * @param wheel The wheel view
     * @param itemIndex The index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
