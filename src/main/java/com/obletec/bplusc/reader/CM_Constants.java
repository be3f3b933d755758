package com.obletec.bplusc.reader;

/**
 * 常量存放
 */
public final class CM_Constants {
    /** 是否支持控件聚焦. */
    public static final boolean IS_FOCUSABLE = false;

}
