/*
 * Supplies one row per ListLibrary, showing the library name in the sortName text of the sort_item
 * layout; each item's ID is its position.
 */
package com.md.yunread.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.model.ListLibrary;

import java.util.List;

/**
 * Adapter listing library names as plain text rows, on the sort_item row layout.
 */
public class LibraryAdapter extends BaseAdapter {
	private List<ListLibrary> libraries;
	private Context mContext;

	/**
	 * The list is stored by reference, so later changes to it appear after notifyDataSetChanged.
	 */
	public LibraryAdapter(List<ListLibrary> libraries, Context mContext) {
		this.libraries = libraries;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return libraries.size();
	}

	@Override
	public Object getItem(int position) {
		return libraries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A recycled row is reused as it is and only its text is reset.
		if (contentView == null) {
			// Because the parent is null, the layout params of the row's root in XML are not
			// applied.
			contentView = LayoutInflater.from(mContext).inflate(R.layout.sort_item, null);
		}
		((TextView) contentView.findViewById(R.id.sortName)).setText(libraries.get(position).getLibraryname());
		return contentView;
	}
}
