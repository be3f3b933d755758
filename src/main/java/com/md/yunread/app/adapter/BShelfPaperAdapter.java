/*
 * Shows BookInfo items as paper-book shelf rows with a cover and a title. getView turns each
 * picfile into a URL with Tools.parseBookPicURL and passes it to loadImage. loadImage tags the
 * ImageView with that URL and asks a lazily fetched AsyncImageLoader for the drawable; a cached
 * drawable is shown at once, otherwise a placeholder stays until the callback delivers the image.
 * getHttpBitmap is a separate, blocking download that returns a Bitmap.
 */
package com.md.yunread.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 
 * <p>类全名：com.md.yunread.app.adapter.BShelfPaperAdapter
 */
@SuppressLint("NewApi")
public class BShelfPaperAdapter extends BaseAdapter{
	
	/**
	 * The list is stored as given, so addNewsItem and removeItem change the caller's list.
	 */
	public BShelfPaperAdapter(List<BookInfo> items, Context mContext) {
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
		// The id is the position, so it shifts when items are added or removed.
		return position;
	}

	private List<BookInfo> listItems;
	
	private AsyncImageLoader asynLoaderImage;	
	
	public class MyHolder{
		 ImageView img;
		 TextView bookName;
		 BookInfo data;
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		MyHolder holder;
		// Inflates and caches the child views only for a new row; recycled rows reuse the holder
		// from the tag.
		if(contentView==null){
			contentView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bs_paperbook_item, null);
			holder= new MyHolder();
			holder.img=(ImageView)contentView.findViewById(R.id.ivCover);
			holder.bookName=(TextView)contentView.findViewById(R.id.tvbook_title);
			contentView.setTag(holder);
		}else{
			// 表示存在缓存
			holder =(MyHolder)contentView.getTag();
		}
		
		holder.data=listItems.get(position);
		
		String str_image = holder.data.getPicfile();
		// The result goes straight to loadImage, which shows the placeholder if it is null.
		str_image = Tools.parseBookPicURL(str_image);
         
         loadImage(str_image, holder.img, null, R.drawable.loading);
		
		String title = holder.data.getBookTitle();
		holder.bookName.setText(title);
		
		return contentView;
	}

	/**
	 * Changes the list without notifying; the caller must call notifyDataSetChanged.
	 */
	public void addNewsItem(BookInfo Item){
		listItems.add(Item);
	}
	
	public void removeItem(BookInfo Item){
		listItems.remove(Item);
	}
	
	/**
	 * Blocking download: the connect timeout is 6000 ms and the cache is off. Android throws
	 * NetworkOnMainThreadException if this runs on the main thread. It returns null if any
	 * exception occurs or the stream can't be decoded.
	 */
	public static Bitmap getHttpBitmap(String url) {
        URL myFileURL;
        Bitmap bitmap = null;
        try {
            myFileURL = new URL(url);
            //获得连接
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            //设置超时时间为6000毫秒
            conn.setConnectTimeout(6000);
            //连接设置获得数据流
            conn.setDoInput(true);
            //不使用缓存
            conn.setUseCaches(false);
            //得到数据流
            InputStream is = conn.getInputStream();
            //解析得到图片
            bitmap = BitmapFactory.decodeStream(is);

            //关闭数据流
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;

    }
	
	 public void loadImage(String imageUrl, final ImageView imgView, final View bar, int defImgResId){
			if(imageUrl !=null){
				// The tag is set before the request so the callback can check that the view still
				// shows this URL.
				imgView.setTag(imageUrl);
				if(asynLoaderImage == null){
					asynLoaderImage = AsyncImageLoader.getInstance(mContext);
				}
				
				Drawable cachedImage = asynLoaderImage.loadDrawable(mContext, imageUrl, new AsyncImageLoader.OnSetImageCallback<Drawable>() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						 
						 // A recycled view may have been retagged with another URL by now; it is
						 // used only while its tag still equals the loaded URL, so a late image
						 // never lands on the wrong row.
						 ImageView imageViewByTag = (imgView.getTag() != null && imgView.getTag().equals(imageUrl)) ? imgView : null;
						 if(imageDrawable!=null && imageViewByTag != null){
							 imageViewByTag.setImageDrawable(imageDrawable);
						 }
						 if(bar != null)
							 bar.setVisibility(View.GONE);		
					}
				});
				// A cache hit is shown at once; otherwise the placeholder shows until the callback
				// sets the real image.
				if(cachedImage != null){
					 if(bar != null)
						 bar.setVisibility(View.GONE);
					 imgView.setImageDrawable(cachedImage);
				}else{
					imgView.setImageResource(defImgResId);
				}
			}
			else {
				// A null URL shows only the placeholder and hides the progress view if one was
				// given.
				imgView.setImageResource(defImgResId);
				if(bar != null)
					bar.setVisibility(View.GONE);
			}
			
		}
	
}
