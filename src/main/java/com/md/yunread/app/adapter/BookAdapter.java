/*
 * Binds BookInfor items, kept by AdapterHelper, to book cells with a title and a cover. The cover
 * URL is taken from picurl, turned into a URL by Tools.parseBookPicURL and loaded by
 * ImageViewLoaderWidthProgress, which shows the loading drawable until the image arrives.
 * AdapterHelper supplies the inflater and getItem.
 */
package com.md.yunread.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalroro.android.common.AdapterHelper;
import com.md.yunread.app.R;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.ImageViewLoaderWidthProgress;

import java.util.List;

@SuppressLint("NewApi")
public class BookAdapter extends AdapterHelper {
	int type = 0;

	/**
	 * The list goes to AdapterHelper, which getItem below reads from.
	 */
	public BookAdapter(Context context, List<BookInfor> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Looks up the child views once per new cell and caches them on the tag; recycled cells
		// reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.adapter_book, null);
			holder.bookImg = (ImageViewLoaderWidthProgress) convertView
					.findViewById(R.id.ivbookshelf_Cover);
			holder.bookTitle = (TextView) convertView
					.findViewById(R.id.tvbookshelf_title);

			holder.readStateImageView = (ImageView) convertView
					.findViewById(R.id.readStateImageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookInfor bean = (BookInfor) getItem(position);

		// A null item skips binding.
		if (bean != null) {
			holder.bookTitle.setText(bean.booktitle);
			String str_image = bean.picurl;
			str_image = Tools.parseBookPicURL(str_image);
			// The loading drawable shows until the cover arrives.
			holder.bookImg.loadImage(str_image, R.drawable.loading);
			int stateport = bean.paperReadState;
		}

		return convertView;
	}

	/**
	 * Adds a percent sign, so "35" becomes "35%".
	 */
	private String getPercent(String percent) {
		return percent + "%";
	}

	static class ViewHolder {
		ImageViewLoaderWidthProgress bookImg;
		TextView bookTitle;
		TextView bookSchedule;
		RelativeLayout imgBorder;
		ImageView readStateImageView;
	}
}
