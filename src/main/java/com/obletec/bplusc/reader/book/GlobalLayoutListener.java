/*
 * Completes reader setup after the page widget's layout, or refreshes pages on later layout
 * passes, depending on the mode fixed at construction. In first-layout mode the steps run in
 * order. Page size comes from the display metrics, and the guide view starts when flip animation
 * is off. The page data provider is created before judgeOnline decides the read type, and only
 * then is the online-without-network case checked. The trigger rectangle and flip mode are set
 * last, and the listener then removes itself.
 */
package com.obletec.bplusc.reader.book;

import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.util.NLog;

/**
 * 获取阅读页面宽度高度的监听器
 * In MODE_FIRST_LAYOUT it sets the reader up once, on the first layout; in MODE_SCREEN_CHANGE it
 * runs on every global layout pass, so refreshPageByScreenChanged must tolerate repeated calls.
 */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	static final int MODE_FIRST_LAYOUT = 0;
	static final int MODE_SCREEN_CHANGE = 1;

	GlobalLayoutListener(final BookReader reader){
		// The one-argument constructor defaults to MODE_FIRST_LAYOUT.
		this(reader, MODE_FIRST_LAYOUT);
	}

	GlobalLayoutListener(final BookReader reader, int mode){
		this.reader = reader;
		this.mode = mode;
	}
	
	public void onGlobalLayout() {
		if (mode == MODE_SCREEN_CHANGE) {
			reader.refreshPageByScreenChanged();
			return;
		}

		reader.mPageLayoutWidth = reader.mMetrics.widthPixels;
		reader.mPageLayoutHeight = reader.mMetrics.heightPixels;

		if (!reader.mFlipAnimation) {
			if (reader.mGuideView != null) {
				reader.mGuideView.start();
			}
			reader.isGuidViewDismiss = false;
		    NLog.i(reader.TAG, "BookReader.initView(), migu starting");
		}

		reader.initPageDataProvider();

		reader.judgeOnline();

		// Online reading with no network before any page has been read cannot go on: a short toast
		// is shown and the reader is finished.
		if (!reader.mIsStartedRead 
        		&& !NetState.getInstance().isNetWorkConnected() 
        		&& reader.mReadType == BookReader.READ_TYPE.ONLINE) {
            Toast.makeText(
                reader.mContext,
                reader.mContext
                    .getResources()
                    .getString(
                        ResourceConfig.getStringResource("network_error_hint")),
                Toast.LENGTH_SHORT).show();
            NLog.d("zh.d", "25");
            reader.finish();
        }

		reader.configTirggerRect(0.167f);
		reader.setPageFlipMode(reader.mPageFlipMode);
		// Unregistering here makes first-layout setup run once. Screen-change mode returns earlier
		// and never reaches this line, so it stays registered.
		reader.mPageFlipWidget.getViewTreeObserver().removeGlobalOnLayoutListener(this);

	}
	private final BookReader reader;
	private final int mode;

}
