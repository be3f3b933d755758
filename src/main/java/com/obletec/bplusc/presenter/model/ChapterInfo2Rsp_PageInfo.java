package com.obletec.bplusc.presenter.model;

import com.neusoft.html.HtmlDocumentRsp;

/**
 * 非flash 每次分页数据结构
 */
public class ChapterInfo2Rsp_PageInfo
{
	/**
	 * count, offset and order together place this page in its chapter's text.
	 */
	private int count; //对应本页字符个数
	private int order;
	private int offset; //对应页开始偏移量
	private String pageContent; //对应本页内容
	private String chapterPath; //对应本页所在路径名
    private HtmlDocumentRsp mHtmlDocumentRsp; //对应本页内容的HtmlDocumentRsp
	
	/**
     * 清除临时数据
     */
    public void clear()
    {
        // Clears the document before dropping it so its contents are freed even if another holder
        // keeps the reference.
        if(mHtmlDocumentRsp!=null)
        {
            mHtmlDocumentRsp.clear();
            mHtmlDocumentRsp = null;
        }
        chapterPath = null;
    }
	
    /**
     * 获取chapterPath
     * @return
     */
	public String getChapterPath() {
		return chapterPath;
	}

    /**
     * 获取对应本页字符个数
     * @return
     */
	public int getCount() {
		return count;
	}

    /**
     * 获取HtmlDocumentRsp
     * @return
     */
    public HtmlDocumentRsp getHtmlDocumentRsp()
	{
		return mHtmlDocumentRsp;
	}

    /**
     * 获取对应本页偏移量
     * @return
     */
	public int getOffset() {
		return offset;
	}

    /**
     * 获取页序分序号
     * @return
     */
	public int getOrder() {
		return order;
	}
	
    /**
     * 获取对应本页内容
     * @return
     */
	public String getPageContent() {
		return pageContent;
	}

    /**
     * 设置chapterPath
     * @param chapterPath
     */
	public void setChapterPath(String chapterPath) {
		this.chapterPath = chapterPath;
	}

    /**
     * 设置对应本页字符个数
     * @param count
     */
	public void setCount(int count) {
		this.count = count;
	}
	/**
     * 设置HtmlDocumentRsp
     * @param htmlDocumentRsp
     */
    public void setHtmlDocumentRsp(HtmlDocumentRsp htmlDocumentRsp)
    {
        this.mHtmlDocumentRsp = htmlDocumentRsp;
    }

    /**
     * 设置对应本页偏移量
     * @param offset
     */
	public void setOffset(int offset) {
		this.offset = offset;
	}

    /**
     * 设置页序号
     * @param order
     */
	public void setOrder(int order) {
		this.order = order;
	}

    /**
     * 设置对应本页内容
     * @param pageContent
     */
	public void setPageContent(String pageContent) {
		this.pageContent = pageContent;
	}
	

}
