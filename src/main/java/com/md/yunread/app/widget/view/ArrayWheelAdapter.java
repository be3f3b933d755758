package com.md.yunread.app.widget.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is a centred line of text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private Context context;
	private T[] items;
	private int textSize = 18;
	private int textColor = 0xFF000000;
	private int itemPadding = 10;
	private DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		// The array is held, not copied. Nothing here notifies observers, so changed data needs a
		// new adapter.
		this.items = items;
	}

	/** Text size in sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/** Space above and below each item's text, in pixels. */
	public void setItemPadding(int itemPadding) {
		this.itemPadding = itemPadding;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A reused view may carry another adapter's look, so every property below is set again.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setGravity(Gravity.CENTER);
		// Not setSingleLine: its horizontal scrolling places centred text only once attached to a window.
		view.setMaxLines(1);
		// The int overload takes sp.
		view.setTextSize(textSize);
		view.setTextColor(textColor);
		view.setPadding(0, itemPadding, 0, itemPadding);
		// String.valueOf shows non-String items through toString, and a null item as "null".
		view.setText(String.valueOf(items[index]));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// There is no filler view for empty positions.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
