/*
 * Shows the signed-in reader's extra account details, read from the Reader instance, and lets the
 * user change several of them on the server. initViews binds the views and wires the two slide
 * switches. initDate copies the stored values into those views and runs on create, start and
 * resume, so values saved on other screens show up on return. Each edit handler first checks the
 * network, and the list and subject handlers also require a bound account. The change is sent
 * through UserService.updateUserInfo, or for email through a direct POST, and only a success reply
 * writes the new value back into Reader and the matching view.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.ShenFenAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.ShenFenInfo;
import com.md.yunread.app.model.UpdateDialogCallbackReturn;
import com.md.yunread.app.service.GetShenFenResultCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.ResultCallback;
import com.md.yunread.app.service.ShenFenListCallback;
import com.md.yunread.app.service.UpdateDialogCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.SlipButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyAccountMoreInfoActivity extends Activity {

	/**
	 * Created on first use by getUserService and reused by every handler after that.
	 */
	private UserService userService;

	private ImageView emailImageView;
	private TextView emailTextView;
	private TextView addtimeTextView;
	private TextView qqTextView;
	private TextView setchangefeedback;

	private TextView currentRoleNameTextView;
	private TextView currentAcademyNameTextView;
	private TextView currentDepartmentNameTextView;
	private TextView customDepartmentNameTextView;

	private SlipButton emailReceiveCNSlipButton;
	private SlipButton emailReceiveENSlipButton;
	
	/**
	 * Assigned at the end of onCreate. updateEmail reads it to build the request URL, which only
	 * happens after a click, so it is set by then.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_more_info);
		initViews();
		initDate();
      
		context=this;
	}
	

	@Override
	public void onStart() {
		super.onStart();
		initDate();
	}
	

	

	@Override
	protected void onResume() {
		super.onResume();
		initDate();
	}
	private UserService getUserService() {
		if (userService==null) {
			userService=new UserService();
		}
		return userService;
	}
	

	/**
	 * Must run before initDate, because initDate writes into the views and switches that are
	 * looked up here.
	 */
	private void initViews() {
		emailTextView = (TextView) findViewById(R.id.emailTextView);
		
		emailImageView = (ImageView) findViewById(R.id.emailImageView);
		addtimeTextView = (TextView) findViewById(R.id.addtimeTextView);
		qqTextView = (TextView) findViewById(R.id.qqTextView);
		setchangefeedback = (TextView) findViewById(R.id.setchangefeedback);

		currentRoleNameTextView = (TextView) findViewById(R.id.currentRoleNameTextView);
		currentAcademyNameTextView = (TextView) findViewById(R.id.currentAcademyNameTextView);
		currentDepartmentNameTextView = (TextView) findViewById(R.id.currentDepartmentNameTextView);
		customDepartmentNameTextView = (TextView) findViewById(R.id.customDepartmentNameTextView);

		emailReceiveCNSlipButton = (SlipButton) findViewById(R.id.emailReceiveCNSlipButton);
		// Sends the acceptchemail preference as "1" when switched on and "0" when off. Reader is
		// updated only when the server returns 0. On -1 the switch is reset from the stored value:
		// stored "0" parses to 0, 0==1 is false, so the switch goes back off. Any other result
		// code leaves both Reader and the switch untouched.
		emailReceiveCNSlipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if (Tools.checkNet(MyAccountMoreInfoActivity.this)) {
					String state;
					if (CheckState) {
						state="1";
					}
					else {
						state="0";
					}
					
					getUserService().updateUserInfo(MyAccountMoreInfoActivity.this, "acceptchemail", state, null, new ResultCallback() {
						
						@Override
						public void onCallback(int result) {
							if (result==0) {
								Reader.getInstance(MyAccountMoreInfoActivity.this).setAcceptchemail(state);
								Tools.showToast(MyAccountMoreInfoActivity.this, "修改成功！");
							}
								
							else if (result==-1) {
								Tools.showTipDialog(MyAccountMoreInfoActivity.this, "修改失败！");
								String all=Reader.getInstance(MyAccountMoreInfoActivity.this).getAcceptchemail();
								if (!all.isEmpty()) {
									emailReceiveCNSlipButton.setCheck(Integer.parseInt(all)==1);
								}
								
							}
						}
					});
				}
				else {
					// Without a network nothing is sent and the switch snaps back to the stored
					// value, undoing the user's flip. An empty stored value leaves the switch as
					// flipped.
					String all=Reader.getInstance(MyAccountMoreInfoActivity.this).getAcceptchemail();
					if (!all.isEmpty()) {
						emailReceiveCNSlipButton.setCheck(Integer.parseInt(all)==1);
					}
				}
			}
		});
		
		emailReceiveENSlipButton = (SlipButton) findViewById(R.id.emailReceiveENSlipButton);
		// Same flow as the other switch, but for the acceptenemail key and its Reader field.
		emailReceiveENSlipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				
				if (Tools.checkNet(MyAccountMoreInfoActivity.this)) {
					String state;
					if (CheckState) {
						state="1";
					}
					else {
						state="0";
					}
					
					getUserService().updateUserInfo(MyAccountMoreInfoActivity.this, "acceptenemail", state, null, new ResultCallback() {
						
						@Override
						public void onCallback(int result) {
							if (result==0) {
								Reader.getInstance(MyAccountMoreInfoActivity.this).setAcceptenemail(state);
								Tools.showToast(MyAccountMoreInfoActivity.this, "修改成功！");
							}
							else if (result==-1) {
								Tools.showTipDialog(MyAccountMoreInfoActivity.this, "修改失败！");
								String all=Reader.getInstance(MyAccountMoreInfoActivity.this).getAcceptenemail();
								if (!all.isEmpty()) {
									emailReceiveENSlipButton.setCheck(Integer.parseInt(all)==1);
								}
							}
						}
					});
				}
				else {
					String all=Reader.getInstance(MyAccountMoreInfoActivity.this).getAcceptenemail();
					if (!all.isEmpty()) {
						emailReceiveENSlipButton.setCheck(Integer.parseInt(all)==1);
					}
				}
				
			}
		});
	}
	
	/**
	 * Skips empty strings so the layout's default text stays in place. The stored switch values
	 * are parsed as integers and only 1 counts as on, so a stored "2" shows as off.
	 */
	private void initDate() {
		Reader reader=Reader.getInstance(MyAccountMoreInfoActivity.this);
		String email=reader.getEmail();
		if (!email.isEmpty()) {
			emailTextView.setText(email);
		}
		// For library id 1 the email image is hidden, and updateEmail ignores clicks for that same
		// id.
		if(Reader.getInstance(this).getLibraryid()==1)
		{
			emailImageView.setVisibility(View.GONE);
		}
		
		String addtime=reader.getAddtime();
		if (!addtime.isEmpty()) {
			addtimeTextView.setText(addtime);
		}
		String qq=reader.getQq();
		if (!qq.isEmpty()) {
			qqTextView.setText(qq);
		}
		// Feedback channel: 0 shows the SMS label and every other value shows the email label.
		int changePeople = reader.getSendfbtype();
		if(changePeople== 0){
			setchangefeedback.setText("短信");
		}else{
			setchangefeedback.setText("邮箱");
		}
		
		
		
		String currentRoleName=reader.getCurrentRoleName();
		if (!currentRoleName.isEmpty()) {
			currentRoleNameTextView.setText(currentRoleName);
		}
		String currentAcademyName=reader.getCurrentAcademyName();
		if (!currentAcademyName.isEmpty()) {
			currentAcademyNameTextView.setText(currentAcademyName);
		}
		String currentDepartmentName=reader.getCurrentDepartmentName();
		if (!currentDepartmentName.isEmpty()) {
			currentDepartmentNameTextView.setText(currentDepartmentName);
		}
		String customDepartmentName=reader.getCustomDepartmentName();
		if (!customDepartmentName.isEmpty()) {
			customDepartmentNameTextView.setText(customDepartmentName);
		}
		String acceptchemail=reader.getAcceptchemail();
		if (!acceptchemail.isEmpty()) {
			emailReceiveCNSlipButton.setCheck(Integer.parseInt(acceptchemail)==1);
		}
		String acceptenemail=reader.getAcceptenemail();
		if (!acceptenemail.isEmpty()) {
			emailReceiveENSlipButton.setCheck(Integer.parseInt(acceptenemail)==1);
		}
	}
	/**
	 * Needs a network and a bound account. Without a bound account a tip dialog is shown and no
	 * screen opens. With no network nothing happens.
	 */
	public void updateSSYX(View view) {
		if (Tools.checkNet(this)) {
			boolean isBind=Reader.getInstance(this).checkBind();
			if (!isBind) {
				Tools.showTipDialog(this, getString(R.string.dialogMustBingTip));
				return;
			}
			
			Tools.gotoActivity(this, UpdateYuanXiXueKeActivity.class, true);
		}
	}
	/**
	 * Same checks as updateSSYX, and opens the same activity.
	 */
	public void updateSSXFXK(View view) {
		if (Tools.checkNet(this)) {
			boolean isBind=Reader.getInstance(this).checkBind();
			if (!isBind) {
				Tools.showTipDialog(this, getString(R.string.dialogMustBingTip));
				return;
			}
			
			Tools.gotoActivity(this, UpdateYuanXiXueKeActivity.class, true);
		}
	}
	public void updateGZXK(View view) {
		// 关注学科
		if (Tools.checkNet(this)) {
			boolean isBind=Reader.getInstance(this).checkBind();
			if (!isBind) {
				Tools.showTipDialog(this, getString(R.string.dialogMustBingTip));
				return;
			}
			
			// Opens a different activity from the two handlers above.
			Tools.gotoActivity(this,UpdateXueKeActivity.class , true);
		}
	}
/**
 * 身份修改*/
	public void updateSF(View view) {
		if (Tools.checkNet(this)) {
			boolean isBind=Reader.getInstance(this).checkBind();
			if (!isBind) {
				Tools.showTipDialog(this, getString(R.string.dialogMustBingTip));
				return;
			}
			
			// Fetches the options from the server first, then shows them in a picker. The chosen
			// option's numeric id is sent as a string under identity. The role id and name are
			// stored in Reader and shown only after a 0 result, so a failed update keeps the old
			// role on screen.
			getUserService().getShenFenList(this, new GetShenFenResultCallback() {
				
				@Override
				public void onCallback(int result, List<ShenFenInfo> sList) {
					if (result==0) {
						ShenFenAdapter shenFenAdapter=new ShenFenAdapter(sList, MyAccountMoreInfoActivity.this);
						Tools.selectShenFenDialog(MyAccountMoreInfoActivity.this, shenFenAdapter, "选择身份", new ShenFenListCallback() {
							
							@Override
							public void onCallback(final ShenFenInfo selectShenFen) {
								
								final String id=String.valueOf(selectShenFen.getId());
								final String name=selectShenFen.getName();
								getUserService().updateUserInfo(MyAccountMoreInfoActivity.this, "identity", id, null, new ResultCallback() {
									
									@Override
									public void onCallback(int result) {
										if (result==0) {
											Reader.getInstance(MyAccountMoreInfoActivity.this).setCurrentRoleid(id);
											Reader.getInstance(MyAccountMoreInfoActivity.this).setCurrentRoleName(name);
											currentRoleNameTextView.setText(name);
											Tools.showToast(MyAccountMoreInfoActivity.this, "修改成功！");
										}
										else if (result==-1) {
											Tools.showTipDialog(MyAccountMoreInfoActivity.this, "修改失败！");
										}
									}
								});
							}
						});
					}
					else if (result==-1) {
						// A -1 from the list request ends the flow with a tip. Other codes do
						// nothing.
						Tools.showTipDialog(MyAccountMoreInfoActivity.this, "获得身份列表失败！");
					}
				}
			});
		}
	}
	/**
	 * Same shape as updateSF, but the options come from getFBList and the chosen id is sent under
	 * sendfbtype. A failed list request shows nothing, since only result 0 is handled.
	 */
	public void updateFB (View view) {
		if (Tools.checkNet(this)) {
			boolean isBind=Reader.getInstance(this).checkBind();
			if (!isBind) {
				Tools.showTipDialog(this, getString(R.string.dialogMustBingTip));
				return;
			}
			
			getUserService().getFBList(this, new GetShenFenResultCallback() {
				
				@Override
				public void onCallback(int result, List<ShenFenInfo> FBList) {
					if (result==0) {
						ShenFenAdapter shenFenAdapter=new ShenFenAdapter(FBList, MyAccountMoreInfoActivity.this);
						Tools.selectShenFenDialog(MyAccountMoreInfoActivity.this, shenFenAdapter, "选择方式", new ShenFenListCallback() {
										
										@Override
										public void onCallback(final ShenFenInfo selectShenFen) {
											
											final String id=String.valueOf(selectShenFen.getId());
											final String name=selectShenFen.getName();
											// Choosing id "1" while the email view still shows its
											// placeholder text only raises a toast. The update
											// below is still sent.
											if(id.equals("1"))
											{
												if(emailTextView.getText().equals("请填写邮箱"))
												{
													Tools.showToast(MyAccountMoreInfoActivity.this, "请完善邮箱信息！");
												}
											}
											getUserService().updateUserInfo(MyAccountMoreInfoActivity.this, "sendfbtype", id, null, new ResultCallback() {
												
												@Override
												public void onCallback(int result) {
													if (result==0) {
														// Stores the int id, which initDate later maps to a
														// label: 0 to SMS, anything else to email.
														Reader.getInstance(MyAccountMoreInfoActivity.this).setSendfbtype(selectShenFen.getId());
														setchangefeedback.setText(name);
														Tools.showToast(MyAccountMoreInfoActivity.this, "修改成功！");
													}
													else if (result==-1) {
														Tools.showTipDialog(MyAccountMoreInfoActivity.this, "修改失败！");
													}
												}
											});
										}
									});
					}
					
					
				}
			});
		}
	}

	/**
	 * Opens the dialog without any bind or network check. The network is checked only when the
	 * right button submits, and the left button just cancels.
	 */
	public void updateQQ(View view) {
		String nowQQ=Reader.getInstance(this).getQq();
		Tools.showUpdateDialog(this, "修改QQ", nowQQ,
				new UpdateDialogCallback<UpdateDialogCallbackReturn>() {
			
			@Override
			public void onLeftCallback(UpdateDialogCallbackReturn t) {
				t.getDialog().cancel();
			}
			
			@Override
			public void onRightCallback(UpdateDialogCallbackReturn t) {
				if (Tools.checkNet(MyAccountMoreInfoActivity.this)) {
					final String newqq=t.getValue();
					// An empty entry keeps the dialog open with a tip so the user can retry.
					// Otherwise the dialog closes before the request, and a failure is reported in
					// a separate tip.
					if (newqq.isEmpty()) {
						Tools.showTipDialog(MyAccountMoreInfoActivity.this, "请输入QQ！");
					}
					else {
						t.getDialog().cancel();
						getUserService().updateUserInfo(MyAccountMoreInfoActivity.this, "qq", newqq, null,
								new ResultCallback() {
									
									@Override
									public void onCallback(int result) {
										if (result==0) {
											Reader.getInstance(MyAccountMoreInfoActivity.this).setQq(newqq);
											qqTextView.setText(newqq);
											Tools.showToast(MyAccountMoreInfoActivity.this, "修改成功！");
										}
										else if (result==-1) {
											Tools.showTipDialog(MyAccountMoreInfoActivity.this, "修改失败！");
										}
									}
								});
					}
				}
			}
		});
	}
	
	public void updateEmail(View view) {
		// Does nothing at all for library id 1, matching initDate hiding the email image for that
		// id.
		if(Reader.getInstance(this).getLibraryid()!=1)
		{
		String nowEmail=Reader.getInstance(this).getEmail();
		Tools.showUpdateDialog(this, "修改邮箱", nowEmail,
				new UpdateDialogCallback<UpdateDialogCallbackReturn>() {
			
			@Override
			public void onLeftCallback(UpdateDialogCallbackReturn t) {
				t.getDialog().cancel();
			}
			
			@Override
			public void onRightCallback(UpdateDialogCallbackReturn t) {
				if (Tools.checkNet(MyAccountMoreInfoActivity.this)) {
					final String newEmail=t.getValue();
					if (newEmail.isEmpty()) {
						Tools.showTipDialog(MyAccountMoreInfoActivity.this, "请输入邮箱！");
						return;
					}
					String  regex ="^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
					 if(!newEmail.matches(regex))
					 {
						 Tools.showTipDialog(MyAccountMoreInfoActivity.this, "请输入正确的邮箱！");
							return;
					 }
					t.getDialog().cancel();
					
					
					
					
			// Email goes through a direct POST to UPDATE_EMAIL_URL with userID and email, not
			// through updateUserInfo, so its reply is parsed here.
			String url=URLConstants.getUrl(context)+URLConstants.UPDATE_EMAIL_URL;
			long userID = Reader.getInstance(MyAccountMoreInfoActivity.this).getReaderid();
			Map<String,String > values=new HashMap<String, String>();
			values.put("userID", String.valueOf(userID));
			values.put("email", newEmail);
			NetBaseService netBaseService=new NetBaseService(url, values, new NetCallback() {

				

				@Override
				public void onCallback(String returnMsg) {
					if (returnMsg.isEmpty()) {
						Tools.showTipDialog(MyAccountMoreInfoActivity.this, "修改邮箱失败！接口返回信息为空！");
					}else{
						try {
							JSONObject jsonObject = new JSONObject(returnMsg);
							// A returnflag of 0 means success. Any other value, an empty reply or
							// unparsable JSON shows a failure tip and leaves Reader and the view
							// unchanged. A reply without returnflag throws JSONException and lands
							// in the catch.
							int returnflag= jsonObject.getInt("returnflag");
							if(returnflag==0)
							{
								Reader.getInstance(MyAccountMoreInfoActivity.this).setEmail(newEmail);
								emailTextView.setText(newEmail);
								Tools.showToast(MyAccountMoreInfoActivity.this, "修改成功！");
							}else{
								Tools.showTipDialog(MyAccountMoreInfoActivity.this, "修改邮箱失败！");
							}
						} catch (JSONException e) {
							Tools.showTipDialog(MyAccountMoreInfoActivity.this,"应用出现异常！");
							e.printStackTrace();
						}
					}
				}
			});
			// The dialog has already been closed by this point, so every outcome is reported
			// through a toast or a tip.
			netBaseService.post();
				}
			}
		});
		}
	}

	public void back(View view) {
		finish();
	}
}
