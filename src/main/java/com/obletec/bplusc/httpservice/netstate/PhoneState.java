/*
 * Process-wide helper, reached through a lazily created singleton, that reads SIM, phone-number,
 * Wi-Fi and signal state from Android system services and derives identifiers and login tokens
 * from them. SIM identity is hashed into mSimsi by changeIsim, which checkSimState and checkIsim
 * call before the hash is compared with or stored in ReaderPreferences. Tokens are built by
 * MD5-hashing a random value or timestamp with the app password, and for getStoken also a counter,
 * then Base64-encoding the digest. Wi-Fi queries refresh the cached managers and the last attached
 * SSID, which getAttachedSSID reports only after isAttachedToAnyAPs has run.
 */
package com.obletec.bplusc.httpservice.netstate;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.drm.Base64;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.util.AesEncryptReader;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.InstallationIdUtil;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PhoneState
{
	private final String TAG = "PhoneState";

	/**
	 * Single shared instance created by Instance(); isNetworkStateMatchingLoginMode reads it
	 * directly and does nothing while it is still null.
	 */
	private static PhoneState mSelf = null;
	
	private ConnectivityManager mConnManager;
	private WifiManager mWifiManager;
	/**
	 * Set only by isAttachedToAnyAPs; a false result there leaves the earlier SSID in place, and
	 * getAttachedSSID substitutes DEFAULT_SSID while it is null.
	 */
	private String mAttachedSSID = null;
	private PhoneStateListener mListener = null ;
	
	/**
	 * Result of the latest changeIsim call: a 32-character hex MD5 of the IMSI, or the hyphen-free
	 * installation id when hashing throws or yields nothing.
	 */
	private String mSimsi = "";
	
	private final static String DEFAULT_SSID = "NO_SSID";
	
	/**
	 * 最近一次生成的随机数
	 */
	private String mRandomResult;
	/**
	 * 是否已发送短信
	 */
	private boolean mSendSms = false;
	/**
	 * Holds -1 until setmSendSmsResult stores a result.
	 */
	private int mSendSmsResult = -1;
	private boolean mSendSmsSuccess = false;
	public long mSendSmsAckDelayTimer = 0;

	/**
	 * SIM卡类型：移动
	 */
	public static final int SIM_CARD_MOBILE = 1;
	/**
	 * SIM卡类型：联通
	 */
	public static final int SIM_CARD_UNICOM = 2;
	/**
	 * SIM卡类型：电信
	 */
	public static final int SIM_CARD_CTMOBILE = 3;

	/**
	 * SIM卡类型：未知
	 */
	public static final int SIM_CARD_UNKOWN = 0;

	/**
	 * 获取验证码超时时间
	 */
	public static final int getTokenTimer = 8;
	
	/**
	 * 获取验证码重试次数
	 */
	public static int getTokenRetryTimes = 2;

	/**
	 * 获取验证码重试超时时间
	 */
	public static final int getTokenRetryTimer = 4;
	
	public static String SMS_SEND_TO_FORMAL_MOBILE = "10658421";
    public static String SMS_SEND_TO_FORMAL_UNICOM = "106901958082";
    public static String SMS_SEND_TO_FORMAL_CTMOBILE = "951312093958082";
    
    public static int Mobile_Switch = 1;
    public static int CtMobile_Switch = 1;
    public static int Un_Switch = 1;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PhoneState Instance()
	{
		if (mSelf == null)
			mSelf = new PhoneState();
		return mSelf;
	}

	private PhoneState()
	{
	}
	
	/**
	 * Opens the platform SMS composer with number and body prefilled instead of sending directly,
	 * so it depends on CMActivity having a current activity.
	 */
	private void SendSMS(String number, String msg) 
	{
		Uri uri = Uri.parse("smsto:" + number);
		Intent it = new Intent(Intent.ACTION_SENDTO,uri);
		it.putExtra("sms_body", msg);
		CMActivity.getCurrentActivity().startActivity(it);
	}
	
	/**
	 * Returns the 16-byte MD5 digest of the string's default-charset bytes, or null for null
	 * input; getStoken and getTpToken Base64-encode this digest.
	 */
	private byte[] changeToMD5(String psw) { 
		  
		  byte[] digesta = null; 
		  
		  if (psw != null) { 
		   MessageDigest alga = null; 
		   try { 
		    // 创建具有指定算法名称的信息摘要 
		    alga = MessageDigest.getInstance("MD5"); 
		   } catch (NoSuchAlgorithmException e) { 
		    e.printStackTrace(); 
		   } 
		   // 使用指定的字节数组更新摘要 
		   alga.update(psw.getBytes()); 
		   // 通过执行诸如填充之类的最终操作完成哈希计算
		   digesta = alga.digest(); 
		  } 
		  
		  return digesta; 
		  } 
	
	private void startTrackOnEvent(final String eventName, final String eventValue) 
     {            
     }
	
	/**
	 * Logs and returns the main-card IMSI obtained through PhoneInfo.
	 */
	private String getIsim() {
		String isim = getIMSI();
		NLog.e(TAG, "getIsim :" + isim);
		return isim;
	}
	
	public String changeIsim() {
		String isim = "";
		try {
		         MessageDigest digesta = null;
	             digesta = MessageDigest.getInstance("MD5");
		         digesta.update(getIsim().getBytes()); 
		         byte[] md5data = digesta.digest();
		         // Each signed byte is shifted into 0..255 and written as two lowercase hex
		         // digits, e.g. byte -1 becomes 255 and "ff", byte 10 becomes "0a", giving 32
		         // characters for the digest.
		         StringBuffer str = new StringBuffer("");
		         for (int i = 0; i < md5data.length; i++) 
		         {		
		     		 int i1=md5data[i];
		     		 int i2= i1 < 0 ? i1 + 256 : i1;
		     		 if (i2 < 16) 
		     		 {
		     			 str.append("0");
		     		 }
		     		 str.append(java.lang.Integer.toHexString(i2));
		         }
		         isim = str.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			isim = "";
		} 
		// An empty result falls back to the installation id with hyphens removed, so mSimsi is
		// still set when no IMSI can be hashed.
		if(isim == null || isim.equals(""))
		{
			// avoid format like 935e904f-d93d-4649-a73a-94f63bc0aa9a, replace '-' to ''
			mSimsi = InstallationIdUtil.id(BPlusCApp.getAppContext()).replaceAll("-", ""); 
		}
		else
		{
			mSimsi = isim;
		}
		
		return mSimsi;
	}
	
	public String getStoreIsim() {
		return ReaderPreferences.getPhoneIsim();
    }
	
	/**
	 * 检查手机Isim是否变化
	 * @return false SIM卡未变化 true SIM卡已变化
	 */
	public boolean checkIsim() {
		// Recomputing through changeIsim also updates mSimsi; any difference from the saved value,
		// including a fallback id against a stored hash, reports a change.
		String newIsim = changeIsim();
		String storeIsim = getStoreIsim();
		
		if(newIsim.equals(storeIsim))
		{
	    	NLog.e(TAG, "the sim card has not change");
	    	return false;
	    }
		else
		{
			NLog.e(TAG, "the sim card has changed");
			return true;
		}
	}
	
	public void setStoreIsim() {
	    // Persists only when checkSimState reports a ready SIM, so any non-ready state never
	    // overwrites the stored hash.
	    if(checkSimState())
	    {
	    	ReaderPreferences.setPhoneIsim(changeIsim());
	    	ReaderPreferences.save();
	    }
	}
	
	/**
	 * 已有的SIM卡状态，剔除没有SIM卡的状态
	 * @return SIM卡状态是否正常
	 */
	public boolean checkSimState() {
		//以下是简单SIM卡状态判断
		TelephonyManager telManager = (TelephonyManager) BPlusCApp.getAppContext()
        .getSystemService(Context.TELEPHONY_SERVICE);
		
		if (telManager == null)
		{
			return false;
		}
		// Only SIM_STATE_READY counts as usable; absent and every other state, such as a PIN lock,
		// return false.
		int simstate = telManager.getSimState();
		
		NLog.e(TAG, "getSimState :" + simstate);
		
		//没有SIM卡
		if(simstate == TelephonyManager.SIM_STATE_ABSENT)
		{
			return false;
		}
		
		//可以用
		if(simstate == TelephonyManager.SIM_STATE_READY)
		{
			// Refreshes mSimsi as a side effect whenever the SIM is ready.
			changeIsim();
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	/**
	 * 检测是否有SIM卡 
	 * @return 是否有SIM卡
	 */
	public boolean checkhaveSim() {
			  
			TelephonyManager telManager = (TelephonyManager) BPlusCApp.getAppContext()
		    .getSystemService(Context.TELEPHONY_SERVICE);
			if (telManager == null)
			{
				return false;
			}			
			int simstate = telManager.getSimState();
			
			NLog.e(TAG, "getSimState :" + simstate);
		   
			// Unlike checkSimState, any state other than absent, including unknown or locked,
			// counts as having a SIM.
			if(simstate == TelephonyManager.SIM_STATE_ABSENT)
			{
		       return false;
			}
		    return true;
			
	      }
    public String getPhoneNumber() {
    	
    	// Returns "" without a context but null when no TelephonyManager is available; the line
    	// number itself may also be null or empty.
    	if(HttpUtils.getContext() == null)
    	{
    		return "";
    	}
		TelephonyManager tm = (TelephonyManager) HttpUtils.getContext().
    	getSystemService(Context.TELEPHONY_SERVICE);
    	String phoneNumber = null;
    	if(tm == null)
    	{
    		phoneNumber = null;
    	}
    	else
    	{
    		phoneNumber = tm.getLine1Number();  
    	}
		return phoneNumber;
	}  
    
    public String getPhoneNumber(Context context) {
    	//优先使用应用全局context
    	if(BPlusCApp.getAppContext() != null)
    	{
    		context = BPlusCApp.getAppContext();
    	}
    	if(context == null)
    	{
    		return "";
    	}
		TelephonyManager tm = (TelephonyManager) context.
    	getSystemService(Context.TELEPHONY_SERVICE);
		
    	String phoneNumber = null;
    	if(tm == null)
    	{
    		phoneNumber = "";
    	}
    	else
    	{
    		phoneNumber = tm.getLine1Number();  
    	}
		return phoneNumber;
	}    
    /**
     * check is a internet roaming phone
     */
    public boolean isInternetRoaming()
    {
		 TelephonyManager tm = (TelephonyManager)BPlusCApp.getAppContext()
		   .getSystemService(Context.TELEPHONY_SERVICE);
		 String provider = tm.getSimOperator();
		 String currentProvider = tm.getNetworkOperator();
		 if(provider != null && currentProvider != null)
		 {
			 // Compares the first three digits of the SIM operator with those of the serving
			 // network, e.g. "12345" against "67890" differ in "123"/"678" and count as roaming;
			 // codes shorter than three characters are treated as not roaming.
			 if(provider.length() >= 3 && currentProvider.length() >= 3)
			 {
				 if(!(provider.substring(0,3).equals(currentProvider.substring(0,3))))
				 {
					 return true;
				 }
			 }
		 }
		 return false;
    }
	
	/**
	 * @return whether wifi is connected and attached to an access point.
	 */
	public boolean isAttachedToAnyAPs()
	{
		// Fetches fresh managers into the fields on each call; Wi-Fi must be CONNECTED and report
		// a non-null SSID for true.
		mConnManager = (ConnectivityManager) BPlusCApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetInfos = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mWifiManager = (WifiManager)BPlusCApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
		if(mNetInfos != null && mNetInfos.getState()== NetworkInfo.State.CONNECTED)
		{
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			if(wifiInfo != null)
			{
				mAttachedSSID = wifiInfo.getSSID();
				if(mAttachedSSID != null)
				{
					return true;
				}
			}
		}
		return false;
	}
	
//IMEI ( International Mobile Equipment Identity )	国际移动设备的唯一标识
public String getIMEI(){
	  
	// An empty stored id triggers InstallationIdUtil.DeviceUuidFactory and a second read of the
	// preference; the value comes from preferences, not from the telephony service.
	String deviceId = ReaderPreferences.getDeviceId();
	if("".equals(deviceId))
	{
		InstallationIdUtil.DeviceUuidFactory(BPlusCApp.getAppContext());
		deviceId = ReaderPreferences.getDeviceId();
	}
		
	return deviceId;
}
	
//IMSI ( International Mobile Subscriber Identification Number )	国际移动用户识别码
public String getIMSI(){
	return PhoneInfo.getMainCardIMSI(BPlusCApp.getAppContext());
}
	
public String getSimsi(){
	return mSimsi;
}

//Counter reported by the server (9004 reply); the next getCounter continues from it
public void setCounter(int counter){
	// Stored as a string, so setCounter(41) makes the next getCounter() return 42.
	ReaderPreferences.setCounter(String.valueOf(counter));
	ReaderPreferences.save();
}

//Counter stored in preferences, increased by one each time
	
public int getCounter(){
	int counter = 0;
	
	counter = StringUtil.parseInt(ReaderPreferences.getCounter());
	
    // Negative stored values restart the sequence, so "-3" yields 1; stored "5" yields 6 and is
    // saved back as "6" before returning.
    if(counter < 0)
    {
    	counter = 0;
    }
    
    counter++;
    
    ReaderPreferences.setCounter(String.valueOf(counter));
    
    ReaderPreferences.save();
    
	return counter;
}
public int getSIMCardType(String imsi) {
	int simCardType = 0;
	// The imsi argument is replaced by getIMSI() before use; only IMSIs of at least 15 characters
	// are classified by their first five digits, and anything unmatched stays SIM_CARD_UNKOWN (0).
	imsi = getIMSI();
	if (imsi != null && imsi.length()>=15) {
		imsi = imsi.substring(0, 5);
		// 国内移动用户
		if ("46000".equals(imsi) || "46002".equals(imsi) || "46007".equals(imsi)) {
			simCardType = SIM_CARD_MOBILE;
		}
		// 国内联通用户
		else if ("46001".equals(imsi) || "46006".equals(imsi)) {
			simCardType = SIM_CARD_UNICOM;
		}
		// 国内电信用户
		else if ("46003".equals(imsi)|| "46005".equals(imsi)) {
			simCardType = SIM_CARD_CTMOBILE;
		}
	}
	
	return simCardType;

}

/**
 * Returns false and asks NetState to re-detect when the proxy type disagrees with the real Wi-Fi
 * state: WIFI needs Wi-Fi enabled and attached, while MOBILE_WAP and MOBILE_NET need it not to be;
 * any other type keeps true.
 */
public boolean isNetworkStateMatchingLoginMode()
{
	boolean ret = true;
	// check wifi state with NetState
	if(mSelf != null)
	{
		CM_ProxyType ptNet = NetState.getInstance().getProxyType();
		switch(ptNet)
		{
		case WIFI:
			if(!(mSelf.getWifiEnabled() && mSelf.isAttachedToAnyAPs()))
			{				
				NetState.getInstance().updateNetState();
				ret = false;
			}
			break;
		case MOBILE_WAP:
			if(mSelf.getWifiEnabled() && mSelf.isAttachedToAnyAPs())
			{
				NetState.getInstance().updateNetState();
				ret = false;
			}
			break;
		case MOBILE_NET:
			if(mSelf.getWifiEnabled() && mSelf.isAttachedToAnyAPs())
			{
				NetState.getInstance().updateNetState();
				ret = false;
			}
			break;
		}
	}
	return ret;
}

public boolean getWifiEnabled()
{
	mWifiManager = (WifiManager)BPlusCApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
	// Reassigns mWifiManager from the app context before reading, as the other Wi-Fi methods do.
	return mWifiManager.isWifiEnabled();
}

public void resetSendSmsFlag()
{
	mSendSms = false;
}

public void setmSendSmsResult(int mSendSmsResult) {
	this.mSendSmsResult = mSendSmsResult;
}

public int getmSendSmsResult() {
	return mSendSmsResult;
}

public boolean isSendSmsSuccess() {
	return mSendSmsSuccess;
}

public boolean isSendSms() {
	return mSendSms;
}
public String getAuthNumber()
{
	// 36 symbols with digits interleaved among letters; four independent SecureRandom draws give
	// 36^4 = 1,679,616 possible codes, e.g. "K3ZA".
	char[] ch={'0','A','B','C','1','D','E','F','2','G',
			   'H','I','3','J','K','L','4','M','N','O',
			   '5','P','Q','R','6','S','T','7','U','V',
			   '8','W','X','9','Y','Z'};
	StringBuffer buff=new StringBuffer();
	
	Random r=new SecureRandom();
	for(int i=0;i<4;i++){
	  char c=ch[r.nextInt(ch.length)];
	  buff.append(c);
	}
	return buff.toString();
}
public String getRandom()
{
	// A random UUID with hyphens stripped, so 32 hex characters, kept both in mRandomResult for
	// getRandomResult and in preferences.
	String authNumber = UUID.randomUUID().toString().replaceAll("-", "");
	mRandomResult  = authNumber;
	ReaderPreferences.setRandom(authNumber);
	return authNumber;
}

public String getRandomResult() {
	return mRandomResult;
}
/**
 * 根据随机数和密码获得stoken
 */
public String getStoken(String randomResult, int counter)
{
	String stoken = "";
	NLog.e("LoginModel", " PhoneState get Stoken  :" + randomResult);

	// The digest input is the plain concatenation random + password + counter, e.g. random "ab12"
	// with counter 7 hashes "ab12" followed by the password and "7".
	byte[] mdByte = changeToMD5(randomResult + BPlusCApp.getPassword() + counter);
	stoken = Base64.encode(mdByte, 0, mdByte.length);
	NLog.e("LoginModel", " PhoneState get Stoken + counter");
	return stoken;
}
public String getTpToken(String timestamp)
{
	String token = "";
	NLog.e("LoginModel", " PhoneState get Stoken  :" + timestamp);

	// Same scheme as getStoken without a counter: MD5 of the timestamp followed by the password,
	// then Base64.
	byte[] mdByte = changeToMD5(timestamp + BPlusCApp.getPassword());
	token = Base64.encode(mdByte, 0, mdByte.length);
	NLog.e("LoginModel", " PhoneState get Stoken + counter");
	return token;
}
public String getAttachedSSID()
{
	if(mAttachedSSID != null)
    {
    	return mAttachedSSID;
    }
	else
	{
		return DEFAULT_SSID;
	}
}

public boolean setWifiEnabled(boolean bEnabled)
{
	mWifiManager = (WifiManager)BPlusCApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
	// Returns the state read right after the request; since Android toggles Wi-Fi asynchronously,
	// it may not yet reflect bEnabled.
	mWifiManager.setWifiEnabled(bEnabled);
	return mWifiManager.isWifiEnabled();
}

public void listenTelephonySignal()
{
	  // Each call builds and registers a new listener and overwrites mListener.
	  mListener = new PhoneStateListener()
		  {
			public void onSignalStrengthChanged(int asu)
			  {				 
			     super.onSignalStrengthChanged(asu);
			     if(NetState.getInstance().getProxyType() != CM_ProxyType.WIFI)
			     {
			    	 // An asu of 7 or less marks the signal weak; while the proxy type is WIFI,
			    	 // BPlusCApp.mWeekSignal is left untouched.
			    	 if(asu <= 7)
			    	 {					    		
			    		 BPlusCApp.mWeekSignal = true;
			    	 }
			    	 else
			    	 {
			    		 BPlusCApp.mWeekSignal = false;
			    	 }
			    	 
			     }
			     return;
			  }
		  };
		  
	  TelephonyManager tm = (TelephonyManager) BPlusCApp.getAppContext()
	  .getSystemService(Context.TELEPHONY_SERVICE);
	  tm.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTH);    
}

public void dismantleAttachedAPs()
{
	List<WifiConfiguration> wifiConfigs;
	mWifiManager = (WifiManager)BPlusCApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
	// A null list means there is nothing to remove.
	wifiConfigs = mWifiManager.getConfiguredNetworks();
	if(wifiConfigs == null)
		return;
	// Every saved network is removed, with the configuration saved after each removal and once
	// more at the end, so the final save also runs for an empty list.
	for(WifiConfiguration wifiConfig : wifiConfigs)
	{
		mWifiManager.removeNetwork(wifiConfig.networkId);
		mWifiManager.saveConfiguration();
	}
	mWifiManager.saveConfiguration();
}

	public String getStoreToken() {
		return ReaderPreferences.getToken();
	}
	
	public void setStoreToken(String token) {
		ReaderPreferences.setToken(token);
		ReaderPreferences.save();
		
	}
	
	public boolean checkPhoneNum(String num)
	{
		 // Eleven digits starting with 1; the next two must be 3x, 5x except 54, 80 or 85-89, e.g.
		 // "13912345678" matches and "15412345678" does not.
		 Pattern p = Pattern.compile("^1(3[0-9]|5[0-35-9]|8[05-9])\\d{8}$");
		 Matcher m = p.matcher(num);
		 return m.matches();
	}

	public boolean checkMobilePhoneNum(String num)
	{

		 // Accepts 134 followed by 0-8, or 135-139, 150, 151, 157-159, 187 or 188, then seven more
		 // digits for 11 in total; "13491234567" fails because of the 9.
		 Pattern p = Pattern.compile("^1(34[0-8]|(3[5-9]|5[017-9]|8[78])\\d)\\d{7}$");
		 Matcher m = p.matcher(num);
		 return m.matches();
	}
	
	/**
	 * check token is empty or not
	 */
	public boolean checkToken() {
		String token = ReaderPreferences.getToken();
		// Only an empty stored token counts as missing; the token is not decrypted or validated
		// here.
		if(token.equals(""))
		{
	    	return false;
	    }
		else
		{
			return true;
		}
		
	}
	
	public String encodeToken() {
		// Decrypts the stored token with AesEncryptReader; an empty stored token is returned as-is
		// and any decryption exception yields "".
		String token = ReaderPreferences.getToken();
		if(!token.equals("")) {
			try {
				
				token = AesEncryptReader.decrypt(token);
				
			} catch (Exception e) {
				
				token = "";
			}
		}
		return token;
	}
	
}
