/*
 * Downloads whole images into the local image directory, or a byte range of content into memory,
 * and reports the outcome through an ICallBack. addMsgToQueue wraps a request and its callback in
 * a Message for the inherited handler. handleMessage later unpacks the message, stores the request
 * type and headers in instance fields, and for images reports a file already on disk without any
 * network call. Otherwise sendRequest issues a GET and picks saveImageData or savePartContentData
 * by the stored type. Results gather in the shared mCallBackBundle, which callBackToService
 * copies, hands over and then clears. On construction the image directory is trimmed to 500 files
 * when it holds more.
 */
package com.obletec.bplusc.httpservice.http;

import android.os.Bundle;
import android.os.Message;

import com.obletec.bplusc.httpservice.http.connect.CM_HttpConnectFactory;
import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.presenter.nativerequest.ImageDownloadContent;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.PartDownloadContent;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.util.StringUtil;
import com.ixmerex.sdk.httpservice.aidl.ICallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/***
 * 针对下载图片、部分章节内容的地址
 */

public class HttpImageDownQueue extends AbsHttpQueue
{
	/**
	 * Single instance, created on the first Instance() call and reused by every later call.
	 */
	private static HttpImageDownQueue mSelf = null;

	/**
	 * Upper bound on files in the image directory; checked once at construction, and
	 * clearImageFile keeps this many.
	 */
	private static final int MAX_IMAGE_COUNT = 500;

	private final String TAG = "HttpImageDownQueue";

	private ICM_HttpConnectOperation mIConnectOperation = null;

	/**
	 * Result code for the current message: "0" on success, "-1" after any caught exception.
	 */
	private String mResultCode = null;

	/**
	 * Shared result bundle, filled during handleMessage and cleared by callBackToService after
	 * each report.
	 */
	private Bundle mCallBackBundle = null;

	/**
	 * Final path of the saved or cached image, or null when both rename attempts failed; reported
	 * as image_path.
	 */
	private String mImageSavePath = null;

	/**
	 * Type of the message being handled; handleMessage sets it and sendRequest reads it to pick
	 * the save routine, so it must be set before sendRequest runs.
	 */
	private RequestInfoUtil.REQUEST_MSG_TYPE mMsg_TYPE;
	
	/**
	 * Range part of the Content-Range header, e.g. "100-199" from "bytes 100-199/1000".
	 */
	private String mContentRange = null;
	
	/**
	 * Total size after the slash in Content-Range, e.g. "1000"; reported as downloadSize.
	 */
	private String mDownloadTotal = null;
	
	/**
	 * Expected body length from a part request; when positive it sizes mBytes in place of
	 * Content-Length.
	 */
	private int mDownloadContentLength;
	
	/**
	 * Body of a part download, reported under the bytes key.
	 */
	private byte[] mBytes = null;

	private HttpImageDownQueue()
	{
		super("IMAGE_QUEUE");

		// One connection object serves every request handled by this queue.
		this.mIConnectOperation = CM_HttpConnectFactory.createNetworkConnectOperation(
				0, HttpUtils.getContext());

		this.mCallBackBundle = new Bundle();

		// Trims only when the count exceeds the limit: 501 files triggers a trim, 500 does not.
		int iImageCount = getLocalImageCount();

		if (iImageCount > MAX_IMAGE_COUNT)
		{
			clearImageFile(PhysicalStorage.getImagePath());
		}
	}

	public static HttpImageDownQueue Instance()
	{
		if (mSelf == null)
		{
			mSelf = new HttpImageDownQueue();
		}
		return mSelf;
	}

	/**
	 * Sorts the directory's entries with LastModifiedFileComparator and deletes those before the
	 * final MAX_IMAGE_COUNT positions, e.g. 620 files delete indexes 0 to 119 and keep 500. With
	 * 500 or fewer the loop bound is zero or negative and nothing is deleted; a missing path or a
	 * plain file is left untouched.
	 */
	public static void clearImageFile(String pathName)
	{
		File dirFile = new File(pathName);

		if (dirFile.exists() && dirFile.isDirectory())
		{
			File[] files = dirFile.listFiles();

			Arrays.sort(files, new LastModifiedFileComparator());

			int length = files.length;

			for (int i = 0; i < length - MAX_IMAGE_COUNT; i++)
			{
				String imgname = files[i].getName();
				files[i].delete();
			}
		}
	}

	public static String getImageFileSuffix(String imgURL)
	{
		if (null != imgURL && !"".equals(imgURL))
		{
			int index = imgURL.lastIndexOf(".");
			String str = imgURL.substring(index);
			
			if(str!=null && str.contains("downloadChargeTemplate")){
				str = ".gzip";
			}
			return str;
		}
		return null;
	}

	/**
	 * Counts entries in the image directory, or returns 0 when the path is not a directory.
	 */
	private int getLocalImageCount()
	{
		String path = PhysicalStorage.getImagePath();
		File dirFile = new File(path);

		if (null != dirFile && dirFile.isDirectory())
		{
			int length = dirFile.listFiles().length;

			return length;
		}

		return 0;
	}

	/**
	 * 我们服务端回应的contenttype 图片规范为： image/png、image/x-png、image/jpeg 。 后期如果图片的contenttype发生变化，请修改这个函数名字的实现
	 */
	private String parseResponseContentType(String responseContentType)
	{
		// Takes the subtype after the slash and drops any parameters: "image/png; charset=UTF-8"
		// gives "png", "image/jpeg" gives "jpeg", and a null header gives null.
		String contentType = null;

		if (null != responseContentType)
		{
			if (responseContentType.contains(";"))
			{
				contentType = responseContentType.split(";")[0].split("/")[1];
			}
			else
			{
				contentType = responseContentType.split("/")[1];
			}
		}

		return contentType;
	}

	/**
	 * 将图片数据进行本地化。
	 * 
	 * @throws IOException
	 */
	private boolean saveImageData(String url) throws IOException
	{
		// Reads the body stream and headers of the request that sendRequest has already executed.
		InputStream is = mIConnectOperation.getResponseEntityStream();
		String responseContentType = mIConnectOperation.getResponseHeader("Content-Type");
		String contentLength = mIConnectOperation.getResponseHeader("Content-Length");
		// 我们服务端回应的contenttype 图片规范为： image/png、image/x-png、image/jpeg

		// 响应头Content-Type字段中斜杠后面的那一部分
		String suffix = parseResponseContentType(responseContentType);

		// Content-Type 有值且不是 html 时，使用图片的url中的后缀
		if (null != suffix && !"html".equals(suffix))
		{
			suffix = getImageFileSuffix(url);
		}

		if ("plain".equals(suffix))
		{
			suffix = ".xml";
		}

		// 如果suffix还为空，则使用图片的url中的后缀
		if (null == suffix)
		{
			suffix = getImageFileSuffix(url);
		}

		// Drops suffixes longer than five characters, so ".jpeg" and ".gzip" stay but ".webpx" is
		// removed; an html type keeps the bare "html" here.
		if (suffix != null && suffix.length() > 5)
		{// 如果还是取不到具体的后缀
			suffix = null;
		}

		File dir = new File(PhysicalStorage.getImagePath());

		if (!dir.exists())
		{
			NLog.d(TAG, "imagedir isn't exists");
			// A mkdirs failure is only logged; createTempFile below then throws IOException if the
			// directory is still missing.
			if (dir.mkdirs())
			{
				NLog.d(TAG, "create ImageDir success");
			}
			else
			{
				NLog.e(TAG, "create ImageDir fail");
			}
		}

		// The body goes to a uniquely named temp file first, so it appears under the final image
		// name only after the length check passes.
		File tempFile = File.createTempFile("_image", null, dir);

		FileOutputStream fos = new FileOutputStream(tempFile, false);
		byte[] bytes = new byte[8192];
		int bytesRead;

		// Copies the stream in 8 KB chunks until read returns -1.
		while ((bytesRead = is.read(bytes)) != -1)
		{
			fos.write(bytes, 0, bytesRead);
		}

		fos.close();

		is.close();

		// The file is renamed when there is no Content-Length header or its size matches it;
		// otherwise the temp file is deleted and the download fails.
			if(contentLength==null || "".equals(contentLength) || tempFile.length() == Long.parseLong(contentLength)){
				// handleMessage looks for a cached image under a name built the same way from the
				// URL suffix.
				boolean bDown = tempFile.renameTo(new File(PhysicalStorage.getImagePath() + HttpUtils.getImageName(url, suffix)));
				mImageSavePath = PhysicalStorage.getImagePath() + HttpUtils.getImageName(url, suffix);
				
				if (!bDown)
				{// 有可能是url、后缀的问题，直接不带后缀名重命名
					bDown = tempFile.renameTo(new File(PhysicalStorage.getImagePath() + HttpUtils.getImageName(url, null)));
					mImageSavePath = PhysicalStorage.getImagePath() + HttpUtils.getImageName(url, null);
					if (!bDown)
					{
						NLog.v("qinyy", "rename fail ! mImageSavePath : " + mImageSavePath);
						mImageSavePath = null;
					}
				}
			}else{
				tempFile.delete();
				throw new IOException("image size does not match Content-Length");
			}
		// Returns true whenever no exception is thrown, even if both renames failed and
		// mImageSavePath is null.
		return true;
	}
	
	/**
	 * Stores a ranged response body in mBytes and parses Content-Range into mContentRange and
	 * mDownloadTotal; sendRequest ignores its return value.
	 */
	private boolean savePartContentData() throws IOException{
		String contentRange = mIConnectOperation.getResponseHeader("Content-Range");
		if(null != contentRange){
			// For "bytes 100-199/1000" the start index lands just past "bytes " and the end at the
			// slash, giving "100-199"; the split then yields "1000".
			mContentRange = contentRange.substring(contentRange.lastIndexOf("bytes") + 6, contentRange.lastIndexOf("/"));
			String[] a = contentRange.split("/");
			if(a.length>1){
				mDownloadTotal = a[1];
			}
		}
		
		InputStream is = mIConnectOperation.getResponseEntityStream();
		
		int len = 0;
		int bytesRead = 0;
		
		// A length taken from the request wins over the Content-Length header; with neither a
		// positive length nor a header value, nothing is read and mBytes is cleared.
		if (mDownloadContentLength > 0)
		{
			mBytes = new byte[mDownloadContentLength];
		}
		else
		{
			len = StringUtil.parseInt(mIConnectOperation.getResponseHeader("Content-Length"));
			if (len <= 0)
			{
				mBytes = null;
				return false;
			}
			mBytes = new byte[len];
		}
		byte[] bytes = new byte[8192];
		int offset = 0;
		// offset grows by the previous chunk size before each read, so each chunk is copied right
		// after the last one; the first pass adds zero.
		while (bytesRead != -1)
		{
			offset += bytesRead;
			bytesRead = is.read(bytes);
			if (-1 != bytesRead)
			{
				// Stops before arraycopy would write past the buffer: a 100-byte buffer already
				// holding 96 bytes rejects an 8-byte chunk.
				if (bytesRead > mBytes.length - offset)
				{
					is.close();
					throw new IOException("response body exceeds expected length");
				}
				System.arraycopy(bytes, 0, mBytes, offset, bytesRead);
			}
		}
		
		is.close();
		return false;
	}

	/**
	 * 连接发送请求
	 * 
	 * @param reqInfo
	 *            http下载图片的地址
	 * @return true
	 * @throws SocketException
	 * @throws ClientProtocolException
	 * @throws ConnectException
	 * @throws IOException
	 */
	private boolean sendRequest(String reqInfo) throws IOException
	{
		// Connect and socket timeouts are reset to 12000 before every request.
		mIConnectOperation.setConnectTimeout(12000);
		mIConnectOperation.setSocketTimeout(12000);

		mIConnectOperation.executeRequest(reqInfo,
				ICM_HttpConnectOperation.CM_HttpRequestType.HTTP_GET, true);
		// mMsg_TYPE was set by handleMessage before this call; any other type executes the GET and
		// saves nothing. Failures arrive as exceptions, so the method only ever returns true.
		switch (mMsg_TYPE)
		{
			case DOWNLOAD_IMAGE_HTTP:
				saveImageData(reqInfo);
				break;
			case DOWNLOAD_PART_CONTENT:
				savePartContentData();
				break;
			default:break;
		}
		return true;
	}

	@Override
	public boolean addMsgToQueue(NativeRequest nativeRequest, ICallBack iCallBack)
	{

		NLog.e("HttpImageDownQueue", "into HttpImageDownloadQueue");
		// The callback travels in obj, and the request is serialized under reqImage, the key
		// handleMessage reads back.
		Message message = Message.obtain();
		message.obj = iCallBack;

		Bundle dataBundle = new Bundle();
		dataBundle.putSerializable("reqImage", nativeRequest);

		message.setData(dataBundle);

		// Null requests and requests that are not downloadContent return false and are never
		// posted.
		if (null == nativeRequest || !(nativeRequest instanceof downloadContent))
		{
			NLog.e("sunyu", "request instance of downloadcontet fail");
			return false;
		}
		NLog.e("HttpImageDownQueue", "request instance of downloadcontet");
		boolean bret = false;

		// Returns the handler's sendMessage result, or false when the inherited handler is not
		// set.
		if (null != this.HttpMessageHandler)
		{
			bret = this.HttpMessageHandler.sendMessage(message);
		}

		return bret;
	}

	/**
	 * 图片处理结果回调，之后清除内存bundle数据
	 */
	protected boolean callBackToService(String resultCode, Bundle callbackBundle,
			ICallBack iCallBack)
	{
		// Reports only when a callback exists, and returns true only in that case. The callee gets
		// a copy, so clearing the shared bundle afterwards does not empty what was sent, and the
		// next request starts without this one's keys.
		boolean opResult = false;
		// 防止底层callback对callbackBundle进行remove操作 导致死循环
		Bundle bundleForReport = (Bundle) callbackBundle.clone();

		if (null != iCallBack)
		{
			opResult = true;
			iCallBack.transferResponse(resultCode, null, bundleForReport);
		}

		if (mCallBackBundle != null)
		{
			mCallBackBundle.clear();
		}

		return opResult;
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		NLog.e("HttpImageDownQueue", "into ImageQueue callback");
		ICallBack iCallBack = (ICallBack) msg.obj;

		NativeRequest nativeRequest = null;
		downloadContent contentRequest = null;
		
		Bundle dataBundle = msg.getData();

		nativeRequest = (NativeRequest) dataBundle.getSerializable("reqImage");

		// req_id is added first so it is present even when the request later fails with -1.
		mCallBackBundle.putLong("req_id", nativeRequest.getmReq_Id());
		mMsg_TYPE = nativeRequest.getRequestMsgType();
		if(nativeRequest instanceof downloadContent){
			contentRequest = (downloadContent) nativeRequest;
			// Only part-content requests copy their headers onto the connection, record the Range
			// header for the callback and take their expected length.
			switch(mMsg_TYPE){
				case DOWNLOAD_PART_CONTENT:
					Map<String, String> header = contentRequest.getReqHeader();
					mIConnectOperation.addHeaders(header);
					if(header.size()>0){
						mCallBackBundle.putString("Range",header.get("Range"));
					}
					mDownloadContentLength = contentRequest.getmDownloadContentLength();
					break;
			}
		}
		
		try
		{
			String imgUrl = nativeRequest.getRequestURL();

			// An invalid URL returns false with no callback.
			if (HttpUtils.isAvailableURL(imgUrl))
			{
				if (nativeRequest instanceof ImageDownloadContent)
				{
					Map<String, String> header = ((downloadContent) nativeRequest).getReqHeader();

					mIConnectOperation.addHeaders(header);

					// Builds the cache path with the same five-character suffix limit as
					// saveImageData; if that file exists, it is reported with code 0 and the
					// network is skipped.
					String suffix = getImageFileSuffix(imgUrl);
    				if(suffix!=null && suffix.length()>5){
    					suffix = null;
    				}
					String filePath = PhysicalStorage.getImagePath() + HttpUtils.getImageName(imgUrl, suffix);

					mImageSavePath = filePath;

					File file = new File(mImageSavePath);
					if (file.exists())
					{
						mResultCode = "0";

						mCallBackBundle.putString("image_uri", imgUrl);
						mCallBackBundle.putString("image_path", filePath);

						return callBackToService(mResultCode, mCallBackBundle, iCallBack);
					}
				}

				// mBytes, mDownloadTotal and mImageSavePath are reported whichever save routine
				// ran; Flag is added only for PartDownloadContent.
				if (sendRequest(imgUrl))
				{
					mResultCode = "0";

					mCallBackBundle.putString("image_uri", nativeRequest.getRequestURL());
					mCallBackBundle.putByteArray("bytes", mBytes);
					mCallBackBundle.putString("downloadSize", mDownloadTotal);
					mCallBackBundle.putString("image_path", mImageSavePath);

					if(nativeRequest instanceof PartDownloadContent){
						PartDownloadContent content = (PartDownloadContent)nativeRequest;
						mCallBackBundle.putString("Flag", content.get_flag());
					}
				}
			}
			else
			{
				return false;
			}
		}
		catch (ConnectException e)
		{

			// Each caught failure sets -1 and falls through to the single callback below with
			// whatever the bundle holds so far.
			mResultCode = "-1";
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			mResultCode = "-1";

			e.printStackTrace();
		}
		catch (SocketException e)
		{
			mResultCode = "-1";

			e.printStackTrace();
		}
		catch (IOException e)
		{
			mResultCode = "-1";

			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			mResultCode = "-1";

			e.printStackTrace();
		}

		return callBackToService(mResultCode, mCallBackBundle, iCallBack);
	}
}
