/*
 * Runs queued HTTP requests and hands each result back to an ICallBack receiver as a result code
 * plus a Bundle. A message with what 1 is passed to a download service instead. Any other message
 * has its URL and headers built and is executed through one reused connection operation. Response
 * headers update the phone state and preferences, and the body is either saved whole as an XML
 * cache file or split by the inner multipart parser, which sends one callback per part. The
 * instance fields carry state for the current message: handleMessage resets or sets them, then the
 * helper methods and the inner parser read them.
 */
package com.obletec.bplusc.httpservice.http;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.http.connect.CM_HttpConnectFactory;
import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation;
import com.obletec.bplusc.httpservice.netstate.PhoneState;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.getPartContent;
import com.obletec.bplusc.presenter.nativerequest.subscribeContent4;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.util.StringUtil;
import com.ixmerex.sdk.httpservice.aidl.ICallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * http请求回调适配类
 */
public class HttpQueueCallback implements Handler.Callback {
	/**
	 * Taken from msg.obj on every message, so results always go to the sender of the current
	 * message.
	 */
	private ICallBack mICallBack;
	private ICM_HttpConnectOperation mIHttpOperation;
	/**
	 * Reset to "" on each message and set to "-1" on failure; an empty value is reported as "-1".
	 */
	private String mResultCode;
	/**
	 * A new Bundle for each message; the multipart parser adds filename and isXML to it and sends
	 * clones of it.
	 */
	private Bundle mCallBackBundle;
	/**
	 * Simple class name of the request, for example "authenticate4"; it is set before sendRequest
	 * runs, so addLoginTypeHeader can read it.
	 */
	String reqInterfaceName = null;
	/**
	 * The full request URL; its hash code string names the cached multipart files.
	 */
	String mUrl = null;

	public HttpQueueCallback() {
		// Created once with type 0 and reused for every request this callback sends.
		this.mIHttpOperation = CM_HttpConnectFactory
				.createNetworkConnectOperation(0, HttpUtils.getContext());
	}

	// 实现回调接口
	@Override
	public boolean handleMessage(Message msg) {
		Bundle data = msg.getData();
		mCallBackBundle = new Bundle();
		mResultCode = "";

		// msg.obj must be an ICallBack, or the cast throws.
		mICallBack = (ICallBack) msg.obj;
		if (data == null) {
			// A message without data gets no callback at all.
			return false;
		}
		boolean flag = false;
		NativeRequest nativeRequest = (NativeRequest) data
				.getSerializable("reqInfo");

		switch (msg.what) {
		case 1: {// 下载资源接口
			// Download requests skip the HTTP path here: the request goes to the download service
			// as a Serializable extra, and the message counts as handled.
			Intent intent = new Intent(HttpUtils.getContext(),
					DownloadContentService.class);
			intent.putExtra("download", nativeRequest);
			HttpUtils.getContext().startService(intent);
			return true;
		}
		default: {// 默认资源接口
			Class<?> dCls = nativeRequest.getClass();
			reqInterfaceName = dCls.getSimpleName();
			// req_id and reqInfo let the receiver match the response to its request.
			mCallBackBundle.putLong("req_id", nativeRequest.getmReq_Id());
			mCallBackBundle.putSerializable("reqInfo", nativeRequest);
			if (sendRequest(nativeRequest)) {
				String contentLength = mIHttpOperation
						.getResponseHeader("Content-Length");
				String resultCode = mIHttpOperation
						.getResponseHeader("result-code");
				// A missing result-code header leaves mResultCode as "", which is reported as
				// "-1".
				if (resultCode != null) {
					mResultCode = resultCode;
				}
				String tokenId = null;
				tokenId = mIHttpOperation.getResponseHeader("tokenId");
				// The token is forwarded only for authenticate4 responses, and only when it is
				// non-empty.
				if (reqInterfaceName != null
						&& "authenticate4".equals(reqInterfaceName)
						&& tokenId != null && !"".equals(tokenId)) {
					mCallBackBundle.putString("tokenId", tokenId);
				}
				String counter = mIHttpOperation
						.getResponseHeader("x-obletec-counter");

				String resultMsg = mIHttpOperation
						.getResponseHeader("x-result-msg");

				String visitorMsisdn = mIHttpOperation
						.getResponseHeader("visitorMsisdn");
				NLog.d("zh.d",
						"[HttpQueueCallback] _visitorMsisdn =" + mIHttpOperation
								.getResponseHeader("visitorMsisdn"));
				
				if (visitorMsisdn != null && !"".equals(visitorMsisdn)) {
					ReaderPreferences.setGuestId(visitorMsisdn);
				}

				mCallBackBundle.putString("resultMsg", resultMsg);
				mCallBackBundle.putString("msisdn", visitorMsisdn);

				try {
					// For 9004, a counter of zero or more is stored. A negative counter resets the
					// counter to 0 and clears the store token.
					if ("9004".equals(resultCode)) {
						int tmpCount = StringUtil.parseInt(counter);
						if (tmpCount >= 0) {
							PhoneState.Instance().setCounter(tmpCount);
						} else {
							PhoneState.Instance().setCounter(0);
							PhoneState.Instance().setStoreToken("");
						}
					} else if ("6000".equals(resultCode)) {
						PhoneState.Instance().isNetworkStateMatchingLoginMode();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				mCallBackBundle.putString("reqInterfaceName", reqInterfaceName);

				// The body is read only when Content-Length parses above zero; otherwise the
				// callback carries headers only.
				if (StringUtil.parseInt(contentLength) > 0) {
					// Multipart responses report each part themselves. The early return skips the
					// single callback at the end, so the parser's callbacks are the only ones
					// sent.
					if (nativeRequest instanceof getPartContent
							|| nativeRequest instanceof subscribeContent4) {
						// 分段数据在解析过程中逐段回调
						getPartContent();
						return false;
					} else {
						// The body is saved whole. For class X, request id 12 and an empty suffix,
						// the file is X_12.xml in the cache folder.
						flag = saveResponseXML(dCls.getSimpleName(),
								String.valueOf(nativeRequest.getmReq_Id()),
								nativeRequest.getCustomSuffix());
						if (!flag) {
							mResultCode = "-1";// 本地存储失败
						}
					}

				}
			} else {
				if (mResultCode != null && "".equals(mResultCode)) {
					mResultCode = "-1";
				} else {
					mResultCode = "-1";
				}
				NLog.e("qlog", "resultCode is " + mResultCode + " action is "
						+ reqInterfaceName);
			}
			// The single callback for non-multipart requests, sent after success or failure.
			callBackDataToService();
			break;
		}
		}
		return false;
	}

	// 将http请求内容回调给service
	private boolean callBackDataToService() {
		// Sends the shared bundle; nothing is sent if no receiver was given.
		if (mICallBack != null) {
			String strReturnCode = "";
			// 如果返回码为空，将其设为默认值
			if ("".equals(mResultCode)) {
				strReturnCode = "-1";
			} else {
				strReturnCode = mResultCode;
			}
			mICallBack.transferResponse(strReturnCode, null, mCallBackBundle);

		}
		return true;
	}

	/**
	 * Takes its own bundle, so each multipart part can send a separate snapshot.
	 */
	private boolean callBackDataToService(Bundle bundle) {
		String strReturnCode = "";
		// 如果返回码为空，将其设为默认值
		if ("".equals(mResultCode)) {
			strReturnCode = "-1";
		} else {
			strReturnCode = mResultCode;
		}
		if (mICallBack != null) {
			mICallBack.transferResponse(strReturnCode, null, bundle);
		}
		return true;
	}

	// 发送请求
	private boolean sendRequest(NativeRequest nativeRequest) {
		boolean flag = false;
		// 添加header参数
		Map headMap = nativeRequest.getReqHeader();

		// 添加用户登录类型
		addLoginTypeHeader(headMap);

		// Connect and socket timeouts are both 12000 ms.
		mIHttpOperation.setConnectTimeout(12000);
		mIHttpOperation.setSocketTimeout(12000);
		if (headMap != null) {
			mIHttpOperation.addHeaders(headMap);
		}
		String xmlDoc = null;
		xmlDoc = nativeRequest.getXMLParam();
		// 获取请求地址URL
		String strReqUrl = "";
		strReqUrl = "http://" + BPlusCApp.getServiceAddress()
				+ (nativeRequest.getRequestURL() == null ? "" : nativeRequest
						.getRequestURL());
		this.mUrl = strReqUrl;

		//增加xml参数  
		if (xmlDoc != null) {
			// The XML body is attached only when the request provides one.
			mIHttpOperation
					.addHttpEntity(
							ICM_HttpConnectOperation.CM_PostEntityType.APPLICATION_XML,
							xmlDoc);
		}

		// 执行网络请求
		try {
			flag = mIHttpOperation.executeRequest(strReqUrl,
					nativeRequest.getRequestType(), true);
		} catch (SocketTimeoutException e) {
			mResultCode = "-1";// 请求超时
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			mResultCode = "-1";// 请求超时
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			mResultCode = "-1";
			e.printStackTrace();
		} catch (IOException e) {
			mResultCode = "-1";// 通信网络异常
			e.printStackTrace();
		}
		return flag;
	}

	private void addLoginTypeHeader(Map headMap) {
		// 使用x-obletec-login-type添加用户登陆类型
		int loginType = LoginModel.getInstance(
				CMActivity.getCurrentActivity()).getLoginType();
		// Login types 1 to 4 map to the same digit as a string; any other type adds no header.
		switch (loginType) {
		case 1: {
			headMap.put("x-obletec-login-type", "1");
			break;
		}
		case 2: {
			headMap.put("x-obletec-login-type", "2");
			break;
		}
		case 3: {
			headMap.put("x-obletec-login-type", "3");
			break;
		}
		case 4: {
			headMap.put("x-obletec-login-type", "4");
			break;
		}
		default:
			break;
		}
		
		//注册接口的登陆类型固定为3
		if("register".equals(reqInterfaceName)){
			headMap.put("x-obletec-login-type", "3");
		}
	}

	//分段获取http返回数据
	private void getPartContent() {
		InputStream inputStream = null;
		try {
			MultipartInputStreamParse parse = new MultipartInputStreamParse();
			inputStream = mIHttpOperation.getResponseEntityStream();
			//获取返回包的总大小
			String contentLength = mIHttpOperation
					.getResponseHeader("Content-Length");
			if (inputStream == null || contentLength == null
					|| "0".equals(contentLength)) {
				mResultCode = "-1";
				callBackDataToService();
				return;
			}
			//获取返回消息头中contentType值 用来获取分割字段
			String contentType = mIHttpOperation
					.getResponseHeader("Content-Type");
			// The parser's boundary lines start with "--", so "multipart/mixed; boundary=abc"
			// gives "--abc".
			parse.BOUNDARY = "--"
					+ (contentType == null ? null : getBoundaryFromHeadInfo(contentType));
			// 开始读取inputStream
			parse.operationInputstream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			mResultCode = "-1";
			callBackDataToService();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Splits on ';' and then on '='; a later boundary entry overwrites an earlier one, and null is
	 * returned when there is none. The value is not trimmed.
	 */
	private String getBoundaryFromHeadInfo(String contentType) {
		String[] typeStrs = contentType.split(";");
		String ret = null;
		for (int i = 0; i < typeStrs.length; i++) {
			String[] keyValue = typeStrs[i].split("=");
			if (keyValue[0].trim().equals("boundary")) {
				ret = keyValue[1];
			}
		}
		return ret;
	}

	// 处理http包返回的整包数据
	private boolean saveResponseXML(String activityName, String requestId,
			String suffix) {
		boolean flag = false;
		FileOutputStream xmlOutputStream = null;
		GZIPInputStream gzipInputStream = null;
		InputStream resultInputStream = null;
		try {
			resultInputStream = mIHttpOperation.getResponseEntityStream();
			// 将压缩gzip格式存储自定义文件中
			gzipInputStream = new GZIPInputStream(resultInputStream);

			File file = new File(PhysicalStorage.getCachedFilePath());
			if (!file.exists()) {
				file.mkdirs();
			}

			StringBuilder stringBuilder = new StringBuilder(
					PhysicalStorage.getCachedFilePath());

			stringBuilder.append(activityName);
			if (!StringUtil.isNullOrEmpty(requestId)) {
				stringBuilder.append("_");
				stringBuilder.append(requestId);
			}
			if (!StringUtil.isNullOrEmpty(suffix)) {
				stringBuilder.append("_");
				stringBuilder.append(suffix);
			}
			stringBuilder.append(".xml");
			File xmlFile = new File(stringBuilder.toString());

			if (!xmlFile.exists()) {
				xmlFile.createNewFile();
			}
			xmlOutputStream = new FileOutputStream(xmlFile, false);
			// Copies the unpacked data in chunks of up to 8192 bytes.
			byte[] readBuffer = new byte[8192];
			while (true) {
				int readed = gzipInputStream.read(readBuffer);
				if (readed == -1) {
					flag = true;
					break;
				}
				xmlOutputStream.write(readBuffer, 0, readed);
			}

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			try {
				if (resultInputStream != null) {
					resultInputStream.close();
				}
				if (gzipInputStream != null) {
					gzipInputStream.close();
				}
				if (xmlOutputStream != null) {
					xmlOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 内部类 解析多段数据
	 */
	class MultipartInputStreamParse {
		/**
		 * Must be set before operationInputstream is called.
		 */
		public String BOUNDARY; // 定界符

		private OPERATION_TYPE mType = OPERATION_TYPE.PARSE_BOUNDARY;

		private InputStream inputStream;

		/**
		 * Kept across parts: a header that a later part leaves out keeps its earlier value.
		 */
		private Map mHeads = new HashMap();// 保存头信息
		private StringBuffer mStringBuffer;

		private String mMultipartContentLength;// 内容长度
		private String mMultipartContentType;// 内容类型
		private String mMultipartContentUrl;// 页面中请求资源名字

		// 返回true表示该行已处理，可以清空行缓存
		private boolean operationData(String data) throws IOException {

			switch (mType) {
			case PARSE_BOUNDARY: {// 如果是解析分段标志
				// Matching after trim means a trailing '\r' is ignored.
				if (BOUNDARY.equals(data.trim())) {
					mType = OPERATION_TYPE.PARSE_HEADS;
					return true;
				}
				break;
			}
			case PARSE_HEADS: {// 如果是解析分段头信息
				String trimString = data.trim();
				if (trimString.length() > 0) {
					// Name up to the first ':'; the value keeps any later ':' (as in a URL)
					int colon = trimString.indexOf(':');
					if (colon > 0) {
						mHeads.put(trimString.substring(0, colon), trimString.substring(colon + 1).trim());
					}
				}

				// A blank line ends the headers. Content-URL is replaced only when the part sends
				// it.
				if (trimString.length() <= 0) {
					mMultipartContentLength = (String) mHeads
							.get("Content-Length");
					mMultipartContentType = (String) mHeads.get("Content-Type");
					if (mHeads.containsKey("Content-URL")) {
						mMultipartContentUrl = (String) mHeads
								.get("Content-URL");
					}
					mType = OPERATION_TYPE.PARSE_DATA;

				}

				return true;
			}

			// The line argument is not used here; the body is read directly from inputStream.
			case PARSE_DATA: {// 如果是解析分段数据
				StringBuffer filePath = new StringBuffer();
				filePath.append(mMultipartContentUrl);

				String ext = "";
				// The file extension comes from the subtype unless it is xml: "text/html" gives
				// ".html" and "application/xml" gives none.
				String[] typemap = mMultipartContentType.split("/");
				if (typemap != null && typemap.length > 1
						&& !typemap[1].equalsIgnoreCase("xml")) {
					ext = "." + typemap[1];
				}

				// 是否为xml类型
				boolean isXml = true;
				// 获取图片name
				String imageName = mMultipartContentUrl == null ? String
						.valueOf((int) (Math.random() * 10000000)) : HttpUtils
						.getImageName(mMultipartContentUrl, null);
				String filename = "";

				// application/xml goes to the cache folder under the URL hash and counts as XML.
				// image/png goes to the image folder under the image name. Any other type goes to
				// the cache folder under the URL hash plus its extension.
				if (mMultipartContentType != null
						&& mMultipartContentType.equals("application/xml")) {
					filename = PhysicalStorage.getCachedFilePath()
							+ HttpUtils.getHashCodeStr(mUrl) + ext;
					File filePathFile = new File(
							PhysicalStorage.getCachedFilePath());
					if (!filePathFile.exists()) {
						filePathFile.mkdirs();
					}
				} else if (mMultipartContentType != null
						&& mMultipartContentType.equals("image/png")) {

					filename = PhysicalStorage.getDefaultImagePath()
							+ imageName;
					File filePathFile = new File(
							PhysicalStorage.getDefaultImagePath());
					if (!filePathFile.exists()) {
						filePathFile.mkdirs();
					}
					// Rejects image names that resolve outside the image folder, such as
					// "../x.png". The IOException ends the whole parse with "-1".
					if (!isInsideFolder(PhysicalStorage.getDefaultImagePath(),
							new File(filename))) {
						throw new IOException("Invalid image name: " + imageName);
					}

					isXml = false;

				} else {

					filename = PhysicalStorage.getCachedFilePath()
							+ HttpUtils.getHashCodeStr(mUrl) + ext;
					File filePathFile = new File(
							PhysicalStorage.getCachedFilePath());
					if (!filePathFile.exists()) {
						filePathFile.mkdirs();
					}

					isXml = false;

				}

				File httpFile = new File(filename);
				if (!httpFile.exists()) {
					httpFile.createNewFile();
				}
				FileOutputStream outStream = null;
				try {
					outStream = new FileOutputStream(httpFile, false);

					// Reads exactly Content-Length bytes and never more, so the next boundary line
					// stays in the stream. For a length of 20000 the reads are 8192, 8192 and then
					// 3616.
					int mMultipartContentLengthInt = Integer
							.parseInt(mMultipartContentLength);
					int bufferSize = 8192;
					byte[] buffer = new byte[bufferSize];
					int inputstreamreaded = 0;
					int writeBytesNumber = 0;
					int lackNum = 0;

					while (true) {
						lackNum = mMultipartContentLengthInt - writeBytesNumber;
						if (lackNum < bufferSize) {
							inputstreamreaded = inputStream.read(buffer, 0,
									lackNum);
							if (inputstreamreaded == -1) {
								break;
							}
							outStream.write(buffer, 0, inputstreamreaded);
						} else {
							inputstreamreaded = inputStream.read(buffer, 0,
									buffer.length);
							outStream.write(buffer, 0, inputstreamreaded);
						}
						writeBytesNumber += inputstreamreaded;
						if (writeBytesNumber >= mMultipartContentLengthInt) {
							break;
						}

					}
				} finally {
					try {
						if (outStream != null) {
							outStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// The bundle is cloned, so values added for later parts do not change a callback
				// that was already sent.
				mCallBackBundle.putString("filename", httpFile.getPath());
				mCallBackBundle.putBoolean("isXML", isXml);
				Bundle tmpBundle = (Bundle) mCallBackBundle.clone();
				callBackDataToService(tmpBundle);
				mType = OPERATION_TYPE.PARSE_BOUNDARY;
				break;
			}
			}
			return false;

		}

		/**
		 * Compares canonical paths. Adding the separator stops "/img" from matching a path such as
		 * "/img2/a".
		 */
		private boolean isInsideFolder(String folder, File file)
				throws IOException {
			String base = new File(folder).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}

		/**
		 * Each byte is cast to a char, so header lines are read as single-byte text. A '\n' ends a
		 * line, and any '\r' before it is removed by trim.
		 */
		private void operationInputstream(InputStream inputStream) {
			this.inputStream = inputStream;
			mStringBuffer = new StringBuffer();
			try {
				char data;
				while (true) {
					int value = inputStream.read();
					if (value == -1) {
						break;
					} else {
						data = (char) value;
					}

					if (data == '\n') {// 表示读取了一行
						String line = mStringBuffer.toString();
						boolean flag = operationData(line);
						if (flag) {
							if (mType == OPERATION_TYPE.PARSE_DATA) {
								// Once the headers end, the part body is read at once, before any
								// more lines.
								operationData(null);
							}
							mStringBuffer = new StringBuffer();
						}

					} else {
						mStringBuffer.append(data);
					}

				}

			} catch (IOException exception) {
				exception.printStackTrace();
				// A read failure sends one "-1" callback and stops the parse.
				mResultCode = "-1";
				callBackDataToService();

			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 内部枚举
	 */
	enum OPERATION_TYPE {
		PARSE_BOUNDARY, PARSE_HEADS, PARSE_DATA
	}

}
