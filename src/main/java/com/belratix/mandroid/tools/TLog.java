package com.belratix.mandroid.tools;

import com.belratix.mandroid.Track;

public class TLog {
	/**
	 *	打印调试信息
	 */
	public static void log(String msg)
	{
		if(Track.isDebugMode())
		{
			System.out.println(msg);
		}
	}
	
	/**
	 * 打印异常
	 * @param e 异常
	 */
	public static void log(Exception e)
	{
		if(Track.isDebugMode())
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 打印异常及提示信息
	 * @param msg 提示信息
	 * @param e 异常
	 */
	public static void log(String msg, Throwable e)
	{
		if(Track.isDebugMode())
		{
			System.out.println("错误："+msg+",详情:");
			e.printStackTrace();
		}
	}
}
