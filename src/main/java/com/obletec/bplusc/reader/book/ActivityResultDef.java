package com.obletec.bplusc.reader.book;

/**
 * 全局变量，使用Activity的回调函数public void onActivityResult(int requestCode, int
 * resultCode, Intent data)需要用到
 */
public class ActivityResultDef {
    /** 新建书签 */
    public static final int ADD_BOOKNOTE = 7;
    /** 修改书签 */
    public static final int MODIFY_BOOKNOTE = 8;
}
