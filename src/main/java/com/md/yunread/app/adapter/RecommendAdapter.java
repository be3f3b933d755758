/*
 * Shows book recommendations in a list, each row with a cover loaded asynchronously by Universal
 * Image Loader, the title, recommendation time, library name and a status label. getView reuses
 * rows through a MyHolder tag, maps the status code to a label and color, and shows a
 * return-reason button only for status "2", which opens a dialog with the item's feedback text. A
 * listener shared by all instances fades in each cover the first time its URI finishes loading.
 */
package com.md.yunread.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.service.TipDialogCallback;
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
public class RecommendAdapter extends BaseAdapter {
	private List<BookInfo> listItems;
	private  Context mContext ;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;
	
	public RecommendAdapter(List<BookInfo> listItems,Context mContext){
		this.listItems=listItems;
		this.mContext=mContext;
		// The loading drawable shows both while an image loads and when the URI is empty, and
		// loaded images are cached in memory and on disc.
		this.options = new DisplayImageOptions.Builder()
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
		MyHolder holder = null;
		if (contentView == null) {
			// Inflated with a null parent, so the row root's layout_ attributes are not applied.
			contentView = ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recommendate_simple_item, null);
			holder = new MyHolder();
            holder.img = (ImageView) contentView.findViewById(R.id.ivRecomCover);
            holder.bookName = (TextView) contentView.findViewById(R.id.tvbook_title);
            holder.status =  (TextView) contentView.findViewById(R.id.tvStatus);
            holder.time=(TextView) contentView.findViewById(R.id.tvRecommendTime);
			holder.libraryname=(TextView) contentView.findViewById(R.id.recommendLibrarynameTextView);
            holder.wh_tishi = (Button)contentView.findViewById(R.id.wh_tishi);
			contentView.setTag(holder);
		} else {
			holder = (MyHolder) contentView.getTag();
		}

		holder.data =listItems.get(position);
		String str_image = holder.data.getPicfile();
		// The raw picture field is turned into a loadable URL by Tools before display.
		str_image = Tools.parseBookPicURL(str_image);
		imageLoader.displayImage(str_image, holder.img, options, animateFirstListener);
		holder.bookName.setText(holder.data.getBookTitle());
		holder.time.setText(holder.data.getRecommendtime());
		
		// A final copy lets the click listener reach the holder; it reads holder1.data when
		// tapped, which is whatever item the row is bound to at that moment.
		final MyHolder holder1 = holder;
		
		// Codes "0", "1", "3" and "4" get gray labels and hide the return-reason button, "2" gets
		// a red label and shows it, and any other non-empty code is shown as raw text and leaves
		// the button as the recycled row had it. An empty status skips this block, so the label
		// keeps its previous visibility and text.
		String str_statue = holder.data.getStatus();
		if(!str_statue.isEmpty()){
			holder.status.setVisibility(View.VISIBLE);
			if(str_statue.equals("0")){
				str_statue = "申请中";
				
				holder.status.setTextColor(Color.parseColor("#6B6B6B"));
				holder.wh_tishi.setVisibility(View.GONE);
			}
			else if(str_statue.equals("1")){
				str_statue="采购中";
				holder.status.setTextColor(Color.parseColor("#6B6B6B"));
				holder.wh_tishi.setVisibility(View.GONE);
			}
			else if(str_statue.equals("2")){
				str_statue="退回";
				holder.status.setTextColor(Color.RED);
				holder.wh_tishi.setVisibility(View.VISIBLE);
			}
			else if(str_statue.equals("3")){
				str_statue="已到货";
				holder.status.setTextColor(Color.parseColor("#6B6B6B"));
				holder.wh_tishi.setVisibility(View.GONE);
			}
			else if(str_statue.equals("4")){
				str_statue="已上架";
				holder.status.setTextColor(Color.parseColor("#6B6B6B"));
				holder.wh_tishi.setVisibility(View.GONE);
			}
			else if(str_statue.equals("6")){
				// Status "6" hides the label but keeps the raw code as text; other non-empty
				// statuses make the label visible again.
				holder.status.setVisibility(View.GONE);
			}
			holder.status.setText(str_statue);
		}
		// The dialog's callback does nothing, so dismissing the dialog is its only effect.
		holder.wh_tishi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String str = holder1.data.getFeedbackdesc();
				String title = "退回原因";
				Tools.showTipDialoglong(mContext, title, str,mContext.getString(R.string.dialogOKBotton), new TipDialogCallback() {
					@Override
					public void onCallback() {
					}
				});
			}
		});

		holder.libraryname.setText(holder.data.getRecommendLibraryname());
		return contentView;
	}

	// 添加条目
	public void addNewsItem(BookInfo bookItem) {
		// Neither this method nor deleteItem calls notifyDataSetChanged, so the caller must do so
		// for the list to redraw.
		listItems.add(bookItem);
	}
	
	//删除条目
	public void deleteItem(BookInfo bookItem){
		// remove(Object) drops only the first item equal to bookItem, so this relies on BookInfo's
		// equals.
		listItems.remove(bookItem);
	}

	/**
	 * Row holder kept as the view's tag; data is the item bound most recently.
	 */
	public class MyHolder {
		TextView bookName;
		ImageView img;
		TextView status;
		TextView time;
		TextView libraryname;
		Button wh_tishi;
		BookInfo data;
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static, so one list is shared by every adapter instance; it only grows, so each URI
		 * fades in once per process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load gives null and is skipped without recording the URI, so a later
			// successful load of it still fades in.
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
