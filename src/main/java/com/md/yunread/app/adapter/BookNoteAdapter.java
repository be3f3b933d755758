/*
 * Shows one row per book that has notes, in the my_allbooks_note_items layout. For each bind,
 * getView reads the item as a BookNoteInfo, looks up its BookInfor through BookInforDao by record
 * id and user id with the flag "1", and counts that book's notes through BookNoteDao. It then
 * writes the title, author and count into the row. A new pair of DAOs is created on every bind, so
 * each visible row costs two database lookups. The cover only gets the loading drawable as its
 * background here.
 */
package com.md.yunread.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalroro.android.common.AdapterHelper;
import com.md.yunread.app.R;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.database.BookNoteDao;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.BookNoteInfo;
import com.md.yunread.app.widget.ImageViewLoaderWidthProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 所有笔记控件适配器
 */
public class BookNoteAdapter extends AdapterHelper{
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private List<BookInfo> listItems;
	private Context mContext;
	DisplayImageOptions options;
	public BookNoteAdapter(Context mContext, List<BookInfo> listItems) {
		// The same list is handed to AdapterHelper and kept locally, so addNewsItem changes what
		// getItem returns.
		super(mContext, listItems);
		this.listItems=listItems;
		this.mContext = mContext;
		options = new DisplayImageOptions.Builder()
		 		  
                 .showImageOnLoading(R.drawable.loading) // 设置图片下载期间显示的图片  
                 .showImageForEmptyUri(R.drawable.loading) // 设置图片Uri为空或是错误的时候显示的图片  
                 .cacheInMemory(true) // 设置下载的图片是否缓存在内存中  
                 .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中  
		 
		 .build();
	}
	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		MyHolder holder = null;
		
		if (contentView == null) {
			contentView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.my_allbooks_note_items, null);
			holder = new MyHolder();

			holder.img = (ImageViewLoaderWidthProgress) contentView.findViewById(R.id.iv_booknote_book_pic);
			holder.bookName = (TextView) contentView.findViewById(R.id.tv_booknote_name);
			holder.bookWriter = (TextView) contentView.findViewById(R.id.tv_booknote_writer);
			// Both holder fields look up tv_booknote_late_update_time, so they refer to the same
			// view, and the note count is what it ends up showing.
			holder.lastUpdateTime = (TextView) contentView.findViewById(R.id.tv_booknote_late_update_time);
			holder.noteNum = (TextView) contentView
					.findViewById(R.id.tv_booknote_late_update_time);
			contentView.setTag(holder);
		} else {
			holder = (MyHolder) contentView.getTag();
		}

		// The cast requires every item in the list to be a BookNoteInfo at runtime, whatever the
		// declared element type.
		BookNoteInfo bookNoteInfo=(BookNoteInfo) getItem(position);
		BookInforDao bookInforDao = new BookInforDao(mContext);
		// The lookup must find a record, because the result is dereferenced with no null check.
		BookInfor bookInfor = bookInforDao.getBookByRecordId(bookNoteInfo.recordId,bookNoteInfo.userId, "1");
		bookInfor.picurl.replaceAll("\"", "");
		holder.img.setBackgroundResource(R.drawable.loading);
		String title=bookInfor.booktitle;
		holder.bookName.setText(title);
		String author=bookInfor.author;
		holder.bookWriter.setText(author);
		BookNoteDao noteDao = new BookNoteDao(mContext);
		// The count is keyed by the BookInfor's own recordid and userid, as loaded above.
		int noteNum=noteDao.getBookNoteNum(bookInfor.recordid, bookInfor.userid);
		holder.noteNum.setText(String.valueOf(noteNum));
		return contentView;
	}
	/**
	 * Appends with no duplicate check; the list view shows the item only after a data-set change
	 * notification.
	 */
	public void addNewsItem(BookInfo bookItem){
		listItems.add(bookItem);
	}
	public class MyHolder {
		TextView bookName;
		TextView bookWriter;
		TextView lastUpdateTime;
		TextView noteNum;
		ImageViewLoaderWidthProgress img;
	}
    /**
     * Fades each URI in over 500 ms the first time it completes. The static list is shared across
     * instances and never cleared here.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {  
    	 
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());  
  
        @Override  
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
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
