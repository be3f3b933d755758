/*
 * Changes the signed-in reader's password. submit checks the three fields on the device and then
 * posts the reader's ID, user name and both passwords to the update-password URL. The reply's
 * "returnflag" decides the outcome: 0 stores the new password in the Reader instance and closes
 * the screen, and the other values show a message.
 */
package com.md.yunread.app.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.md.yunread.app.R;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class UpdatePasswordActivity extends Activity {
	private static final String TAG = "MainActivity";
	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mAgainNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		mOldPassword = (EditText) findViewById(R.id.old_password_edit);
		mNewPassword = (EditText) findViewById(R.id.new_passwd_edit);
		mAgainNewPassword = (EditText) findViewById(R.id.again_new_passwd_edit);
	}
	
	/*
	 * 接收返回按钮点击事件
	 */
	public void back(View v) {
		finish();
	}
	
	/*
	 * 接收提交按钮点击事件
	 */
	public void submit(View v) {
		final String oldPassword = mOldPassword.getText().toString();
		final String newPassword = mNewPassword.getText().toString();
		String againNewPassword = mAgainNewPassword.getText().toString();
		// Checked in order: the first empty field or a mismatch shows a dialog and sends no
		// request.
		if (oldPassword.isEmpty()) {
			Tools.showTipDialog(this, "旧密码不能为空！");
		} else if (newPassword.isEmpty()) {
			Tools.showTipDialog(this, "新密码不能为空！");
		} else if (againNewPassword.isEmpty()) {
			Tools.showTipDialog(this, "再次输入的新密码不能为空！");
		} else if (!newPassword.equals(againNewPassword)) {
			Tools.showTipDialog(this, "新密码和再次输入的新密码不一致！");
		} else {
			final ProgressDialog progress = Tools.showWaitDialog(this, "正在提交...");
			// The endpoint is the app's base URL followed by the update-password path.
			String url = URLConstants.getUrl(this) + URLConstants.UPDATE_PASSWORD_URL;
			Map<String, String> map = new HashMap<String, String>();
			long userID = Reader.getInstance(this).getReaderid();
			String username = Reader.getInstance(this).getUsername();
			map.put("userID", String.valueOf(userID));
			map.put("username", username);
			map.put("oldpassword", oldPassword);
			map.put("newpassword", newPassword);
			NetBaseService newNBS = new NetBaseService(url, map, new NetCallback() {
				@Override
				public void onCallback(String result) {
					// The wait dialog is closed first, so it goes away on every outcome, including
					// the exception path.
					Tools.closeWaitDialog(progress);
					// An empty reply is taken as failure.
					if (result.isEmpty()) {
						Tools.showTipDialog(UpdatePasswordActivity.this, "修改密码失败！");
					} else {
						JSONObject resJson;
						try {
							resJson = new JSONObject(result);
							// A reply without a numeric "returnflag" throws JSONException and ends
							// in the exception dialog.
							int flag = resJson.getInt("returnflag");
							if (flag == 0) {
								Reader reader = Reader.getInstance(UpdatePasswordActivity.this);		
								// The locally kept password changes only after the server confirms
								// with flag 0.
								reader.setPassword(newPassword);
								Tools.showToast(UpdatePasswordActivity.this,"修改密码成功！");
								finish();
							} else if (flag == 1) {
								Tools.showTipDialog(UpdatePasswordActivity.this, "缺少请求传入参数");
							} else if (flag == 2) {
								Tools.showTipDialog(UpdatePasswordActivity.this, "无此用户");
							} else if (flag == 3) {
								Tools.showTipDialog(UpdatePasswordActivity.this, "密码错误！");
							} else if (flag == 4) {
								Tools.showTipDialog(UpdatePasswordActivity.this, "服务器系统异常");
							} else {
								Tools.showTipDialog(UpdatePasswordActivity.this, "修改密码失败，接口返回数据为:" + result);
							}
						} catch (JSONException e) {
							MyLog.e(TAG, "修改密码时应用出现异常");
							Tools.showTipDialog(UpdatePasswordActivity.this, "修改密码时出现异常应用出现异常！");
							e.printStackTrace();
						}
					}
				}
			});
			// post sends the request; the callback above runs when the reply arrives.
			newNBS.post();
		}
	}
}
