/*
 * Android service that hands out one of two binders, chosen by the bind intent's action. A native
 * binder queues requests directly or parks them until the network is back. A remote binder builds
 * requests from a request name and tries an automatic login. Parked requests live in two parallel
 * lists owned by the service. A NetworkReceiver registered in onCreate flushes them into
 * HttpMessageQueue on connectivity or authentication broadcasts. The binders reach this shared
 * state through the enclosing instance.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;

import com.obletec.bplusc.httpservice.http.HttpMessageQueue;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.netstate.PhoneState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.StringUtil;
import com.ixmerex.sdk.httpservice.aidl.ICallBack;
import com.ixmerex.sdk.httpservice.aidl.IRemoteCallBack;
import com.ixmerex.sdk.httpservice.aidl.IRemoteLoginCallBack;
import com.ixmerex.sdk.httpservice.aidl.NativeService;
import com.ixmerex.sdk.httpservice.aidl.RemoteRequest;
import com.ixmerex.sdk.httpservice.aidl.RemoteService;

import java.util.ArrayList;
import java.util.List;

public class MainService extends Service {
	private static final String TAG = "MainService";
	

	/**
	 * Kept in step with mNetworkDelayedCallbackList: entry i here is sent with callback i there,
	 * so both lists must always be added to and removed from together.
	 */
	private List mNetworkDelayedReqList = new ArrayList();//存储因网络原因推迟的各类请求

	private List mNetworkDelayedCallbackList = new ArrayList();//存储因网络原因推迟的请求的回调列表

	private BroadcastReceiver mNetworkAvailableListener = new NetworkReceiver(this);//监听网络变化的广播

	/**
	 * Queues each parked request with its matching callback in list order, then empties both
	 * lists. For example, two parked requests A and B are queued as A then B, and
	 * getIfHasDelayedRequest returns false afterwards.
	 */
	final void pushAllDelayedRequest(){
		for(int i=0;i<mNetworkDelayedReqList.size();i++){
			HttpMessageQueue.Instance().addMsgToQueue((NativeRequest) mNetworkDelayedReqList.get(i), (ICallBack) mNetworkDelayedCallbackList.get(i));
		}
		mNetworkDelayedReqList.clear();
		mNetworkDelayedCallbackList.clear();
	}

	@Override
	public IBinder onBind(Intent intent) {
		NLog.i(TAG, "MainService onBind: "+intent.getAction());

		IBinder returnBinder = null;
		// An action naming NativeService gives a NativeBinder and one naming RemoteService gives a
		// RemoteBinder. Any other action returns null.
		if(NativeService.class.getName().equals(
						intent.getAction())){
			returnBinder = new NativeBinder();//native方式时返回
		}else if(RemoteService.class.getName().equals(
				intent.getAction())){
			// The connection is initialised on each remote bind, before the binder that will send
			// requests exists.
			AbsPresenter.initConnection(getApplicationContext());
			returnBinder = new RemoteBinder();//远程方式时返回
		}
		return returnBinder;
	}

	@Override
	public void onCreate() {

		// The context and preferences are set up before the login model and the receiver, which
		// may use them once broadcasts start arriving.
		HttpUtils.setContext(this);//设置上下文
		
		NLog.i(TAG, "MainService onCreate");
		//从首选项中加载阅读器的各类配置信息
		ReaderPreferences.load(this);
		//获取Model对象
		LoginModel.initLoginModel(getApplicationContext());
		// 开启Telephony模块的状态监听
		PhoneState.Instance().listenTelephonySignal();

		//注册认证成功及网络变化监听
		IntentFilter networkfilter = new IntentFilter();
		// Authentication success is signalled by a custom action string, and the system
		// connectivity action covers network changes; NetworkReceiver handles both.
		networkfilter.addAction("AUTHENTICATE_SUCCESScom.ixmerex.sdk");
		networkfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(this.mNetworkAvailableListener,
				networkfilter);
	}

	@Override
	public void onDestroy() {
		NLog.i(TAG, "MainService onDestroy");
		// Signals QUIT and then KILL to this service's own process id.
		Process.sendSignal(Process.myPid(), Process.SIGNAL_QUIT); // 发送QUIT信号
		Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL); // 立即结束进程

		//停止网络监听
		NetState.getInstance().stopListening();
		//解注册监听网络广播
		this.unregisterReceiver(this.mNetworkAvailableListener);
	}



	// native方式时返回的Binder类
	private class NativeBinder extends Binder implements NativeService{

		@Override
		public void sendDelayedRequest(NativeRequest req, ICallBack callback) {
			//检查此类型的请求是否已经存在，如果存在就删除
			for(int i=0,len=mNetworkDelayedReqList.size();i<len;i++){
				NativeRequest reqInList = (NativeRequest) mNetworkDelayedReqList.get(i);
				if(reqInList.getmReq_Id()==req.getmReq_Id()){
					mNetworkDelayedReqList.remove(i);
					mNetworkDelayedCallbackList.remove(i);
					len--;
				}
			}

			mNetworkDelayedReqList.add(req);
			mNetworkDelayedCallbackList.add(callback);
		}

		@Override
		public void sendRequest(NativeRequest req, ICallBack callback) {
			HttpMessageQueue.Instance().addMsgToQueue(req, callback);
		}

		@Override
		public boolean getIfHasDelayedRequest() {
			// True as soon as any request is parked.
			return mNetworkDelayedReqList.size()==0?false:true;
		}

		@Override
		public void pushAllDelayedRequest() {
			MainService.this.pushAllDelayedRequest();
		}

	}

	// 远程方式时返回的Binder类
	class RemoteBinder extends RemoteService.Stub {
		IRemoteLoginCallBack mLoginCallback;
		private RemoteBinder() {

		}

		/**
		 * Every remote request is queued with this callback, whose transferResponse does nothing.
		 */
		private ICallBack mCallback=new NoOpCallBack(this);
		//接收自动登录回调的handler
		private Handler mHandler = new LoginOverHandler(this);

		@Override
		public String getCachedResponseFromServer(String param1, String param2){
			// Always returns null, whatever the parameters are.
			return null;
		}


  		@Override
		public void sendRequest(RemoteRequest req, IRemoteCallBack callback){

			// Requests with a null or empty name are ignored.
			if(!StringUtil.isNullOrEmpty(req.getReqName())){//如果要发起的请求名不为空
				//通过请求名获取请求的详细描述，并以此获取到请求对象
				String packageName = HttpUtils.getNativeRequestPackageName();
				// The class name is the native request package plus the request name. For example,
				// package "a.b" and name "Login" give "a.b.Login".
				packageName = packageName+"."+req.getReqName();

				NativeRequest nRequest=null;//服务端接收到的代表请求的对象
				try {
					// The class is loaded without being initialised, and it is instantiated only
					// if it is a NativeRequest type.
					Class<?> reqClass = Class.forName(packageName, false, MainService.class.getClassLoader());
					if (NativeRequest.class.isAssignableFrom(reqClass)) {
						nRequest = (NativeRequest) reqClass.newInstance();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If the class is missing, is not a NativeRequest or cannot be created, the
				// request is dropped with no callback.
				if (nRequest == null) {
					return;
				}

				//设置请求对象的参数
				nRequest.setRequestParams(req.getReqParam());

				//发送请求
				HttpMessageQueue.Instance().addMsgToQueue(nRequest, mCallback);
			}
		}

  		/**
  		 * 调用自动登录，结果通过mHandler回调给远程调用方
  		 */
		@Override
		public boolean autoLogin(IRemoteLoginCallBack callback){
			boolean feedBack=false;
			mLoginCallback = callback;
			// The callback is stored before the login starts, so that LoginOverHandler finds it
			// when the result arrives through mHandler.
			feedBack=LoginModel.getInstance(MainService.this).autoLoginForStart2(true, mHandler);
			return feedBack;
		}

		@Override
		public boolean checkIsCurrentUserRegisterred() {
			boolean registerred = false;
			registerred=LoginModel.hasValidLogin();
	    	NLog.i(TAG, "MainService registerred="+ registerred);
			return registerred;
		}

	}

}
