/*
 * Carries an app id, a library id and a library name as plain strings, set one by one or all at
 * once through the three-argument constructor. Unlike LibraryInfo, the library id here is a String
 * rather than an Integer.
 */
package com.md.yunread.app.model;

public class ListLibrary {
	private String appid;

	private String libraryid;

	private String libraryname;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getLibraryid() {
		return libraryid;
	}

	public void setLibraryid(String libraryid) {
		this.libraryid = libraryid;
	}

	public String getLibraryname() {
		return libraryname;
	}

	public void setLibraryname(String libraryname) {
		this.libraryname = libraryname;
	}
	
	public ListLibrary(){
		
	}
	
	public ListLibrary(String appid, String libraryid, String libraryname) {
	
		this.appid = appid;
		this.libraryid = libraryid;
		this.libraryname = libraryname;
	}
}
