/*
 * Signs a reader in: login checks the network and both fields, posts username and password to the
 * login URL, and reads the returnflag of the reply. On 0 it marks offline data for sync and then
 * downloads images in a chain before storing the reader: the head photo first, then the library
 * image named by the mobilephone field, and after those Tools.saveReaderInfo, a toast and finish.
 * Codes 1, 2 and any other value, and JSON errors, go to showLoginFailTip, which clears Reader
 * data. The progress field holds whichever wait dialog is open, and loginResultStr keeps the reply
 * for the later callbacks.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.AppSessionDate;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends Activity {

    private static final String TAG = "LoginActivity";

    /**
     * Activity reference used as the context inside the nested network callbacks.
     */
    private LoginActivity instance = null;
    private EditText mUser;
    private EditText mPassword;
    private TextView mLib;
    private ContentResolver contentResolver;

    private TextView forgetpw;

    /**
     * Holds the wait dialog currently open; each stage closes or replaces it, and showLoginFailTip
     * closes whatever it holds.
     */
    private ProgressDialog progress;

    /**
     * Raw login reply, kept so that download callbacks finishing later can still pass it to
     * Tools.saveReaderInfo.
     */
    private String loginResultStr;

    private UserService userService = new UserService();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yyd_login_activity);
        instance = this;
        contentResolver = getContentResolver();
        mUser = (EditText) findViewById(R.id.login_user_edit);
        mPassword = (EditText) findViewById(R.id.login_passwd_edit);


    }
    public void login(View v) {
        if (Tools.checkNet(this)) {

            String username = mUser.getText().toString().trim();
            String password = mPassword.getText().toString().trim();
            // Both fields are trimmed first, so input made only of spaces counts as empty and
            // stops here with a tip dialog.
            if(username.isEmpty()) {
                Tools.showTipDialog(this,"请输入账号！");
                return;
            }else if(password.isEmpty()) {
                Tools.showTipDialog(this,"请输入密码！");
                return;
            }else {
                progress = Tools.showWaitDialog(instance, "正在登录...");
                String url = URLConstants.getUrl(instance) + URLConstants.USER_LOGIN_URL;




                // The credentials are sent as two form values through NetBaseService.post.
                Map<String,String> map = new HashMap<String,String>();
                map.put("username",username);
                map.put("password",password);

                new NetBaseService(url,map,new NetCallback() {
                    @Override
                    public void onCallback(String result) {

                        // The logging-in dialog closes on every reply; a non-empty reply then
                        // opens a second dialog for the initializing stage.
                        Tools.closeWaitDialog(progress);
                        if(result.isEmpty()) {
                            Tools.showTipDialog(LoginActivity.this,"登录失败！");
                            MyLog.e(TAG,"登录失败，接口返回数据为空，请检测服务器");
                        }else{
                            progress = Tools.showWaitDialog(LoginActivity.this,"正在初始化数据...");

                            try {
                                loginResultStr = result;
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("returnflag");
                                // returnflag 0 is success, 1 means unknown user or wrong password,
                                // 2 a server error, and any other value is shown together with the
                                // raw reply.
                                if(code == 0) {

                                    //如果在离线的时候，保存过离线数据，在上线的时候要进行同步数据。
                                    AppSessionDate.getInstance(instance).openNeedSyncDate();

                                    // The mobilephone field is read as the library image path,
                                    // later prefixed with URLConstants.SPACEFACTORY and "/"; an
                                    // empty value means no library image is downloaded.
                                    final String schoolImg = Tools.findValue(jsonObject,"mobilephone");
                                    final String headimg = Tools.findValue(jsonObject,"headphoto");
                                    // Three orders follow: with no images the reader is saved at
                                    // once; with only a library image control goes to
                                    // saveSchoolImg; with a head photo that is downloaded first
                                    // and then either the reader is saved or saveSchoolImg
                                    // follows.
                                    if(headimg.isEmpty()) {
                                        if(schoolImg.isEmpty()) {
                                            //没有图片需要保存，直接保存读者信息并关闭
                                            Tools.saveReaderInfo(instance,loginResultStr);
                                            // In this branch a JSONException from saveReaderInfo
                                            // reaches the outer catch and shows the failure tip.
                                            Tools.closeWaitDialog(progress);
                                            Tools.showToast(instance, "登录成功！");
                                            finish();
                                        }else {
                                            //头像为空，需要保存成员馆图片，先把图片保存到sd，然后直接读取
                                            saveSchoolImg(URLConstants.SPACEFACTORY +"/"+ schoolImg);
                                        }
                                    }else {
                                        // The local file name is the text after the last '/':
                                        // "img/u/42.jpg" gives "42.jpg"; with no '/', lastIndexOf
                                        // returns -1, the start becomes 0 and the whole string is
                                        // kept.
                                        final String headphotodir = headimg.substring(headimg.lastIndexOf("/") + 1);
                                        //如果有头像先，先保存头像成功之后，在进行成员馆图片保存，最后在进行读者信息保存
                                        new NetBaseService(headimg,headphotodir,new NetCallback() {

                                            @Override
                                            public void onCallback(String result) {
                                                // saveToSD reports success as the string "200"; only
                                                // then is the local name recorded on Reader.
                                                if(result.equals("200")) {
                                                    Reader.getInstance(instance).setLocalheadimg(headphotodir);
                                                    if(schoolImg.isEmpty()) {
                                                        try {
                                                            //没有成员馆图片，直接保存读者信息并关闭
                                                            Tools.saveReaderInfo(instance,loginResultStr);
                                                        } catch (JSONException e) {
                                                            showLoginFailTip("登录时应用出现异常！！");
                                                            e.printStackTrace();
                                                        }
                                                        Tools.closeWaitDialog(progress);
                                                        Tools.showToast(instance, "登录成功！");
                                                        finish();
                                                    }else {
                                                        saveSchoolImg(URLConstants.SPACEFACTORY +"/"+ schoolImg);
                                                    }
                                                }else{
                                                    // If the head photo download fails, login still
                                                    // completes: the reader is saved and the library
                                                    // image is not attempted.
                                                    try {
                                                        Tools.saveReaderInfo(instance,loginResultStr);
                                                        Tools.closeWaitDialog(progress);
                                                        Tools.showToast(instance, "登录成功！");
                                                        finish();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }).saveToSD(LoginActivity.this);
                                    }
                                }else if(code == 1){
                                    showLoginFailTip("用户不存在或密码错误！");
                                }else if(code == 2){
                                    showLoginFailTip("登录失败！服务器系统异常！");
                                }else {
                                    showLoginFailTip("返回结果码不能识别，请检测接口！result="+result);
                                }
                            } catch (JSONException e) {
                                showLoginFailTip("登录时应用出现异常！！");
                                e.printStackTrace();
                            }
                        }
                    }
                }).post();
            }


        }
    }

    //用户登录时，统一处理异常
    private void showLoginFailTip(String msg) {
        // Clearing Reader data keeps a failed login from leaving partly stored reader state
        // behind.
        Reader.getInstance(this).clearDate();
        Tools.closeWaitDialog(progress);
        Tools.showTipDialog(LoginActivity.this,msg);
    }

    /**
     * 保存成员馆图片
     * @param mobilephone
     */
    private void saveSchoolImg(String mobilephone) {
        // Same last-segment rule as the head photo name.
        final String libraryimgdir = mobilephone.substring(mobilephone.lastIndexOf("/") + 1);

        new NetBaseService(mobilephone,libraryimgdir,new NetCallback() {

            @Override
            public void onCallback(String result) {
                // Unlike a failed head photo, a failed library image ends the login as a failure
                // through showLoginFailTip.
                if(result.equals("200")) {
                    Reader.getInstance(instance).setLocalLibraryImg(libraryimgdir);
                    try {
                        Tools.saveReaderInfo(instance,loginResultStr);
                    } catch (JSONException e) {
                        showLoginFailTip("登录时应用出现异常！！");
                        e.printStackTrace();
                    }
                    Tools.closeWaitDialog(progress);
                    Tools.showToast(instance, "登录成功！");
                    finish();
                }else{
                    showLoginFailTip("保存成员馆图片文件到sd卡失败！");
                }
            }
        }).saveToSD(LoginActivity.this);
    }


    public void forgetpw(View v) {
        // Both this method and gotoRegister open RegisterTActivity through Tools.gotoActivityf and
        // differ only in the last argument, 1 here and 0 there.
        Tools.gotoActivityf(instance, RegisterTActivity.class, true, 1);
    }
    public void back(View v) {
        finish();
    }
    public void gotoRegister(View v) {
        Tools.checkNet(this);
        Tools.gotoActivityf(instance, RegisterTActivity.class, true, 0);
        // Unlike forgetpw, registering also closes the login screen.
        finish();
    }

}
