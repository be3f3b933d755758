package com.obletec.bplusc.httpservice.netstate;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obletec.bplusc.util.BPlusCApp;

import java.util.Map;

/**
 * Stand-in for the device's SIM card service (the phone's identity). It asks the platform's
 * TelephonyManager; where the platform refuses (no permission, no SIM) it answers "no SIM".
 */
public class PhoneInfo {

	/**
	 * IMSI of the main SIM card, or null when there is none or it may not be read.
	 */
	public static String getMainCardIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Whether a ready SIM card is in the device. The JS parameters are not needed.
	 */
	public static boolean isDeviceHasSIMCard(Map params) {
		try {
			TelephonyManager tm = (TelephonyManager) BPlusCApp.getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			return false;
		}
	}
}
