/*
 * Runs one phone-number screen for both new-account registration and password reset, picked by the
 * "num" intent extra. The user first asks for an SMS code through submitPhone, which posts the
 * phone number, keeps the returned "rzcxid" in the code field and starts a 60-second countdown on
 * the request button. submitRegist then posts the phone, password, typed code and that stored
 * rzcxid. After a successful registration, goLogin signs in with the same credentials and
 * downloads the head photo and then the second image when the response names them. It then saves
 * the raw login response and closes the screen.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.AppSessionDate;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.CusEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTActivity extends Activity {

    private static final String TAG = "RegisterTActivity";
    private EditText mPhone;
    private CusEditText mYanzheng;
    private EditText mPassword;
    private TimeCount time;
    private Button yanzhengButton;
    private TextView title_top;
    private RegisterTActivity mActivity;
    /**
     * Holds the "rzcxid" from the latest code-request response and is null until that callback
     * runs. submitRegist puts whatever it holds into its request map, so submitting before a code
     * was requested puts a null rzcxid. It is overwritten even when the server answers "error" or
     * "exist".
     */
    private String code;
    /**
     * Mode flag from the intent: 0 means registration, and any other value means password reset.
     * It picks both the endpoints and the title and button texts.
     */
    private int num = 0;
    private Button bt_entr;
    private TextView newpw;
    /**
     * Shared wait dialog used by goLogin, the image-download callbacks and showLoginFailTip, so
     * whichever branch ends the login flow can close it.
     */
    private ProgressDialog progress;// 等待
    /**
     * Raw login JSON kept so the image-download callbacks, which run later, can still save it once
     * the downloads finish.
     */
    private String loginResultStr;//登录请求返回的结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yyd_register_activity);
        mActivity = this;
        // Must run before goPageResult, which writes to title_top and bt_entr found here.
        initView();
        // 创建计时器对象60秒钟，间隔时间1秒
        time = new TimeCount(60000, 1000);

        // Reads "num" and relabels the screen; a missing extra defaults to 0, which means
        // registration.
        goPageResult();
    }

    public void goPageResult() {
        Intent intent = getIntent();
        num = intent.getIntExtra("num", 0);
        // 设置标题内容
        if (num == 0) {
            title_top.setText("手机注册");
        } else {
            title_top.setText("忘记密码");
            // Only in reset mode does the submit button get relabelled; in registration mode it
            // keeps its layout text.
            bt_entr.setText("确\t\t\t定");
        }

    }

    private void initView() {
        mPhone = (EditText) findViewById(R.id.register_phone);
        mPassword = (EditText) findViewById(R.id.register_passwd_edit);
        mYanzheng = (CusEditText) findViewById(R.id.register_check);
        yanzhengButton = (Button) findViewById(R.id.yanzheng);
        title_top = (TextView) findViewById(R.id.title_top);
        bt_entr = (Button) findViewById(R.id.bt_entr);
        newpw = (TextView) findViewById(R.id.newpw);
    }

    /******************************
     * 手机点击获取验证码的页面效果
     ****************************/
    class TimeCount extends CountDownTimer {
        /**
         * With 60000 and 1000, onTick fires about once per second for a minute, then onFinish
         * fires.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Re-enables the code button after the countdown so the user can request a new code.
            yanzhengButton.setText("重新验证");
            yanzhengButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Setting clickable to false on every tick keeps the button locked for the whole
            // countdown.
            yanzhengButton.setClickable(false);
            // Integer division drops the milliseconds, so 59400 ms remaining shows as "59秒".
            yanzhengButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * 点击手机验证码处理逻辑
     *
     * @param v
     */
    public void submitPhone(View v) {
        // 判断网络是否连接
        if (Tools.checkNet(this)) {
            String telphone = mPhone.getText().toString().trim();
            // 判断手机号输入是否为空
            if (telphone.isEmpty()) {
                Tools.showTipDialog(this, "请输入手机号！");
                return;
            }
            String ywsj = title_top.getText().toString().trim();// 获取页面上的值

            // 获取问题注册接口的地址
            String url;
            // 1:获取手机验证码接口url
            Map<String, String> map = new HashMap<String, String>();
            map.put("telnum", telphone);
            // Registration requests its code from the CyzcInfoAction endpoint, and reset requests
            // it from URLConstants.Phonecode. Both send only "telnum".
            if (num == 0) {
                url = URLConstants.getUrl(mActivity) + "/admin/CyzcInfoAction.action?";
            } else {
                url = URLConstants.getUrl(mActivity) + URLConstants.Phonecode;
            }

            // An empty result shows a failure tip. A result of "error" or "exist" shows its own
            // tip. Any other value is kept in code for the later submit; a missing key ends in the
            // JSONException branch.
            new NetBaseService(url, map, new NetCallback() {
                @Override
                public void onCallback(String result) {
                    if (result.isEmpty()) {
                        Tools.showTipDialog(RegisterTActivity.this, "获取验证码失败！");
                        return;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            code = jsonObject.getString("rzcxid");
                            if ("error".equals(code)) {
                                Tools.showTipDialog(RegisterTActivity.this, "获取验证码失败，服务器系统异常,请稍后再注册！");
                                return;
                            }
                            if ("exist".equals(code)) {
                                Tools.showTipDialog(RegisterTActivity.this, "账号已存在！");
                                return;
                            }

                        } catch (JSONException e) {
                            Tools.showTipDialog(RegisterTActivity.this, "注册时应用出现异常！");
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }).post();
            // Starts the countdown as soon as the request is issued, whatever the callback later
            // reports, so the button stays locked even when the request fails.
            time.start();
        }

    }

    /**
     * 提交注册按钮
     *
     * @param v
     */
    public void submitRegist(View v) {
        // 判断网络是否连接
        if (Tools.checkNet(this)) {
            String telphone = mPhone.getText().toString().trim();
            String password = mPassword.getText().toString().trim();
            String yanzhengma = mYanzheng.getText().toString().trim();
            String ywsj = bt_entr.getText().toString().trim();

            // 判断必填字段是否为空
            if (telphone.isEmpty()) {
                Tools.showTipDialog(this, "账号不能为空！");
                return;
            }

            // 判断密码输入是否格式汇正确（字母、数字）
            if (!password.matches("^[a-zA-Z0-9]+$")) {
                Tools.showTipDialog(this, "密码仅支持字母、数字组合！");
                return;
            } else {
                // 输入密码格式无误，判断验证码是否输入
                if (yanzhengma.isEmpty()) {
                    Tools.showTipDialog(this, "请输入验证码！");
                    return;
                }

                // 验证码已经输入，提交注册信息
                if (num == 0) {
                    // 1：注册接口url
                    ProgressDialog progress = Tools.showWaitDialog(this, "正在提交注册...");
                    // The local progress dialog shadows the field, and this callback closes only
                    // this local dialog, not the shared one.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("telnum", telphone);
                    map.put("password", password);
                    map.put("dxsjm", yanzhengma);
                    // Sends the rzcxid returned by submitPhone so the server can match the typed
                    // code to that request.
                    map.put("rzcxid", code);
                    String url = URLConstants.getUrl(mActivity) + URLConstants.User_register;

                    // The numeric "rztype" decides the outcome: 0 signs in with the new account, 1
                    // means a wrong code, and 2 or any other value shows a generic failure.
                    new NetBaseService(url, map, new NetCallback() {
                        @Override
                        public void onCallback(String result) {
                            Tools.closeWaitDialog(progress);
                            if (result.isEmpty()) {
                                MyLog.e(TAG, "注册失败，接口返回数据为空，请检测服务器");
                                Tools.showTipDialog(RegisterTActivity.this, "注册失败！");
                                return;
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int rztype = jsonObject.getInt("rztype");
                                    switch (rztype) {
                                        // Passes the trimmed phone and password straight to
                                        // goLogin, so the new account is logged in without the
                                        // user typing them again.
                                        case 0: {
                                            //注册成功
                                            goLogin(telphone, password);
                                            break;
                                        }
                                        case 1: {
                                            //验证码错误
                                            Tools.showTipDialog(RegisterTActivity.this, "验证码错误！");
                                            break;
                                        }
                                        case 2: {
                                            //服务器系统异常
                                            Tools.showTipDialog(RegisterTActivity.this, "注册失败！");
                                            break;
                                        }

                                        default:
                                            Tools.showTipDialog(RegisterTActivity.this, "注册失败！");
                                            break;
                                    }
                                } catch (JSONException e) {
                                    Tools.showTipDialog(RegisterTActivity.this, "注册时应用出现异常！");
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        }
                    }).post();
                } else {
                    // 忘记密码
                    ProgressDialog progress = Tools.showWaitDialog(this, "正在提交...");
                    // Reset mode sends the same four fields as registration, but to the
                    // forgot-password endpoint.
                    Map<String, String> map = new HashMap<String, String>();

                    map.put("telnum", telphone);
                    map.put("password", password);
                    map.put("dxsjm", yanzhengma);
                    map.put("rzcxid", code);
                    String url = URLConstants.getUrl(mActivity) + URLConstants.CyforgotPasswordAction;

                    // Here "rztype" is read as a string. "success" shows a toast and closes the
                    // screen, and "error" shows the wrong-code tip. Any other value only closes
                    // the wait dialog and shows nothing.
                    new NetBaseService(url, map, new NetCallback() {
                        @Override
                        public void onCallback(String result) {
                            Tools.closeWaitDialog(progress);
                            if (result.isEmpty()) {
                                MyLog.e(TAG, "失败，接口返回数据为空，请检测服务器");
                                Tools.showTipDialog(RegisterTActivity.this, "失败！");
                                return;
                            }

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String rztype = jsonObject.getString("rztype");
                                if (rztype.equals("success")) {
                                    // 修改密码成功
                                    Tools.showToast(mActivity, "修改成功！");
                                    mActivity.finish();
                                    return;
                                } else if (rztype.equals("error")) {
                                    // 验证码错误
                                    Tools.showTipDialog(RegisterTActivity.this, "验证码错误！");
                                    return;
                                }
                            } catch (JSONException e) {
                                Tools.showTipDialog(RegisterTActivity.this, "注册时应用出现异常！");
                                e.printStackTrace();
                                return;
                            }

                        }
                    }).post();
                }
            }
        }
    }

    //登录
    private void goLogin(final String username, String pwd) {
        // Kept in the field rather than a local because the nested download callbacks and
        // showLoginFailTip must close it.
        progress = Tools.showWaitDialog(this, "正在登录...");
        String url = URLConstants.getUrl(mActivity) + URLConstants.USER_LOGIN_URL;
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("password", pwd);
        new NetBaseService(url, map, new NetCallback() {
            @Override
            public void onCallback(String result) {
                Tools.closeWaitDialog(progress);
                if (result.isEmpty()) {// 结果为空
                    Tools.showTipDialog(RegisterTActivity.this, "登录失败！");
                    MyLog.e(TAG, "登录失败，接口返回数据为空，请检测服务器");
                    return;
                } else {
                    // The first dialog was closed just above, so this second dialog now sits in
                    // the field. It stays open until a success branch or showLoginFailTip closes
                    // it.
                    progress = Tools.showWaitDialog(RegisterTActivity.this, "正在初始化数据...");
                    try {
                        loginResultStr = result;
                        JSONObject jsonObject = new JSONObject(result);
                        // This local int shadows the String code field. The value of "returnflag"
                        // selects the path: 0 is success, 1 is a bad user or password, 2 is a
                        // server error, and any other value reports the raw result.
                        int code = jsonObject.getInt("returnflag");
                        if (code == 0) {
                            //登录成功，初始化数据
                            AppSessionDate.getInstance(RegisterTActivity.this).openNeedSyncDate();
                            // The "mobilephone" value is treated as an image path and joined to
                            // SPACEFACTORY later in saveSchoolImg.
                            final String schoolImg = Tools.findValue(jsonObject, "mobilephone");
                            final String headphoto = Tools.findValue(jsonObject, "headphoto");
                            // Order of steps: the head photo downloads first, then the second
                            // image when present. The info is saved and the screen closed only
                            // after the last step, so the images are on disk before the screen
                            // closes.
                            if (headphoto.isEmpty()) {
                                if (schoolImg.isEmpty()) {
                                    //照片都不存在，保存信息finish
                                    Tools.saveReaderInfo(RegisterTActivity.this, loginResultStr);
                                    Tools.closeWaitDialog(progress);
                                    Tools.showToast(RegisterTActivity.this, "登录成功！");
                                    finish();
                                } else {
                                    //获得学校图片
                                    String libraryImg = URLConstants.SPACEFACTORY + "/" + schoolImg;
                                    // Only the second image is needed here; its callback saves the
                                    // info and finishes the screen.
                                    saveSchoolImg(libraryImg);
                                }
                            } else {
                                final String headImg = URLConstants.SPACEFACTORY + "/" + headphoto;
                                // The local file name is the text after the last slash. For
                                // example, ".../head/p1.jpg" gives "p1.jpg".
                                final String imgName = headImg.substring(headImg.lastIndexOf("/") + 1);
                                // This constructor takes a file name, and the download starts only
                                // when saveToSD is called below. The callback gets "200" when the
                                // file was saved.
                                NetBaseService service = new NetBaseService(headImg, imgName, new NetCallback() {
                                    @Override
                                    public void onCallback(String result) {
                                        // On success, the local file name is recorded on the
                                        // Reader before moving on to the second image or
                                        // finishing.
                                        if (result.equals("200")) {
                                            Reader.getInstance(RegisterTActivity.this).setLocalheadimg(imgName);
                                            if (schoolImg.isEmpty()) {
                                                try {
                                                    Tools.saveReaderInfo(RegisterTActivity.this, loginResultStr);
                                                } catch (JSONException e) {
                                                    showLoginFailTip("登录时应用出现异常！！");
                                                    e.printStackTrace();
                                                }
                                                Tools.closeWaitDialog(progress);
                                                Tools.showToast(RegisterTActivity.this, "登录成功！");
                                                finish();
                                            } else {
                                                String libraryImg = URLConstants.SPACEFACTORY + "/" + schoolImg;
                                                saveSchoolImg(libraryImg);
                                            }
                                        } else {
                                            // A failed head-photo download does not fail the
                                            // login. The info is saved and the screen closes
                                            // without a local head image or the second image.
                                            try {
                                                Tools.saveReaderInfo(RegisterTActivity.this, loginResultStr);
                                                Tools.closeWaitDialog(progress);
                                                Tools.showToast(RegisterTActivity.this, "登录成功！");
                                                finish();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                // Starts the head-photo download; the flow continues in the
                                // callback above.
                                service.saveToSD(RegisterTActivity.this);
                            }
                        } else if (code == 1) {
                            showLoginFailTip("用户不存在或密码错误！");
                        } else if (code == 2) {
                            showLoginFailTip("登录失败！服务器系统异常！");
                        } else {
                            showLoginFailTip("返回结果码不能识别，请检测接口！result=" + result);
                        }
                    } catch (JSONException e) {
                        showLoginFailTip("登录时应用出现异常！！");
                        e.printStackTrace();
                    }
                }
            }

        }).post();
    }

    //保存学校的图片
    private void saveSchoolImg(String mobilephone) {
        // The argument is the full URL built in goLogin. The local file name is again the text
        // after the last slash.
        String libraryImg = mobilephone;
        final String imgName = libraryImg.substring(libraryImg.lastIndexOf("/") + 1);
        NetBaseService service2 = new NetBaseService(libraryImg, imgName, new NetCallback() {
            @Override
            public void onCallback(String result) {
                // Unlike the head photo, a failed download here fails the whole login through
                // showLoginFailTip and leaves the screen open.
                if (result.equals("200")) {
                    Reader.getInstance(RegisterTActivity.this).setLocalLibraryImg(imgName);
                    try {
                        Tools.saveReaderInfo(RegisterTActivity.this, loginResultStr);
                    } catch (JSONException e) {
                        showLoginFailTip("登录时应用出现异常！！");
                        e.printStackTrace();
                    }
                    Tools.closeWaitDialog(progress);
                    Tools.showToast(RegisterTActivity.this, "登录成功！");
                    finish();
                } else {
                    showLoginFailTip("保存成员馆图片文件到sd卡失败！");
                }
            }
        });
        service2.saveToSD(RegisterTActivity.this);
    }

    /**
     * Clears stored reader data, closes the shared dialog and shows the message. The screen is not
     * finished, so the user can try again.
     */
    private void showLoginFailTip(String msg) {
        Reader.getInstance(RegisterTActivity.this).clearDate();
        Tools.closeWaitDialog(progress);
        Tools.showTipDialog(RegisterTActivity.this, msg);
    }


    /**
     * 返回
     *
     * @param v
     */
    public void back(View v) {
        this.finish();
    }

    public void xxx(View v) {


        // Each clear icon empties only its own field; clicks from any other view id do nothing.
        switch (v.getId()) {
            case R.id.xxxpw:
                mPassword.setText("");
                break;
            case R.id.xxxyz:
                mYanzheng.setText("");
                break;
        }

    }
}
