/*
 * Holds one chapter row's views together with that row's chapter type and chapter data.
 */
package com.obletec.bplusc.reader.book.chapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.reader.ChapterInfo;

public class BookChapterItemHolder {
	ImageView mNewIcon;
	TextView mTextView;
	TextView mTimeTextView;
	TextView mChapterSize;
	View mLineView;
	ImageView mFreeIcon;
	
	int mChapterType;  //包月章节 或 免费章节
	
	ChapterInfo mChapterInfo;
	
	BookChapterItemHolder(int chapterType) {
		this.mChapterType = chapterType;
	}
	
	BookChapterItemHolder(int chapterType, ChapterInfo chapterInfo) {
		this.mChapterType = chapterType;
		this.mChapterInfo = chapterInfo;
	}
	
	void setChapterInfo(ChapterInfo chapterInfo) {
		// A null chapter clears the stored info but keeps the previous type.
		if (chapterInfo != null) {
			this.mChapterType = chapterInfo.getChapterInfoType();
		}
		this.mChapterInfo = chapterInfo;
	}
	
}
