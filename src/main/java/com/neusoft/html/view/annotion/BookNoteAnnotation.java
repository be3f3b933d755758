/*
 * Holds one note tied to a span of text: start and end indexes served through the Annotation
 * interface, plus a digest, the note text, a note id and a free slot for linked outside data. All
 * of it can be changed after construction.
 */
package com.neusoft.html.view.annotion;

public class BookNoteAnnotation implements Annotation {
	/**
	 * Neither the constructor nor set checks these bounds, so fromIndex may exceed toIndex or be
	 * negative.
	 */
	private int mFromIndex;
	private int mToIndex;
	private String mDigest;
	private String mNote;
	private String mNoteId;

	// 扩展用，用于关联外部数据关联而加入的数据
	private Object mRelatedData;

	public BookNoteAnnotation(String noteId, int startIndex, int endIndex,
			String digest, String note) {
		mFromIndex = startIndex;
		mToIndex = endIndex;
		mDigest = digest;
		mNote = note;
		mNoteId = noteId;
	}

	@Override
	public int fromIndex() {
		return mFromIndex;
	}

	@Override
	public int toIndex() {
		return mToIndex;
	}

	public String getDigest() {
		return mDigest;
	}

	public String getNote() {
		return mNote;
	}

	public String getNoteId() {
		return mNoteId;
	}

	public Object getRelatedData() {
		return mRelatedData;
	}

	public boolean isEmptyNote() {
		// A note of only spaces counts as non-empty, since its length is at least 1.
		return mNote == null || mNote.length() <= 0;
	}

	/**
	 * 批量设置注释的数据
	 * 
	 * @param noteId
	 *            笔记ID
	 * @param startIndex
	 *            起始位置
	 * @param endIndex
	 *            终止位置
	 * @param digest
	 *            文摘内容
	 * @param note
	 *            笔记内容
	 */
	public void set(String noteId, int startIndex, int endIndex, String digest,
			String note) {
		// Replaces every field except mRelatedData, so linked data carries over when the object is
		// reused for another note.
		mFromIndex = startIndex;
		mToIndex = endIndex;
		mDigest = digest;
		mNote = note;
		mNoteId = noteId;
	}

	/**
	 * 设置文摘内容
	 * 
	 * @param digest
	 *            文摘内容
	 */
	public void setDigest(String digest) {
		mDigest = digest;
	}

	/**
	 * 设置笔记内容
	 * 
	 * @param note
	 *            笔记内容
	 */
	public void setNote(String note) {
		mNote = note;
	}

	/**
	 * 设置笔记ID
	 * 
	 * @param noteId
	 *            笔记ID
	 */
	public void setNoteId(String noteId) {
		this.mNoteId = noteId;
	}

	public void setRelatedData(Object relatedData) {
		mRelatedData = relatedData;
	}

}
