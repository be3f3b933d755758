/*
 * Runs the reader's sign-in through five request paths, each numbered in loginType: cmwapLogin2
 * (1), smsLogin (2), reAuthenticate with account and encrypted password (3), directLogin (4) and
 * tpAuthLogin (5). Each path fills a Bundle with the client hash, catalog timestamp and flags and
 * hands it to LoginPresenter. Replies reach loginHandler, which ends the login in progress, on
 * success sets loggedIn and stores the last login type, then relays through messageHandler to the
 * caller's callbackHandler. autoLoginForStart2 and autoLogin2 pick a path from the stored last
 * login type, saved credentials, SIM card type and network proxy type. State sits in one instance
 * created on demand plus static fields.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.drm.RegCodeService;
import com.obletec.bplusc.httpservice.netstate.CM_ProxyType;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.netstate.PhoneState;
import com.obletec.bplusc.httpservice.util.AesEncryptReader;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.GetTokenPresenter;
import com.obletec.bplusc.presenter.LoginPresenter;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;

public class LoginModel extends Handler {
    /**
     * Set when cmwapLogin2 sends while the proxy type is not MOBILE_WAP; smsDirectLogin2 then
     * skips a second cmwap attempt and clears it, and initLoginModel clears it too.
     */
    private static boolean cmwapLoginAttempting = false;
    public static String defaultLoginType = "1";
    /**
     * URL-encoded (UTF-8) account, set by loadCredentials or setAccount and sent as the msisdn
     * header value.
     */
    private static String encodedAccount = null;
    private static LoginModel instance = null;
    public static boolean loginBlocked = false;
    public static boolean loginForced = false;
    /**
     * Set true by LoginModelHandler on a successful authenticate reply (what 16, arg1 0).
     */
    static boolean loggedIn = false;
    private static String password;
    private static String userId;
    private Context context;
    public boolean loginBusy;
    private String passwordCache = "";
    private int tokenRequestType;
    private Handler tokenHandler;
    private boolean smsLoginPending;
    private String accountCache = "";
    private String digestCache = "";
    private String tokenCache = "";
    /**
     * Receives every relayed reply; a login path replaces it only when handed a non-null handler,
     * so passing null keeps the previous one.
     */
    public Handler callbackHandler;
    /**
     * Copy of the flag given to smsLogin, read by sendAuthenticateRequest, which takes no
     * parameters.
     */
    private boolean includeResponse;
    private int requestCount;
    public boolean autoLoggingIn = false;
    private LoginPresenter loginPresenter;
    GetTokenPresenter tokenPresenter;
    private boolean firstStart;
    private PhoneState phoneState;
    private boolean sessionStarted = false;
    /**
     * -1 or 0 means not chosen yet, so getLoginType computes it; each login path overwrites it
     * with its own number, and LoginModelHandler stores it as the last login type on success.
     */
    public int loginType = -1;
    /**
     * Second hop of the reply relay: forwards each message to callbackHandler.
     */
    Handler messageHandler = new Handler(new LoginModelCallback(this));
    /**
     * Blocks overlapping requests: set by cmwapLogin2, directLogin, tpAuthLogin and
     * sendAuthenticateRequest, and cleared when an authenticate reply (what 16) arrives.
     */
    boolean loginInProgress = false;
    /**
     * Reply target given to LoginPresenter and GetTokenPresenter.
     */
    public Handler loginHandler = new LoginModelHandler(this);

    /**
     * A null context falls back to the current activity; the single LoginPresenter built here
     * serves every request path, and userId starts from the stored preference.
     */
    private LoginModel(Context context) {
        this.requestCount = 0;
        if (context == null) {
            this.context = CMActivity.getCurrentActivity();
        } else {
            this.context = context;
        }
        this.phoneState = PhoneState.Instance();
        this.loginPresenter = new LoginPresenter(this.context, this.loginHandler);
        userId = ReaderPreferences.getUserID();
    }

    public static String getEncodedAccount() {
        return encodedAccount;
    }

    /**
     * Fetches a token when PhoneState reports that SMS can be sent, or whenever checkSms is false;
     * otherwise nothing happens.
     */
    private void requestToken(int requestType, boolean checkSms) {
        NLog.i("LoginModel", "requestToken checkSimState");
        if ((this.phoneState.isSendSms()) || (!checkSms)) {
            this.tokenRequestType = 4;
            startTokenFetch();
            NLog.i("LoginModel", " send get Token request");
        }
    }

    /**
     * Creates the instance only once, yet clears cmwapLoginAttempting on every call.
     */
    public static void initLoginModel(Context context) {
        NLog.i("LoginModel", "initLoginModel");
        if (instance == null) {
            instance = new LoginModel(context);
        }
        cmwapLoginAttempting = false;
    }

    /**
     * The stored preference decides: if ReaderPreferences holds no user ID after loading, userId
     * becomes "00000" whatever is passed; otherwise the argument is kept. For example directLogin
     * passes "00001", which holds only when a stored ID exists.
     */
    public static void setUserId(String newUserId) {
        ReaderPreferences.load(BPlusCApp.getAppContext());
        if (ReaderPreferences.getUserID() == null) {
            userId = "00000";
        } else {
            userId = newUserId;
        }
        NLog.i("LoginModel", "ReaderPreferences.getUserID()=" + ReaderPreferences.getUserID());
    }

    /**
     * The context matters only on first creation; later calls return the existing instance.
     */
    public static LoginModel getInstance(Context context) {
        if (instance == null)
            instance = new LoginModel(context);
        return instance;
    }

    private void logKvEvent(String eventId, String eventValue) {
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    private void logProxyType(String eventId, String eventLabel) {
        CM_ProxyType proxyType = NetState.getInstance().getProxyType();
        NLog.e("Robin", String.valueOf(proxyType));
        String proxyName = String.valueOf(proxyType);
        new HashMap<String, String>().put("netStateLogin", proxyName);
    }

    /**
     * Both loggedIn and the stored last login type count: with loggedIn true, last type 3 gives
     * true, while last type 4 or -1 gives false.
     */
    public static boolean hasValidLogin() {
        return (loggedIn) && (ReaderPreferences.getLastLoginType() != 4) && (ReaderPreferences.getLastLoginType() != -1);
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * With a SIM that passes checkSimState: if checkIsim is true the stored AES password is
     * cleared and autoLogin2 picks a path, else the DymPwd status is set and reAuthenticate sends
     * the DymPwd key and AES password. Without such a SIM, autoLogin2 runs.
     */
    private void loginWithStoredPassword(boolean includeResponse, Handler handler) {
        if (PhoneState.Instance().checkSimState()) {
            if (PhoneState.Instance().checkIsim()) {
                ReaderPreferences.setAespassword(null);
                autoLogin2(includeResponse, handler);
            } else {
                ReaderPreferences.setDymPwdLoginStatus(true);
                String aesPassword = ReaderPreferences.getAespassword();
                reAuthenticate(includeResponse, handler, ReaderPreferences.getDymPwdKey(), aesPassword);
            }
        } else {
            autoLogin2(includeResponse, handler);
        }
    }

    /**
     * Same on-demand creation as getInstance, using the current activity as context.
     */
    public static LoginModel getInstanceFromActivity() {
        if (instance == null) {
            instance = new LoginModel(CMActivity.getCurrentActivity());
        }
        return instance;
    }

    /**
     * SMS path for when a stored token exists: decrypts the stored token and derives stoken from
     * it and PhoneState's counter, adding simsi and the stored random value. Nothing is sent while
     * another login is in progress.
     */
    private void sendAuthenticateRequest() {
        if (!this.loginInProgress) {
            this.loginInProgress = true;
            this.loginBusy = false;
            setUserId("00000");
            // The registration digest bytes become a String through the platform default charset.
            String clientHash = new String(RegCodeService.getInstance().getRegReqDigest());
            int counter = PhoneState.Instance().getCounter();
            String token = AesEncryptReader.decrypt(ReaderPreferences.getToken());
            Bundle bundle = new Bundle();
            bundle.putString("clientHash", clientHash);
            bundle.putBoolean("cataloglist", true);
            bundle.putBoolean("systembookmark", false);
            bundle.putString("catalogTimestamp", ReaderPreferences.getTimestamp());
            bundle.putBoolean("includeResponse", this.includeResponse);
            bundle.putString("homeChannelID", "48");
            bundle.putInt("counter", counter);
            bundle.putString("simsi", this.phoneState.getSimsi());
            bundle.putString("random", ReaderPreferences.getRandom());
            bundle.putString("stoken", PhoneState.Instance().getStoken(token, counter));
            if (this.loginPresenter != null)
                this.loginPresenter.sendRequest(bundle);
            NLog.e("LoginModel", "sendAuthenticateRequest get parse Token");
        }
    }

    /**
     * Returns true only when both the stored account and password are non-empty, caching the
     * encoded account and password in the static fields; an encoding exception is printed and the
     * result is false.
     */
    private boolean loadCredentials() {
        String storedPassword = ReaderPreferences.getPassword();
        String account = ReaderPreferences.getAccount();
        if ((!StringUtil.isNullOrEmpty(account)) && (!StringUtil.isNullOrEmpty(storedPassword)))
            try {
                encodedAccount = URLEncoder.encode(account, "UTF-8");
                password = storedPassword;
                return true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        return false;
    }

    /**
     * Order of choices: first one cmwap attempt for a SIM_CARD_MOBILE card on MOBILE_NET, guarded
     * by cmwapLoginAttempting so the next call falls through; then, on MOBILE_NET or WIFI, roaming
     * or a missing SEND_SMS permission switches to directLogin; otherwise smsLogin runs.
     */
    public void smsDirectLogin2(Context context, boolean includeResponse, Handler handler) {
        NLog.e("LoginModel", "smsDirectLogin()includeResponse :" + includeResponse);
        logKvEvent("rate_mesDirL_cMesDL", "");
        NLog.e("Robin", "SMS Login Model onKVEventStart");
        logProxyType("time_messgeDirectly", "tmd_messegeDirectly");
        NetState.getInstance();
        int simCardType = PhoneState.Instance().getSIMCardType(null);
        if ((simCardType == PhoneState.SIM_CARD_MOBILE) && (!cmwapLoginAttempting) && (NetState.getInstance().getProxyType() == CM_ProxyType.MOBILE_NET)) {
            NLog.e("LoginModel", "attemp cmwapLogin~");
            // When it sends, cmwapLogin2 sets cmwapLoginAttempting because the proxy here is
            // MOBILE_NET, so a repeat call reaches the SMS branch.
            cmwapLogin2(includeResponse, handler);
            return;
        }
        // Cleared so a later call may try cmwap again.
        cmwapLoginAttempting = false;
        NLog.e("LoginModel", "smsDirectLogin(): isAttemptingCmwapLogin = false");
        if ((NetState.getInstance().getProxyType() == CM_ProxyType.MOBILE_NET) || (NetState.getInstance().getProxyType() == CM_ProxyType.WIFI)) {
            if (PhoneState.Instance().isInternetRoaming()) {
                // A null handler keeps whatever callbackHandler an earlier call set.
                directLogin(includeResponse, null);
                return;
            }
            if (this.context.checkCallingOrSelfPermission("android.permission.SEND_SMS") != PackageManager.PERMISSION_GRANTED) {
                directLogin(includeResponse, null);
                return;
            }
            this.loginType = 2;
        }
        smsLogin(context, includeResponse, handler);
    }

    /**
     * A null or empty account leaves the previous encodedAccount in place, while password is
     * always replaced, even with null.
     */
    public void setAccount(String account, String newPassword) {
        try {
            if ((account != null) && (!"".equals(account)))
                encodedAccount = URLEncoder.encode(account, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        password = newPassword;
    }

    /**
     * Account and password login (type 3): the password goes through encryptPassword, and the
     * account travels in a header map stored under the key "hesders". It runs without consulting
     * loginInProgress.
     */
    public void reAuthenticate(boolean includeResponse, Handler handler, String account, String password) {
        if (handler != null) {
            this.callbackHandler = handler;
            if (this.autoLoggingIn)
                this.loginBusy = true;
        }
        this.loginType = 3;
        this.loginBusy = false;
        setUserId("00000");
        String clientHash = new String(RegCodeService.getInstance().getRegReqDigest());
        // A null password falls back to the static password field inside encryptPassword.
        String encryptedPassword = encryptPassword(password);
        Bundle bundle = new Bundle();
        bundle.putString("clientHash", clientHash);
        bundle.putBoolean("cataloglist", true);
        // The only request path here that asks for the system bookmark.
        bundle.putBoolean("systembookmark", true);
        bundle.putString("catalogTimestamp", ReaderPreferences.getTimestamp());
        bundle.putBoolean("includeResponse", includeResponse);
        bundle.putString("password", encryptedPassword);
        bundle.putString("homeChannelID", "48");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-obletec-msisdn", account);
        bundle.putSerializable("hesders", headers);
        this.loginPresenter.sendRequest(bundle);
        NLog.i("m", "showReAuthenticateDialog LOGIN_TYPE_USER_PASSWORD");
    }

    /**
     * Runs only with a network connection and when autoLoggingIn is not already set; returns true
     * once a path starts. The path follows the stored last login type, with a stored AES password
     * taking priority for types 1, 2 and 3 (type 3 also needs the DymPwd status on).
     */
    public boolean autoLoginForStart2(boolean includeResponse, Handler handler) {
        boolean started = false;
        if ((NetState.getInstance().isNetWorkConnected()) && (!this.autoLoggingIn)) {
            this.autoLoggingIn = true;
            NLog.e("LoginModel", "autoLoginForStart() lastLoginType:" + ReaderPreferences.getLastLoginType() + "loginType:" + getLoginType());
            CMActivity.getCurrentActivity();
            this.loginBusy = false;
            // When firstStart is false and no login has succeeded yet, includeResponse is forced
            // true.
            if ((!this.firstStart) && (!loggedIn))
                includeResponse = true;
            if (handler != null)
                this.callbackHandler = handler;
            int lastLoginType = ReaderPreferences.getLastLoginType();
            // getLoginType may call determineLoginType, which can load stored credentials into the
            // static fields as a side effect.
            int currentLoginType = getLoginType();
            switch (lastLoginType) {
                // No earlier login (-1) or a direct one (4): the stored AES password is used only
                // when the DymPwd status is also on.
                case -1:
                case 4:
                    if (ReaderPreferences.getDymPwdLoginStatus() && ReaderPreferences.getAespassword() != null) {
                        loginWithStoredPassword(includeResponse, handler);
                    } else {
                        autoLogin2(includeResponse, handler);
                    }
                    started = true;
                    break;
                case 1:
                    if (ReaderPreferences.getAespassword() != null) {
                        loginWithStoredPassword(includeResponse, handler);
                    } else if ((currentLoginType == 1) && (PhoneState.Instance().checkSimState())) {
                        cmwapLogin2(includeResponse, handler);
                    } else {
                        autoLogin2(includeResponse, handler);
                    }
                    started = true;
                    break;
                case 2:
                    if (ReaderPreferences.getAespassword() != null) {
                        loginWithStoredPassword(includeResponse, handler);
                    } else {
                        doSmsDirectLogin(includeResponse, handler);
                    }
                    started = true;
                    break;
                case 3:
                    if (ReaderPreferences.getAespassword() != null && ReaderPreferences.getDymPwdLoginStatus()) {
                        loginWithStoredPassword(includeResponse, handler);
                    } else {
                        // Stored account and password are the fallback: setAccount refreshes
                        // encodedAccount and password, which are then passed in.
                        ReaderPreferences.setDymPwdLoginStatus(false);
                        getInstance(this.context).setAccount(ReaderPreferences.getAccount(), ReaderPreferences.getPassword());
                        reAuthenticate(includeResponse, handler, encodedAccount, password);
                    }
                    started = true;
                    break;
                case 5:
                    // Uses the current activity rather than this.context.
                    tpAuthLogin(CMActivity.getCurrentActivity(), includeResponse, handler);
                    started = true;
                    break;
                // Any other stored type, for example 0, starts nothing and returns false.
                default:
                    break;
            }
        }
        return started;
    }

    /**
     * The key is the MD5 digest of the client version followed by BPlusCApp.getPassword(), turned
     * into bytes with the platform default charset. Any exception is printed and null returned, so
     * callers may then send a null password.
     */
    public String encryptPassword(String plainPassword) {
        if (plainPassword == null)
            plainPassword = password;
        String keySource = new StringBuilder(String.valueOf(BPlusCApp.getClientVersion())).append(BPlusCApp.getPassword()).toString();
        String encrypted = null;
        try {
            encrypted = AesEncryptReader.encryptPassword(plainPassword, MessageDigest.getInstance("MD5").digest(keySource.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Three outcomes: no usable SIM (changeIsim null or checkSimState false) leads to directLogin;
     * an empty stored token or checkIsim true starts a token fetch; otherwise
     * sendAuthenticateRequest uses the stored token right away.
     */
    public void smsLogin(Context context, boolean includeResponse, Handler handler) {
        this.loginType = 2;
        this.includeResponse = includeResponse;
        if (handler != null)
            this.callbackHandler = handler;
        this.smsLoginPending = true;
        if ((PhoneState.Instance().changeIsim() == null) || (!PhoneState.Instance().checkSimState())) {
            directLogin(includeResponse, handler);
            return;
        }
        if ((PhoneState.Instance().getStoreToken().equals("")) || (PhoneState.Instance().checkIsim())) {
            requestToken(8, true);
            return;
        }
        sendAuthenticateRequest();
        NLog.e("LoginModel", "already have token and sms direct connect===");
    }

    /**
     * Dispatches on getLoginType, which computes the type when unset. Returns false while a login
     * is in progress, and also for a type outside 1–5, where autoLoggingIn is cleared and
     * callbackHandler gets empty message 5.
     */
    public boolean autoLogin2(boolean includeResponse, Handler handler) {
        if (!this.loginInProgress) {
            NLog.e("LoginModel", "autoLogin() mIsAutoLoggingIn=" + this.autoLoggingIn);
            if (handler != null)
                this.callbackHandler = handler;
            switch (getLoginType()) {
                case 2:
                    doSmsDirectLogin(includeResponse, handler);
                    break;
                case 3:
                    // A stored AES password with the DymPwd status on takes priority over the
                    // saved account and password.
                    if ((ReaderPreferences.getAespassword() != null) && (ReaderPreferences.getDymPwdLoginStatus())) {
                        ReaderPreferences.setDymPwdLoginStatus(true);
                        String aesPassword = ReaderPreferences.getAespassword();
                        reAuthenticate(includeResponse, handler, ReaderPreferences.getDymPwdKey(), aesPassword);
                        break;
                    }
                    ReaderPreferences.setDymPwdLoginStatus(false);
                    getInstance(this.context).setAccount(ReaderPreferences.getAccount(), ReaderPreferences.getPassword());
                    reAuthenticate(includeResponse, handler, encodedAccount, password);
                    break;
                case 1:
                    cmwapLogin2(includeResponse, handler);
                    break;
                case 4:
                    directLogin(includeResponse, handler);
                    break;
                case 5:
                    tpAuthLogin(CMActivity.getCurrentActivity(), includeResponse, handler);
                    break;
                // Reached for example with -1, which determineLoginType returns when there is no
                // network.
                default:
                    this.autoLoggingIn = false;
                    if (this.callbackHandler != null) {
                        this.callbackHandler.sendEmptyMessage(5);
                        NLog.i("LoginModel", "send message to ui");
                    }
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Third-party login (type 5), skipped while another login is in progress. The stored tp token
     * is sent raw in the header map and, after PhoneState.getTpToken, as tpAuthToken; tpLoginType
     * 1 or 2 only chooses an event name.
     */
    public void tpAuthLogin(Context context, boolean includeResponse, Handler handler) {
        NLog.e("LoginModel", "TpAuthLogin()includeResponse :" + includeResponse);
        if (!this.loginInProgress) {
            this.loginInProgress = true;
            int tpLoginType = ReaderPreferences.getTpLoginType();
            if (tpLoginType == 1) {
                logKvEvent("rate_qqLog_callQQLo", "");
            } else if (tpLoginType == 2) {
                logKvEvent("rate_sinaL_calSinaL", "");
            }
            if (handler != null)
                this.callbackHandler = handler;
            this.loginType = 5;
            this.loginBusy = false;
            setUserId("00000");
            String clientHash = new String(RegCodeService.getInstance().getRegReqDigest());
            int counter = PhoneState.Instance().getCounter();
            Bundle bundle = new Bundle();
            bundle.putString("clientHash", clientHash);
            bundle.putBoolean("cataloglist", true);
            bundle.putBoolean("systembookmark", false);
            bundle.putString("catalogTimestamp", ReaderPreferences.getTimestamp());
            bundle.putBoolean("includeResponse", includeResponse);
            bundle.putInt("counter", counter);
            bundle.putString("homeChannelID", "48");
            String tpAuthToken = PhoneState.Instance().getTpToken(ReaderPreferences.getTpToken());
            bundle.putString("tpAuthToken", tpAuthToken);
            HashMap<String, String> headers = new HashMap<>();
            // encodedAccount can still be null when no account was loaded or set.
            headers.put("x-obletec-msisdn", encodedAccount);
            headers.put("tpToken", ReaderPreferences.getTpToken());
            bundle.putSerializable("hesders", headers);
            if (this.loginPresenter != null)
                this.loginPresenter.sendRequest(bundle);
        }
    }

    /**
     * Routing by SIM card type and proxy: SIM_CARD_UNICOM and SIM_CARD_CTMOBILE go to
     * smsDirectLogin2, as does SIM_CARD_MOBILE on MOBILE_NET or WIFI; SIM_CARD_MOBILE on
     * MOBILE_WAP goes to cmwapLogin2; anything else runs directLogin with includeResponse forced
     * true and no handler.
     */
    public void doSmsDirectLogin(boolean includeResponse, Handler handler) {
        NLog.e("LoginModel", "doSmsDerectLogin()includeResponse :" + includeResponse);
        int simCardType = PhoneState.Instance().getSIMCardType(null);
        CM_ProxyType proxyType = NetState.getInstance().getProxyType();
        if ((simCardType == PhoneState.SIM_CARD_UNICOM) || (simCardType == PhoneState.SIM_CARD_CTMOBILE)) {
            smsDirectLogin2(this.context, includeResponse, handler);
            return;
        }
        if ((simCardType == PhoneState.SIM_CARD_MOBILE) && ((proxyType == CM_ProxyType.MOBILE_NET) || (proxyType == CM_ProxyType.WIFI))) {
            smsDirectLogin2(this.context, includeResponse, handler);
            return;
        }
        if ((simCardType == PhoneState.SIM_CARD_MOBILE) && (proxyType == CM_ProxyType.MOBILE_WAP)) {
            cmwapLogin2(includeResponse, handler);
            return;
        }
        directLogin(true, null);
    }

    /**
     * Cmwap login (type 1), skipped while another login is in progress. A stored token is cleared
     * when checkIsim is true, and setStoreIsim runs in both cases. Only the shared catalog fields
     * are sent, with no counter or token.
     */
    public void cmwapLogin2(boolean includeResponse, Handler handler) {
        NLog.e("LoginModel", "cmwapLogin()includeResponse :" + includeResponse);
        if (!this.loginInProgress) {
            this.loginInProgress = true;
            if (PhoneState.Instance().checkIsim()) {
                PhoneState.Instance().setStoreToken("");
                this.phoneState.setStoreIsim();
            } else {
                this.phoneState.setStoreIsim();
            }
            logKvEvent("rate_wapL_callWapL", "");
            NLog.e("Robin", "CMWAP LoginModel onKVEventStart");
            logProxyType("time_wapLogin", "twl_wapLogin");
            this.loginType = 1;
            if (handler != null)
                this.callbackHandler = handler;
            this.loginBusy = false;
            setUserId("00000");
            String clientHash = new String(RegCodeService.getInstance().getRegReqDigest());
            Bundle bundle = new Bundle();
            bundle.putString("clientHash", clientHash);
            bundle.putBoolean("cataloglist", true);
            bundle.putBoolean("systembookmark", false);
            bundle.putString("catalogTimestamp", ReaderPreferences.getTimestamp());
            bundle.putBoolean("includeResponse", includeResponse);
            bundle.putString("homeChannelID", "48");
            if (this.loginPresenter != null)
                this.loginPresenter.sendRequest(bundle);
            // Sent over something other than MOBILE_WAP: marks the attempt so smsDirectLogin2 will
            // not repeat cmwap.
            if (NetState.getInstance().getProxyType() != CM_ProxyType.MOBILE_WAP) {
                cmwapLoginAttempting = true;
                NLog.e("LoginModel", "isAttemptingCmwapLogin = true");
            }
        }
    }

    /**
     * Returns the cached loginType, computing it when 0 or below; a computed -1 (no network) is
     * recomputed on the next call. Reading type 4 also clears the app token ID each time.
     */
    public int getLoginType() {
        if (loginType <= 0) {
            this.loginType = determineLoginType();
        }
        if (this.loginType == 4)
            BPlusCApp.setTokenId("");
        NLog.e("LoginModel", "getLoginType:" + this.loginType);
        return this.loginType;
    }

    /**
     * Type 4 login carrying only the shared fields, with no account or token; userId is asked to
     * be "00001", which setUserId may override.
     */
    public void directLogin(boolean includeResponse, Handler handler) {
        if (!this.loginInProgress) {
            this.loginInProgress = true;
            if (handler != null)
                this.callbackHandler = handler;
            this.loginType = 4;
            this.loginBusy = false;
            setUserId("00001");
            String clientHash = new String(RegCodeService.getInstance().getRegReqDigest());
            Bundle bundle = new Bundle();
            bundle.putString("clientHash", clientHash);
            bundle.putBoolean("cataloglist", true);
            bundle.putBoolean("systembookmark", false);
            bundle.putString("catalogTimestamp", ReaderPreferences.getTimestamp());
            bundle.putBoolean("includeResponse", includeResponse);
            bundle.putString("homeChannelID", "48");
            if (this.loginPresenter != null)
                this.loginPresenter.sendRequest(bundle);
        }
    }

    /**
     * Without network it returns -1 and leaves loginType as it was. With auto login on and stored
     * credentials loaded it gives 3. Otherwise SIM and proxy decide: SIM_CARD_MOBILE gives 1 on
     * MOBILE_WAP, 2 on MOBILE_NET or WIFI and 4 elsewhere; SIM_CARD_UNICOM or SIM_CARD_CTMOBILE
     * give 2 only with a passing SIM check and SEND_SMS permission, else 4; an unknown card gives
     * 4.
     */
    public int determineLoginType() {
        int type = 3;
        if (!NetState.getInstance().isNetWorkConnected()) {
            NLog.e("Morgan", "getCurrentLoginType Network did not connect" + -1);
            type = -1;
        } else {
            if (ReaderPreferences.getAutoLogin() && loadCredentials()) {
                this.loginType = 3;
                NLog.e("Morgan", "getCurrentLoginType record user name/password " + this.loginType);
            } else {
                // No stored credentials: pick the login path from SIM card type and network
                switch (PhoneState.Instance().getSIMCardType(null)) {
                    case PhoneState.SIM_CARD_UNKOWN:
                        type = 4;
                        break;
                    case PhoneState.SIM_CARD_MOBILE:
                        if (NetState.getInstance().getProxyType() == CM_ProxyType.MOBILE_WAP) {
                            type = 1;
                            break;
                        }
                        if ((NetState.getInstance().getProxyType() != CM_ProxyType.MOBILE_NET)
                                && (NetState.getInstance().getProxyType() != CM_ProxyType.WIFI)) {
                            type = 4;
                            break;
                        }
                        type = 2;
                        break;
                    case PhoneState.SIM_CARD_UNICOM:
                    case PhoneState.SIM_CARD_CTMOBILE:
                        if (PhoneState.Instance().checkSimState()
                                && this.context.checkCallingOrSelfPermission("android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED) {
                            type = 2;
                            break;
                        }
                        type = 4;
                        break;
                    default:
                        type = 4;
                        break;
                }
            }
            NLog.e("LoginModel", "getCurrentLoginType " + type);
            this.loginType = type;
        }
        return type;
    }

    /**
     * Builds GetTokenPresenter once, replying to loginHandler, then posts an empty message to a
     * new LoginModelTokenHandler on the main looper, so the token request is queued on the main
     * thread instead of sent inline.
     */
    public void startTokenFetch() {
        if (this.tokenPresenter == null)
            this.tokenPresenter = new GetTokenPresenter(this.context, this.loginHandler);
        this.tokenHandler = new LoginModelTokenHandler(this, Looper.getMainLooper());
        this.tokenHandler.sendEmptyMessage(0);
    }
}
