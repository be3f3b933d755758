/*
 * Base activity that keeps each created instance in a shared static stack: pushed in onCreate,
 * moved to the top in onResume, removed in finish and onDestroy, so static helpers can reach the
 * top activity or finish groups of them. On resume it ends everything if the stored process id
 * shows a different process. Otherwise it asks the activity below the top to release resources,
 * backs up the system screen-off timeout, applies reader brightness and picks the day, night or
 * eye-protection theme. Content views get software layers on Lollipop and later, except in
 * BookReader.
 */
package com.obletec.bplusc.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ReaderSettingMoreActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.night.DayAndNight;
import com.obletec.bplusc.screen.ScreenUtil;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.view.ITitleClickListener;

import java.util.List;
import java.util.Stack;

public abstract class CMActivity extends FragmentActivity implements ITitleClickListener{

	protected final String Tag = "CMActivity";
	private String mEvent;

	/**
	 * 暂时释放内存资源，将资源的应用置空，以利于垃圾回收机制的工作 释放的资源不能够是UI绘制引用的资源，否则可能导致应用抛出异常
	 */
	protected void temporarilyReleaseRes() {

	}

	/**
	 * 回复被暂时释放的资源 该操作是temporarilyReleaseRes的逆操作，应在Activity被恢复时调用
	 */
	protected void recoveryTmpReleasedRes() {

	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates with no parent so the root view can be given its layer type before it is
		// attached; the View overload below applies the same rule.
		LayoutInflater li = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = li.inflate(layoutResID, null);
		
		// Every activity except BookReader draws its content in a software layer on API 21 and
		// later; BookReader keeps the default layer type.
		if (!(this instanceof BookReader)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		super.setContentView(contentView);
	}

	@Override
	public void setContentView(View view) {

		if (!(this instanceof BookReader)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		super.setContentView(view);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences are loaded before the font-size check below reads them, and before subclass
		// onCreate code that runs after super.
		ReaderPreferences.load(this);

		// The first activity creates the stack lazily; all later activities share it, and each new
		// one goes on top.
		if (activityList == null) {
			activityList = new Stack<CMActivity>();
		}

		activityList.add(this);

		//第一次安装时，SharedPrerences无值,设置默认字号为21
		if (ReaderPreferences.getFontSize() == 0) {
			
            DisplayMetrics dm = new DisplayMetrics();   
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The screen is classified by pixel area rather than density: a 720 by 1280 display
            // gives 921600, and only an exact match with one of the two high-density constants
            // selects the larger font; any other area gets the default size.
            float s=dm.heightPixels*dm.widthPixels;   

            if(s == ReaderPreferences.HIGHT_DENSITY_DEVICE || s == ReaderPreferences.HIGHT_DENSITY_DEVICE2){
            	ReaderPreferences.setFontSize(ReaderPreferences.HIGHT_DENSITY_FONT_SIZE);
            }else{
            	ReaderPreferences.setFontSize(ReaderPreferences.DEFAULT_FONT_SIZE);
            }
            // Saving the chosen size keeps this block from running again as long as that size is
            // non-zero.
            ReaderPreferences.save();
		}
	}

	/**
	 * Raw stack shared by all instances; the last element is the current activity, so callers cast
	 * entries back to CMActivity.
	 */
	public static Stack activityList;

	public static CMActivity getCurrentActivity() {
		// Returns null when no activity has been created yet or all have been removed.
		if ((activityList == null) || (activityList.isEmpty())) {
			return null;
		}
		return (CMActivity) activityList.lastElement();
	}

	public static void finishOffice() {
		// Broadcasts the office finish action with STARTFROMMAINAPP set, sending through whichever
		// activity is on top of the stack.
		Intent intent = new Intent("com.ophone.reader.ui.office.finish");
		intent.putExtra("STARTFROMMAINAPP", true);
		getCurrentActivity().sendBroadcast(intent);
	}

	public static void finishBookReaderActivity() {
		if (activityList == null) {
			return;
		}
		int size = activityList.size();

		// Scans from the bottom and finishes only the first BookReader found; breaking right away
		// also stops the loop from walking on after finish removes that entry and shifts the
		// stack.
		for (int i = 0; i < size; i++) {
			CMActivity activity = (CMActivity) activityList.get(i);
			if (activity instanceof BookReader) {
				activity.finish();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (activityList != null) {
			// Removing here also covers activities destroyed without finish being called.
			activityList.remove(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NLog.i("wjd", "progress id from '" + ReaderPreferences.getMyProgressId());
		// A stored id other than -99 that differs from the current pid was written by another
		// process; the service is then stopped, every tracked activity is finished, and none of
		// the resume work below runs.
		if (ReaderPreferences.getMyProgressId() != -99
			&& ReaderPreferences.getMyProgressId() != android.os.Process.myPid()) {
			NLog.i("wjd", "progress has killed, as progress id from '" + ReaderPreferences.getMyProgressId() + "'change to '" + android.os.Process.myPid() + "'");
			stopService(new Intent(this, MainService.class));
			popAllActivity();
		} else {

			if (activityList != null) {
				if (activityList.contains(this)) {
					// Moving this activity to the top keeps lastElement pointing at the visible
					// activity when the user returns to one lower in the stack.
					if (this != activityList.lastElement()) {
						activityList.remove(this);
						activityList.add(this);
					}
				}
			}

			try {
				recoveryTmpReleasedRes();
				// After the move, size minus 2 is the activity just below this one; with one or no
				// entries the index is negative and nothing is released. Any exception, including
				// from a null stack, is swallowed so the rest of resume still runs.
				int lastExceptCurrent = activityList.size() - 2;

				if (lastExceptCurrent >= 0) {
					CMActivity last = (CMActivity) activityList
							.get(lastExceptCurrent);
					last.temporarilyReleaseRes();
				}
			} catch (Exception e) {

			}

			try {
				int lockTime = Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT);
				// The system timeout becomes the backup only when it matches neither the stored
				// backup nor the reader's own timeout, so the reader's timeout value is never
				// stored as the backup.
				if (lockTime!=ReaderPreferences.getScreenOffTimerBak()
						&&lockTime!=ReaderPreferences.getScreenOffTimeout()) {
					ReaderPreferences.setScreenOffTimerBak(lockTime);
				}
			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			}
			ReaderPreferences.getScreenOffTimeout();
			// 进入阅读相关界面时，调用当前预设的亮度
			if (this != null) {
				// Brightness is applied only in the reader screens, automatic or manual according
				// to the saved flag.
				if (this instanceof BookReader || this instanceof MagazineReader || this instanceof ReaderSettingMoreActivity) {
					// 首次进入阅读器且为日间时，清除首次进入标记
					if (ReaderPreferences.getFirstInReader() && ReaderPreferences.getNightValue() == 0) {
						ReaderPreferences.setFirstInReader(false);
						ReaderPreferences.save();
					}

					if (ReaderPreferences.getIsAutoBright()) {
						ScreenUtil.applyBrightness(this, true);
					} else {
						ScreenUtil.applyBrightness(this, false);
					}
				}
			}
			
			// With night and eye protection both on, the most recent theme decides; night alone
			// gives night, eye protection alone gives eye protection, and neither gives day.
			if (ReaderPreferences.getNightTheme()) {
				if (ReaderPreferences.getEyeProtectionTheme()) {
					if (ReaderPreferences.getIsLatestThemeNight()) {
						DayAndNight.Instance().night();
					} else {
						DayAndNight.Instance().openEyeProtection();
					}
				} else {
					DayAndNight.Instance().night();
				}
			} else {
				if (ReaderPreferences.getEyeProtectionTheme()) {
					DayAndNight.Instance().openEyeProtection();
				} else {
					DayAndNight.Instance().day();
				}
			}
		}
	}

	public void onPhoneRing() {

	}

	public void onPhoneIdle() {

	}

	public static void popAllActivityExceptOne() {
		if (activityList == null) {
			return;
		}
		
		int size = activityList.size();
		int exeptOneIndex = 0;

		// Walks the stack from the bottom, removing and finishing each non-null entry; lowering
		// both size and index after a removal keeps the index on the slot the next entry shifts
		// into. A null entry is skipped and stays in the stack.
		while (exeptOneIndex < size) {
			CMActivity activity = (CMActivity) activityList.get(exeptOneIndex);

			if ( activity != null) {
				activityList.remove(exeptOneIndex);
				activity.finish();
				size--;
				exeptOneIndex--;
			} 	
			exeptOneIndex++;
		}
		
	}
	
	public static void popAllActivity() {
		if (activityList == null) {
			return;
		}

		while (!activityList.isEmpty()) {
			// Entries are removed before finish is called, so the finish override finds them
			// already gone.
			Activity activity = (Activity) activityList.remove(0);
			if (activity != null) {
				activity.finish();
			}
		}
	}

	@Override
	public void finish() {
		if (activityList != null) {
			if (!activityList.isEmpty()) {
				// Removing before super.finish keeps getCurrentActivity from returning an activity
				// that is finishing.
				activityList.remove(this);
			}
		}
		super.finish();
	}

	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list counts as background; otherwise the result is true only when a
		// process named after the package has foreground importance.
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 判断应用是否处于前台
		if (!isAppOnForeground()) {
			// The theme is cleared only when the whole app, not just this activity, has left the
			// foreground.
			DayAndNight.Instance().clearTheme();
		}
	}
	
	@Override
	public void onSearchClickListener() {
		
	}
	
	@Override
	public void onWeatherClickListener() {
    	// The weather, wlan, menu, catalog and listening handlers only show a toast naming the
    	// button; search and setting do nothing.
    	Toast.makeText(this, "weather", Toast.LENGTH_LONG).show();
    }
    
	@Override
	public void onWlanRegistClickListener() {
		Toast.makeText(this, "wlan regist", Toast.LENGTH_LONG).show();
    }
    
	@Override
	public void onBackClickListener() {
		finish();
    }
    
	@Override
	public void onMenuClickListener() {
		Toast.makeText(this, "menu", Toast.LENGTH_LONG).show();
    }
    
	@Override
	public void onBookStoreClickListener() {
		// Broadcasts the office finish through the top activity first, then finishes every
		// non-null tracked activity, this one included.
		finishOffice();
		popAllActivityExceptOne();
    }
    
	@Override
	public void onCatalogClickListener() {
		Toast.makeText(this, "catalog", Toast.LENGTH_LONG).show();
    }
    
	@Override
	public void onListeningClickListener() {
		Toast.makeText(this, "listening", Toast.LENGTH_LONG).show();
    }
    
	@Override
	public void onSettingClickListener() {
		
	}

}
