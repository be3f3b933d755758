/*
 * Runs a polling loop that refreshes a shared CPU frequency string every 400 ms, which
 * PhoneEnvCollector reads through getCurrentCpuFreq; getInstance hands out one shared instance,
 * and isRunning makes a second run call on that instance return at once.
 */
package com.belratix.mandroid.thread.env;

import android.content.Context;

import com.belratix.mandroid.tools.AndroidUtils;

/**
 * 搜集cpu使用信息的线程
 */
public class CpuUseDataThread implements Runnable {

    private static CpuUseDataThread instance = null;
    /**
     * Holds "N/A" until the first sample; static, so readers need no instance.
     */
    private static String currentCpuFreq = "N/A";

    private boolean isRunning = false;

    // 手机上下文
    private Context context;

    public CpuUseDataThread(Context context) {
        this.context = context;
    }

    public static CpuUseDataThread getInstance(Context c) {
        if (null == instance) {
            instance = new CpuUseDataThread(c);
        }

        return instance;
    }

    public static String getCurrentCpuFreq() {
        return currentCpuFreq;
    }

    @Override
    public void run() {
        if (isRunning) {
            return;
        }

        // 没有Context时不收集
        if (null == this.context) {
            return;
        }

        isRunning = true;

        // 每次收集的间隔毫秒数
        int secondsPerTime = 400;

        // Loops with no exit condition; an interrupt during sleep is only printed and sampling
        // carries on.
        for (; ; ) {
            // 获取cpu使用情况
            currentCpuFreq = AndroidUtils.getCurrentCpuFreq(context);

            long sleeptime = secondsPerTime;

            try {
                Thread.sleep(sleeptime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
