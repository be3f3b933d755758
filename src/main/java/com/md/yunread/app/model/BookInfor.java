/*
 * Carries one book's state for the client as public fields that are read and written directly,
 * covering catalogue data, shelf and collection ids, reading and borrowing state, download data
 * and note data. Several status fields start at set defaults rather than null. toString joins a
 * fixed subset of the fields into one line.
 */
package com.md.yunread.app.model;

import java.io.Serializable;

public class BookInfor implements Serializable {
	/**
	 * The explicit serialVersionUID lets objects serialized earlier still deserialize after
	 * compatible field changes; changing the value makes Java reject those objects with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -6540394855605035498L;
	public int apptype;//图书的阅读类型    纸上，非纸上
	/**
	 * Starts at -1, which lies outside the listed states 1 to 4, so an unset record can be told
	 * apart from every real state.
	 */
	public int paperReadState = -1;//纸上阅读 阅读状态 阅读为：1，预约：2，借阅：3，团购借阅：4
	public String userid;
	public long id;
	public String moduleID;
	/**
	 * These four status strings begin with fixed default codes instead of null; IsDownload has no
	 * default and stays null until assigned.
	 */
	public String IsEbookStatus = "1"; //是否借阅
	public String IsPaperBookStatus = "3"; //是否借阅
	public String IsHolding = "1"; //马上预定
	public String IsRecom = "1"; //精品推荐
	public String IsDownload;//是否下载
	public String recordid;  //图书id
	public String isbn; //国际标准书号ISBN
	public String booktitle; //书名
	public String rate; //图书评价等级
	public String author; //作者
	public String sectiontitle; //节标题
	public String pagenum;//页号
	public String catalog; //目录条目
	public String subject;//图书主题
	public String publish; //出版社
	public String publishDate; //出版日期
	public int sortid; //分类ID
	public String clc; //分类法
	public String fullurl; //全文链接地址
	public String picurl; //图书封面链接地址
	public String bz;
	public String snumber;//复本
	public String booktype; //馆藏情况
	public String bookCurrent; //图书流通情况
	public String collectid; //收藏ID
	public String rackid;//书架ID
	public int rnewcount;
	public String chapterids;//章节id
	public String bookOpenTime;//图书最近阅读时间
	public String borrowTime;//借书时间
	public String filetype;//文件类型
	public String price;
	public String bookDesc; //图书概述
	public int bookCategoryId; //分类表ID
	public String bookCategroyName;//分类名称
	public String booksize; //图书大小
	public String bookPath; //图书保存路径
	public String noteContent;   //笔记内容
	public String noteAddTime; //笔记添加时间
	public String bookNote;
	public String binding;//纸质书
	public String bookAddTime;
	public int IsSelect;  //书架图书是否被选中  0-未选中   1-选中
	public int isOutOfDate;  //借阅图书 是否过期-1-过期，或者过期20天 0-未过期
	public String IsCollectBook; //是否是收藏图书
	public int noteNeedUpload; //0不需要上传，1需要上传
	public int isDelete; //图书笔记是否删除  0-未删除，1-删除
	public int needAddToColl;//分类是否被删除默认为-1，如果传自定义 分类的id 那么就不能添加到默认收藏组中
	public int uploadStatus;
	public int noteID;//笔记ID

	@Override
	public String toString() {
		// Built by string concatenation, so null fields print as the text null; id, apptype,
		// subject, binding, booksize, uploadStatus, noteNeedUpload and isDelete, among others, are
		// left out.
		return "BookInfor [recordid=" + recordid + ",userid=" + userid + ",rackid=" + rackid + ",collectid=" + collectid + ",IsEbookStatus=" + IsEbookStatus + "" +
				",IsPaperBookStatus=" + IsPaperBookStatus + ""
				+ ",isbn=" + isbn + ", booktitle=" + booktitle + ", rate=" + rate + ",author=" + author + ", "
				+ "publish="
				+ publish + ", price=" + price + ", clc=" + clc + ", fullurl=" + fullurl + "," +
				"picurl="
				+ picurl + ", bookPath=" + bookPath + ", booktype=" + booktype +
				",bookOpenTime=" + bookOpenTime + ",IsSelect=" + IsSelect + "" +
				",moduleID=" + moduleID +
				",sortid=" + sortid + ",bookNote=" + bookNote +
				",noteID=" + noteID +
				",noteContent=" + noteContent +
				",sectiontitle=" + sectiontitle +
				",noteAddTime=" + noteAddTime +
				",pagenum=" + pagenum +
				",paperReadState=" + paperReadState +
				",IsDownload=" + IsDownload +
				",borrowTime=" + borrowTime +
				",chapterids=" + chapterids +
				",filetype=" + filetype +
				",bz=" + bz +
				"]";
	}
}
