/*
 * Serializable record of one collected book: the reader, book, collection and sort ids, plus the
 * book's type, title, author, ISBN, publisher, note, cover URL and sort name. The reader, book and
 * collection ids, the cover URL and the sort name have setters only, so this class can fill them
 * but cannot read them back. Being Serializable, a whole instance can be written by Java
 * serialization.
 */
package com.md.yunread.app.model;

import java.io.Serializable;

/**
 * 收藏的图书
 */
public class CollectBook implements Serializable {
	/**
	 * The id fields are longs and stay 0 until their setters are called.
	 */
	private long readerId;
	private long bookId;
	private long collectBookId;
	private long sortId;
	/**
	 * bookType is stored exactly as given; no value range is checked here.
	 */
	private int bookType;
	private String author;
	private String bookTitle;
	private String collectBookImgUrl;
	private String isbn;
	private String note;
	private String publish;
	private String sortname;

	public void setReaderId(long readerId) {
		this.readerId = readerId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	public void setCollectBookId(long collectBookId) {
		this.collectBookId = collectBookId;
	}

	public long getSortId() {
		return sortId;
	}

	public void setSortId(long sortId) {
		this.sortId = sortId;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public void setCollectBookImgUrl(String collectBookImgUrl) {
		this.collectBookImgUrl = collectBookImgUrl;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	public void setSortname(String sortname) {
		this.sortname = sortname;
	}
}
