/*
 * Binds BookInfo records to rows inflated from book_simple_list and loads each cover through
 * Universal Image Loader's shared instance, using options built once in the constructor. getView
 * recycles rows through the MyHolder in the tag. It turns the book's picfile into a URL with
 * Tools.parseBookPicURL and passes that URL to displayImage together with one shared listener.
 * That listener keeps a static record of the image URIs already shown, so the fade-in plays only
 * the first time a URI finishes loading, not each time a row is recycled. The author and publisher
 * are shown behind Chinese labels.
 */
package com.md.yunread.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class HotBookListAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private List<BookInfo> listItems;
	private Context mContext;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	DisplayImageOptions options;

	public HotBookListAdapter(List<BookInfo> listItems, Context mContext) {
		this.listItems = listItems;
		this.mContext = mContext;

		// The loading drawable is shown both while an image loads and when the URI is empty.
		// Bitmaps are cached in memory and on disc, so scrolling back to a row reuses the cached
		// image.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading)
		.showImageForEmptyUri(R.drawable.loading)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		MyHolder holder;
		if (contentView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.book_simple_list, null);
			holder = new MyHolder();
			holder.img = (ImageView) contentView.findViewById(R.id.ivCover);
			holder.bookName = (TextView) contentView.findViewById(R.id.tvbook_title);
			holder.bookWriter = (TextView) contentView.findViewById(R.id.tvbook_writer);
			holder.bookAbstrast = (TextView) contentView.findViewById(R.id.tvAbstract);
			contentView.setTag(holder);
		} else {
			holder = (MyHolder) contentView.getTag();
		}
		
		holder.data = listItems.get(position);
		String str_image = holder.data.getPicfile();
		
		str_image = Tools.parseBookPicURL(str_image);
		// displayImage runs on every bind, including for a recycled row, so the row's image view
		// is pointed at the current book's cover.
		imageLoader.displayImage(str_image, holder.img, options, animateFirstListener);
		
		String title = holder.data.getBookTitle();
		holder.bookName.setText(title);
		String author = holder.data.getAuthor();
		// An author over 30 characters is cut to 30 plus an ellipsis before the label is
		// prepended. A 40-character author becomes the label, the first 30 characters and "...".
		if (author.length() > 30) {
			author = "作者: " + author.substring(0, 30) + "...";
		} else {
			author = "作者: " + author;
		}
		holder.bookWriter.setText(author);
		holder.bookAbstrast.setText("出版社："+ holder.data.getPublish());
		
		return contentView;
	}

	public void addNewsItem(BookInfo bookItem) {
		// Appends without a duplicate check, so the same book can be added more than once.
		listItems.add(bookItem);
	}


	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every adapter instance, and wrapped as a synchronized list.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Only a non-null bitmap is animated. The check followed by the add means a URI fades
			// in on its first completed load and is shown without animation afterwards.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	public class MyHolder {
		ImageView img;
		TextView bookName, bookWriter, bookAbstrast;
		BookInfo data;
	}

}
