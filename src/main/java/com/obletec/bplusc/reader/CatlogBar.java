/*
 * Shows a single catalogue image button, inflated from the listeningbook_catlog layout, and
 * forwards its clicks to a ToolsBarObserver. initView tags the button with
 * ButtonType.CHAPTERANDBOOKMARK. The shared click listener reads that tag back and passes it to
 * onTopBarChecked with false. A bar built with the one-argument constructor has no observer, so
 * its clicks do nothing.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.preferences.ReaderPreferences;

/**
 * 阅读器目录按钮
 */
public class CatlogBar extends FrameLayout {
    
    private ImageView mBookCatalog;
    ToolsBarObserver mObserver;

    /** 按钮事件处理监听器 */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mObserver != null) {

                // The tag set in initView identifies the pressed button; a tag of any type other
                // than ButtonType would make this cast throw.
                ButtonType buttonType = (ButtonType) v.getTag();
                mObserver.onTopBarChecked(buttonType, false);

            }
        }
    };
    private Context mContext;

    public CatlogBar(Context context) {
        super(context);
        // mContext must be assigned before initView runs, because initView uses it for the
        // inflater and for resources.
        mContext = context;
        initView();
    }
    public CatlogBar(Context context, ToolsBarObserver observer) {
        super(context);
        mContext = context;
        mObserver = observer;
        initView();
    }

    public CatlogBar(Context context, ToolsBarObserver observer, AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
        mObserver = observer;
        initView();
    }

    public CatlogBar(Context context, ToolsBarObserver observer, AttributeSet attrs,
            int defStyle) {

        super(context, attrs, defStyle);
        mContext = context;
        mObserver = observer;
        initView();

    }

    /** 读取控件布局Xml并初始化控件内容 */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceConfig.getLayoutResource("listeningbook_catlog"), this);

        // 目录按钮
        mBookCatalog = (ImageView) findViewById(ResourceConfig.getIdResource("book_catalog"));
        mBookCatalog.setOnClickListener(mOnClickListener);
        mBookCatalog.setTag(ButtonType.CHAPTERANDBOOKMARK);
        // The cast assumes the button's params are FrameLayout.LayoutParams. The bottom margin is
        // half the status bar height with integer division, so a height of 50 or 51 both give 25.
        LayoutParams params = (LayoutParams) mBookCatalog.getLayoutParams();
        params.setMargins(0, 0, 0, ReaderPreferences.getStatusbarHeight()/2);
        mBookCatalog.setLayoutParams(params);
        // 更新背景
        updateUIResource();
    }
    
    /** 刷新控件资源，这里调用相关函数设置图片资源 */
    public void updateUIResource(){
        // Looks up the drawable by name through ResourceConfig on every call and sets it as the
        // button background.
        mBookCatalog.setBackgroundDrawable(mContext.getResources()
                .getDrawable(ResourceConfig.getDrawableResource("go_to_book_catalog")));
    }
}
