package com.md.yunread.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.Reader;

import java.util.List;

/**
 * 
 * <p>类全名：com.md.yunread.app.adapter.BShelfEbookAdapter
 */
@SuppressLint("NewApi")
public class BShelfEbookAdapter extends BaseAdapter{
	
	/**
	 * Keeps the caller's list by reference. Changes made through addNewsItem and removeItem act on
	 * that same list.
	 */
	public BShelfEbookAdapter(List<BookInfo> items, Context mContext) {
		this.listItems=items;
		this.mContext=mContext;
	}
	
	private Context mContext;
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
	private List<BookInfo> listItems;
	/**
	 * Created lazily on first use in loadImage.
	 */
	private AsyncImageLoader asynLoaderImage;	

	/**
	 * Per-row view cache together with the book bound to that row.
	 */
	public class MyHolder{
		 ImageView img;
		 TextView bookName;
		 TextView bookRate;
		 BookInfo data;
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		MyHolder holder;
		if(contentView==null){
			contentView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bs_ebook_item, null);
			holder= new MyHolder();
			// ivCover is an ImageViewLoaderWidthProgress; the cover goes on its inner image.
			holder.img=(ImageView)contentView.findViewById(R.id.ivCover).findViewById(R.id.image);
			holder.bookName=(TextView)contentView.findViewById(R.id.tvbook_title);
			holder.bookRate=(TextView)contentView.findViewById(R.id.tvDays_Remaining);
			contentView.setTag(holder);
		}else{
			holder =(MyHolder)contentView.getTag();
		}
		
		holder.data=listItems.get(position);
		
		// Strips double quotes from the cover path, then turns backslashes into forward slashes so
		// the path can be used as a URL.
		String str_image = holder.data.getPicfile();

		if (str_image != null) {
			str_image = str_image.replaceAll("\"", "").replaceAll("\\\\", "/");
			loadImage(str_image, holder.img, null, R.drawable.loading);
		} else {
			String defaultImageUrl = URLConstants.SPACEFACTORY + "/newimages/noimg.gif";
			loadImage(defaultImageUrl,holder.img, null, R.drawable.loading);
		}
		String title = holder.data.getBookTitle();
		holder.bookName.setText(title);
		
		// For each row, this looks up the stored BookInfor by record id, current reader id and
		// the e-book module id ("1") to get the reading progress.
		dao = new BookInforDao(mContext);
		bookInfo=dao.getBookByRecordId(String.valueOf(holder.data.getRecordid()), String.valueOf(Reader.getInstance(mContext)
				.getReaderid()), "1");
		String progress;
		// A non-empty rate is shown as a percentage, for example "已读:35%". An empty rate, or a
		// book with no stored record, shows "未读:".
		if (bookInfo != null && !bookInfo.rate.isEmpty()) {
			progress = "已读:" + bookInfo.rate + "%";
		} else {
			progress = "未读:";
		}
		holder.bookRate.setText(progress);
		return contentView;
	}

	public BookInfor bookInfo;
	BookInforDao dao;

	/**
	 * Appends the item without a duplicate check and without notifying the view.
	 */
	public void addNewsItem(BookInfo Item){
		listItems.add(Item);
	}
	public void removeItem(BookInfo Item){
		listItems.remove(Item);
	}

	/** 
	 * 异步加载图片
	 * @param imageUrl  图片路径
	 * @param imgView  显示图片的控件
	 * @param defImgResId  默认图片Resource ID
	 */
	public void loadImage(String imageUrl, final ImageView imgView, final View bar, int defImgResId){
		// The view tag is set to the URL before loading starts. An empty URL shows the default
		// image straight away and hides the progress bar if one is given.
		if(!imageUrl.isEmpty()){
			imgView.setTag(imageUrl);
			if(asynLoaderImage == null){
				asynLoaderImage = AsyncImageLoader.getInstance(mContext);
			}
			// Returns the drawable right away on a cache hit. Otherwise the callback sets it later
			// on the view captured here, only if the view's tag still matches the loaded URL.
			Drawable cachedImage = asynLoaderImage.loadDrawable(mContext, imageUrl, new AsyncImageLoader.OnSetImageCallback<Drawable>() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					 ImageView imageViewByTag = imgView;
					 if(imageDrawable!=null && imageViewByTag != null && imageUrl.equals(imageViewByTag.getTag())){
						 imageViewByTag.setImageDrawable(imageDrawable);
					 }
					 if(bar != null) bar.setVisibility(View.GONE);		
				}
			});
			// On a cache miss, the default resource is shown until the callback fires.
			if(cachedImage != null){
				 if(bar != null){
					 bar.setVisibility(View.GONE);
				 }
				 imgView.setImageDrawable(cachedImage);
			}else{
				imgView.setImageResource(defImgResId);
			}
		}
		else 	
		{
			imgView.setImageResource(defImgResId);
			if(bar != null)
				bar.setVisibility(View.GONE);
	    }
	}
}
