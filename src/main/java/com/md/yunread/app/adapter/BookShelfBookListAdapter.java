/*
 * Binds bookshelf BookInfo records into bookshelf_booklist rows that show a cover, title and read
 * rate. getView reuses a MyHolder stored in the row's tag. It normalises each picture path into a
 * full URL before handing it to the Universal Image Loader singleton, with options built once in
 * the constructor. addNewsItem appends to the backing list without checking for duplicates.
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
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.BookInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 书架书籍列表适配器
 */
@SuppressLint("NewApi")
public class BookShelfBookListAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<BookInfo> listItems;
	private Context mContext;
	private DisplayImageOptions displayImageOptions;
	public BookShelfBookListAdapter(List<BookInfo> listItems, Context mContext) {
		super();
		this.listItems=listItems;
		this.mContext = mContext;
		
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at
		// the cost of alpha. Images are stretched to the view's exact size, then faded in over 300
		// ms.
		displayImageOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loading)     	// 设置图片下载期间显示的图片   
	    .showImageForEmptyUri(R.drawable.loading)	// 设置图片Uri为空或是错误的时候显示的图片 
	    .cacheInMemory()                        	// 设置下载的图片是否缓存在内存中  
	    .cacheOnDisc()                        	// 设置下载的图片是否缓存在SD卡中  
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();	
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
		// The position is returned as the id, so ids follow list order.
		return arg0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		MyHolder holder = null;
		
		if (contentView == null) {
			contentView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.bookshelf_booklist, null);
			holder = new MyHolder();

			holder.img = (ImageView) contentView.findViewById(R.id.ivbookshelf_Cover);
			holder.bookName = (TextView) contentView.findViewById(R.id.tvbookshelf_title);

			holder.readRate = (TextView) contentView.findViewById(R.id.tvbookshelf_rate);
			contentView.setTag(holder);
		} else {
			holder = (MyHolder) contentView.getTag();
		}
		holder.data = listItems.get(position);
		// Stray double quotes are stripped from the path first. getPicfile must be non-null, and a
		// non-empty value shorter than four characters throws StringIndexOutOfBoundsException at
		// substring.
		String str_image=holder.data.getPicfile().replaceAll("\"", "");
		// An absolute http or https URL other than the placeholder path is loaded as-is.
		if(!str_image.isEmpty()&&!str_image.equals("newimages/noimg.gif")&&str_image.substring(0, 4).equals("http")){
			imageLoader.displayImage(str_image, holder.img, displayImageOptions);
		}else if(!str_image.isEmpty()&&!str_image.substring(0, 4).equals("http")){
			// 相对路径补全为服务器地址
			str_image=URLConstants.SPACEFACTORY+"/"+str_image;
			// Example: "covers/a.jpg" becomes SPACEFACTORY + "/covers/a.jpg". The placeholder path
			// "newimages/noimg.gif" also lands here, since it does not start with "http", and
			// yields the same URL as the last branch.
			imageLoader.displayImage(str_image, holder.img, displayImageOptions);
		}else if(str_image.isEmpty()||str_image.equals("newimages/noimg.gif")){
			// Reached only for an empty path, so an empty picfile still shows the server's
			// placeholder image.
			str_image=URLConstants.SPACEFACTORY+"/newimages/noimg.gif";
			imageLoader.displayImage(str_image, holder.img, displayImageOptions);
		}
		String title=holder.data.getBookTitle();
		holder.bookName.setText(title);
	
		String readRate=holder.data.getReadRate();
		// The read rate is shown exactly as stored, with no formatting.
		holder.readRate.setText(readRate);
		return contentView;
	}
	public void addNewsItem(BookInfo bookItem){
			listItems.add(bookItem);
	}
	public class MyHolder {
		BookInfo data;
		TextView bookName;
		TextView readRate;
		ImageView img;
	}

}
