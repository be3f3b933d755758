/*
 * Static helpers that read app traffic counters, memory use and cpu0 frequency. They also read and
 * write the time the app went to background, kept in the belratix shared preferences.
 */
package com.belratix.mandroid.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 手机环境数据及本地保存的SDK状态
 */
public class AndroidUtils {

	private static final String PREFS = "belratix";
	private static final String CPU_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";

	/** 本应用累计上行字节数 */
	public static long getTotalTxBytes(Context ctx) {
		// The count comes from TrafficStats for this app's uid; TrafficStats.UNSUPPORTED is passed
		// through as is.
		return TrafficStats.getUidTxBytes(ctx.getApplicationInfo().uid);
	}

	/** 本应用累计下行字节数 */
	public static long getTotalRxBytes(Context ctx) {
		return TrafficStats.getUidRxBytes(ctx.getApplicationInfo().uid);
	}

	/** 已用内存(KB) */
	public static String getMemoryInfo(Context ctx) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		// Used memory is total minus available bytes, in KB. For example, 4194304000 total and
		// 1048576000 available give 3072000.
		return String.valueOf((mi.totalMem - mi.availMem) / 1024);
	}

	/** cpu0当前频率(KHz)，读不到时为"N/A" */
	public static String getCurrentCpuFreq(Context ctx) {
		try (BufferedReader reader = new BufferedReader(new FileReader(CPU_FREQ_FILE))) {
			// A missing file, an empty file (readLine returns null) or any read error gives "N/A".
			return reader.readLine().trim();
		} catch (Throwable e) {
			return "N/A";
		}
	}

	/** 上次退到后台的时间(ms)，没有时为0 */
	public static long readToBackTm(Context ctx) {
		return prefs(ctx).getLong("to_back_tm", 0);
	}

	public static void saveToBackTm(Context ctx, long tm) {
		prefs(ctx).edit().putLong("to_back_tm", tm).commit();
	}

	static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
