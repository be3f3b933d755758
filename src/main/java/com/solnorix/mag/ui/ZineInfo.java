package com.solnorix.mag.ui;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Magazine metadata filled in by Zine.getZineInfo in a fixed field order. The bitmap is not serialized;
 * it is written as null.
 */
public class ZineInfo implements Serializable {
	public Bitmap img = null;
	public String filePath=null;//画图的文件路径
	public String fileName=null;//画图的文件名
	public String iName = "";//期刊名称
	public String iSubject = "";//期刊主题
	public String iSize = "";//期刊大小
	public String iSort = "";//期刊分类
	public String iDate = "";//期刊日期
	public String iDesc = "";//期刊描述
	public String iAuthor = "";//期刊作者
	public String iISDN = "";//期刊ISDN
	public int iChannel;//期刊适用渠道
	public int iPlatform;//期刊适用平台
	public int iScreenSize;//期刊适用屏幕尺寸
	public int iManufacturing;//期刊适用设备生产年份
	public int iVersion;//期刊适用App版本
	public int iCoverOffset;//HD图偏移量
	public int iCoverSize;//HD图大小

	public int iFirstPageId;//第一页id
	/**
	 * -1 means no background music when the source does not set it.
	 */
	public int iBackgroundMusicId = -1;//背景音乐id
	public boolean iContinuous = false;//是否连环画
	public int isRead=0;//是否已读

	public void setImage(boolean isDraw) {
	}  

	private void writeObject(ObjectOutputStream out) throws IOException {
		Bitmap keep = img;
		img = null;
		try {
			out.defaultWriteObject();
		} finally {
			img = keep;
		}
	}
	
	public String toString() {
		return iName+"***-------*******"+iDate;
	}

}
