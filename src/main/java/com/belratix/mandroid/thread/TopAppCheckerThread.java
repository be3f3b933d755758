/*
 * Tracks whether this app's package owns the top activity of the most recent task, polling every
 * three seconds from one shared instance obtained through getInstance. When the app comes back to
 * the front, it renews the session through SessionHandle if setShouldRenewSession was called or if
 * the app stayed in the background longer than maxSessExpireMs. When the app leaves the front, it
 * saves the current time with AndroidUtils.saveToBackTm for that later comparison. The static
 * shouldStop flag ends the polling loop.
 */
package com.belratix.mandroid.thread;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.belratix.mandroid.handle.ConfigHandle;
import com.belratix.mandroid.handle.SessionHandle;
import com.belratix.mandroid.tools.AndroidUtils;
import com.belratix.mandroid.tools.TLog;

import java.util.List;

/**
 * 检查当前activity是否屏幕上的最顶端activity
 *
 */
public class TopAppCheckerThread implements Runnable {
	private static TopAppCheckerThread instance = null;
	
	private Context context = null;
	private static boolean shouldStop = false;
	private boolean isRunning = false;
	private boolean isTopApp = false;
	/**
	 * Session expiry in milliseconds, read from the EXP_TM setting; a missing or unparsable value
	 * falls back to 3600000*8/9 = 3,200,000 ms.
	 */
	private long maxSessExpireMs = 0;
	private static boolean shouldRenewSess = false;	//为true时，下次回到前台必须renew session
	
	/**
	 * 读取会话的最大过期时长
	 * @param context
	 */
	private TopAppCheckerThread(Context context) {
		try {
			///当前app的最大过期时间
			String exptxt = ConfigHandle.getInstance(context).getCfgByKey("EXP_TM");
			if (exptxt != null) {
				try {
					this.maxSessExpireMs = Long.parseLong(exptxt);
				} catch (Throwable e) {
					this.maxSessExpireMs = 3600L * 1000 * 8 / 9;	//8/9小时过期
					TLog.log("解析过期时长失败, 以默认值取代", e);
				}
			} else {
				this.maxSessExpireMs = 3600L * 1000 * 8 / 9;	//8/9小时过期
			}
			this.context = context;
		} catch (Throwable e) {
			TLog.log(e.toString());
		}
	}
	
	public static boolean isShouldStop() {
		return shouldStop;
	}
	
	public static void setShouldRenewSession() {
		shouldRenewSess = true;
	}
	
	public static boolean setShouldStop(boolean shouldStop) {
		boolean succ = false;
		
		try {
			TopAppCheckerThread.shouldStop = shouldStop;
			succ = true;
		} catch (Throwable e) {
			TLog.log(e.toString());
		}
		
		return succ;
	}
	
	public boolean isTopApp() {
		return isTopApp;
	}

	@Override
	public void run() {
		try {
			// After the polling loop ends, Looper.loop blocks this thread, so isRunning turns
			// false while the thread itself keeps going.
			Looper.prepare();
			
			isRunning = true;
			
			// shouldStop is static and is not reset here, so once it is true, a later run leaves
			// the loop at once until setShouldStop(false) is called.
			while (!isShouldStop()) {
				try {
					isTopActivity();
					
					///每次休眠3s
					Thread.sleep(3000);
				} catch (Throwable e) {
					TLog.log("检查是否当前活跃APP失败", e);
				}
			}
			
			isRunning = false;
			
			Looper.loop();
		} catch (Throwable e) {
			TLog.log("检查是否当前活跃APP失败", e);
		}
	}
	
	private boolean isTopActivity() {
		boolean succ = false;
		
		try {
			ActivityManager am  = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // get the info from the currently running task
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            
            if (taskInfo.size() > 0) {
            	if (context.getPackageName().equals(taskInfo.get(0).topActivity.getPackageName())) {
            		// isTopApp starts false, so the first check that finds the app in front is
            		// handled as a return to the foreground.
            		if (!isTopApp()) {
            			long savedLastBackMs = AndroidUtils.readToBackTm(context);
            			if (shouldRenewSess) {
            				//创建新会话
            				SessionHandle.renewSessionTime(context);
            				shouldRenewSess = false;
            				Log.i("SESSION RENEW", "create new sess when user re-enter app again after user exit app or use app first time.");
            			} else {
            				//本地保存的后退时间不能小于0或者1
	            			if (savedLastBackMs > 1) {
								long curtime = System.currentTimeMillis();
								long timerange = curtime - savedLastBackMs;
								if (timerange > this.maxSessExpireMs) {
									//创建新会话
									SessionHandle.renewSessionTime(context);
									Log.i("SESSION RENEW", "create new sess when user re-enter app again after a time range larger then setting:"
									    		+ this.maxSessExpireMs + " expire value");
								}
	            			}
            			}
            			
            			isTopApp = true;
            		}
            	} else {
            		if (isTopApp()) {
						try {
							long curtimeMs = System.currentTimeMillis();
	            			AndroidUtils.saveToBackTm(context, curtimeMs);
	            			isTopApp = false;
						} catch (Throwable e1) {
						}
            		}
            	}
            }
            
            // Returns true unless an exception was swallowed; run ignores the result.
            succ = true;
		} catch (Throwable e) {
		}
		
		return succ;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public static TopAppCheckerThread getInstance(Context context) {
		// Only the first call's context is kept; later contexts are ignored.
		if (TopAppCheckerThread.instance == null) {
			TopAppCheckerThread.instance = new TopAppCheckerThread(context);
		}
		
		return instance;
	}
}
