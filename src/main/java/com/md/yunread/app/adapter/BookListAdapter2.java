/*
 * Binds BookInfo records into book_grid_list cells showing a cover, title, author and publisher.
 * getView reuses a MyHolder stored in the row's tag and loads covers through Tools.initLoadPic.
 * When no drawable is present right after that call, or there is no picture path, it falls back to
 * a cover background. loadImage is a separate public path built on AsyncImageLoader that getView
 * does not call. addNewsItem appends to the list the adapter reads, skipping items that are
 * already contained in it.
 */
package com.md.yunread.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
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

/**
 * 书籍网格列表适配器
 */
@SuppressLint("NewApi")
public class BookListAdapter2 extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private List<BookInfo> listItems;
	private Context mContext;
	private AsyncImageLoader asynLoaderImage;
	/**
	 * Never assigned in this class, so it stays null.
	 */
	DisplayImageOptions options;

	public BookListAdapter2(List<BookInfo> listItems, Context mContext) {
		super();
		this.listItems = listItems;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listItems.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids change when the list is reordered.
		return arg0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		MyHolder holder;

		if (contentView == null) {
			contentView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.book_grid_list, null);
			holder = new MyHolder();

			holder.img = (ImageView) contentView.findViewById(R.id.ivCover);
			holder.bookName = (TextView) contentView
					.findViewById(R.id.tvbook_title);
			holder.bookWriter = (TextView) contentView
					.findViewById(R.id.tvbook_writer);
			holder.bookAbstrast = (TextView) contentView
					.findViewById(R.id.tvAbstract);
			contentView.setTag(holder);
		} else {
			holder = (MyHolder) contentView.getTag();
		}
		// The holder is re-pointed at the current item because a recycled cell still refers to its
		// previous book.
		holder.data = listItems.get(position);
		String str_img = holder.data.getPicfile();
		if (str_img != null) {
			Tools.initLoadPic(mContext, holder.img, str_img);
			// The background draws behind any drawable that initLoadPic sets later, so it works as
			// a placeholder until the picture arrives.
			if (holder.img.getDrawable() == null) {
				holder.img.setBackgroundResource(R.drawable.bookcover_xxhdpi);
			}
		} else {
			holder.img.setBackgroundResource(R.drawable.bookcover_xxhdpi);
		}
		String title = holder.data.getBookTitle();
		holder.bookName.setText(title);

		String author = holder.data.getAuthor();
		// getAuthor and getPublish must be non-null here. Example: a 35-character author shows as
		// its first 30 characters followed by "...", with no label, unlike the list layout.
		if (author.length() > 30) {
			author = author.substring(0, 30) + "...";
		}
		holder.bookWriter.setText(author);
		// Only an exact empty publisher hides the field; otherwise the raw publisher text is shown
		// with no prefix.
		if (holder.data.getPublish().equals("")) {
			holder.bookAbstrast.setVisibility(View.GONE);
		} else {
			holder.bookAbstrast.setVisibility(View.VISIBLE);
			holder.bookAbstrast.setText(holder.data.getPublish());
		}
		return contentView;
	}

	public void addNewsItem(BookInfo bookItem) {
		// Duplicates are detected with List.contains, so BookInfo's equals decides; that is
		// identity unless it is overridden.
		if (!listItems.contains(bookItem)) {
			listItems.add(bookItem);
		}
	}

	public class MyHolder {
		BookInfo data;
		TextView bookName;
		TextView bookWriter;
		TextView bookAbstrast;
		ImageView img;
	}

	/**
	 * imageUrl must be non-null, because isEmpty is called on it directly. bar may be null.
	 */
	public void loadImage(String imageUrl, final ImageView imageView,
			final View bar, int defImgResId) {
		if (!imageUrl.isEmpty()) {
			imageView.setTag(imageUrl);

			if (asynLoaderImage == null) {
				asynLoaderImage = AsyncImageLoader.getInstance(mContext);
			}

			Drawable cacheImage = asynLoaderImage.loadDrawable(mContext,
					imageUrl, new AsyncImageLoader.OnSetImageCallback<Drawable>() {

						@Override
						public void imageLoaded(Drawable result, String imageUrl) {

							// The result goes to the captured imageView whenever it is non-null;
							// the tag set above is not compared here.
							ImageView imageViewByTag = imageView;

							if (result != null && imageViewByTag != null) {
								imageViewByTag.setImageDrawable(result);
							}
							if (bar != null)
								bar.setVisibility(View.GONE);
						}

					});

			if (cacheImage != null) {
				if (bar != null)
					bar.setVisibility(View.GONE);

				imageView.setImageDrawable(cacheImage);
			}
		} else {
			if (bar != null)
				bar.setVisibility(View.GONE);

		}
	}

	/**
	 * Fades a bitmap in over 500 ms on the first completed load of each URI. The static
	 * synchronized list is shared by all instances and is never cleared here.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
