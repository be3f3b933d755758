/*
 * Routes each incoming request by its message type. General HTTP requests go to this queue's own
 * handler, and download control requests start DownloadContentService with the request as an
 * extra. Image and part-content requests are forwarded to the HttpImageDownQueue singleton. The
 * queue is a singleton created on first use, and its HTTP_QUEUE handler is bound to an
 * HttpQueueCallback at construction.
 */
package com.obletec.bplusc.httpservice.http;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.NLog;
import com.ixmerex.sdk.httpservice.aidl.ICallBack;

public class HttpMessageQueue extends AbsHttpQueue
{
	public static HttpMessageQueue mSelf = null;

	private Handler.Callback mCallback = null;

	private HttpMessageQueue()
	{
		mCallback = new HttpQueueCallback();
		this.BindHandler("HTTP_QUEUE", mCallback);
	}

	public static HttpMessageQueue Instance()
	{
		if (null == mSelf)
		{
			mSelf = new HttpMessageQueue();
		}
		return mSelf;
	}

	/**
	 * 下载类型：根据传入的消息类型，判断进入哪个消息队列
	 */
	@Override
	public boolean addMsgToQueue(NativeRequest nativeRequest, ICallBack iCallBack)
	{
		boolean bRet = false;
		RequestInfoUtil.REQUEST_MSG_TYPE type;
		// Routing runs under the instance lock, so concurrent callers enqueue one at a time.
		synchronized (this)
		{
			type = nativeRequest.getRequestMsgType();

			Message message = Message.obtain();
			message.obj = iCallBack;

			Bundle dataBundle = new Bundle();

			dataBundle.putSerializable("reqInfo", nativeRequest);

			message.setData(dataBundle);
			
			NLog.e("sunyu", "request type is " + type.toString());

			switch (type)
			{
				case GENERALIZATION_HTTP:
					bRet = this.HttpMessageHandler.sendMessage(message);
					break;
				case DOWNLOAD_START:
				case DOWNLOAD_PAUSE:
				case DOWNLOAD_ALL_PAUSE:
				case DOWNLOAD_DELETE:
				case DOWNLOAD_UPDATE:
				case DOWNLOAD_START_FASCICLE:
					// Requests handed to the service leave bRet false even though the service was
					// started; types not listed also return false.
					Intent intent = new Intent(HttpUtils.getContext(), DownloadContentService.class);
					intent.putExtra("download", nativeRequest);
					HttpUtils.getContext()
							.startService(intent);
					break;
				case DOWNLOAD_IMAGE_HTTP:
				case DOWNLOAD_PART_CONTENT:
					NLog.e("sunyu", "HttpMsg Queue case image");
					bRet = HttpImageDownQueue.Instance().addMsgToQueue(nativeRequest, iCallBack);
			}

		}
		return bRet;
	}
}
