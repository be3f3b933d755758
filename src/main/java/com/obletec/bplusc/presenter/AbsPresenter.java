/*
 * Base class for presenters that send named requests to a bound NativeService and handle the
 * replies. sendRequest builds the request class by reflection from the package name plus
 * getReqName(), stamps it with a time-based sequence, clones it and sends the copy. If the service
 * is not bound yet, it queues the copy in static lists that onServiceConnected replays in order.
 * Replies come back through one ICallBack per presenter, which stores a new token, shows a
 * disconnect dialog for certain codes, or flushes delayed requests and then calls onResponse.
 * initConnection must run before disconnect, and each reply XML file is deleted after it is read
 * once.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.util.StringUtil;
import com.ixmerex.sdk.httpservice.aidl.BlockParcel;
import com.ixmerex.sdk.httpservice.aidl.ICallBack;
import com.ixmerex.sdk.httpservice.aidl.NativeService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Presenter抽象基类
 * 	  
 */
public abstract class AbsPresenter {
	/**
	 * 用于向service发送请求, 获取数据在callback中实现
	 */
	protected NativeRequest mReq;
	
	/**
	 * TAG
	 */
	protected static final String TAG = "AbsPresenter";
	
	/**
	 * service对象
	 */
	protected static NativeService mNativeService;
	
	/**
	 *service绑定成功前缓存的请求
	 */
	static List mDelayedReqList = new ArrayList();
	
	/**
	 * service绑定成功前缓存的回调处理
	 */
	static List mDelayedCallbackList = new ArrayList();
	
	/**
	 * 缓存需要延迟发起登录请求的请求
	 */
	protected List mNetDelayedReqList = new ArrayList();
	
	/**
	 * 回调对象
	 */
	protected ICallBack mCallback;
	
	/**
	 * 默认回调线程
	 */
	protected Handler mUIHandler;
	
	/**
	 * Current time in milliseconds, set on each send that has a non-empty request name; it serves
	 * as the request ID and as part of the reply file name. It stays 0 until the first such send.
	 */
	protected long reqSequence;
	
	/**
	 * 是否需要返回请求的标识  true:需要返回requestid false:不需要返回requestid
	 */
	protected boolean mReqFlag;
	
	// 是否使用UIHandler当作回调线程
	public static boolean mIsUseUIHandler = false; 
	
	// 应用Context
	private static Context mAppContext;
	
	/**
	 * 构造器
	 * @param ctx 调用所在的context
	 */
	public AbsPresenter(Context ctx,Handler handler) {
		// The handler is only stored; transferResponse calls onResponse directly rather than
		// posting to it.
		this.mUIHandler = handler;

		// One callback is shared by every request this presenter sends and lasts until destory
		// clears it.
		mCallback = new ICallBack() {

			public void transferResponse(String interfaceName,
					BlockParcel parcel, Bundle resMsgData) {
				// reqInterfaceName names the request that was sent, while interfaceName carries
				// the result code.
				String requestName = resMsgData.getString("reqInterfaceName");
				// Any authenticate4 reply with a non-empty tokenId updates the app-wide token,
				// whatever its result code.
				if(requestName!=null&&"authenticate4".equals(requestName)){
					String gTokenId = resMsgData.getString("tokenId");
					if(gTokenId!=null&&!"".equals(gTokenId)){
						BPlusCApp.setTokenId(gTokenId);
					}
				}
				// 以下接口不处理下线请求
				if (!"authenticate4".equals(requestName) && !"installSoftAck".equals(requestName) &&
						!"getDescriptions".equalsIgnoreCase(requestName) &&
						!"uploadTerminalInfo".equalsIgnoreCase(requestName) &&
						!"getToken".equals(requestName) &&
						("2005".equals(interfaceName)//上下文失效 需要重新登录
						||"6000".equals(interfaceName)//账号在其他设备登录 被下线
						 ||"9011".equals(interfaceName))//恶意冲刺 超次下线
						&& CMActivity.getCurrentActivity() != null) {
					//提示用户已在其他设备登录
					ErrorDialog mErrorDialog = new ErrorDialog(CMActivity.getCurrentActivity());
					// Codes 2005, 6000 and 9011 end here without reaching onResponse, but only
					// when a current activity exists and the request is not one of the excluded
					// login or setup calls; every other reply goes to the else branch.
					mErrorDialog.showDisconnectDialog(true,interfaceName,null);
				}else { 
					// 重传带入队列中的请求
					if (mNativeService != null
							&& mNativeService.getIfHasDelayedRequest()
							&& "0".equals(interfaceName)) {
						// Requests held for later are pushed only after a reply with code "0", and
						// only while the service reports that some are waiting.
						mNativeService.pushAllDelayedRequest();
					}
					
					// Exceptions from the subclass handler are printed and swallowed, so they do
					// not propagate out of transferResponse.
					try {
						onResponse(interfaceName, resMsgData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	public static void SetUseUIHandlerFlag(boolean flag){
		mIsUseUIHandler = flag;
	}
	
	/**
	 * 处理Response回调
	 * 
	 * @param result
	 * @param resMsgData
	 */
	public abstract void onResponse(String result, Bundle resMsgData);

	/**
	 * 处理Request请求前运行
	 * 
	 */
	public void onRequest(Bundle reqMsgData) {
		
	}
	
	/**
	 * 获取请求名称, 子类必需实现
	 */
	protected abstract String getReqName();

	/**
	 * 发送请求
	 */
	public final long sendRequest() {
		// Sends an empty Bundle, so the userName and EnterpriseId lookups in the send path return
		// null.
		return sendRequest(new Bundle());
	}

	/**
	 * 发送请求
	 * 
	 * @param reqMsgData
	 *            请求参数
	 */
	public final long sendRequest(Bundle reqMsgData) {
		// Sends at once rather than through the delayed path.
		return sendRequest(reqMsgData, false);
	}

	/**
	 * 发送请求
	 * 
	 * @param reqMsgData
	 *            请求参数
	 * @param flag
	 *            是否延迟设置
	 */
	protected final long sendRequest(Bundle reqMsgData, boolean flag) {

		// With no request name, nothing is sent and the previous sequence is returned.
		if (StringUtil.isNullOrEmpty(getReqName())) {
			return reqSequence;
		} else {
			// For example, if the clock reads 5000 ms, reqSequence becomes 5000 and that value is
			// returned.
			setReqSequence();
		}

		// If getReqName() returns "Req", this loads the class Req from the native request package.
		// Each request name must therefore match a NativeRequest subclass with an accessible
		// no-argument constructor.
		String nativeRequestName = HttpUtils.getNativeRequestPackageName()+ "." + getReqName();

		// 创建对应的请求对象
		Class objClass = null;
		NativeRequest reqObj = null;
		try {
			objClass = Class.forName(nativeRequestName);
			// If loading or instantiation fails, reqObj stays null. The setmReq_Id call below then
			// throws, which leaves mReq null and cloneRequest null, so nothing is sent.
			reqObj = (NativeRequest) objClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 添加用户自定义参数
		Bundle cloneBundle = null;
		if (reqMsgData != null) {
			// The caller's Bundle is cloned, so onRequest and the request can change parameters
			// without altering it. A null Bundle makes onRequest receive null.
			cloneBundle = (Bundle) reqMsgData.clone();
		}
		// 修改事前请求参数
		onRequest(cloneBundle);
		
		NativeRequest cloneRequest = null;
		try {
			// mReq keeps the uncloned request for the resend and XML path helpers; the clone is
			// what goes to the service.
			mReq = reqObj;
			mReq.setmReq_Id(reqSequence);
			mReq.setRequestParams(cloneBundle);
			// userName and EnterpriseId are read from the original Bundle, not the clone. A null
			// reqMsgData throws here, and that request is never sent.
			mReq.setUserName(reqMsgData.getString("userName"));
			mReq.setEnterprisedId(reqMsgData.getString("EnterpriseId"));
			cloneRequest = (NativeRequest) mReq.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any failure above leaves cloneRequest null, and the sequence is returned without a send.
		if (cloneRequest == null) {
			return reqSequence;
		}
		setHTTPType(cloneRequest);

		if (mNativeService != null) {
			// When flag is true, the service's delayed-send path is used instead of an immediate
			// send.
			if (flag == true) {
				mNativeService.sendDelayedRequest(cloneRequest, mCallback);
			} else {
				mNativeService.sendRequest(cloneRequest, mCallback);
			}

		} else {
			// Before binding, the request and its callback are appended at the same index of two
			// static lists, and onServiceConnected replays them in that order. The delayed flag is
			// not kept, so every queued request is replayed with a plain send.
			NLog.e(TAG, "NativeService not bind!");
			// 实现service绑定前暂存请求
			mDelayedReqList.add(cloneRequest);
			mDelayedCallbackList.add(mCallback);
		}

		// Callers get the sequence even when the request was only queued.
		return reqSequence;
	}

	/**
	 * Empty hook that subclasses can override to adjust the outgoing copy before it is sent.
	 */
	protected void setHTTPType(NativeRequest nativeRequest) {
		
		
	}

	/**
	 * 重发上一次请求
	 */
	public final void reSendRequest() {

		// Resends mReq, the uncloned object, with its original sequence ID. It does nothing before
		// the service binds or after destory.
		if ((mNativeService != null) && (mReq != null)) {
			mNativeService.sendRequest(mReq, mCallback);
		}
	}
	
	/**
	 * 重发上一次一个必须延迟登录的请求
	 */
	public final synchronized void reSendDelayedRequest() {

		try {
			// Same as reSendRequest but through the delayed path; any exception is ignored.
			if ((mNativeService != null) && (mReq != null)) {
				mNativeService.sendDelayedRequest(mReq, mCallback);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 清空
	 */
	public final void destory() {
		
		if(mUIHandler != null){
			// A null token removes every pending message and runnable on the handler before the
			// handler is released.
			mUIHandler.removeCallbacksAndMessages(null);
		}
		
		mUIHandler = null;
		mCallback = null;
		mReq = null;
	}
	
	/**
	 * 获取报文序列号
	 */
	
	public long getReqSequence(){
		
		return reqSequence;
	}
	
	/**
	 * 设置报文序列号
	 */
	protected  void setReqSequence(){
		// Wall-clock milliseconds, so the same value also appears in the reply file name built by
		// getXMLPath.
		Calendar cal = Calendar.getInstance();
		reqSequence = cal.getTimeInMillis();
	}
	

	// 获取xml
		protected XML.Doc getSaxData() {
			XML.Doc doc = null;

			// Parses the reply XML for mReq and returns null when there is no request, no file at
			// the path, or a parse error.
			if (mReq != null) {
				String nativefilename = getXMLPath();
				File file = new File(nativefilename);
				// isFile already implies that the file exists, so a directory or a missing path
				// gives null.
				if (file.isFile() && file.exists()) { // 判断文件是否存在

					FileInputStream input = null;
					try {
						input = new FileInputStream(file);
						XML cc = new XML();

						doc = cc.readXML(input, nativefilename);

					}catch (Exception e)
					{
						NLog.e("AbsPresenter", "get doc from filename error : "+e.toString());
					} finally {
						try{
							if(input != null){
								input.close();
							}
							// The file is deleted in finally after closing, whether parsing worked
							// or not, so a second call for the same request returns null.
							file.delete();
						}catch(Exception e){
							e.printStackTrace();
						}						
					}
				}
			}
			return doc;
		}

		protected XML.Doc getSaxData(NativeRequest request) {
			XML.Doc doc = null;

			// Same as getSaxData() but for a given request, so a reply to a request other than the
			// last one can be read.
			if (request != null) {
				String nativefilename = getXMLPath(request);
				File file = new File(nativefilename);
				if (file.isFile() && file.exists()) { // 判断文件是否存在

					FileInputStream input = null;
					try {
						input = new FileInputStream(file);
						XML cc = new XML();

						doc = cc.readXML(input, nativefilename);

					}catch (Exception e)
					{
						NLog.e("AbsPresenter", "get doc from filename error : "+e.toString());
					} finally {
						try{
							if(input != null){
								input.close();
							}
							file.delete();
						}catch(Exception e){
							e.printStackTrace();
						}						
					}
				}
			}
			return doc;
		}

		protected String getXMLPath() {
			if (mReq == null) {
				return null;
			} else {
				// Layout is cache path, then request class simple name, then _id, then an optional
				// _suffix, then .xml. For example, class Req with ID 5000 and suffix a gives the
				// cache path followed by Req_5000_a.xml.
				StringBuilder sb = new StringBuilder(PhysicalStorage.getCachedFilePath());
				sb.append(mReq.getClass().getSimpleName());
				
				String reqID = String.valueOf(mReq.getmReq_Id());
				// String.valueOf of a long is never empty, so the _id part is always appended.
				if( !StringUtil.isNullOrEmpty(reqID)){
									
					sb.append("_" + reqID);						
				}
				if( !StringUtil.isNullOrEmpty(mReq.getCustomSuffix())){
					sb.append("_");
					sb.append(mReq.getCustomSuffix());
				}
				sb.append(".xml");				
				
				return sb.toString();
			}
		}
		
		protected String getXMLPath(NativeRequest request) {
			if (request == null) {
				return null;
			} else {
				// Same layout as getXMLPath(), but built from the given request.
				StringBuilder sb = new StringBuilder(PhysicalStorage.getCachedFilePath());
				sb.append(request.getClass().getSimpleName());
				
				String reqID = String.valueOf(request.getmReq_Id());
				if( !StringUtil.isNullOrEmpty(reqID)){
									
					sb.append("_" + reqID);						
				}
				if (!StringUtil.isNullOrEmpty(request.getCustomSuffix())) {
					sb.append("_");
					sb.append(request.getCustomSuffix());
				}
				sb.append(".xml");				
				
				return sb.toString();
			}
		}

		public static final void initConnection(Context appContext) {
			HttpUtils.setContext(appContext);
			// Binds only while no service is held. Both queues are cleared right after the bind
			// call, which drops any requests queued before this point.
			if (mNativeService == null) {
				// Explicit intent (implicit service intents are refused since Android 5.0); MainService
				// still tells the binders apart by the action.
				appContext.bindService(new Intent(NativeService.class.getName()).setClass(appContext, MainService.class),
						conn, Context.BIND_AUTO_CREATE);
				mAppContext = appContext; //保存一份应用Context，便于解除服务时使用
				mDelayedReqList.clear();
				mDelayedCallbackList.clear();
			}
		}
		
		public final static void disconnect()
		{
			// initConnection must have run first, or mAppContext is null and this throws; clearing
			// both fields lets a later initConnection bind again.
			mAppContext.unbindService(conn);
			mNativeService = null;
			mAppContext = null; 
		}
		
		private static ServiceConnection conn = new ServiceConnection() {

			public void onServiceConnected(ComponentName name, IBinder service) {
				try {
					NLog.d(TAG, "onServiceConnected");
					// Stores the service, replays each queued request with the callback at the
					// same index, then empties both lists; any exception is swallowed.
					mNativeService = (NativeService) service;
					for (int i = 0; i < mDelayedReqList.size(); i++) {
						NativeRequest request = (NativeRequest) mDelayedReqList.get(i);
						ICallBack callback = (ICallBack) mDelayedCallbackList.get(i);
						mNativeService.sendRequest(request, callback);
					}
					mDelayedReqList.clear();
					mDelayedCallbackList.clear();
				} catch (Exception e) {
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				// Only the reference is dropped, so sends made before the next connection are
				// queued again.
				mNativeService = null;
			}
		};

		public void setRequestIdFlag(boolean flag) {
			this.mReqFlag = flag;
		}
		
		/**
		 * UI退出方法，将UI回调引用置空
		 */
		public void onUIQuit() {
			// Drops only the handler; unlike destory, the callback and last request stay, so
			// replies still reach onResponse.
			mUIHandler = null;
		}
}
