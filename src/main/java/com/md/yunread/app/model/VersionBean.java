package com.md.yunread.app.model;

/**
 * Public fields with no methods describing one app version record, set and read directly.
 */
public class VersionBean {
	public String appname;
	public int versioncode;
	public String versionnum;
	public int versiontype;
	public String versiondesc;
	public String addtime;
	public String parkurl;

}
