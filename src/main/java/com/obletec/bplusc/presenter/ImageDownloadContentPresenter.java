/*
 * Keeps DownloadContentPresenter's behaviour unchanged: the request name, response handling and
 * HTTP type setup each delegate straight to the parent implementation.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;

/**
 * 下载图片加密本等的Presenter 该presenter只针对下载内容文件进行底层控制（区分http类型），不做数据处理
 * 
 * 
 */
public class ImageDownloadContentPresenter extends DownloadContentPresenter {

	public ImageDownloadContentPresenter(Context context, Handler uiHandler,
			RequestInfoUtil.REQUEST_MSG_TYPE msgType) {
		super(context, uiHandler, msgType);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.obletec.bplusc.presenter.DownloadContentPresenter#getReqName()
	 */
	@Override
	protected String getReqName() {
		return super.getReqName();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.obletec.bplusc.presenter.DownloadContentPresenter#onResponse(String,
	 * Bundle)
	 */
	@Override
	public synchronized void onResponse(String rs, Bundle extra) {
		// The method is synchronized, so concurrent responses on one instance pass into the parent
		// handler one at a time under this presenter's monitor.
		super.onResponse(rs, extra);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.obletec.bplusc.presenter.DownloadContentPresenter#setHTTPType(com.
	 * obletec.bplusc.presenter.nativerequest.NativeRequest)
	 */
	@Override
	protected void setHTTPType(NativeRequest nativeRequest) {
		super.setHTTPType(nativeRequest);
	}

}
