/*
 * Tracks the device's active network connection and sorts it into a proxy category (Wi-Fi, two
 * mobile access modes, other carriers or unknown). startListening registers a receiver on the main
 * application context for connectivity and Wi-Fi state broadcasts. Each broadcast with an active
 * network calls updateNetState, which refreshes the shared static fields mState, mNetworkInfo and
 * mProxyType. The receiver then notifies the LoginModel handler when connected, or sends a request
 * to pause all downloads when airplane mode is on. The static helpers at the end query
 * ConnectivityManager directly and share no state, except getNetWorkTypeName, which reads the
 * proxy type last computed by updateNetState.
 */
package com.obletec.bplusc.httpservice.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;

/**
 * 说明: 监听网络状态数据的广播
 */
public class NetState {
    /**
     * Created lazily by getInstance and reset to null by stopListening, so the next getInstance
     * builds a new object; the static network fields are not reset and keep their last values.
     */
    private static NetState mSelf;
    /**
     * 当前网络的代理类型
     */
    private static CM_ProxyType mProxyType = CM_ProxyType.UNKNOWN;
    /**
     * 网络连接状态
     */
    private static State mState;

    /**
     * 网络连接信息
     */
    private static NetworkInfo mNetworkInfo;

    /**
     * 网络状态改変说明
     */
    private static String mReason;

    /**
     * 网络状态改变监听
     */
    private static NetStateBroadcastReceiver mReceiver;

    /**
     * 网络状态改变监听是否开始
     */
    private static boolean mListening = false;

    private static final String TAG = "NetState";

    /**
     * Set from the caller's context in startListening, or fetched lazily from the app context in
     * updateNetState if it is still null.
     */
    private static ConnectivityManager connManager;

    private NetState() {
    }

    /**
     * Creates the instance only on the first call, or after stopListening has cleared it.
     */
    public static NetState getInstance() {
        if (null == mSelf) {
            mSelf = new NetState();
        }
        return mSelf;
    }

    /**
     * Returns a fixed host literal; updateNetState compares the APN proxy against the same literal
     * to choose MOBILE_WAP.
     */
    public String getHttpHost() {
        return "10.0.0.172";
    }

    /**
     * 网络连接状态信息
     */
    private class NetStateBroadcastReceiver extends BroadcastReceiver {

        /**
         * Reads the active network from the app-context ConnectivityManager rather than from the
         * intent. When no network is active, nothing is refreshed, so mState and mProxyType keep
         * their previous values.
         */
        public void onReceive(Context context, Intent intent) {

            // Broadcasts that are still delivered after stopListening has cleared the flag are
            // ignored.
            if (!mListening) {
                return;
            }

            if (context == null) {
                return;
            }

            ConnectivityManager csm = (ConnectivityManager) BPlusCApp.getAppContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (null == csm) {
                return;
            }
            NetworkInfo networkInfo = csm.getActiveNetworkInfo();
            if (networkInfo != null) {
                // 取得网络连接信息
                updateNetState();
                NLog.e("NetStateBroadcastReceiver", networkInfo.toString());
                // Null when the broadcast carries no EXTRA_REASON extra.
                mReason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
                // Notifications only go out while a LoginModel handler instance exists; the
                // message uses what = 0.
                if (LoginModel.getInstanceFromActivity() != null) {
                    Message msg = Message.obtain(LoginModel.getInstanceFromActivity(), 0);
                    // When connected, the handler receives the NetworkInfo as msg.obj. Otherwise,
                    // airplane mode being on is what triggers the pause below.
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        msg.obj = networkInfo;
                        LoginModel.getInstanceFromActivity().sendMessage(msg);
                        int nNetworkType = networkInfo.getType();
                    } else if (isAirplaneModeOn(context)) {
                        // Builds a DOWNLOAD_ALL_PAUSE request with a null second argument and
                        // sends it with no payload.
                        DownloadContentPresenter downloadContentPresenter = new DownloadContentPresenter(context,
                                null, RequestInfoUtil.REQUEST_MSG_TYPE.DOWNLOAD_ALL_PAUSE);
                        downloadContentPresenter.sendRequest(null);
                    }
                }

            }
        }

    }

    /**
     * 检查飞行模式是否打开
     *
     * @return
     */
    public boolean isAirplaneModeOn(Context context) {
        if (context == null) {
            return false;
        }
        // The default of 0 is used when the setting is absent, so a missing value counts as
        // airplane mode off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * 判断网络是否连接
     */
    public boolean isNetWorkConnected() {
        // Refreshes first, so the answer reflects the current active network rather than the last
        // broadcast.
        updateNetState();
        return (mState == State.CONNECTED);
    }

    /**
     * 打开网络状态监听
     */
    public synchronized void startListening(Context context) {
        NLog.e("tracer", "NetState::startListening(),mListening:" + mListening);
        // The mListening guard stops repeated calls from registering a second receiver. Both this
        // method and stopListening are synchronized, so they cannot interleave.
        if (!mListening) {
            mReceiver = this.new NetStateBroadcastReceiver();
            connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Computes the initial state immediately, so getters are valid before the first
            // broadcast arrives.
            updateNetState();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            try {
                // Registration failures are swallowed, and mListening is still set to true
                // afterwards.
                ResourcesUtil.getMainApplicationContext().registerReceiver(mReceiver, intentFilter);
            } catch (Exception e) {
                // 注册的异常，捕获之后代码继续执行
            }
            mListening = true;
        }
    }

    /**
     * 关闭网络状态监听
     */
    public synchronized void stopListening() {
        NLog.e("tracer", "NetState close stopListening()");
        if (mListening) {
            try {
                // Unregistration failures are swallowed, and the flag is cleared regardless.
                ResourcesUtil.getMainApplicationContext().unregisterReceiver(mReceiver);
            } catch (Exception e) {
                // 反注册的异常，捕获之后代码继续执行
            }
            mListening = false;
        }
        // Cleared even when listening was never started.
        mSelf = null;
    }

    public synchronized void updateNetState() {
        if (null == connManager) {
            connManager = (ConnectivityManager) BPlusCApp.getAppContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }
        mNetworkInfo = connManager.getActiveNetworkInfo();

        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            mState = State.CONNECTED;
            int type = mNetworkInfo.getType();
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    // Passes a null argument; the result picks which proxy branch applies below.
                    int simCardType = PhoneState.Instance().getSIMCardType(null);
                    // May be null; the literal-first equals calls below then simply fail to match.
                    String apn = mNetworkInfo.getExtraInfo();
                    switch (simCardType) {
                        case PhoneState.SIM_CARD_UNKOWN:
                            mProxyType = CM_ProxyType.OTHER_NETWORKS;
                            break;
                        case PhoneState.SIM_CARD_MOBILE:
                            if ("cmwap".equals(apn)) {
                                mProxyType = CM_ProxyType.MOBILE_WAP;
                            } else if ("cmnet".equals(apn)) {
                                mProxyType = CM_ProxyType.MOBILE_NET;
                            } else {
                                // 根据当前APN的代理地址判断是否为wap接入
                                if ("10.0.0.172".equals(checkCtMobileAPNtype())) {
                                    mProxyType = CM_ProxyType.MOBILE_WAP;
                                } else {
                                    mProxyType = CM_ProxyType.MOBILE_NET;
                                }
                            }
                            break;
                        case PhoneState.SIM_CARD_UNICOM:
                            mProxyType = CM_ProxyType.OTHER_NETWORKS;
                            break;
                        case PhoneState.SIM_CARD_CTMOBILE:
                            mProxyType = CM_ProxyType.OTHER_NETWORKS;
                            break;
                        // An unlisted SIM type leaves mProxyType at whatever the previous update
                        // set.
                        default:
                            break;
                    }
                    break;

                case ConnectivityManager.TYPE_WIFI:
                    mProxyType = CM_ProxyType.WIFI;
                    break;

                default:
                    mProxyType = CM_ProxyType.UNKNOWN;
                    break;
            }

        } else {
            // Covers both a null NetworkInfo and a network that exists but is not connected.
            mState = State.NOT_CONNECTED;
            mProxyType = CM_ProxyType.UNKNOWN;

        }
    }

    /**
     * 网络连接状态信息
     */
    public enum State {

        /**
         * 未知
         */
        UNKNOWN,
        /**
         * 已连接
         */
        CONNECTED,
        /**
         * 未连接
         */
        NOT_CONNECTED,
    }

    /**
     * 获取当前APN的代理地址
     */
    private String checkCtMobileAPNtype() {
        // Reads the "proxy" column from the last row of the preferred-APN query. An empty cursor
        // or a missing column makes getString throw; the exception is caught, and null is
        // returned.
        Cursor c = null;
        String proxy = null;
        try {
            Context context = BPlusCApp.getAppContext();
            c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
            if (c != null) {
                c.moveToLast();
                proxy = c.getString(c.getColumnIndex("proxy"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor in every path, including after a caught exception.
            if (null != c) {
                c.close();
            }
        }
        return proxy;
    }

    /**
     * 获得ANP网络类型
     *
     * @return
     */
    public static String checkANPMobiletype() {
        // Same lookup as checkCtMobileAPNtype, but reads the "numeric" column. It returns null
        // when the query fails or yields no usable row.
        Cursor c = null;
        String numeric = null;
        try {
            Context context = BPlusCApp.getAppContext();
            c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
            if (null != c) {
                c.moveToLast();
                numeric = c.getString(c.getColumnIndex("numeric"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return numeric;
    }

    public String getReason() {
        return mReason;
    }

    public CM_ProxyType getProxyType() {
        return mProxyType;
    }

    /**
     * 获取当前网络类型，四种： "2G" "3G" "4G"  "WIFI"
     *
     * @return 当前网络类型
     */
    public static String getCurrentNetType() {
        // Returns null when HttpUtils has no context yet or no network is active.
        Context context = HttpUtils.getContext();
        if (context == null) {
            return null;
        }

        String type = null;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo == null) {
            return null;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }

        // The three subtype groups do not overlap, so the order of the checks does not change the
        // result. For example, NETWORK_TYPE_LTE gives "4G", while a subtype in none of the groups
        // leaves type as null.
        int nSubType = networkInfo.getSubtype();

        // 2G
        if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                || nSubType == TelephonyManager.NETWORK_TYPE_IDEN) {
            type = "2G";
        }

        // 4G
        if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD
                || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP) {
            type = "4G";
        }

        // 3G
        if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                || nSubType == TelephonyManager.NETWORK_TYPE_HSPA
                || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                || nSubType == TelephonyManager.NETWORK_TYPE_1xRTT) {
            type = "3G";
        }
        return type;
    }

    /**
     * 获取子类型名称
     *
     * @return
     */
    public static String getSubType() {
        // For Wi-Fi this returns "WIFI"; otherwise it returns the platform's subtype name for the
        // mobile network, such as the name of its radio technology.
        Context context = HttpUtils.getContext();
        if (context == null) {
            return null;
        }
        String subType = null;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return null;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            subType = "WIFI";
        } else {
            subType = networkInfo.getSubtypeName();
        }
        return subType;
    }

    /**
     * 获取使用网络的名称，如果不是wifi，就返回代理类型的名称, 如果是wifi，就返回SSID
     *
     * @return 网络名称
     */
    public static String getNetWorkTypeName() {
        ConnectivityManager cm = (ConnectivityManager) HttpUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return null;
        } else if (!networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
            return NetState.getInstance().getProxyType().toString();
        } else {
            WifiManager wifiManager = (WifiManager) HttpUtils.getContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Returns the SSID exactly as WifiInfo reports it, with no trimming or unquoting.
            String ssid = wifiInfo.getSSID();
            return ssid;
        }
    }

    /**
     * URI of the preferred APN.
     */
    private static final Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");
}
