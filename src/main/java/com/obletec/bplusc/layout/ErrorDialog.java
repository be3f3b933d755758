/*
 * Shows network and session error feedback as a toast or a dialog, with the message text chosen
 * from an error code. Requests that hit a disconnect pass an ErrorDialogCallback to
 * showDisconnectDialog or showActionDisconnectDialog, which queue it in the static mCallbackList.
 * A later flush calls resendRequest on every queued callback and empties the list. Depending on
 * the dialog type, the flush happens at once with false, or a login call starts, or a disconnect
 * alert appears whose button flushes with true and whose cancel flushes with false. The static
 * flags, alert and queue are shared by every instance and by the package-level listener classes.
 */
package com.obletec.bplusc.layout;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.CM_ProxyType;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.netstate.PhoneState;
import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.view.ProgressAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ErrorDialog {
	/** 错误码*/
	private int mCode;
	
	/** 上下文环境*/
	private Context mContext;

	/**
	 * Set while a disconnect alert is up; the listeners, the cancel actions and
	 * dismissDisconnectDialog clear it, and showDisconnectDialog clears it on its login paths.
	 */
	static boolean mIsDisconnectDialogShowing = false;
	private static boolean mIsProgressDialogShowing = false;
	
	private static ProgressAlertDialog mProgressDialog = null;
	/**
	 * One shared alert: each showAlertDialog or showActionDisconnectDialog call replaces it, and
	 * the listeners dismiss whichever alert is current.
	 */
	static ErrorAlertDialog mAlertDialog = null;
	
	/**
	 * Raw list of ErrorDialogCallback objects waiting for a resend decision; it is created on the
	 * first add and emptied by each flush.
	 */
	static List mCallbackList;
	
	/**
	 * Handler() binds to the constructing thread's Looper, so an ErrorDialog must be built on a
	 * thread that has one; the LoginModel login calls receive it.
	 */
	private Handler mHandler =  new ErrorDialogHandler(this);
	
	public ErrorDialog(Context context) {
		// Without a code, 406 is used, which getErrorMessage maps to the network error hint.
		mContext = context;
		mCode = 406;
	}
	
	public ErrorDialog(Context context, int code) {
		mContext = context;
		mCode = code;
	}
	
	/**
	 * 根据返回值执行相应操作
	 * @param isShowDialog
	 */
	public void showErrorDialog(boolean isShowDialog) {
		Context context = mContext;
		String msg = getErrorMessage(mCode);
		// True shows a two-button dialog whose buttons only dismiss it; false shows the same
		// message as a long toast.
		if (isShowDialog) {
			CMReaderAlertDialog alertDialog = new CMReaderAlertDialog(context,
					0,
					2);
			alertDialog.setTitleTxt(msg)
					.setPositiveButton(
							ResourceConfig
									.getStringResource("bookstore_reserve_confirm"),
							new ErrorDialogPositiveListener(this, alertDialog))
					.setNegativeButton(
							ResourceConfig
									.getStringResource("bookstore_reserve_cancel"),
							new ErrorDialogNegativeListener(this, alertDialog))
					.show();
		} else {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Same as showErrorDialog, but the dialog has a single confirm button that only dismisses it.
	 */
	public void showErrorDialog2(boolean isShowDialog) {
		Context context = mContext;
		String msg = getErrorMessage(mCode);
		if (isShowDialog) {
			CMReaderAlertDialog alertDialog = new CMReaderAlertDialog(context,
					0,
					1);
			alertDialog.setTitleTxt(msg)
					.setPositiveButton(
							ResourceConfig
									.getStringResource("bookstore_reserve_confirm"),
							new ErrorDialog2PositiveListener(this, alertDialog))
					.show();
		} else {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	public void clear() {

	}
	
	/**
	 * This is the one synchronized entry point for the queue, so adds and flushes run one at a
	 * time. With isAdd true it appends to the list; with isAdd false it calls
	 * resendRequest(resend) on each callback in order and then clears the list. For example, two
	 * adds followed by a flush with true call each callback once with true and leave the size at
	 * 0.
	 */
	private static synchronized void dealCallback(boolean isAdd, ErrorDialogCallback callback, boolean resend) {
        if (isAdd) {
            if (mCallbackList == null) {
                mCallbackList = new ArrayList();
            }

            // A null callback still creates the list, so later null checks on mCallbackList pass
            // with an empty list.
            if (callback != null) {
                mCallbackList.add(callback);
            }
            NLog.i("", "zxc addCallback  count = " + mCallbackList.size());
        } else {
            NLog.i("", "zxc resendRequest  start count = " + mCallbackList.size());
            if (mCallbackList != null) {
                Iterator localIterator = mCallbackList.iterator();
                while (localIterator.hasNext()) {
                    callback = (ErrorDialogCallback) localIterator.next();
                    callback.resendRequest(resend);
                }
                // Clearing after the loop means a callback never receives a second answer from a
                // later flush.
                mCallbackList.clear();
            }
            NLog.i("", "zxc resendRequest  end count = " + mCallbackList.size());
        }
    }
	
	private static void addCallback(ErrorDialogCallback callback) {
        dealCallback(true, callback, false);
    }

	/**
	 * Package-visible so the listener and cancel classes can flush the queue; resend is passed to
	 * every queued callback.
	 */
	static void resendCallbackRequest(boolean resend) {
        dealCallback(false, null, resend);
    }
	
	public static void dismissDisconnectDialog() {
		// Closes an open disconnect alert from outside and flushes with false, the same result as
		// cancelling it; if only the progress flag is set, it just clears that flag.
		if (mIsDisconnectDialogShowing) {
			mIsDisconnectDialogShowing = false;
			mAlertDialog.dismiss();
			if (mCallbackList != null) {
				resendCallbackRequest(false);
			}
		} else if (mIsProgressDialogShowing) {
			mIsProgressDialogShowing = false;
		}
	}
	
	/**
	 * @param isShowDialog
	 * @param dialogtype
	 * @param callback
	 */
	public void showDisconnectDialog(boolean isShowDialog, String dialogtype,
			ErrorDialogCallback callback) {
		NLog.e("ErrorDialog", "SESSION_TIMEOUT 0");
		// The callback is queued before any branch, so even when isShowDialog is false it waits
		// for a later flush.
		addCallback(callback);
		String msg = getErrorMessage(mCode);

		if (isShowDialog) {
			// With a connection, dialogtype picks the path. Without one, any non-null type other
			// than 7071 toasts and flushes with false, and a null type or 7071 shows the alert.
			if (NetState.getInstance().isNetWorkConnected()) {
				// For these three types, login type 2 clears the store token and starts a direct
				// SMS login, and login type 5 only clears the flag. In both cases the queued
				// callbacks stay queued.
				if ("9002".equalsIgnoreCase(dialogtype)
						|| "9003".equalsIgnoreCase(dialogtype)
						|| "9011".equalsIgnoreCase(dialogtype)) {
					// 9002 9003 9011提示重新获取手机认证
					if (LoginModel.getInstance(mContext) != null
							&& LoginModel.getInstance(mContext).getLoginType() == 2) {
						mIsDisconnectDialogShowing = false;
						PhoneState.Instance().setStoreToken("");
						LoginModel.getInstance(mContext).smsDirectLogin2(mContext,
								true, mHandler);
					} else if (LoginModel.getInstance(mContext).getLoginType() == 5) {
						mIsDisconnectDialogShowing = false;
					}
				} else if ("7071".equalsIgnoreCase(dialogtype)) {
					NLog.e("ErrorDialog", "SESSION_TIMEOUT 1");
					mIsDisconnectDialogShowing = false;
					// The name aside, showReAuthenticateDialog only starts autoLogin2 with the
					// shared handler; no dialog is built here.
					showReAuthenticateDialog(mContext);
				} else if ("6000".equals(dialogtype)) {
        			mIsDisconnectDialogShowing = false;
        			// 6000 is matched with equals rather than equalsIgnoreCase, and it starts an
        			// SMS login without flushing the queue.
        			LoginModel.getInstance(mContext).smsLogin(mContext, false, mHandler);
				} else {
					NLog.e("ErrorDialog", "SESSION_TIMEOUT 2");
					// Any other type while connected toasts the network hint and flushes with
					// false; the flush is skipped when the list was never created.
					if (mCallbackList != null) {
						// 重连失败提示
		        		Toast.makeText(mContext, ResourceConfig.getStringResource("network_error_hint"), Toast.LENGTH_LONG).show();
				     	resendCallbackRequest(false);
				    }
					
				}
			} else {
				// 网络连接失败提示
				if (dialogtype != null
						&& !dialogtype.equalsIgnoreCase("7071")) {
					NLog.e("ErrorDialog", "toast to show ");
					Toast.makeText(mContext, ResourceConfig.getStringResource("network_error_hint"), Toast.LENGTH_LONG).show();
					if (mCallbackList != null) {
			            resendCallbackRequest(false);
			        }
				} else {
					NLog.e("ErrorDialog", "SESSION_TIMEOUT 3");
					// The alert holds the queued callbacks until its button (resend true) or its
					// cancel (resend false) flushes them.
					showAlertDialog(msg);
				}
			}
		}
	}
	
	//显式提示View-网络断开提示栏
	public void showActionDisconnectDialog(boolean isShowDialog,
            String dialogtype, ErrorDialogCallback callback) {
        addCallback(callback);
        Context context = mContext;
        String msg = getErrorMessage(mCode);
        if (isShowDialog) {
                // The 7071 test tolerates a null dialogtype. Any other non-null type toasts,
                // flushes and returns.
                if ("7071".equalsIgnoreCase(dialogtype)) {
                	NLog.e("ErrorDialog", "wifi SESSION_TIMEOUT");
                	msg = mContext.getString(ResourceConfig.getStringResource("wlan_error_message_7071_session_timeout"));
                }else if (dialogtype != null
						&& !dialogtype.equalsIgnoreCase("7071")) {
					Toast.makeText(mContext, ResourceConfig.getStringResource("network_error_hint"), Toast.LENGTH_LONG).show();
					if (mCallbackList != null) {
			            resendCallbackRequest(false);
			        }
					return;
				}
                // Only 7071 or a null type reaches this point; a null type takes the alert branch
                // below.
                if (dialogtype != null && dialogtype.equals("7071")) {
					mIsDisconnectDialogShowing = false;
					showReAuthenticateDialog(mContext);
					// The 7071 path starts autoLogin2 and shows a session-timeout toast, leaving
					// the queued callbacks unflushed.
					Toast.makeText(mContext, mContext.getString(ResourceConfig.getStringResource("error_message_7071_session_timeout")), Toast.LENGTH_LONG).show();
				} else {
					//网络连接失败提示
	            mAlertDialog = new ErrorAlertDialog(mContext);
	            mAlertDialog.setTitleTxt(msg);
	            String firstStr = context.getString(ResourceConfig.getStringResource("wlan_error_dialog_confirm_button"));
	            View.OnClickListener firstListener = new ActionDisconnectClickListener(this, context);
	            mAlertDialog.setButton(4, firstStr, firstListener);
	            mAlertDialog.setCancelable(true);
	            mAlertDialog.setCancelAction(new ActionDisconnectCancelAction(this));
	            // The flag is set before show, so dismissDisconnectDialog and
	            // isDisconnectDialogShowing treat the alert as open.
	            mIsDisconnectDialogShowing = true;
	            mAlertDialog.show();
	            NLog.i("devtrace", "ErrorDialog.java mAlertDialog.show()---->2");
				}
        }
    }
	
	/**
	 * 获取错误描述
	 * @param errorCode 错误码
	 * @return 错误信息
	 */
	private String getErrorMessage(int errorCode) {
		String errorMsg;
		// Codes 401, 406 and 600 have their own strings. Any other code appends the number to a
		// generic message, so 500 gives the generic text followed by 500.
		switch (errorCode) {
		case 401:
			errorMsg = mContext.getString(ResourceConfig.getStringResource("error_dialog_msg_401"));
			break;
		case 406:
			errorMsg = mContext.getString(ResourceConfig.getStringResource("network_error_hint"));
			break;
		case 600:
			errorMsg = mContext.getString(ResourceConfig.getStringResource("error_dialog_msg_600"));
			break;
		default:
			errorMsg = mContext.getString(ResourceConfig.getStringResource("error_dialog_msg_other")) + errorCode;
			break;
		}
		return errorMsg;
	}

	private void showReAuthenticateDialog(Context context) {
		LoginModel.getInstance(mContext).autoLogin2(false, mHandler);
	}

	public static boolean isDisconnectDialogShowing(Context context) {
        boolean isShowingDialog = false;
        NLog.i("dlgtrace", "AlertDialogShowing: " + mIsDisconnectDialogShowing);
        NLog.i("dlgtrace", "ProgressDialogShowing: " + mIsProgressDialogShowing);
        // With a non-null context it dismisses any showing progress dialog or alert, leaves the
        // flags as they are and returns false. Only a null context makes it report the two flags.
        if (context != null) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
        } else if ((mIsDisconnectDialogShowing) || (mIsProgressDialogShowing)) {
            isShowingDialog = true;
        }
        return isShowingDialog;
    }
	
	private void startCMTrackOnEvent(String trackerKey, String categories)
	{
	}
	
	private void startCMTrackOnKVEvent(String trackerKey, String categories, String result_code) {
		CM_ProxyType type = NetState.getInstance().getProxyType();
		String proxyType = String.valueOf(type);
		
		TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = manager.getSubscriberId(); //国际识别码
		String imei = manager.getDeviceId();  //手机识别码
		String phoneType = Build.MODEL; //手机型号
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("resultcode", result_code);
		map.put("phone_type", phoneType);
		map.put("imsi", imsi);
		map.put("imei", imei);
		map.put("network_type", proxyType); //net类型
	}
	
	/**
	 * 显式提示view - AlertDialog
	 * @param msg
	 */
	private void showAlertDialog(String msg) {
		// Replaces the shared alert. Its confirm listener flushes with true and its cancel action
		// flushes with false, and both clear the showing flag.
		mAlertDialog = new ErrorAlertDialog(mContext);
		mAlertDialog.setTitleTxt(msg);
		String firstStr = mContext.getString(ResourceConfig.getStringResource("wlan_error_dialog_confirm_button"));
		View.OnClickListener firstListener = new ErrorDialogConfirmListener(this);
		mAlertDialog.setButton(4, firstStr, firstListener);
		mAlertDialog.setCancelable(true);
		mAlertDialog.setCancelAction(new DisconnectCancelAction(this));
		mIsDisconnectDialogShowing = true;
		mAlertDialog.show();
	}
}
