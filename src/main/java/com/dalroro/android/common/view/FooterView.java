/*
 * Builds and drives the "load more" footer of a list from the pull_listview_footer layout.
 * initFooter must run first, because it inflates the views every other method uses. loadMore shows
 * the progress bar and the refreshing text. finisLoad hides the progress bar and shows the given
 * text or the default hint. hideLoad and showLoad toggle the whole footer.
 */
package com.dalroro.android.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalroro.android.common.R;

public class FooterView {
    private Context mCtx;
    private View footerView;
    private View contentView;
    private ProgressBar pbar;
    private TextView textView;

    public FooterView(Context ctx) {
        mCtx = ctx;
    }

    public void loadMore() {
        pbar.setVisibility(View.VISIBLE);
        textView.setText(R.string.pull_to_refresh_refreshing_label);
    }

    /**
     * A null or empty text falls back to the default footer hint.
     */
    public void finisLoad(String loadText) {
        pbar.setVisibility(View.GONE);
        if (TextUtils.isEmpty(loadText)) {
            loadText = mCtx.getResources().getString(R.string.pull_footer_hint_normal);
        }
        textView.setText(loadText);
    }

    public void hideLoad() {
        contentView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }

    public void showLoad() {
        contentView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化 底部加载时显示内容 的布局
     * 
     * @return 底部视图
     * 
     */
    public View initFooter() {
        // 加载底部视图
        footerView = LayoutInflater.from(mCtx).inflate(R.layout.pull_listview_footer, null);
        // Each call inflates a new footer and repoints all fields at it, so only the last returned
        // view is controlled.
        contentView = footerView.findViewById(R.id.pull_listview_footer_content);
        pbar = (ProgressBar) footerView.findViewById(R.id.pull_listview_footer_progressbar);
        pbar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        textView = (TextView) footerView.findViewById(R.id.pull_listview_footer_hint_textview);
        textView.setText(R.string.pull_footer_hint_normal);
        return footerView;
    }

}
