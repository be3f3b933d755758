/*
 * Binds a list of Borrow records to rows of the borrow_book_list layout, showing cover, title,
 * borrow and due times, and a return button. Covers load through the shared universal ImageLoader
 * using options built in the constructor, and a static listener fades each URI in on its first
 * completed load. Tapping return opens a confirm dialog; on OK, if the network check passes, a
 * POST is sent. A returnflag of 0 removes the row, refreshes the list, flags the history fragment
 * to reload and resets the matching local BookInfor record.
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
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.model.AppSessionDate;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.Borrow;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BorrowListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Borrow> listItems;
	private BookInforDao dao;
	private AsyncImageLoader asynLoaderImage;
	/**
	 * Process-wide singleton, so its caches are shared with every other user of ImageLoader.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;

	/**
	 * Row views are cached here and stored as the view tag, so recycled rows skip findViewById.
	 */
	public class MyHolder {
		ImageView img;
		TextView borrowBookNameTextView;
		TextView borrowBookTimeView;
		TextView backBorrowBookTimeView;
		TextView tv_backbok;
		Borrow data;
	}

	/**
	 * Keeps the caller's list by reference, so addNewsItem and deleteItem change that same list.
	 */
	public BorrowListAdapter(List<Borrow> listItems, Context mContext) {
		this.listItems = listItems;
		this.mContext = mContext;
		// The loading drawable shows both while a cover downloads and when the URL is empty;
		// covers are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.loading)
				.cacheInMemory(true).cacheOnDisc(true)
				.build();
		dao = new BookInforDao(mContext);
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
		// Ids are plain positions, so they shift when a row is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder = null;
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.borrow_book_list, null);
			holder = new MyHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.borrowBookImgTextView);
			holder.borrowBookNameTextView = (TextView) convertView
					.findViewById(R.id.borrowBookNameTextView);
			holder.borrowBookTimeView = (TextView) convertView
					.findViewById(R.id.borrowBookTimeView);
			holder.backBorrowBookTimeView = (TextView) convertView
					.findViewById(R.id.backBorrowBookTimeView);
			holder.tv_backbok = (TextView) convertView.findViewById(R.id.tv_backbok);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		// Rebound on every call because a recycled view may still hold an earlier row's Borrow.
		holder.data = listItems.get(position);

		// 书籍封面
		String str_image = holder.data.getBookInfo().getPicfile();
		str_image = Tools.parseBookPicURL(str_image);
		imageLoader.displayImage(str_image, holder.img, options,
				animateFirstListener);

		// 书籍名称
		String title = holder.data.getBookInfo().getBookTitle();
		holder.borrowBookNameTextView.setText(title);

		// 借阅时间
		String borrowtime = holder.data.getBorrowtimeStr();
		holder.borrowBookTimeView.setText(borrowtime);

		// 到期时间
		String backtime = holder.data.getReturntimeStr();
		holder.backBorrowBookTimeView.setText(backtime);

		// 状态为1时不显示归还按钮
		if (holder.data.getStatus() == 1) {
			holder.tv_backbok.setVisibility(View.GONE);
		} else {
			holder.tv_backbok.setVisibility(View.VISIBLE);
		}

		// 点击归还按钮**********start
		holder.tv_backbok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Borrow borrow = listItems.get(position);
				backBorrowedEBookDialog(borrow);
			}
		});
		// 点击归还按钮**********end

		return convertView;
	}

	public void addNewsItem(Borrow borrow) {
		listItems.add(borrow);
	}

	public void deleteItem(Borrow borrow) {
		listItems.remove(borrow);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so one set of URIs is shared by all adapter instances; entries are only ever
		 * added, never removed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Only a successful load whose URI has not been seen before gets the 500 ms fade-in;
			// later loads of the same URI appear without animation.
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

	/**
	 * Loads a drawable into imgView and hides the optional progress view once an image is set. A
	 * drawable returned at once from the loader is applied right away; otherwise the callback
	 * applies it later. A null URL only hides the progress view.
	 */
	public void loadImage(String imageUrl, final ImageView imgView,
			final View bar, int defImgResId) {
		if (null != imageUrl) {
			final ImageView imageView = imgView;
			final View vbar = bar;
			imageView.setTag(imageUrl);

			// The AsyncImageLoader is fetched on first use and then reused.
			if (asynLoaderImage == null) {
				asynLoaderImage = AsyncImageLoader.getInstance(mContext);
			}
			Drawable cachedImage = asynLoaderImage.loadDrawable(mContext,
					imageUrl,
					new AsyncImageLoader.OnSetImageCallback<Drawable>() {

						@Override
						public void imageLoaded(Drawable result, String imageUrl) {
							ImageView imageViewByTag = imageView;

							if (null != result && null != imageViewByTag) {
								imageViewByTag.setImageDrawable(result);
							}
							// 设置进度条不可见
							if (vbar != null) {
								vbar.setVisibility(View.GONE);
							}

						}
					});
			if (cachedImage != null) {
				if (vbar != null) {
					vbar.setVisibility(View.GONE);
				}
				imageView.setImageDrawable(cachedImage);
			}
		} else {
			if (bar != null) {
				bar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 点击归还按钮对话框
	 * */
	public void backBorrowedEBookDialog(final Borrow borrow) {
		// The cancel label is passed before the OK label, so the right-hand callback is the
		// confirm action and the left does nothing.
		Tools.showConfirmDialog(mContext, "确定归还本书吗？", mContext.getString(R.string.dialogCancelBotton), mContext.getString(R.string.dialogOKBotton), new ConfirmDialogCallback() {

			@Override
			public void onRightCallback() {
				// With no network, the dialog closes and no request is sent.
				if (Tools.checkNet(mContext)) {
					backBorrowedEBook(borrow);
				}
			}

			@Override
			public void onLeftCallback() {
			}
		});
	}
	
	/**归还 方法**/
	private void backBorrowedEBook(final Borrow borrow) {
		// The borrow id, despite the variable name, is sent as recordID and later used as the
		// record id for the database lookup.
		final long bookId = borrow.getBorrowId();
		String url = URLConstants.backBorrowed_EBook_URL;

		Map<String, String> map = new HashMap<String, String>(); 
		map.put("recordID", String.valueOf(bookId)); 
		map.put("userID", String.valueOf(Reader.getInstance(mContext).getReaderid()));
		
		NetBaseService object = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						// An empty response is reported as a failed return, and the list is left
						// as it was.
						if (result.isEmpty()) {
							Tools.showTipDialog(mContext, "归还失败！");
						} else {
							try {
								JSONObject root = new JSONObject(result);
								int status = root.getInt("returnflag");
								// Only returnflag 0 counts as success; 1, 2 and any other value
								// show the same failure dialog.
								if (status == 0) {
									// List.remove(Object) matches by equals, so the row is dropped
									// only if an equal Borrow is still in the list.
									deleteItem(borrow);
									BorrowListAdapter.this
											.notifyDataSetChanged();
									// 更新借阅历史列表
									AppSessionDate appSessionDate = AppSessionDate
											.getInstance(mContext);
									// Flags the borrowing-history screen to fetch its data again,
									// since this return changes it.
									appSessionDate
											.openNeedHistoryBorrowedFragmentAgainLoadDate();

									// 更新数据库
									BookInfor curbook = dao.getBookByRecordId(
											String.valueOf(bookId), String
													.valueOf(Reader.getInstance(
															mContext)
															.getReaderid()),String.valueOf(1));
									// If found, its e-book status is reset to "1", the borrow time
									// is cleared, the rate is reset to "0.00", and the record is
									// written back through insert.
									if (curbook != null) {
										// 重置电子书借阅状态
										curbook.IsEbookStatus = "1";
										// 将电子书借阅时间以及评分重新设置
										curbook.borrowTime = "";
										curbook.rate = "0.00";
										dao.insert(curbook);
									}

									Tools.showToast(mContext, "归还成功！");

								} else if (status == 1) {

									Tools.showTipDialog(mContext, "归还失败！");
								} else if (status == 2) {

									Tools.showTipDialog(mContext, "归还失败！");
								} else {

									Tools.showTipDialog(mContext, "归还失败！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		// The request runs only once post is called; the callback above handles the result.
		object.post();
	}
}
