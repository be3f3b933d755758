/*
 * Pairs a XueKeInfo with the TextView that displays it.
 */
package com.md.yunread.app.adapter;

import android.widget.TextView;

import com.md.yunread.app.model.XueKeInfo;

/**
 * 学科
 * 
 */
public class XueKeHolder {

	public XueKeInfo xueKeInfo;
	public TextView textView;
}
