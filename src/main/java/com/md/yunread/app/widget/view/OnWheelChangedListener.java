package com.md.yunread.app.widget.view;

/**
 * Wheel changed listener interface, 滚动中时变化时的监听
 */
public interface OnWheelChangedListener {
    /**
     * 当当前元素更改时
     *
     * @param wheel The wheel view
     * @param oldValue 前一元素的索引
     * @param newValue 新元素的索引
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
