package com.dalroro.android.common.utils;

import java.util.ArrayList;

/**
 * 分页结果
 * 
 */
public class PageResult<T> {



	/**
	 * Paging result with its records, totals and the window of page numbers to show.
	 */
	private boolean success = false;//是否成功
	private String pageInfo;//本页码标题名称
	private String lastTime;//最后更新时间(分页使用)
	private int code;//返回标示
	//这里是统计信息
	private int state;//统计信息使用
	private String message;//错误提示
	private long totalpage = 1L;// 总页数
	private long totalrecord;// 总记录数
	//下面是当前页信息
	private ArrayList<T> records;// 查询记录存储的集合
	private int currentpage = 1;// 当前页
	private int pagecode = 10;// 显示页码值
	private int firstindex = 0;// 开始索引(默认取值)
	private int maxresult = 12;// 最大显示条数(默认取值)
	private boolean hasNext;//是否有下一页

	private PageIndex pageindex;// 获得页码索引值

	/**
	 * A page size below 1 falls back to 12, so the page count division never divides by zero.
	 */
	public PageResult(boolean success, int pagesize, int pagenum) {
		this.success = success;
		maxresult = pagesize;
		if (maxresult < 1) //保险处理
			maxresult = 12;
		currentpage = pagenum;
	}

	public PageResult(int pagesize, int pagenum) {
		maxresult = pagesize;
		if (maxresult < 1)
			maxresult = 12;
		currentpage = pagenum;
	}

	/**
	 * 分页处理出错调用
	 * @param success
	 */
	public PageResult(boolean success) {
		this.success = success;
	}

	/**
	 * 取得统计状态
	 * @return
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * 取得页码提示信息
	 * @return
	 */
	public String getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(String pageInfo) {
		this.pageInfo = pageInfo;
	}

	/**
	 * 取得最后更新时间
	 * @return
	 */
	public String getLastTime() {
		return lastTime;
	}

	/**
	 * 设置最后更新时间
	 * @param lastTime
	 */
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	/**
	 * 是否有下一页
	 * @return
	 */
	public boolean hasNext() {
		return hasNext;
	}

	/**
	 * 设置是否还有下一页
	 * @param hasNext
	 */
	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	/**
	 * 取得页码值
	 * @return
	 */
	public int getPagecode() {
		return pagecode;
	}
	/**
	 * 设置页码值
	 * @param pagecode
	 */
	public void setPagecode(int pagecode) {
		this.pagecode = pagecode;
	}

	/**
	 * 设置集合
	 * 
	 * @param qr
	 */
	public void setQueryResult(ArrayList<T> qr) {
		// The total is the size of the list given, so the total page count only covers these
		// records.
		this.setTotalrecord(qr.size());
		this.setRecords(qr);
	}

	/**
	 * 取得记录总数
	 * 
	 * @return
	 */
	public long getTotalrecord() {
		return totalrecord;
	}

	/**
	 * 设置记录总数
	 * 
	 * @param totalrecord
	 */
	public void setTotalrecord(long totalrecord) {
		// Rounds up. Example: 25 records at 12 per page gives 3 pages. maxresult must be at least
		// 1 at this point.
		this.totalrecord = totalrecord;
		this.setTotalpage(this.totalrecord % maxresult == 0 ? this.totalrecord
				/ maxresult : this.totalrecord / maxresult + 1);
	}

	/**
	 * 取得查询记录集合
	 * 
	 * @return
	 */
	public ArrayList<T> getRecords() {
		return records;
	}

	/**
	 * 设置查询记录集合
	 * 
	 * @param records
	 */
	public void setRecords(ArrayList<T> records) {
		this.records = records;
	}

	/**
	 * 取得页码索引
	 * 
	 * @return
	 */
	public PageIndex getPageindex() {
		return pageindex;
	}


	/**
	 * 取得总页数
	 * 
	 * @return
	 */
	public long getTotalpage() {
		// An empty result still reports one page.
		if (totalpage < 1)
			totalpage = 1;
		return totalpage;
	}

	/**
	 * 设置当前页码
	 * 
	 * @param currentpage
	 */
	public void setCurrentpage(int currentpage) {
		this.currentpage = currentpage;
	}

	/**
	 * 设置总页数.同时初始化页码索引
	 * 
	 * @param totalpage
	 */
	public void setTotalpage(long totalpage) {
		// The page window uses pagecode and currentpage as they are now, so set them before the
		// totals.
		this.totalpage = totalpage;
		pageindex = getPageIndex(pagecode, currentpage, totalpage);
	}

	/**
	 * 取得页面加载数
	 * 
	 * @return
	 */
	public int getMaxresult() {
		return maxresult;
	}

	/**
	 * 设置页面加载数
	 * 
	 * @param pagesize
	 */
	public void setMaxresult(int pagesize) {
		this.maxresult = pagesize;
	}

	/**
	 * 取得当前页码值
	 * 
	 * @return
	 */
	public int getCurrentpage() {
		if (currentpage < 1)
			currentpage = 1;
		return currentpage;
	}

	/**
	 * 获取当前页首条记录索引
	 * 
	 * @return
	 */
	public int getFirstindex() {

		// Example: page 3 at 12 per page starts at index 24.
		firstindex = (getCurrentpage() - 1) * maxresult;
		return firstindex;

	}

	/**
	 * 分页操作是否成功
	 * 
	 * @return
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * 设置分页操作返回结果
	 * 
	 * @param success
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * 获取页码索引
	 * 
	 * @param viewpagecount
	 *            ：显示分页条数
	 * @param currenPage
	 *            ：当前页
	 * @param totalpage
	 *            ：总页数
	 * @return
	 */
	private PageIndex getPageIndex(long viewpagecount, int currenPage,
			long totalpage) {
		// Window of pagecode pages around the current page. Example: with a window of 10, current
		// page 5 and 20 pages, the window is 1 to 10. With current page 18 it runs 14 to 23, then
		// is clipped to 11 to 20.
		long startpage = currenPage
				- (viewpagecount % 2 == 0 ? viewpagecount / 2 - 1
						: viewpagecount / 2);
		long endpage = currenPage + viewpagecount / 2;
		// Near the start, the window is pinned at page 1 and filled forward as far as the total
		// allows.
		if (startpage < 1) { //开始页示过小
			//起始页
			startpage = 1L;
			//显示条数
			if (totalpage >= viewpagecount)
				endpage = viewpagecount;
			else
				endpage = totalpage;
		}
		// Near the end, the window is pinned at the last page and filled backward, never below 1.
		if (endpage > totalpage) { //结果页数超过总页数
			//总页数
			endpage = totalpage;
			//起始页
			if (endpage - viewpagecount > 0)
				startpage = endpage - viewpagecount + 1;
			else
				startpage = 1L;
		}
		return new PageIndex(startpage, endpage);
	}

	/**
	 * 获取分页返回结果描述
	 * @return
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 设置分页返回结果描述
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

}
