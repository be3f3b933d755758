package com.md.yunread.app.widget.view;

/**
 * 滚动开始和结束时的监听
 */
public interface OnWheelScrollListener {
    /**
     * 在滚动开始时调用
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 在滚动结束时调用
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
