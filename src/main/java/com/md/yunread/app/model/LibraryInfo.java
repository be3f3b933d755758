/*
 * Holds a library's numeric id and name as a serializable pair; it can be built empty and filled
 * through setters, or given both values at once.
 */
package com.md.yunread.app.model;

import java.io.Serializable;

public class LibraryInfo implements Serializable{

	/**
	 * A fixed version id lets serialized instances still be read after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private Integer libraryid;
	private String libraryname;
	
	public LibraryInfo() {

	}
	
	public LibraryInfo(Integer libraryid, String libraryname) {
		this.libraryid = libraryid;
		this.libraryname = libraryname;
	}
	
	public Integer getLibraryId() {
		
		return libraryid = libraryid;
	}

	public void setLibraryId(Integer libraryid) {
		this.libraryid = libraryid;
	}

	public String getLibraryName() {
		
		return libraryname= libraryname;
	}

	public void setLibraryName(String libraryname) {
		this.libraryname = libraryname;
	}

}
