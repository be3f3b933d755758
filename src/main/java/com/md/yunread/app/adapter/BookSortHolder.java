/*
 * Pairs a text view with the BookSortInfo record it displays.
 */
package com.md.yunread.app.adapter;

import android.widget.TextView;

import com.md.yunread.app.model.BookSortInfo;

public class BookSortHolder {
	public TextView textView;
	public BookSortInfo bookSortInfo;
}
