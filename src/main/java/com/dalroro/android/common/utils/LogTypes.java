/*
 * Integer codes that tag categories of content and events, one int constant per category, for
 * callers that pass or compare a type as a plain number.
 */
package com.dalroro.android.common.utils;

public class LogTypes {
	public static final int TYPE_MEETING = 1; // 主页
	public static final int TYPE_SUBJECT = 2; // 商展
	public static final int TYPE_GUEST = 3; // 嘉宾
	public static final int TYPE_AGENDA = 4; // 会程表
	public static final int TYPE_SPEAKER = 5; // 会程表演讲者
	public static final int TYPE_VENUE = 6; // 会场
	public static final int TYPE_SWEIBO = 7; // 新浪微博
	public static final int TYPE_SWEIBO_USER = 8; // 新浪微博用户
	public static final int TYPE_TWEIBO = 9; // 腾轩微博
	public static final int TYPE_TWEIBO_USER = 10; // 腾轩微博用户
	public static final int TYPE_SERVICE = 11; // 后台服务
	public static final int TYPE_MSG = 12; // 单单推送、通知
	public static final int TYPE_TOUR = 13; // 观光
	public static final int TYPE_SOFT = 14;

	public static final int TYPE_NOTICE = 15;
	public static final int TYPE_EVENT = 16;
	public static final int TYPE_WENJUAN = 17;
	public static final int TYPE_USER = 18;
	public static final int TYPE_SOURCE = 19;
	public static final int TYPE_ADVERT = 20;
	public static final int TYPE_NEWS = 21;
	public static final int TYPE_MEDIA = 22;
	public static final int TYPE_BEFORE = 23;

	public static final int TYPE_WWEIBO = 24;// 网站微博1
	public static final int TYPE_WWEIBO_USER = 25;// 网站微博用户1

	/**
	 * Codes jump from 25 straight to 32 here, so a new type needs a value not already taken in
	 * either run, 1 to 25 or 32 to 36.
	 */
	public static final int TYPE_EXHIBITOR = 32;// 参展厂商

	public static final int TYPE_WALLNEWSPAPER = 33;// 展会壁纸
	public static final int TYPE_EXHIINTRO = 34;// 展会介绍
	public static final int TYPE_WALLTYPE = 35;// 壁纸类别
	public static final int TYPE_SESSION = 36;// 会程列表更新
}
