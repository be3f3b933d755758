/*
 * Serves as the single entry point a host app uses for a reading SDK. It sets up shared app state,
 * sends network requests through presenter objects, manages downloaded books in the download
 * database, builds query strings for order and phone-binding pages, and starts the book and
 * magazine reader activities. getInstance returns one lazily created instance, but most state
 * (context, SDK properties, user and token info, certificate path) lives in static fields, so
 * every caller sees the same values. init must run first because it stores the application context
 * that most methods pass on. resume reloads properties, user and token from local storage, and the
 * query builders throw until the values they need are present.
 */
package com.obletec.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.screen.ScreenUtil;
import com.obletec.bplusc.bookshelf.ApplicationInit;
import com.obletec.bplusc.database.DownloadDAO;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.drm.DRMService;
import com.obletec.bplusc.drm.RegCodeService;
import com.obletec.bplusc.httpservice.http.HttpImageDownQueue;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.netstate.PhoneState;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.httpservice.util.AesEncryptReader;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.meb.observer.MebObserver;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.GetChapterInfoPresenter;
import com.obletec.bplusc.presenter.GetChapterListPresenter;
import com.obletec.bplusc.presenter.GetContentInfoPresenter;
import com.obletec.bplusc.presenter.GetSystemBookmarkPresenter;
import com.obletec.bplusc.presenter.LoginPresenter;
import com.obletec.bplusc.presenter.SubscribeContent2Presenter;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.reader.book.AbsSaveProgress;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.bookparser.util.FileUtil;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.ObleTecUtils;
import com.obletec.bplusc.util.ContextUtil;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.sdk.exception.EmptyUserException;
import com.obletec.sdk.exception.InitErrorException;
import com.obletec.sdk.exception.LoginErrorException;
import com.obletec.sdk.model.TokenInfo;
import com.obletec.sdk.model.UserInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ObleTec {

	public static final String TAG = "ObleTec";

	public static enum SERVER_TYPE {
		FORMAL,
		CO_DEBUG,
		TEST,
		SELF_BUILT
	}

	/**
	 * Being static final, this selection is fixed at FORMAL and cannot be changed at run time
	 * through this field.
	 */
	public static final SERVER_TYPE mServerType = SERVER_TYPE.FORMAL;
	/**
	 * Holds the application context stored by init; methods that use it before init pass null on
	 * to presenters, toasts and intents.
	 */
	private static Context mContext;
	public Handler handler;
	private PhoneState mPhoneState;
	private static String mUserId;
	private LoginPresenter mLoginPresenter;

	private static MebService mMebService;
	private static MebObserver mMebObserver;

	/**
	 * setUserID falls back to this value when no user id has been stored in ReaderPreferences.
	 */
	private static final String ERROR_USERID = "00000";
	private static final String TOURIST_USERID = "00001";

	/**
	 * These three are null until resume reads them from storage or setUserInfo and setAccessToken
	 * create them, and each getter below returns null while its object is missing.
	 */
	private static SDKProperties properties = null;
	private static UserInfo userInfo = null;
	private static TokenInfo tokenInfo = null;

	private static String certPath = null;

	/**
	 * The JVM initialises this nested class only on the first access in getInstance, so the
	 * instance is created lazily and at most once without explicit locking.
	 */
	private static class SingletonHolder {
		static final ObleTec INSTANCE = new ObleTec();
	}

	private ObleTec() {

	}

	/**
	 * 获取CMRead单例对象
	 * 
	 * @return
	 */
	public static ObleTec getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 读取与CMRead对象操作
	 * 
	 * @return
	 */
	private Object readResolve() {
		return getInstance();
	}

	public static int getVersionCode() {
		return SDK_VERSION_CODE;
	}

	public static String getVersionInfo() {
		return SDK_VERSION_INFO;
	}

	/**
	 * Preferences are loaded first so the stored user id is current. When nothing is stored,
	 * mUserId becomes ERROR_USERID; otherwise it takes the given userId.
	 */
	public static void setUserID(String userId) {

		ReaderPreferences.load(BPlusCApp.getAppContext());

		if (ReaderPreferences.getUserID() == null) {

			mUserId = ERROR_USERID;
		} else {
			mUserId = userId;
		}

		NLog.i(TAG, "ReaderPreferences.getUserID()=" + ReaderPreferences.getUserID());
	}

	private static final String SDK_VERSION_INFO = "OBLETEC_Android_SDK_3Operator_V2.0";

	private static final int SDK_VERSION_CODE = 15010101;

	/**
	 * 用客户端版本与密码的MD5摘要作为密钥加密密码
	 */
	private String buildPassword(String password) {
		// The key is the MD5 digest (always 16 bytes) of the client version text followed by the
		// app password, so both must match on the side that decrypts. Returns null for a null
		// password and also when digesting or encryption throws.
		String encrypted = null;
		if (password != null) {
			String keySource = String.valueOf(BPlusCApp.getClientVersion()) + BPlusCApp.getPassword();
			try {
				encrypted = AesEncryptReader.encryptPassword(password,
						MessageDigest.getInstance("MD5").digest(keySource.getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encrypted;
	}

	/**
	 * Order matters: the context, resource config and preferences must be set before
	 * ApplicationInit and the network listener run, because these later steps read the shared app
	 * context and stored settings.
	 */
	public void init(Context context, DisplayMetrics dm, AbsSaveProgress absSaveProgress) {

		// Only the application context is kept, so the static field does not hold on to a
		// short-lived Activity passed by the caller.
		mContext = context.getApplicationContext();

		ResourceConfig.init(mContext);
		ContextUtil.initApp(mContext);
		try {
			// The class is looked up by name inside the host app's own package and instantiated
			// for its side effects. If it is absent or fails to construct, the exception is
			// printed and init continues.
			String resClsName = mContext.getPackageName() + ".CMreaderResourceSdk";
			Class<?> resCls = Class.forName(resClsName);
			resCls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ResourcesUtil.setMainApplicationContext(mContext);
		// 设置context
		BPlusCApp.setAppContext(mContext);

		AbsPresenter.SetUseUIHandlerFlag(true);

		// Preferences are loaded before they are read or written. The device's screen-off timeout
		// at init time is then saved so it can be restored later.
		ReaderPreferences.load(mContext);
		int offScreenTime = ScreenUtil.getScreenOffTime(mContext);
		// 保存初始的休眠时间
		ReaderPreferences.setSystemScreenOffTimeout(offScreenTime);
		ReaderPreferences.save();
		// 设置屏幕分辨率
		HttpUtils.SetResolution(dm.widthPixels, dm.heightPixels);

		// 程序初始化
		ApplicationInit ai = new ApplicationInit();
		ai.init(mContext);

		// 设置字体
		if (ReaderPreferences.getFontSize() == 0) {
			// Only runs while the stored font size is still 0, meaning no size has been saved yet.
			// Either branch stores 21, so a first run gets 21 whatever the screen area; for
			// example, 1280 by 720 gives an area of 921600.
			float area = dm.widthPixels * dm.heightPixels;
			if (area == 1280 * 720 || area == 1920 * 1080) {
				ReaderPreferences.setFontSize(21);
			} else {
				ReaderPreferences.setFontSize(21);
			}

			ReaderPreferences.save();
		}
		// Network-state listening and the permission check come last, after the context and
		// preferences they depend on are in place.
		NetState.getInstance().startListening(mContext);
		ObleTecUtils.checkAllPermission(mContext);

	}

	/**
	 * 停止掉DownloadContentService
	 */
	public void destory(Context context) {
		// Stops the download service through the application context stored by init, not through
		// the context argument.
		Intent intent = new Intent(getAppContext(), DownloadContentService.class);
		getAppContext().stopService(intent);
	}

	/**
	 * SDK系统鉴权 入参： enterpriseID：企业标识 SDKUserName：sdk用户标识 handler：数据回调
	 */
	public void SDKAuthenticate(final String enterpriseID, String SDKUserName, Handler handler) {
		// Empty or null values leave the previously stored enterprise id and user name unchanged.
		if (enterpriseID != null && !enterpriseID.equalsIgnoreCase("")) {
			ReaderPreferences.setEnterpriseID(enterpriseID);
		}
		if (SDKUserName != null && !SDKUserName.equalsIgnoreCase("")) {
			ReaderPreferences.setSDKUserName(SDKUserName);
		}

		// The reply goes to the login model (signed in on result 0), which hands it on to handler.
		LoginModel loginModel = LoginModel.getInstance(mContext);
		// The presenter reports to the login model's handler, and the caller's handler is stored
		// on the model. loginType is set before the request is sent so the model sees it when the
		// reply arrives.
		LoginPresenter loginPresenter = new LoginPresenter(mContext, loginModel.loginHandler);
		loginModel.callbackHandler = handler;
		loginModel.loginType = 3;

		// The registration digest bytes are turned into a String with the platform default
		// charset.
		String clientHash = new String(RegCodeService.getInstance().getRegReqDigest());
		Bundle bundle = new Bundle();
		bundle.putString("clientHash", clientHash);
		bundle.putBoolean("cataloglist", true);
		bundle.putBoolean("systembookmark", true);
		bundle.putString("catalogTimestamp", ReaderPreferences.getTimestamp());
		bundle.putBoolean("includeResponse", true);
		bundle.putString("homeChannelID", "48");
		// The header map carries the user name and enterprise id exactly as passed, including null
		// or empty values, unlike the preference writes above.
		HashMap hashMap = new HashMap();
		hashMap.put("x-obletec-msisdn", SDKUserName);
		hashMap.put("x-enterprise-Id", enterpriseID);
		bundle.putSerializable("hesders", hashMap);
		loginPresenter.sendRequest(bundle);

	}

	public void addJavascriptInterface(ObleTecSDKWebView view, final ClientCallbackImpl clientCallbackImpl,
			ObleTecSDKWebViewClient mWebViewClient) {
		// JavaScript is enabled and caching is switched off, so every page load goes back to the
		// network.
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Without a caller-supplied client, a default one is built from the stored context, so
		// pages open inside this WebView instead of an external browser.
		if (mWebViewClient == null) {
			// 设置不用系统浏览器打开,直接显示在当前Webview
			view.setWebViewClient(new ObleTecSDKWebViewClient(mContext).getWebViewClient());
		} else {
			view.setWebViewClient(mWebViewClient.getWebViewClient());
		}

		// Page scripts reach clientCallbackImpl's exposed methods through the global name
		// "cmreadsdk", so pages must use that exact name.
		view.addJavascriptInterface(clientCallbackImpl, "cmreadsdk");
	}

	public void checkAgentOrder(String contentId, String chapterId, Handler handler) {
		HashMap hashMap = new HashMap();
		hashMap.put("contentId", contentId);
		hashMap.put("chapterId", chapterId);
	}

	public void clearSSOAuthenticationInfo() {

	}

	public void clearUser() {

	}

	/**
	 * Runs on a thread with a Looper because it shows Toasts. A missing record only shows a toast.
	 * Otherwise the steps run in order: a delete request to the download presenter (null handler,
	 * so no callback), then removal of the database row, then deletion of the local file.
	 */
	public void deleteDownloadBook(String contentId) {

		DownloadDAO downloadDAO = DownloadDAO.Instance();
		DownloadData downloadData = downloadDAO.getBookList(contentId);
		if (downloadData == null) {
			Toast.makeText(mContext, "该书已经删除", Toast.LENGTH_LONG).show();

		} else {
			DownloadContentPresenter presenter = new DownloadContentPresenter(
					mContext, null,
					RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_DELETE);
			Bundle data = new Bundle();
			data.putString("url", downloadData.URL);
			data.putSerializable("downloadData", downloadData);
			presenter.sendRequest(data);

			downloadDAO.deleteDownLoadDataByContentId(contentId);
			// A failed file deletion is printed and swallowed, so the success toast still appears
			// after the database row is gone.
			try {
				File localFile = new File(downloadData.localPath);
				FileUtil.deleteFile(localFile);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Toast.makeText(mContext, "已删除该图书", Toast.LENGTH_LONG).show();
		}
	}

	public void download(HashMap itemInfo, Handler handler) {
		Bundle mBundle = new Bundle();
		ArrayList mInfoList = new ArrayList();
		String imageUrl = (String) itemInfo.get("bigLogo");

		if (imageUrl != null && !imageUrl.startsWith("http://")) {
			imageUrl = "http://" + imageUrl;
			itemInfo.remove("bigLogo");
			itemInfo.put("bigLogo", imageUrl);
		}
		DownloadData bundleDownloadData = DownloadContentController
				.initDownloadList(itemInfo, 1);
		mInfoList.add(bundleDownloadData);
		mBundle.putSerializable("datas", mInfoList);
		mBundle.putInt("DownloadType", 1 /* downloadType */);
		mBundle.putString("imageUrl", imageUrl);
		mBundle.putString("contentType", (String) itemInfo.get("contentType"));
		mBundle.putInt("DownloadType", 1);
		mBundle.putString("contentType", (String) itemInfo.get("contentType"));
		// The user name and enterprise id come from the item map and are also written to
		// preferences, so a map without these keys stores null.
		mBundle.putString("userName", (String) itemInfo.get("username"));
		ReaderPreferences.setSDKUserName((String) itemInfo.get("username"));

		mBundle.putString("EnterpriseId", (String) itemInfo.get("EnterpriseId"));
		ReaderPreferences.setEnterpriseID((String) itemInfo
				.get("EnterpriseId"));
		// The controller singleton, built from the stored app context, takes the bundle and
		// reports progress to the caller's handler.
		DownloadContentController.Instance(getInstance().getAppContext()).initData(mBundle, handler);

	}

	public void downloadContent(String contentId, Handler handler) {
		DownloadData downloadData = new DownloadData();
		downloadData.contentID = contentId;
		// Delegates with empty chapter id, content type and charge mode, so the charge mode in
		// DownloadData keeps its default.
		downloadContent(contentId, "", "", "", handler);
	}

	/**
	 * 下载内部操作
	 */
	private void downloadContent(String contentId, String chapterId, String contentType, String chargeMode,
			Handler handler) {
		DownloadData downloadData = new DownloadData();
		downloadData.contentID = contentId;
		downloadData.chapterID = chapterId;
		downloadData.contentType = contentType;
		// chargeMode is parsed only when non-empty. For example, "2" gives 2 and "abc" gives -1.
		if (!StringUtil.isNullOrEmpty(chargeMode)) {
			try {
				downloadData.chargeMode = Integer.parseInt(chargeMode);
			} catch (NumberFormatException e) {
				downloadData.chargeMode = -1;
			}
		}
		// The request goes out as a general HTTP message, and the result is posted to the caller's
		// handler.
		DownloadContentPresenter presenter = new DownloadContentPresenter(
				mContext, handler,
				RequestInfoUtil.REQUEST_MSG_TYPE.GENERALIZATION_HTTP);
		Bundle data = new Bundle();
		data.putSerializable("downloadData", downloadData);
		presenter.sendRequest(data);
	}

	/**
	 * 下载图书相关操作接口
	 * 
	 * @param status
	 *            下载状态
	 * @param enterpriseId
	 *            渠道方id
	 * @param userName
	 *            当前登录用户id
	 */
	public void downloadContent(String contentId, RequestInfoUtil.REQUEST_DOWNLOAD_STATUS status,
			String enterpriseId, String userName) {
		DownloadDAO downloadDAO = DownloadDAO.Instance();
		// Acts only when a database record exists for contentId; with no record the call does
		// nothing. status must not be null once a record is found, because switching on a null
		// enum throws NullPointerException.
		DownloadData downLoadData = downloadDAO.getBookList(contentId);

		if (downLoadData != null) {
			switch (status) {
			case DOWNLOAD_STARTING: {
				// Before starting, non-empty enterprise id and user name update the stored
				// preferences. The user name also becomes the DRM user id, so later DRM work uses
				// that user.
				if (enterpriseId != null && !enterpriseId.equalsIgnoreCase("")) {
					ReaderPreferences.setEnterpriseID(enterpriseId);
				}
				if (userName != null && !userName.equalsIgnoreCase("")) {
					DRMService.USER_ID = userName;
					ReaderPreferences.setSDKUserName(userName);
				}
				// Start and pause both reuse the URL stored in the record and pass a null handler,
				// so the caller gets no callback here. Statuses other than these two are ignored.
				DownloadContentPresenter presenter = new DownloadContentPresenter(
						mContext, null,
						RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_START);
				Bundle data = new Bundle();
				data.putString("url", downLoadData.URL);
				data.putSerializable("downloadData", downLoadData);
				presenter.sendRequest(data);
			}
				break;

			case DOWNLOAD_PAUSE: {
				DownloadContentPresenter presenter2 = new DownloadContentPresenter(
						mContext, null,
						RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_PAUSE);
				Bundle data2 = new Bundle();
				data2.putString("url", downLoadData.URL);
				data2.putSerializable("downloadData", downLoadData);
				presenter2.sendRequest(data2);
			}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 阅读SDK加载书籍接口
	 * 
	 * @param preferences
	 *            图书的存储路径
	 * 
	 */
	public void loadLocalBook(String preferences, String contentId, Handler handler) {
		if (preferences != null) {
			if (mMebService != null) {
				mMebService.close();
			}
		}

	}

	public void getLocalChapterList(boolean status) {
	}

	public String getLocalCertPath() {
		// Returns the value last given to setLocalCertPath, or null if it was never set.
		return certPath;
	}

	/**
	 * 获取订购接口参数（不订购单章）
	 * 
	 * @return String 订购请求参数
	 */
	public String getOrderPostParamData(String requestId, String reqTime, String contentId, String chapterId,
			String redirectUrl, String nearEnd, String state, String sign_code) throws EmptyUserException,
			InitErrorException, LoginErrorException {
		// Passing null for channelCode means no fee parameter is added.
		return getOrderPostParamData(requestId, reqTime, contentId, chapterId, null, redirectUrl, nearEnd, state,
				sign_code);
	}

	/**
	 * 获取订购接口参数
	 * 
	 * @param requestId
	 *            订单号
	 * @param reqTime
	 *            请求时间
	 * @param contentId
	 *            内容id
	 * @param chapterId
	 *            [可选]章节id
	 * @param channelCode
	 *            [可选]费用
	 * @param redirectUrl
	 *            跳转地址
	 * @param nearEnd
	 *            [可选]通知地址
	 * @param state
	 *            [可选]状态
	 * @param sign_code
	 *            [可选]cm参数
	 * @return String 订购请求参数
	 * @throws LoginErrorException
	 * @throws InitErrorException
	 * @throws EmptyUserException
	 * 
	 */
	public String getOrderPostParamData(String requestId, String reqTime, String contentId, String chapterId,
			String channelCode, String redirectUrl, String nearEnd, String state, String sign_code)
			throws EmptyUserException, InitErrorException, LoginErrorException {
		StringBuilder mUrl = new StringBuilder();
		// The checks run in order: client id, then user id, then token. The first one that is
		// empty throws, so a call with no client id reports that even if the user is missing too.
		if (android.text.TextUtils.isEmpty(getClientID())) {
			throw new InitErrorException(1571, "empty client id!!");
		} else if (android.text.TextUtils.isEmpty(getUserID())) {
			throw new EmptyUserException(2083, "empty user id");
		} else if (android.text.TextUtils.isEmpty(getTokenID())) {
			throw new LoginErrorException(1828, "empty token id, need login!!");
		}

		try {
			// The result has no leading "?". With requestId "R1", no fee, contentId "C", no
			// chapter and reqTime "T", it reads
			// client_id=…&access_token=…&order_no=R1&contentId=C&reqTime=T&redirectUrl=…&sign_code=…&vt=…&nosmsflag=…&Thirdparty_Uid=….
			mUrl.append("client_id=");
			mUrl.append(getClientID());
			mUrl.append("&access_token=");
			// Only the token, redirectUrl and nearEnd are URL-encoded. Other values are appended
			// as given, so callers must pass query-safe text.
			mUrl.append(URLEncoder.encode(getTokenID(), "UTF-8"));

			if (!TextUtils.isEmpty(requestId)) {
				mUrl.append("&order_no=");
				mUrl.append(requestId);
			}

			if (!TextUtils.isEmpty(channelCode)) {
				mUrl.append("&fee=");
				mUrl.append(channelCode);
			}

			mUrl.append("&contentId=");
			mUrl.append(contentId);

			if (!StringUtil.isNullOrEmpty(chapterId)) {
				mUrl.append("&chapterId=");
				mUrl.append(chapterId);
			}

			mUrl.append("&reqTime=");
			mUrl.append(reqTime);

			mUrl.append("&redirectUrl=");
			// URLEncoder.encode throws NullPointerException on null, so redirectUrl must be
			// non-null.
			mUrl.append(URLEncoder.encode(redirectUrl, "UTF-8"));

			if (!TextUtils.isEmpty(nearEnd)) {
				mUrl.append("&erchantNotifyUrl=");
				mUrl.append(URLEncoder.encode(nearEnd, "UTF-8"));
			}

			if (!TextUtils.isEmpty(state)) {
				mUrl.append("&state=");
				mUrl.append(state);
			}

			mUrl.append("&sign_code=");
			// The signature is computed from the raw, unencoded arguments, including null optional
			// ones, not from the encoded text appended above.
			mUrl.append(BPlusCApp.getSignCode2(requestId, channelCode, contentId, chapterId, reqTime, redirectUrl,
					nearEnd, state));

			// The caller's sign_code travels as the cm parameter and does not take part in the
			// computed signature.
			if (!TextUtils.isEmpty(sign_code)) {
				mUrl.append("&cm=");
				mUrl.append(sign_code);
			}

			mUrl.append("&vt=");
			mUrl.append(NativeRequest.URL_VT);

			mUrl.append("&nosmsflag=");
			mUrl.append(BPlusCApp.getFlagForSMS2(mContext));

			// The user id check at the top guarantees this condition holds, so Thirdparty_Uid is
			// added to every result that is returned.
			if (!TextUtils.isEmpty(getUserID())) {
				mUrl.append("&Thirdparty_Uid=");
				mUrl.append(userInfo.uid);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return mUrl.toString();
	}

	/**
	 * 作用描述：获取订购接口域名
	 * 
	 * @return String 订购域名
	 */
	public String getOrderUrl() {
		// Callers join this address with the query string from getOrderPostParamData.
		return NativeRequest.URL_ORDER_321;
	}

	/**
	 * Only the handler takes part in the request; requestId and reqTime are not put into the
	 * bundle.
	 */
	public void getRecentlyReadBooks(String requestId, String reqTime, Handler ok) {
		GetSystemBookmarkPresenter presenter = new GetSystemBookmarkPresenter(mContext, ok);
		Bundle data = new Bundle();
		presenter.sendRequest(data);
	}

	public String getUnbindMSISDNUrl(String redirectUrl, String state, String cm) throws InitErrorException,
			LoginErrorException {

		// The unbind and bind builders return identical strings: "?" followed by the common
		// parameters.
		return "?" + getTheMSISDNCommonParamsString(redirectUrl, state, cm);
	}

	public String getBindMSISDNUrl(String redirectUrl, String state, String cm) throws InitErrorException,
			LoginErrorException {

		return "?" + getTheMSISDNCommonParamsString(redirectUrl, state, cm);
	}

	private String getTheMSISDNCommonParamsString(String redirectUrl, String state, String cm)
			throws InitErrorException, LoginErrorException {
		StringBuilder mUrl = new StringBuilder();
		// Unlike the order builder, this one needs only a client id and a token, not a user id.
		if (android.text.TextUtils.isEmpty(getClientID())) {
			throw new InitErrorException(1571, "empty client id!!");
		} else if (android.text.TextUtils.isEmpty(getTokenID())) {
			throw new LoginErrorException(1828, "empty token id, need login!!");
		}

		// For example, with state "s" and no cm this builds
		// client_id=…&access_token=…&redirectUrl=…&state=s&vt=…. state and cm are appended
		// unencoded, and a null redirectUrl throws NullPointerException.
		mUrl.append("client_id=");
		mUrl.append(getClientID());
		try {
			mUrl.append("&access_token=");

			mUrl.append(URLEncoder.encode(getTokenID(), "UTF-8"));
			mUrl.append("&redirectUrl=");
			mUrl.append(URLEncoder.encode(redirectUrl, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (!StringUtil.isNullOrEmpty(state)) {
			mUrl.append("&state=");
			mUrl.append(state);
		}

		if (!StringUtil.isNullOrEmpty(cm)) {
			mUrl.append("&cm=");
			mUrl.append(cm);
		}

		mUrl.append("&vt=");
		mUrl.append(NativeRequest.URL_VT);

		return mUrl.toString();
	}

	/**
	 * @param grantType
	 *            授权码类型
	 * @param authorization
	 *            封装好的 授权码
	 * @param SSOLogin
	 *            是否是sso 登录
	 * @param h
	 *            获取accesstoken
	 */
	public void getAccessToken(String grantType, String authorization, boolean SSOLogin, Handler h) {

	}

	public void subscribeinterface(Handler uiHandler){
		Bundle data = new Bundle();
		String orderId = null;// 不需要传，传null
		String productId = "2644";// 传详细信息供应的上行返回productId
		String contentId = "556539";// 传详细信息的上行返回contentId
		String chapterId = "556544";// 传详细信息的上行返回chapterId
		String fascicleId = null;// 不需要传，传null
		String catalogId = null;// 不需要传，传null
		
		// Sends a subscription request with fixed product, content and chapter ids. The reader
		// type is set on the presenter before sendRequest so the request is built with it.
		SubscribeContent2Presenter sPresenter = new SubscribeContent2Presenter(mContext, uiHandler);
		
		data.putString("fetchRemaining", orderId);
		data.putString("productId", productId);
		data.putString("contentId", contentId);
		data.putString("chapterId", chapterId);
		data.putString("fascicleId", fascicleId);
		data.putString("catalogId", catalogId);

		sPresenter.type = SubscribeContent2Presenter.SUBSCRIBE_TYPE.BOOK_READER;

		sPresenter.sendRequest(data);
		
	}

	public void getChapterInfo(String contentId, String chapterId, String pageOrder, String offset,
			String numberOfPages, Handler uiHandler) {
		// The paging values are passed as strings in the bundle, and the reply is posted to
		// uiHandler.
		GetChapterInfoPresenter chapterInfoPresenter = new GetChapterInfoPresenter(mContext, uiHandler);
		Bundle data = new Bundle();
		data.putString("contentId", contentId);
		data.putString("chapterId", chapterId);
		data.putString("pageOrder", pageOrder);
		data.putString("offset", offset);
		data.putString("numberOfPages", numberOfPages);
		chapterInfoPresenter.sendRequest(data);
	}

	public void getChapterList(String contentId, int start, int count, Handler uiHandler) {
		// start and count go in as ints for a paged chapter list, and the result is delivered to
		// uiHandler.
		GetChapterListPresenter manager = new GetChapterListPresenter(mContext, uiHandler);
		Bundle b = new Bundle();
		b.putString("contentId", contentId);
		b.putInt("start", start);
		b.putInt("count", count);
		manager.sendRequest(b);
	}

	public void getContentInfo(String contentId, Handler uiHandler) {
		// Requests details for a single content id, and the reply is posted to uiHandler.
		GetContentInfoPresenter manager = new GetContentInfoPresenter(mContext, uiHandler);
		Bundle b = new Bundle();
		b.putString("contentId", contentId);

		manager.sendRequest(b);
	}

	/**
	 * 返回客户端信息
	 * 
	 * @return 客户端Id
	 */
	public String getClientID() {
		// Like the other property getters, this returns null until resume has loaded SDKProperties
		// from storage.
		return properties != null ? properties.getClientID() : null;
	}

	/**
	 * 返回客户端信息
	 * 
	 * @return 客户端秘钥
	 */
	public String getClientSecret() {
		return properties != null ? properties.getClientSecret() : null;
	}

	/**
	 * 返回渠道号
	 * 
	 * @return 返回渠道号
	 */
	public String getChannelCode() {
		return properties != null ? properties.getChannelCode() : null;
	}

	/**
	 * 返回应用的Context
	 * 
	 * @return 应用的Context
	 */
	public Context getAppContext() {
		return mContext;
	}

	/**
	 * 返回重定向地址
	 * 
	 * @return 重定向地址
	 */
	public String getRedirectUri() {
		return properties != null ? properties.getRedirectUri() : null;
	}

	/**
	 * 从本地存储恢复配置、用户信息和token信息
	 */
	public void resume(Context context) {
		// Each read replaces the in-memory object with whatever storage returns, including values
		// that setUserInfo or setAccessToken set earlier in this process.
		properties = (SDKProperties) SDKProperties.readObject(context.getApplicationContext(), SDKProperties.class);
		userInfo = (UserInfo) UserInfo.readObject(context.getApplicationContext(), UserInfo.class);
		tokenInfo = (TokenInfo) TokenInfo.readObject(context.getApplicationContext(), TokenInfo.class);
	}

	/**
	 * 设置已登陆认证用户信息
	 * 
	 * @param uid
	 *            用户uid
	 * @param account
	 *            用户帐号
	 * @param nickname
	 *            用户昵称
	 */
	public void setUserInfo(String uid, String account, String nickname) {
		// Creates the user object on first use, then overwrites all three fields, nulls included,
		// and saves it with the stored context, so init must have run.
		if (userInfo == null) {
			userInfo = new UserInfo();
		}

		userInfo.uid = uid;
		userInfo.account = account;
		userInfo.nickname = nickname;
		UserInfo.saveObject(mContext, userInfo);
	}

	/**
	 * 返回已登陆用户的用户id(sdk返回用户手机号碼)
	 * 
	 * @return 用户id
	 */
	public String getUserID() {
		// The order builder requires this value, so setUserInfo or resume must have supplied a
		// non-empty uid before getOrderPostParamData is called.
		return userInfo != null ? userInfo.uid : null;
	}

	/**
	 * 返回已登陆用户的用户昵称(sdk取手机号碼)
	 * 
	 * @return 用户昵称
	 */
	public String getUserNickname() {
		return userInfo != null ? userInfo.nickname : null;
	}

	/**
	 * 返回已登陆用户的用户账号(sdk取手机号碼)
	 * 
	 * @return 用户账号
	 */
	public String getUserAccount() {
		return userInfo != null ? userInfo.account : null;
	}

	/**
	 * 返回当前认证账户的accessToken
	 * 
	 * @return 当前认证账户的accessToken
	 */
	public String getTokenID() {
		return tokenInfo != null ? tokenInfo.tokenid : null;
	}

	/**
	 * 返回当前认证账户的accessToken的有效时长
	 * 
	 * @return 当前认证账户的accessToken 的有效时长
	 */
	public String getTokenExpiresIn() {
		return tokenInfo != null ? tokenInfo.expires_in : null;
	}

	/**
	 * 返回当前认证账户的accessToken的拓展uid
	 * 
	 * @return 当前认证账户的accessToken 的拓展uid
	 */
	public String getTokenExtUid() {
		return tokenInfo != null ? tokenInfo.ext_uid : null;
	}

	/**
	 * 返回当前认证账户的accessToken的状态
	 * 
	 * @return 当前认证账户的accessToken 的状态
	 */
	public String getTokenState() {
		return tokenInfo != null ? tokenInfo.token_state : null;
	}

	/**
	 * 返回当前认证账户的accessToken的类型
	 * 
	 * @return 当前认证账户的accessToken 的类型
	 */
	public String getTokenType() {
		return tokenInfo != null ? tokenInfo.token_type : null;
	}

	public TokenInfo getTokenInfo() {
		return tokenInfo;
	}

	public void setAccessToken(TokenInfo tokenInfo) {
		// Copies the argument's fields into the shared token object instead of keeping the
		// argument itself; a null argument throws NullPointerException.
		setAccessToken(tokenInfo.tokenid, tokenInfo.expires_in, tokenInfo.token_type, tokenInfo.token_state,
				tokenInfo.ext_uid);
	}

	public void setAccessToken(String tokenid, String expires_in, String token_type, String token_state, String ext_uid) {
		// The token object is created on first use, and its fields are overwritten on every call.
		if (tokenInfo == null) {
			tokenInfo = new TokenInfo();
		}

		tokenInfo.tokenid = tokenid;
		tokenInfo.token_type = token_type;
		tokenInfo.token_state = token_state;
		tokenInfo.expires_in = expires_in;

		if (ext_uid != null && !ext_uid.equalsIgnoreCase(tokenInfo.ext_uid)) {
		}

		tokenInfo.ext_uid = ext_uid;
		// The DRM user id follows ext_uid whenever ext_uid is non-null and differs ignoring case;
		// a null ext_uid leaves the DRM user id as it was.
		if (ext_uid != null && !ext_uid.equalsIgnoreCase(DRMService.USER_ID)) {
			DRMService.USER_ID = ext_uid;
		}
		// The token is saved with the stored context, so it survives restarts and resume can read
		// it back.
		TokenInfo.saveObject(mContext, tokenInfo);
	}

	/**
	 * 设置本地证书路径
	 */
	public void setLocalCertPath(String certificatePath) {
		certPath = certificatePath;
	}

	/**
	 * 按已下载图书的contentId启动阅读器<br/>
	 * 
	 * @param contentId
	 *            图书id
	 * @return 0为启动成功，-1为本地下载无数据，-2为本地无书籍文件
	 */
	public int startBookReader(String contentId) {
		// The lookup by content id decides the result: -1 when there is no record, -2 when the
		// path is null or the file is missing, and 0 once the reader activity has been started.
		DownloadData downloadData = DownloadDAO.Instance().getDownloadDataByContentID(contentId);
		if (downloadData == null) {
			return -1;
		}

		if (downloadData.localPath == null || !(new File(downloadData.localPath).exists())) {
			return -2;
		}

		// 启动阅读器
		Intent intent = new Intent(mContext, BookReader.class);
		intent.putExtra("CONTENT_ID_TAG", contentId);
		intent.putExtra("BOOKNAME_TAG", downloadData.contentName);
		intent.putExtra("PATH", downloadData.localPath);
		intent.putExtra("CHAPTER_ID_TAG", downloadData.chapterID);
		intent.putExtra("CHAPTER_NUM_TAG", downloadData.position);
		intent.putExtra("DOWNLOAD_FLAG", true);
		intent.putExtra("BIG_LOGO_TAG", downloadData.bigLogo);
		intent.putExtra("COME_FROM_OFFLINE", true);

		// The activity is started from the application context, not an Activity, and Android
		// requires FLAG_ACTIVITY_NEW_TASK in that case.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);

		return 0;
	}

	/**
	 * 实现在自己工程中使用阅读器的功能启动阅读功能<br/>
	 * 
	 * 
	 * @param contentId
	 *            图书ID
	 * @param chapterId
	 *            章节ID
	 * @param name
	 *            书名
	 * @param path
	 *            本地下载保存的目录，包括文件名，含扩展名
	 * @param isAutoSubscription
	 *            是否是自动订购true:自动， false:手动
	 * @param bigLogo
	 *            图书封面图片链接地址
	 * @param chapterOrdered
	 *            章节序列号
	 * 
	 */
	public void startBookReader(String contentId, String chapterId, String name, String path, String isAutoSubscription,
			String bigLogo, int chapterOrdered) {

		// 启动阅读器
		Intent intent = new Intent(mContext, BookReader.class);
		// This variant does no database lookup or file check, so path and ids go straight to the
		// reader as given.
		intent.putExtra("CONTENT_ID_TAG", contentId);
		intent.putExtra("BOOKNAME_TAG", name);
		intent.putExtra("PATH", path);
		intent.putExtra("CHAPTER_ID_TAG", chapterId);

		intent.putExtra("DOWNLOAD_FLAG", true);

		intent.putExtra("BIG_LOGO_TAG", bigLogo);
		intent.putExtra("COME_FROM_OFFLINE", true);
		intent.putExtra("CHAPTER_NUM_TAG", chapterOrdered);
		// The auto-subscribe choice is saved to preferences before the activity starts, so the
		// reader can read it on launch.
		ReaderPreferences.setIsAutoSubscribe(isAutoSubscription);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(intent);
	}

	/**
	 * 按已下载杂志的contentId启动阅读器<br/>
	 * 
	 * @param contentId
	 *            书籍id
	 * @return int 启动阅读器返回参数，0为启动阅读器成功，-1为本地下载无数据，-2为本地无书籍
	 */
	public int startMagazineReader(String contentId) {

		// Uses the same -1 and -2 checks as startBookReader. The extras here carry no path,
		// download flag or offline flag.
		DownloadData downloadData = DownloadDAO.Instance().getDownloadDataByContentID(contentId);
		if (downloadData == null) {
			return -1;
		}

		if (downloadData.localPath == null || !(new File(downloadData.localPath).exists())) {
			return -2;
		}

		Intent intent = new Intent(mContext, MagazineReader.class);

		intent.putExtra("CONTENT_ID_TAG", contentId);
		intent.putExtra("BOOKNAME_TAG", downloadData.contentName);
		intent.putExtra("BIG_LOGO_TAG", downloadData.bigLogo);
		intent.putExtra("CHAPTER_NUM_TAG", downloadData.position);
		intent.putExtra("CHAPTER_ID_TAG", downloadData.chapterID);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(intent);

		// 启动阅读器
		return 0;// 有数据
	}

	/**
	 * 实现在自己工程中使用阅读器的功能启动阅读功能<br/>
	 * 
	 * 
	 * @param contentId
	 *            书籍id
	 * @param name
	 *            书籍名称
	 * @param chapterOrder
	 *            章节号从第几章开始阅读
	 * @param chapterId
	 *            当前阅读页
	 * @param bigLogo
	 *            图书大图标url
	 * @param isAutoSubscription
	 *            是否自动订购
	 */
	public void startMagazineReader(String contentId, String name, String chapterOrder, String chapterId,
			String bigLogo, String isAutoSubscription) {
		// This preference is written before chapterOrder is parsed, so a failed parse still leaves
		// the new value stored.
		ReaderPreferences.setIsAutoSubscribe(isAutoSubscription);
		Intent intent = new Intent(mContext, MagazineReader.class);
		intent.putExtra("CONTENT_ID_TAG", contentId);
		intent.putExtra("BOOKNAME_TAG", name);
		intent.putExtra("BIG_LOGO_TAG", bigLogo);
		// parseInt throws NumberFormatException for a null or non-numeric chapterOrder, and the
		// activity is then never started.
		intent.putExtra("CHAPTER_NUM_TAG", Integer.parseInt(chapterOrder));
		intent.putExtra("CHAPTER_ID_TAG", chapterId);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(intent);
	}

	/**
	 * 获取本地下载的文件信息列表
	 * 
	 */
	public List getDownloadBooks() {
		// Builds a new list with one DownloadInfo for each stored download row.
		DownloadDAO downloadDAO = DownloadDAO.Instance();
		List localDownloadBooks = downloadDAO.getDownloadData();

		List bookinfos = new ArrayList();
		DownloadInfo tempInfo = null;
		for (DownloadData dd : (List<DownloadData>) localDownloadBooks) {
			tempInfo = new DownloadInfo();
			tempInfo.contentID = dd.contentID;
			tempInfo.contentName = dd.contentName;
			tempInfo.contentType = dd.contentType;
			tempInfo.downloadSize = dd.downloadSize;
			tempInfo.imagePath = dd.bigLogo;
			// The local cover path is the image directory plus a file name derived from the logo
			// URL and its suffix, so it points where the image download queue would store that
			// cover.
			tempInfo.localImagePath = PhysicalStorage.getImagePath()
					+ HttpUtils.getImageName(tempInfo.imagePath,
							HttpImageDownQueue.getImageFileSuffix(tempInfo.imagePath));
			tempInfo.status = dd.status;
			tempInfo.localPath = dd.localPath;
			// totalSize is parsed only when non-empty; a non-numeric value throws
			// NumberFormatException and stops the whole listing.
			if (dd.totalSize != null && !"".equals(dd.totalSize))
				tempInfo.totalSize = Integer.valueOf(dd.totalSize);
			bookinfos.add(tempInfo);
		}

		return bookinfos;
	}

	/**
	 *查询图书下载状态
	 *@param 
	 *
	 * contentId 图书contentId
	 * 
	 * @return 下载状态，本地无记录时为4
	 */
	public int getDownloadStatus(String contentId) {
		// 4 marks "no local record". For example, an unknown contentId returns 4, while a stored
		// row returns its own status value.
		int result = 4;
		DownloadData downloadData = DownloadDAO.Instance().getBookList(contentId);
		if (downloadData == null) {
			result = 4;
		} else {
			result = downloadData.status;
		}
		return result;
	}
}
