/*
 * Row holder pairing the name text view with its bound ShenFenInfo.
 */
package com.md.yunread.app.adapter;

import android.widget.TextView;

import com.md.yunread.app.model.ShenFenInfo;

public class ShenFenHolder {
	public TextView textView;
	public ShenFenInfo shenFenInfo;
}
