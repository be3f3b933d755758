package com.obletec.bplusc.reader;

/**
 * 章节列表公用逻辑的回调接口
 */
public interface ChapterListCallback {

   /**
    * 向下刷新
    */
    public void onRefresh();
    
    /**
     * 向上刷新
     */
    public void onLoadMore();
    
    /**
     * 重新获取数据
     */
    public void reloadDataOnline();
    
}
