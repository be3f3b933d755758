/*
 * Gathers process-wide static helpers for the app. It fills endpoint, version and credential
 * fields lazily from the build-time mServerType switch, and a non-empty host address in
 * ReaderPreferences overrides the built-in service and DRM addresses. It keeps a cookie string
 * whose visitor id is brought in line with the guest id in ReaderPreferences, builds a request
 * signature, and maps server response codes to string resources. getAppContext resolves a Context
 * through a fallback chain and caches it, and the screen and exit helpers depend on it, while
 * other helpers read HttpUtils.getContext() directly. The remaining methods are small UI, file,
 * process and system-info helpers that hold no state of their own.
 */
package com.obletec.bplusc.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.drm.Algorithm;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.netstate.PhoneInfo;
import com.obletec.bplusc.httpservice.netstate.PhoneState;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.book.OnRegistrationListener;
import com.obletec.bplusc.reader.night.DayAndNight;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.sdk.ObleTec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

public class BPlusCApp {
    /**
     * Cached Context shared by the helpers here. Once it is non-null, getAppContext returns it
     * without resolving again, so whatever is stored first, by setAppContext or by the fallback
     * chain, stays in use for the life of the process.
     */
    private static Context mAppContext;

    /**
     * Eagerly built singleton. checkNetworkAvailable is the only instance method; every other
     * member is static.
     */
    private static final BPlusCApp mInstance = new BPlusCApp();

    public static BPlusCApp getInstance() {
        return mInstance;
    }

    /**
     * True when the network is connected; otherwise the caller waits with showNetworkHintDialog.
     */
    public boolean checkNetworkAvailable(OnRegistrationListener listener) {
        // Reads the connection state from the NetState singleton at call time, so the answer
        // reflects the moment of the call.
        return NetState.getInstance().isNetWorkConnected();
    }

    /**
     * Shows the network hint until the network is back, then tells the listener once.
     */
    public static void showNetworkHintDialog(Activity activity, final Context context,
            final OnRegistrationListener listener) {
        // The dialog is built with the activity, while the receiver below is registered on the
        // separate context parameter; the same context must be used to unregister, which the
        // dismiss listener does.
        final CMReaderAlertDialog dialog = new CMReaderAlertDialog(activity, 0, 1);
        dialog.setTitleTxt(ResourceConfig.getStringResource("network_error_hint"));
        // Fires on every connectivity broadcast, connected or not. A broadcast seen while NetState
        // reports a connection closes the dialog and notifies the listener; any other broadcast
        // leaves the dialog up.
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                if (NetState.getInstance().isNetWorkConnected()) {
                    dialog.dismiss();
                    listener.onNetworkConnected();
                }
            }
        };
        // The confirm button only dismisses and does not notify the listener, so a caller that
        // needs a retry depends on the broadcast path.
        dialog.setPositiveButton(ResourceConfig.getStringResource("button_confirm"), new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Unregistering here rather than in each path removes the receiver whichever way the
        // dialog closes, whether from the button or from the receiver itself.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                context.unregisterReceiver(receiver);
            }
        });
        // The receiver is registered before the dialog is shown, so a connectivity change that
        // lands while the dialog is opening is still seen.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        dialog.show();
    }

    /**
     * Returns the fourth underscore-separated part of the client version, initializing the version
     * first if it is still null.
     */
    public static String getVersionCode() {
    	if(mClientVersion == null) {
    		initClientVersion();
    	}
    	String[] versionParts = mClientVersion.split("_");
    	// For the FORMAL version string the split yields Android, SDK, HY, V1.0 and one more part,
    	// so index 3 gives V1.0. A version string with fewer than four parts makes this index
    	// throw.
    	String  version = versionParts[3];
    	if(version == null){
    		return "";
    	}
        return version;
    }
    
    public final static String BASE_URL = "file:///android_asset/error.html";
    
    /**
     * Compile-time switch that gates the debug logging in clearTempFile.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "BPlusCApp";
    /**
     * Null until initClientVersion runs; getClientVersion and getVersionCode use that null as the
     * cue to initialize.
     */
    public static  String mClientVersion = null;
    
    /**
     * 企业密码
     */
    private static  String mPassword = null;
    
    /**
     * Set only by initClientVersion. Unlike the other configuration fields it has no lazy getter
     * in this class, so code that reads it directly must make sure initialization has already run.
     */
    public static  String mEnterprisedId = null; /** 企业ID */ 
    
    
    /**
     * Built-in service address chosen by initClientVersion; getServiceAddress returns it only when
     * ReaderPreferences holds no host address.
     */
    public static String mServerAddress = null;
    
    /** 下载中心地址 */
    private static String mDrmServerAddress = null;
    
    private static String mTemplateServerAddress = null;
    
    /**
     * Token held for other classes. getSignCode2 does not read it and uses the SDK instance's
     * token instead.
     */
    private static  String mTokenId = null;
	public  static String GetTokenId(){
		return mTokenId;
	}

	
	/**
	 * Replaces the token without any check; passing null clears it.
	 */
	public static void setTokenId(String tokenId){
		 mTokenId = tokenId;
	}
	
	
	public static boolean mWeekSignal =   false;
	public static boolean mGexinInit  =   false;
	
    /**
     * 解决bcookies太大的问题
     * @return
     */
    public static String getBcookies(){
    	
    	// Starts from the stored string. mCookiesString begins empty, so until
    	// setCookiesToPreference stores something non-empty, the WebView cookie store is consulted
    	// instead.
    	String cookie = getCookiesFromPreference();
    	if(cookie==null || "".equals(cookie)){
    		// Falls back to the cookies the WebView CookieManager holds for the fixed portal URL.
    		cookie = CookieManager.getInstance().getCookie("http://wap.portal.example/");
    		if(cookie!=null && !"".equals(cookie)){
    			// Appends a visitor-id cookie when none is present and a guest id exists, choosing
    			// the separator from the trimmed tail. For a guest id G, a=1 becomes a=1;
    			// userVistorId=G; and a=1; becomes a=1; userVistorId=G;, each followed by a fixed
    			// Expires attribute and Path=/.
    			if(!cookie.contains("userVistorId") && !"".equals(ReaderPreferences.getGuestId())){
    				cookie+=(cookie.trim().endsWith(";") ? " " : "; ")+"userVistorId="+ReaderPreferences.getGuestId()+";"
    						+"Expires=Sun, 15-Nov-2082 09:22:46 GMT; Path=/";
    			}else {
    			
	    			// Reached when the cookie already names userVistorId or when the guest id is
	    			// empty. In the second case, if the key is absent, indexOf gives -1 and the
	    			// cookie is left as it is.
	    			int index=cookie.indexOf("userVistorId");
	    			// The 13-character key plus 11 characters of id must fit before the end. For
	    			// userVistorId=ABCDEFGHIJK;x the index is 0, and 0+13+11=24 is within the
	    			// length 26, so str becomes ABCDEFGHIJK.
	    			if(index!=-1&&index+"userVistorId=".length()+11<=cookie.length()){
	    				String str=cookie.substring(index+"userVistorId=".length(), index+"userVistorId=".length()+11);
	    				NLog.e("CookieLog", "getBcookies() visitorId from B02:"+str);
	    				if(!"".equals(ReaderPreferences.getGuestId())&&!str.equals(ReaderPreferences.getGuestId())){
	    					// Swaps in the stored guest id when it is non-empty and differs from
	    					// str. replaceAll rewrites every occurrence of those 11 characters
	    					// anywhere in the cookie, not just the one after the key.
	    					cookie =cookie.replaceAll(str, ReaderPreferences.getGuestId());
	    					NLog.e("CookieLog", "getBcookies() after replace cookie02:"+cookie);
	    				}
	    			}
    			}
    		}else{
    			// With no WebView cookie either, a cookie made only of the guest id is built. With
    			// an empty guest id, the null or empty value from CookieManager is returned
    			// unchanged.
    			if(!"".equals(ReaderPreferences.getGuestId()))
    				cookie = "userVistorId="+ReaderPreferences.getGuestId()
    				+";"
    				+"Expires=Sun, 15-Nov-2082 09:22:46 GMT; Path=/";
    		}
    	}else{
			// The stored-cookie branch applies the same append-or-reconcile rule as the
			// CookieManager branch above.
			if(!cookie.contains("userVistorId") && !"".equals(ReaderPreferences.getGuestId())){
				cookie+=(cookie.trim().endsWith(";") ? " " : "; ")+"userVistorId="+ReaderPreferences.getGuestId()+";"
						+"Expires=Sun, 15-Nov-2082 09:22:46 GMT; Path=/";
			}else{
		    	// As in the branch above, the id is compared only when 24 characters, counted from
		    	// the start of the key, fit inside the cookie.
		    	int index=cookie.indexOf("userVistorId");
		    	if(index!=-1&&index+"userVistorId=".length()+11<=cookie.length()){
		    		String str=cookie.substring(index+"userVistorId=".length(), index+"userVistorId=".length()+11);
		    		NLog.e("CookieLog", "getBcookies() visitorId from B01:"+str);
		    		if(!"".equals(ReaderPreferences.getGuestId())&&!str.equals(ReaderPreferences.getGuestId())){
		    			cookie =cookie.replaceAll(str, ReaderPreferences.getGuestId());
		    			NLog.e("CookieLog", "getBcookies() after replace cookie01"+cookie);
		    		}
		    	}
			}
    	}
    	
        // May be null or empty when neither source has a cookie and no guest id is stored.
        return cookie;
    }

    /**
	 * mCookies cookie string in the shared preference
	 */
	private static  String mCookiesString = "";
	/**
	 * Returns the string last given to setCookiesToPreference, after its visitor-id adjustment. It
	 * is held only in this static field; nothing in this class writes it to storage.
	 */
	public static String getCookiesFromPreference(){
		return mCookiesString;
	}
	/**
	 * Normalizes before storing. A cookie carrying userVistorId gets its 11-character id replaced
	 * by the guest id when that is non-empty and different. A null cookie becomes a guest-id-only
	 * cookie when a guest id exists. Anything else, including null, is stored unchanged.
	 */
	public static void setCookiesToPreference(String cookie){

    	//判断cookies和preference中的userVisitorId 是否一致
		if(cookie!=null){
			// Same bounds rule as getBcookies: the 13-character key and 11 characters of id must
			// lie inside the string, or no adjustment happens.
			int index=cookie.indexOf("userVistorId");
			if(index!=-1&&index+"userVistorId=".length()+11<=cookie.length()){
				String str=cookie.substring(index+"userVistorId=".length(), index+"userVistorId=".length()+11);
				NLog.e("CookieLog", "setCookiesToPreference() visitorId from B:"+str+
						"visitorId from C"+ReaderPreferences.getGuestId());
				if(!"".equals(ReaderPreferences.getGuestId())&&!str.equals(ReaderPreferences.getGuestId())){
					//把会替换为preference中的userVisitorId
					cookie =cookie.replaceAll(str, ReaderPreferences.getGuestId());
					NLog.e("CookieLog", "setCookiesToPreference() after replace cookie"+cookie);
				}
			}
		}else {
			// A null cookie with an empty guest id stays null, so getCookiesFromPreference can
			// return null afterwards.
			if(!"".equals(ReaderPreferences.getGuestId())){
				cookie="userVistorId="+ReaderPreferences.getGuestId()
					+";"
					+"Expires=Sun, 15-Nov-2082 09:22:46 GMT; Path=/";
			}
		}
		mCookiesString = cookie;
	}

	/**
	 * client 服务器分类
	 */
	public static enum SERVER_TYPE {
		/**
		 * Build targets for endpoint selection. Only FORMAL and TEST have their own case in
		 * initClientVersion; CO_DEBUG and SELF_BUILT both take the default branch.
		 */
		FORMAL,// 切换到正式
		CO_DEBUG,// 联调
		TEST,
		SELF_BUILT,
	}

	// 在这里定义的mServerType决定了我们APP封包所使用的网络参数
	// 请勿修改
	public static final SERVER_TYPE mServerType = SERVER_TYPE.FORMAL;

	/**
	 * 根据 mServerType 决定endpoint
	 */
	public static void initClientVersion(){
		// mServerType is a final constant, so this switch takes the same branch on every call in a
		// given build. Each branch assigns the enterprise id, client version, password, service
		// address and DRM address together; the template address is not among them.
		switch (mServerType) {
		case FORMAL: {
			// 正式
			mEnterprisedId = "YOUR_ENTERPRISE_ID";
			mClientVersion = "Android_SDK_HY_V1.0_20160524";
			mPassword = "YOUR_ENTERPRISE_PASSWORD";
			mServerAddress = "wap.portal.example/hyc/portalapi";
			mDrmServerAddress = "dl.portal.example";
			break;
		}
		case TEST: {
			// 测试
			mEnterprisedId = "YOUR_ENTERPRISE_ID";
			mClientVersion = "Android_WH_ENTERPRISEID_V0.3_20131017";
			mPassword = "YOUR_ENTERPRISE_PASSWORD";
			mServerAddress = "203.0.113.177:9127/client/portalapi";
			mDrmServerAddress = "dl.portal.example";
			break;
		}
		default: {
			// 自建
			mEnterprisedId = "YOUR_ENTERPRISE_ID";
			mClientVersion = "Android_WH_ENTERPRISEID_V0.1_20130917";
			mPassword = "YOUR_ENTERPRISE_PASSWORD";
			mServerAddress = "203.0.113.142:9060/client/portalapi";
			mDrmServerAddress = "dl.portal.example";
			break;
		}
	}

	}




	/**
	 * 获取应用程序上下文
	 * 
	 * @return 应用程序上下文
	 */
	public static Context getAppContext() {
		// Resolution order when nothing is cached: first the HttpUtils context, then the
		// application context of the current CMActivity, then ContextUtil.getInstance(). The first
		// one found is cached.
		if (null == mAppContext) {
			if (null != HttpUtils.getContext()) {
				mAppContext = HttpUtils.getContext();
			} else {
				if (CMActivity.getCurrentActivity() != null) {
					mAppContext = CMActivity.getCurrentActivity().getApplicationContext();
					HttpUtils.setContext(mAppContext);
				} else {
					// Last resort. Whatever ContextUtil returns is cached; if that is null, the
					// next call runs the chain again.
					mAppContext=ContextUtil.getInstance();
				}
			}
			return mAppContext;
		}
		return mAppContext;
	}

	/**
	 * 设置应用程序上下文，这个context必须是Application
	 * 
	 * @param context
	 */
	public static void setAppContext(Context context) {
		// Overwrites any cached context; getAppContext skips its fallback chain from then on as
		// long as this value is non-null.
		mAppContext = context;
	}
    
	/*
	 * 将Context的初始化工作全部放到BPlusCApp中初始化，HttpService这边只负责使用。
	 */
	public static void initBPlusCApp(Context context) {
		// Temp files are cleared before any other subsystem is touched. The singletons are then
		// created in this order, and a device id is generated only when ReaderPreferences holds an
		// empty one.
		clearTempFile();
		/*初始化手机网络状态*/
		NetState.getInstance();
		/*初始化登陆模块*/
		LoginModel.initLoginModel(context);
		/*初始化手机设备信息*/
		PhoneState.Instance();
		/*初始化设备id*/
		if("".equals(ReaderPreferences.getDeviceId()))
			InstallationIdUtil.DeviceUuidFactory(context);
	}	
	
	/**
	 * 获取当前应用服务地址
	 * 
	 * @return 应用 服务器种类 
	 */	
	public static String getServiceAddress() {
		// The host address in the preferences (HostAddress), when set, takes the place of the
		// built-in one.
		String hostAddress = ReaderPreferences.getHostAddress();
		// This path does not trigger initClientVersion, so the other configuration fields stay
		// null until their own getters run.
		if (!StringUtil.isNullOrEmpty(hostAddress)) {
			return hostAddress;
		}
		// Lazy initialization here also fills the version, password and DRM address as a side
		// effect.
		if(mServerAddress == null) {
			initClientVersion();
		}
		return mServerAddress;
	}

	public static String getDrmServiceAddress(){
		String drmHostAddress = ReaderPreferences.getDrmHostAddress();
		// Applies the same override rule, using the DRM host preference.
		if (!StringUtil.isNullOrEmpty(drmHostAddress)) {
			return drmHostAddress;
		}
		if(mDrmServerAddress == null){
			initClientVersion();
		}
		return mDrmServerAddress;
	}
	
	public static String getTemplateServiceAddress(){
		if(mTemplateServerAddress == null){
			initClientVersion();
		}
		return mTemplateServerAddress;
	}
	
	
	/**
	 * 获取当前应用版本
	 * 
	 * @return 应用版本
	 */	
	public static String getClientVersion() {
		// Like the other lazy getters here, this null check is not synchronized. Concurrent first
		// calls may each run initClientVersion, and each run assigns the same constants.
		if(mClientVersion == null) {
			initClientVersion();
		}
		return mClientVersion;
	}

	/**
	 * 获取当前应用密码
	 * 
	 * @return 当前应用 AppKey
	 */	
	public static String getPassword() {
		// Calling this also fills the server addresses, because initClientVersion sets all its
		// fields at once.
		if(mPassword == null) {
			initClientVersion();
		}
		return mPassword;
	}
	
	/**
	 * 获取当前 sign 加密数据, 使用UTF-8编码
	 *    
	 * @return 当前 sign 
	 */	
	public static String getSignCode2(String version, String phoneID,
			String timestamp, String serviceCode, String phoneType,
			String cmAccount, String dynamicPwd, String cmPwd) {

		// Concatenates, in a fixed order: client id, token, version, phone id, timestamp, service
		// code, phone type, account, dynamic password, cmPwd and client secret. The token and the
		// other optional parts are appended only when non-empty, and any change to the order or to
		// the skip rules changes the sign.
		StringBuilder localStringBuilder = new StringBuilder();
		ObleTec obleTec = ObleTec.getInstance();
		localStringBuilder.append(obleTec.getClientID());
		if (!StringUtil.isNullOrEmpty(obleTec.getTokenID())) {
			localStringBuilder.append(obleTec.getTokenID());
		}
		// version, phoneType and cmPwd are appended unconditionally; a null one contributes the
		// four characters null, as StringBuilder.append does for a null String.
		localStringBuilder.append(version);
		if (!TextUtils.isEmpty(phoneID)) {
			localStringBuilder.append(phoneID);
		}
		if (!StringUtil.isNullOrEmpty(timestamp)) {
			localStringBuilder.append(timestamp);
		}
		if (!StringUtil.isNullOrEmpty(serviceCode)) {
			localStringBuilder.append(serviceCode);
		}
		localStringBuilder.append(phoneType);
		if (!StringUtil.isNullOrEmpty(cmAccount)) {
			localStringBuilder.append(cmAccount);
		}
		if (!StringUtil.isNullOrEmpty(dynamicPwd)) {
			localStringBuilder.append(dynamicPwd);
		}
		localStringBuilder.append(cmPwd);
		// The secret always ends the string and is never skipped.
		localStringBuilder.append(obleTec.getClientSecret());

		String sign = "";
		try {
			// The UTF-8 bytes of the whole string are digested by Algorithm.toMD5, and the digest
			// is turned into hex by strBin2Hex.
			byte[] temp = Algorithm.getInstance().toMD5(
					localStringBuilder.toString().getBytes("UTF-8"));
			sign = Algorithm.getInstance().strBin2Hex(temp);

		} catch (UnsupportedEncodingException e) {
			// If UTF-8 encoding fails, sign stays empty and the method returns an empty string.
			e.printStackTrace();
		}

		// Locale.US keeps the uppercase hex independent of the device locale; for example, ab12
		// becomes AB12.
		return sign.toUpperCase(Locale.US);
	}

	// 主卡IMSI属于列出的号段时返回0，否则返回1
	public static int getFlagForSMS2(Context context) {
		// Reads the main card IMSI through PhoneInfo; a null value falls through to 1.
		String subscribeID = PhoneInfo.getMainCardIMSI(context);
		NLog.d(TAG, "getFlagForSMS2():subscribeID=" + subscribeID);
		// Only the three listed prefixes yield 0. Any other IMSI, for example one beginning 46001,
		// yields 1.
		if (subscribeID != null && (subscribeID.startsWith("46000")
				|| subscribeID.startsWith("46002") || subscribeID.startsWith("46007"))) {
			return 0;
		}
		return 1;
	}
	
	/**
	 * 根据response code 返回与之对应的错误信息
	 * 
	 * @param code Response code
	 *    
	 * @return Response details for the code.
	 */	
	public static String getResponseInfo(String code) {
        // Without an HttpUtils context no string can be loaded, so null is returned before the
        // code is parsed.
        if (HttpUtils.getContext() == null)
            return null;
        String msg = null;
        // The code is parsed once to an int. Each case then loads one string resource by name
        // through ResourceConfig, and several codes can share one message.
        int errorCode = StringUtil.parseInt(code);
        switch(errorCode) {
            case -3:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("sendRequest_wap2net_error"));
                break;
            // -1, -2 and 2004 map to the same network hint as the default case, but without the
            // code appended.
            case -2:
            case -1:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("network_error_hint"));
                break;
            case 0:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_success"));
                break;
            case 2004:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("network_error_hint"));
                break;
            case 2010:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2010"));
                break;
            case 2013:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2013"));
                break;
            case 2016:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_subscribe_error"));
                break;
            case 2017:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2017"));
                break;
            case 2019:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2019"));
                break;
            case 2020:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2020"));
                break;
            case 2021:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2021"));
                break;
            case 2022:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_duplicate_subscribe_error"));
                break;
            case 2023:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2023"));
                break;
            case 2024:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2024"));
                break;
            case 2025:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2025"));
                break;
            case 2026:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2026"));
                break;
            case 2027:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2027"));
                break;
            case 2028:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2028"));
                break;
            case 2029:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2029"));
                break;
            case 2030:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2030"));
                break;
            case 2031:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2031"));
                break;
            case 2033:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2033"));
                break;
            case 2034:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2034"));
                break;
            case 2040:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2040"));
                break;
            case 2041:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2041"));
                break;
            case 2042:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2042"));
                break;
            case 2043:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2043"));
                break;
            case 2044:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2044"));
                break;
            case 2045:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2045"));
                break;
            case 2046:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2046"));
                break;
            case 2048:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2048"));
                break;
            case 2049:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2049"));
                break;
            case 2051:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2051"));
                break;
            case 2055:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_2055"));
                break;
            case 3103:
            case 3104:
            case 3105:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_3103_3104_3105"));
                break;
            case 3106:
            case 3107:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_3106_3107"));
                break;
            case 3115:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_3115"));
                break;
            case 3119:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_3119"));
                break;
            case 3123:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_3123"));
                break;
            case 3124:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_3124"));
                break;
            case 3125:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_3125"));
                break;
            case 4001:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_4001"));
                break;
            case 4002:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_4002"));
                break;
            case 6100:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_6100"));
                break;
            case 6101:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_6101"));
                break;
            case 6102:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_6102"));
                break;
            case 6105:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_6105"));
                break;
            case 6201:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_6201"));
                break;
            case 6301:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_6301"));
                break;
            case 6403:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_6403"));
                break;
            case 6404:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_6404"));
                break;
            case 6405:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_6405"));
                break;
            case 6406:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_6406"));
                break;
            case 6407:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_6407"));
                break;
            case 7000:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7000"));
                break;
            case 7004:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7004"));
                break;
            case 7005:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7005"));
                break;
            case 7006:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7006"));
                break;
            case 7010:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7010"));
                break;
            case 7011:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7011"));
                break;
            case 7012:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7012"));
                break;
            case 7013:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7013"));
                break;
            case 7015:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7015"));
                break;
            case 7016:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7016"));
                break;
            case 7018:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7018"));
                break;
            case 7019:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7019"));
                break;
            case 7020:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7020"));
                break;
            case 7021:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7021"));
                break;
            case 7022:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7022"));
                break;
            case 7023:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7023"));
                break;
            case 7031:
            case 7032:
            case 7033:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7031_7032_7033"));
                break;
            case 7034:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7034"));
                break;
            case 7038:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7038"));
                break;
            case 7070:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7070"));
                break;
            case 7071:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7071"));
                break;
            case 7072:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7072"));
                break;
            case 7073:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7073"));
                break;
            case 7074:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7074"));
                break;
            case 7075:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7075"));
                break;
            case 7076:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7076"));
                break;
            case 7087:
            case 7088:
            case 7089:
            case 7090:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7087_7088_7089_7090"));
                break;
            case 7091:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7091"));
                break;
            case 7094:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7094"));
                break;
            case 7103:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7103"));
                break;
            case 7104:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7104"));
                break;
            case 7108:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7108"));
                break;
            case 7109:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7109"));
                break;
            case 7111:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7111"));
                break;
            case 7112:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7112"));
                break;
            case 7113:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7113"));
                break;
            case 7118:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7118"));
                break;
            case 7120:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7120"));
                break;
            case 7121:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7121"));
                break;
            case 7155:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_7155"));
                break;
            case 8002:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_8002"));
                break;
            case 9006:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_9006"));
                break;
            case 9007:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_9007"));
                break;
            case 9009:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_9009"));
                break;
            case 20003:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20003"));
                break;
            case 20006:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20006"));
                break;
            case 20007:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20007"));
                break;
            case 20009:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20009"));
                break;
            case 20010:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20010"));
                break;
            case 20012:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20012"));
                break;
            case 20013:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20013"));
                break;
            case 20014:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20014"));
                break;
            case 20015:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20015"));
                break;
            case 20021:
            case 20022:
            case 20023:
            case 20024:
                // Apart from the default, only this group appends the raw code: for code 20022,
                // the message ends with (20022).
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20021_22_23_24"))
                        + "(" + code + ")";
                break;
            case 20025:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20025"));
                break;
            case 20027:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20027"));
                break;
            case 20029:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20029"));
                break;
            case 20030:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20030"));
                break;
            case 20031:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20031"));
                break;
            case 20032:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20032"));
                break;
            case 20033:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20033"));
                break;
            case 20034:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20034"));
                break;
            case 20035:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20035"));
                break;
            case 20036:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20036"));
                break;
            case 20037:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20037"));
                break;
            case 20041:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20041"));
                break;
            case 20042:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20042"));
                break;
            case 20044:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20044"));
                break;
            case 20045:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20045"));
                break;
            case 20046:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20046"));
                break;
            case 20047:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20047"));
                break;
            case 20058:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20058"));
                break;
            case 20059:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20059"));
                break;
            case 20061:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20061"));
                break;
            case 20063:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20063"));
                break;
            case 20064:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20064"));
                break;
            case 20065:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20065"));
                break;
            case 20066:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20066"));
                break;
            case 20067:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20067"));
                break;
            case 20068:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20068"));
                break;
            case 20070:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20070"));
                break;
            case 20072:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20072"));
                break;
            case 20078:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20078"));
                break;
            case 20079:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20079"));
                break;
            case 20080:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20080"));
                break;
            case 20081:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20081"));
                break;
            case 20082:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20082"));
                break;
            case 20083:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20083"));
                break;
            case 20084:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20084"));
                break;
            case 20091:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20091"));
                break;
            case 20092:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20092"));
                break;
            case 20094:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20094"));
                break;
            case 20095:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20095"));
                break;
            case 20096:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20096"));
                break;
            case 20097:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20097"));
                break;
            case 20098:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20098"));
                break;
            case 20100:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20100"));
                break;
            case 20101:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20101"));
                break;
            case 20102:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20102"));
                break;
            case 20103:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20103"));
                break;
            case 20104:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20104"));
                break;
            case 20117:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20117"));
                break;
            case 20119:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20119"));
                break;
            case 20121:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_20121"));
                break;
            case 26926:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_26926"));
                break;
            case 30001:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_30001"));
                break;
            case 30011:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_30011"));
                break;
            case 30016:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_30016"));
                break;
            case 30017:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_30017"));
                break;
            case 30018:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_30018"));
                break;
            case 30019:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_30019"));
                break;
            case 30022:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_30022"));
                break;
            case 30023:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_30023"));
                break;
            case 30024:
                msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("server_response_30024"));
                break;
        default:
         	// Unknown codes fall back to the network hint plus the code; for example, 9999 gives
         	// the hint followed by (9999). When a null code reaches this branch, the hint alone is
         	// returned.
         	msg = HttpUtils.getContext().getString(ResourceConfig.getStringResource("network_error_hint"));
        	if (code != null)
         		msg += "(" + code + ")";
        	break;
        }
        return msg;
    }

    /**
     * 清空temp文件夹
     */
    public static void clearTempFile() {
        if(DEBUG)
            NLog.d(TAG,"clearTempFile");
        try {
          // Deletes only the direct entries of the cache directory. Subdirectories that are not
          // empty remain, because File.delete does not remove them.
          String path = PhysicalStorage.getCachedFilePath();
          File sdcardDir = new File(path);
          if(sdcardDir.exists()) {
              File[] files = sdcardDir.listFiles();
              // Any exception from the listing or from the deletes, including one caused by a null
              // listing, ends the loop and is only logged.
              for(int j = 0; j < files.length; j++) {
                files[j].delete();
              }
          }
        } catch (Exception e) {
          if(DEBUG){
            if (DEBUG)
              NLog.e(TAG,"clearTempFile error");
            e.printStackTrace();
          }
        }
    }

    public static String getFileType(String fileName) {
        // Splits at the last dot. book.epub gives EPUB, a.tar.gz gives GZ, name. gives an empty
        // string, and a name with no dot gives null.
        int index = fileName.lastIndexOf(".");
        if (index < 0) {
            return null;
        }
        return fileName.substring(index+1).toUpperCase();
    }

	public static void showSpaceNotEnoughToast(String toastStr, Context view) {
		// No toast is shown when the context is null.
		if (view != null){
			Toast.makeText(view, toastStr, Toast.LENGTH_SHORT).show();	
		}
	}
	
    public static int getScreenWidth() {
        Context appContext = getAppContext();
        // Pixel size from the display metrics of the context that getAppContext resolves; a null
        // context at this point would throw.
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }    

    public static int getScreenHeight() {
        Context appContext = getAppContext();
        return appContext.getResources().getDisplayMetrics().heightPixels;
    }    
    
    public static void exitApp() {
		// The download service is stopped first, because once System.exit(0) runs, nothing after
		// it in this process executes.
		Intent intent = new Intent(getAppContext() , DownloadContentService.class);
		getAppContext().stopService(intent);
		System.exit(0);
	}
	
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; the L suffix makes the final multiplication long.
     */
    public static final long MAX_FREE_PHONESPACE = 5 * 1024 * 1024L;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes.
     */
    public static final long MAX_FREE_SDCARDSPACE = 20 * 1024 * 1024L;

    public static String getBookName(String contentUrl) {
        String bookName = null;

        if (contentUrl != null) {
            // Derives the name from String.hashCode, so equal URLs give equal names. For example,
            // abc gives 96354, and a negative hash yields a leading minus sign. Different URLs can
            // give the same name, and a null URL gives null.
            bookName = String.valueOf(contentUrl.hashCode());
        }

        return bookName;
    }
    
	/**
	 * format Left Button Operation parameters
	 */
	public static Button initButtonOperationParams(Button button, int leftMargin, int width) {
        // The cast requires the button's layout params to be LinearLayout params. leftMargin and
        // width are dimension resource ids, resolved through the HttpUtils context.
        LinearLayout.LayoutParams relayoutParam = (LinearLayout.LayoutParams) button.getLayoutParams();            
        // For Margin setting
        int paddingLeft = (int)(HttpUtils.getContext().getResources().getDimension(leftMargin));
        // Only the left margin is set; the top, right and bottom margins are forced to 0.
        relayoutParam.setMargins(paddingLeft, 0, 0, 0);
        button.setLayoutParams(relayoutParam);
        
        // For Width setting
        button.getLayoutParams().width = (int)(HttpUtils.getContext().getResources().getDimension(width));
        // Returns the same button that was passed in, now carrying the modified params.
        return button;
	}
	
   public static void startUpdateClient(Context context, String path) {
       // 更新客户端的时候 清除数据
       DayAndNight.Instance().clearTheme();

       Uri uri = Uri.fromFile(new File(path));

       Intent intent = new Intent(Intent.ACTION_VIEW, uri);
       // The package-archive MIME type directs the view intent to a handler for installable
       // packages.
       intent.setDataAndType(uri, "application/vnd.android.package-archive");
       // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
       // start the activity.
       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       context.startActivity(intent);
   }
   
   public static String getWebUserAgent() {
       String uiTheme = "Android";
       String subid = "4.00"; 
       String manufacturer = Build.MANUFACTURER;
       String models = Build.MODEL;
       String androidVersion = Build.VERSION.RELEASE;
       String country = "cn";
       
       /* Set the screen resolution in the User Agent */
       String resolution = HttpUtils.getResolution();
       
       // For resolution R, maker M, model D and release 9, the result is
       // CMREADBC_Android_R_V4.00(R;M;D;Android 9;cn;);. The resolution appears twice, and the
       // theme, version and country are fixed.
       String webUserAgent = "CMREADBC_" + uiTheme + "_" + resolution + "_V" + subid + "(" + resolution        // <Client>
               + ";" + manufacturer                                                                            // Mobile intelligent communication brand
               + ";" + models                                                                                  // Mobile intelligent communication type
               + ";Android " + androidVersion                                                                  // Android version number, such as 2.2
               + ";" + country                                                                                 // Country Code
               + ";);";

       return webUserAgent;
   }
   
   /**
     * 查看App是否在运行
     * 
     * @param context
     * @param processName --把清单文件的Process名字给该方法
     * @return
     */
    public static boolean isAppRunning(final Context context, final String processName) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Walks the running processes and returns true on the first exact match of the process
        // name.
        for (RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            if (info.processName.equals(processName))
                return true;
        }
        return false;
    }
    
    /**
     * 查看某个Service是否在运行
     * 
     * @param context
     * @param serviceName --Service类的完整路径
     * @return
     */
    public static boolean isServiceRunning(Context context, String serviceName) {

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services reported are checked, so a match beyond them returns
        // false.
        List<RunningServiceInfo> runningServices = activityManager.getRunningServices(30);

        for (RunningServiceInfo info : runningServices) {
            // serviceName must be the fully qualified class name, because getClassName is compared
            // with equals.
            if (info.service.getClassName().equals(serviceName))
                return true;
        }

        return false;
    }
    
    public static void quitApp() {
        ActivityManager am = (ActivityManager)HttpUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // After ActivityManager is asked to restart the package, a Handler logs a message 300 ms
        // later. new Handler() needs a Looper on the calling thread.
        am.restartPackage(HttpUtils.getContext().getPackageName());
        
        // 300ms后输出退出日志
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs on the Handler's thread after the 300 ms delay and only logs.
                NLog.i("QuitLog", "ObleTec killed");
            }
        }.sendMessageDelayed(new Message(), 300);        
    }

    public static String getTTSTitleAndType(String bookTitle,String bookType){
    	// Both parts are optional and are joined with no separator: title Tale with type 1 gives
    	// book_titleTalebook_type1, and two empty inputs give an empty string.
    	String ret="";
    	if(bookTitle!=null && !"".equals(bookTitle))
    		ret+="book_title"+bookTitle;
    	if(bookType!=null && !"".equals(bookType))
    		ret+="book_type"+bookType;
    	NLog.i("TtsLog", "ret="+ret);
    	return ret;
    }
    
    public static String getDefaultPageData(Context context, String defaultPage) {
	  AssetManager assetManager = context.getAssets();
	    InputStream inputStream = null;
	    String filePathNameStr ="";
	    try {
	    	inputStream = assetManager.open(defaultPage);
	        // Sizes the buffer from available() and fills it with a single read call; the bytes
	        // are then decoded with the platform default charset.
	        int length = inputStream.available();
	        byte[] buffer = new byte[length];
	        inputStream.read(buffer);
	        filePathNameStr = new String(buffer);
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            if (inputStream != null)
	            	inputStream.close();
	        } catch (IOException e2) {
	            e2.printStackTrace();
	        }
	    }
      // On an IOException the empty string is returned; the stream is closed whenever it was
      // opened.
      return filePathNameStr;
	}
    
    public static String getTotalMemSize()
    {
        String defaultValue = "0";
        // Only the first line of this file is read.
        File memFile = new File("/proc/meminfo");

        if (memFile.exists())
        {
            BufferedReader reader = null;
            try
            {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(memFile)));
                String readStr = reader.readLine();
                String[] itemStrs = readStr.split(":");
                int memLength = itemStrs.length;
                if (memLength > 0)
                {
                    // Returns the text after the first colon, untrimmed: a line such as MemTotal:
                    // 1024 kB yields the value with its leading spaces.
                    defaultValue = itemStrs[1];
                }

            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException exc)
                    {
                        exc.printStackTrace();
                    }
                }
            }
        }
        // 0 is returned when the file is absent or when reading throws an IOException.
        return defaultValue;
    }
}
