/*
 * Keeps a process-wide flag telling whether the start guide should show, read once from PrefUtil
 * under key isStartGuide (default true) when the single instance is built; setNotStartGuide clears
 * it in memory and writes false back, so later launches read false.
 */
package com.md.yunread.app.model;

import android.content.Context;

import com.md.yunread.app.util.PrefUtil;

/**
 * 是否程序第一次启动引导标识
 */
public class AppInfo {
    private Context CONTEXT;
    private static AppInfo appInfo;
    private static Object lock = new Object();
    private boolean isStartGuide;
    private AppInfo(Context context) {
        this.CONTEXT = context;
        initDate();
    }
    /**
     * Double-checked creation under lock; only the first caller's context is kept and used for
     * every later preference write.
     */
    public static AppInfo getInstance(Context context) {
        if (appInfo == null) {
            synchronized(lock) {
                if (appInfo == null) {
                    appInfo = new AppInfo(context);
                }
            }
        }
         
        return appInfo;
    }
    private void initDate(){
        isStartGuide = PrefUtil.getInstance(CONTEXT).getBoolean("isStartGuide", true);
    }
    public boolean isStartGuide() {
        return isStartGuide;
    }
    public void setNotStartGuide() {
         this.isStartGuide = false;
         PrefUtil.getInstance(CONTEXT).putBoolean("isStartGuide", false);
    }
}
