/*
 * Page counter text such as "3/10", pinned bottom-right in a FrameLayout. It is visible only when
 * three things hold at once: it was not hidden by hidePagination, the reader is full screen as
 * last reported to updatePagination, and the text is not empty.
 */
package com.obletec.bplusc.reader.mag;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 杂志阅读页右下角的页码游标（当前页/总页数）。只在全屏阅读时显示，
 * 工具栏显示或进度预览时隐藏。
 */
class PaginationView extends TextView {

    /** hidePagination后为true，showPagination前不显示 */
    private boolean mHidden = false;
    private boolean mFullScreen = true;

    PaginationView(Activity activity) {
        super(activity);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x80000000);
        setPadding(12, 4, 12, 4);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    void hidePagination() {
        mHidden = true;
        setVisibility(View.GONE);
    }

    void showPagination() {
        mHidden = false;
        refreshVisibility();
    }

    /**
     * 显示页码；非全屏（工具栏可见）时不显示
     */
    void updatePagination(int curPage, int totalPages, boolean isFullScreen) {
        mFullScreen = isFullScreen;
        // A total of 0 or less gives empty text, which keeps the view gone.
        setText(totalPages > 0 ? curPage + "/" + totalPages : "");
        refreshVisibility();
    }

    /**
     * 重新载入杂志前清空页码并从父视图移除，以便再次加入
     */
    void reset() {
        // mHidden is left unchanged, so a counter hidden before a reload stays hidden until
        // showPagination.
        setText("");
        mFullScreen = true;
        detach();
    }

    void clear() {
        reset();
    }

    private void detach() {
        // This does nothing on a view that is not attached to a ViewGroup.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void refreshVisibility() {
        setVisibility(!mHidden && mFullScreen && getText().length() > 0 ? View.VISIBLE : View.GONE);
    }
}
