/*
 * Keeps one Context in a static field so that classes without their own can reach it; initApp must
 * run before getInstance, which otherwise returns null, and a later initApp replaces the stored
 * value.
 */
package com.obletec.bplusc.util;

import android.content.Context;

/**
 * 保存全局Context，
 * 使其可以直接在级别较低的类中使用。
 */
public class ContextUtil {
    private static Context instance;
    
    public static void initApp(Context app){
        instance = app;
    }
    public static Context getInstance(){
        return instance;
    }
}
