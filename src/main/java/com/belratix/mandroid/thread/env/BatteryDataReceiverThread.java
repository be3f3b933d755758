/*
 * run() registers a receiver for the battery broadcast and records the charge percent in a static
 * map. Any thread may read that map through getDataByKey. Nothing is stored until run has been
 * called with a context.
 */
package com.belratix.mandroid.thread.env;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 接收电池电量广播，保存最新电量供环境数据收集使用
 */
public class BatteryDataReceiverThread implements Runnable {

    private static final Map<String, String> data = new ConcurrentHashMap<String, String>();
    private final Context context;

    public BatteryDataReceiverThread(Context context) {
        this.context = context;
    }

    /**
     * @param key 如"battery"（电量百分比）
     * @return 没有数据时为""
     */
    public static String getDataByKey(String key) {
        String value = data.get(key);
        return value == null ? "" : value;
    }

    @Override
    public void run() {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                if (level >= 0 && scale > 0) {
                    // For example, level 45 with scale 50 gives 90, and integer division
                    // truncates. A missing level (-1) or a scale of 0 is skipped.
                    data.put("battery", String.valueOf(level * 100 / scale));
                }
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
