/*
 * Keeps the most recently constructed subclass in a static slot; getInstance returns it, or null
 * before any construction.
 */
package com.obletec.bplusc.reader.book;

public abstract class AbsSaveProgress {
	static AbsSaveProgress INSTANCE;
	
	public abstract void updateSystemBookMark(String bookid, String chapterID, int chapterPosition);
	
	public AbsSaveProgress() {
		INSTANCE = this;
	}
	
	public static AbsSaveProgress getInstance() {
		return INSTANCE;
	}
}
