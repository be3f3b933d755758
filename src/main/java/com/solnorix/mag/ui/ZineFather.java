/*
 * Base for every paintable magazine element, holding a type code and an id, with static helpers
 * for scroll-bar sizing and for finding how many characters of a string fit a pixel width.
 */
package com.solnorix.mag.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class ZineFather {
	
	int type;//类型
	int id;//ID
	
	public int  getId(){
		return id;
	};
	public int getType(){
		return type;
	};
	public void setId(int id){
		this.id = id;
	};
	public void setType(int type){
		this.type = type;
	};
	
	public abstract void paint(Canvas g) ;
	

	public  static int getMove_Y (int scrollMaxSize,int maxSize, int screenMoveSize) {
		return Math.abs(screenMoveSize) * scrollMaxSize / maxSize;
	}
	
	public static int getScrollSize(int screenSize,int scrollMaxSize,int maxSize) {
		// Scales the visible size to a bar length of at least 1: 480 * 200 / 1600 = 60.
		return     screenSize * scrollMaxSize / maxSize > 0  ?   screenSize * scrollMaxSize / maxSize   : 1;
	}
	
	/**
	 * Returns the first line's character count: through a newline, the overflow point, or -1 if
	 * all of str fits within len.
	 */
	public static int cutStringComputeRight(String str,int len,boolean fullword,Paint p){

		int strLen = 0;
		for(int i=0;i<str.length();i++){
			if(str.charAt(i)=='\n') {
				return i+1;
			}
			strLen += p.measureText(str.toCharArray(), i, 1);
			if(strLen>len){//超过最大宽度换行
				if(fullword){//检测是否换行
					// With fullword, backs up to just after the last character below '0' or
					// non-ASCII; if none is found, i is used.
					for(int j=i-1;j>=0;j--) {
						char ch = str.charAt(j);
						if(ch<'0' || ch>=128){//判断是否为分隔符或非ASCII字符
							return j+1;//返回剪切字符串长度
						}
					}
				}
				return i;//返回剪切字符串长度
			}
		}
			
		return -1;
}

}
