package com.obletec.bplusc.reader.book;

import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.util.NLog;

/**
 * 获取阅读页面宽度高度的监听器
 */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	GlobalLayoutListener(final BookReader reader){
		this.reader = reader;
	}
	
	public void onGlobalLayout() {

		// The page size is taken from the display metrics, not from the measured view, and must be
		// set before the page data provider is built below.
		reader.mPageLayoutWidth = reader.mMetrics.widthPixels;
		reader.mPageLayoutHeight = reader.mMetrics.heightPixels;

		// The guide animation starts only when flip animation is off; the dismiss flag is reset in
		// that same case.
		if (!reader.mFlipAnimation) {
			if (reader.mGuideView != null) {
				reader.mGuideView.start();
			}
			reader.isGuidViewDismiss = false;
		    NLog.i(reader.TAG, "BookReader.initView(), migu starting");
		}

		reader.initPageDataProvider();

		reader.judgeOnline();

		// An online book that never started reading cannot be shown without a network, so the
		// reader closes after the hint.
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
		// Unregistering here keeps later layout passes from running the setup again.
		reader.mPageFlipWidget.getViewTreeObserver().removeGlobalOnLayoutListener(this);

	}
	private final BookReader reader;

}
