/*
 * Holds one download entry's content, chapter and status fields. Callers fill it with the setters
 * and read it with the getters; the class does no validation or computation.
 */
package com.obletec.bplusc.reader;

public class DownloadModel {

	/**
	 * Defaults to 0 until setDownLoadType is called.
	 */
	int DownLoadType;
	String mBigLogo;
	String mContentId;
	String mContentType;
	String mContentName;
	String mAuthorName;
	String mDescription;
	String mChargeMode;
	/**
	 * mChapterId and chapterSize are public, so other code can assign them directly without the
	 * setters.
	 */
	public String mChapterId;
	String mChapterName;
	String mStatusText;
	long mStart;
	/**
	 * Status as a MultiDownLoadModel.DownLoadStatus value, kept next to the free-text mStatusText.
	 * This class does not keep the two in step.
	 */
	MultiDownLoadModel.DownLoadStatus mStatusEnum;
	public String chapterSize;
	/**
	 * Stays false until setExistOnLocal is called.
	 */
	boolean isExistOnLocal;
	
	
	public String getChapterSize() {
		return chapterSize;
	}



	public int getDownLoadType() {
		return DownLoadType;
	}



	public String getmAuthorName() {
		return mAuthorName;
	}



	public String getmBigLogo() {
		return mBigLogo;
	}


	
	public String getmChapterId() {
		return mChapterId;
	}



	public String getmChapterName() {
		return mChapterName;
	}



	public String getmChargeMode() {
		return mChargeMode;
	}



	public String getmContentId() {
		return mContentId;
	}



	public String getmContentName() {
		return mContentName;
	}



	public String getmContentType() {
		return mContentType;
	}



	public String getmDescription() {
		return mDescription;
	}



	public long getmStart() {
		return mStart;
	}



	public MultiDownLoadModel.DownLoadStatus getmStatusEnum() {
		return mStatusEnum;
	}



	public String getmStatusText() {
		return mStatusText;
	}
	
	public boolean isExistOnLocal() {
		return isExistOnLocal;
	}

	public void setChapterSize(String chapterSize) {
		this.chapterSize = chapterSize;
	}


	public void setDownLoadType(int downLoadType) {
		// The field name starts with a capital letter, so it differs from the parameter and needs
		// no this qualifier.
		DownLoadType = downLoadType;
	}
	
	public void setExistOnLocal(boolean isExistOnLocal) {
		this.isExistOnLocal = isExistOnLocal;
	}



	public void setmAuthorName(String mAuthorName) {
		this.mAuthorName = mAuthorName;
	}



	public void setmBigLogo(String mBigLogo) {
		this.mBigLogo = mBigLogo;
	}



	public void setmChapterId(String mChapterId) {
		this.mChapterId = mChapterId;
	}



	public void setmChapterName(String mChapterName) {
		this.mChapterName = mChapterName;
	}



	public void setmChargeMode(String mChargeMode) {
		this.mChargeMode = mChargeMode;
	}



	public void setmContentId(String mContentId) {
		this.mContentId = mContentId;
	}



	public void setmContentName(String mContentName) {
		this.mContentName = mContentName;
	}



	public void setmContentType(String mContentType) {
		this.mContentType = mContentType;
	}



	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}



	public void setmStart(long mStart) {
		this.mStart = mStart;
	}



	public void setmStatusEnum(MultiDownLoadModel.DownLoadStatus mStatusEnum) {
		this.mStatusEnum = mStatusEnum;
	}



	public void setmStatusText(String mStatusText) {
		this.mStatusText = mStatusText;
	}
}
