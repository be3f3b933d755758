package com.obletec.bplusc.reader;

import android.content.Intent;

/**
 * 阅读业务逻辑监听器
 * 
 * 
 */
public interface BookDetail {

    /**
     * 跳转到某个章节
     * 
     * @param intent 章节信息
     */
    public void turnToChapterFromList(Intent intent);
    /**
     * 滚动到左边界
     */
    public void scrollSmoothlyToLeftBound();
    /**
     * 滚动到右边界
     */
    public void scrollSmoothlyToRightBound();
}
