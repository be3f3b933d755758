/*
 * Holds one volume of a chapter list: a name and the chapter entries added to it.
 */
package com.obletec.bplusc.presenter.model;

import java.util.ArrayList;

public class ChapterListRsp_VolumnInfo {
	private String 						volumnName;
	private ArrayList       			mChapterInfoList;
	
	/**
	 * Null entries are ignored, and the list is created on the first add, so getChapterInfoList
	 * returns null until an add or a set happens.
	 */
	public void addChapterInfo(ChapterListRsp_ChapterInfo chapterinfo){
		if (null != chapterinfo) {
			if (null == mChapterInfoList) {
				mChapterInfoList = new ArrayList();
			}
			mChapterInfoList.add(chapterinfo);
		}
	}
	
	public ArrayList getChapterInfoList(){
		return mChapterInfoList;
	}
	
	public String getVolumnName() {
		return volumnName;
	}

	public void setChapterInfoList(ArrayList chapterinfo) {
		this.mChapterInfoList = chapterinfo;
	}

	public void setVolumnName(String volumnName) {
		this.volumnName = volumnName;
	}

}
