/*
 * Reads and writes screen settings. Brightness and the screen-off timeout are read from and
 * written to the system settings, while window brightness is set on an activity. The
 * auto-brightness choice is kept in ReaderPreferences. applyBrightness chooses either auto mode or
 * the stored night value and passes it to setWindowBrightness.
 */
package com.obletec.bplusc.screen;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.util.NLog;

/**
 * @file ScreenUtil.java 工具类 获取手机屏幕数据
 * 设置屏幕
 */
public class ScreenUtil {
	

	/**获取屏幕亮度*/
	public static int getScreenBrightness(Activity activity) {

	    // 255 is returned when the system brightness cannot be read.
	    int nowBrightnessValue = 255;

	    ContentResolver resolver = activity.getContentResolver();

	    try {

	    	nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);

	    } catch (Exception e) {

	    	e.printStackTrace();

	    }
	    return nowBrightnessValue;
	}
	
	/**获取屏幕亮度时间*/
	public static int getScreenOffTime(Context context) {
		// 0 is returned when the timeout cannot be read.
		int time = 0;

		try {
			time = android.provider.Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);

		} catch (Exception e) {

			e.printStackTrace();

		}
		return time;
	}
	/**
	 * 调整屏幕亮度，true为自动，false为非自动
	 * @param activity
	 * @param brightness
	 */
	public static void applyBrightness(Activity activity, boolean brightness) {
		// true clears the window's brightness override so the system level applies; false applies
		// the night value stored in ReaderPreferences.
		if(brightness) {
			setWindowBrightness(true, activity, getScreenBrightness(activity));
		} else {
			setWindowBrightness(false, activity, ReaderPreferences.getNightValue());
		}
	}
	
	/**调整屏幕亮度*/
	public static void setScreenBrightness(Context context ,int value){
		android.provider.Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
	}
	
	/**设置自动调整屏幕亮度 true自动 false非自动*/
	public static void setAutoBrightness(boolean isAuto) {
		ReaderPreferences.setIsAutoBright(isAuto);
		ReaderPreferences.save();
	}
	
	/**
	 * 调整window屏幕
	 * @param isAuto true为自动，false为非自动
	 */
	public static void setWindowBrightness(boolean isAuto, Activity activity, int value) {

		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

		if (isAuto) {

			// -1 is the platform value for no override, so the window follows the system
			// brightness.
			lp.screenBrightness = -1.0f;

			activity.getWindow().setAttributes(lp);

		} else {

            // 当亮度小于30时， 调整为30
            int brightness = Math.round(value);
            // Values below 30 are raised to 30 before scaling to the 0 to 1 range. For example, 10
            // becomes 30/255, about 0.118, and 255 becomes 1.0.
            if(brightness < 30) {
                brightness = 30;
            }
			lp.screenBrightness = (brightness) / 255.0f;

			activity.getWindow().setAttributes(lp);

		}
	}
	
	/**获取屏幕是否自动调整亮度*/
	public static boolean isAutoBrightness() {
		return ReaderPreferences.getIsAutoBright();
	}
	
	/**
	 * 设置屏幕保持时间
	 * @param context
	 * @param second
	 */
	public static void setScreenOffTime(Context context, int second) {
		try {
			int time = android.provider.Settings.System.getInt(context
					.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			// The setting is written and logged only when it differs from the current value.
			// SCREEN_OFF_TIMEOUT is kept in milliseconds, and the value is written exactly as
			// passed.
			if (time != second) {
				android.provider.Settings.System.putInt(context
						.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, second);
				NLog.e("ScreenUtil", "setScreenOffTime:" + second);
			}
		} catch (Exception e) {

			e.printStackTrace();

		}
	}
}
