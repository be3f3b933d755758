/*
 * Renders shelf entries as BookInfor items from the list held by AdapterHelper, in cells from
 * bs_ebook_item. For each item, getView builds a read-progress label from rate and adds the
 * remaining borrow days for borrowed books. It also picks a borrow or trial badge, shows or hides
 * a download hint by checking the file at bookPath, sets a progress bar and loads the cover. Some
 * of these steps write back into the item: a rate of nan becomes 0.00, and a relative picurl is
 * rewritten into a full URL. The list's objects therefore change as they are displayed. The holder
 * last used is kept in a public field that every getView call overwrites.
 */
package com.md.yunread.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalroro.android.common.AdapterHelper;
import com.dalroro.android.common.utils.StringUtils;
import com.md.yunread.app.R;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.ImageViewLoaderWidthProgress;

import java.io.File;
import java.util.List;

public class RecentlyBookAdapter extends AdapterHelper {
	
	
	private int bookHeight;
	private int bookWidth;
	private String TAG = "RecentlyBookAdapter";
	public ViewHolder holder = null;

	public RecentlyBookAdapter(Context context, List<?> list) {
		super(context, list);
	}
	

	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		BookInfor bean = null;
		String DaysRemainingText = null; 
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.bs_ebook_item, null);
			
			holder.bookImg = (ImageViewLoaderWidthProgress) convertView.findViewById(R.id.ivCover);
			holder.biaoQianImageView = (ImageView) convertView.findViewById(R.id.bookStateImageView);
			holder.bookSchedule = (ProgressBar) convertView.findViewById(R.id.bookReadProgressBar);
			holder.downloadTip = (LinearLayout) convertView.findViewById(R.id.downloadTip);
			holder.bookTitle = (TextView) convertView.findViewById(R.id.tvbook_title);
			holder.DaysRemaining = (TextView) convertView.findViewById(R.id.tvDays_Remaining);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		bean = (BookInfor) getItem(position);
		if (bean != null) {
			String borrowStateStr = bean.IsEbookStatus;	
			int rateInt = 0;
			// rate is a percentage string, and floor drops its fraction, so 42.7 gives 42 and the
			// label 已读42%. nan is replaced before parsing because Double.parseDouble accepts only
			// the spelling NaN and throws on nan.
			if(bean.rate != null && bean.rate.length() > 0){
				if ("nan".equals(bean.rate)) {
					bean.rate = "0.00";
				}
				rateInt = (int)Math.floor(Double.parseDouble(bean.rate));
			}
			DaysRemainingText = "已读" + rateInt + "%";
			
			// Status 0 adds the remaining borrow days to the label. Any other value, 1 included,
			// shows the trial badge and the plain progress label.
			if(borrowStateStr.equals("0")){	//借阅
				loadImage(null, holder.biaoQianImageView, null, R.drawable.borrow);
				String borrowTime = bean.borrowTime;
				if(borrowTime != null && !borrowTime.equals("")){
					// With 7 days left and a rate of 42.7, the label reads 已读42%/借余7天.
					int RemainingDatas = Tools.countDaysRemaining(borrowTime);
					DaysRemainingText = DaysRemainingText + "/借余"+ RemainingDatas + "天";
				} else {
					MyLog.e(TAG, "没有借阅时间!");
				}
				holder.DaysRemaining.setVisibility(View.VISIBLE);
				holder.DaysRemaining.setText(DaysRemainingText);
			}else if(borrowStateStr.equals("1")){//试读
				loadImage(null, holder.biaoQianImageView, null, R.drawable.try_read);
				holder.DaysRemaining.setVisibility(View.VISIBLE);
				holder.DaysRemaining.setText(DaysRemainingText);
			}else{
				loadImage(null, holder.biaoQianImageView, null, R.drawable.try_read);
				holder.DaysRemaining.setVisibility(View.VISIBLE);
				holder.DaysRemaining.setText(DaysRemainingText);
			}
			
			// 是否下载标识  
			String isShowStatusString = bean.bookPath;
			// The hint shows only when a path is set, the file is missing and IsSelect is 1. It is
			// hidden otherwise.
			if (isShowStatusString != null && !new File(isShowStatusString).exists() && bean.IsSelect == 1) {
				holder.downloadTip.setVisibility(View.VISIBLE);
			} else {
				holder.downloadTip.setVisibility(View.GONE);
			}
			
			// 在书架显示阅读进度
			if(!StringUtils.isEmpty(bean.rate)){
				int progress = (int)Math.floor(Double.parseDouble(bean.rate));
				holder.bookSchedule.setProgress(progress);
			}
			
			holder.bookTitle.setText(bean.booktitle);
			
			try {
				//加载图书封面图片
				String str_image = bean.picurl;
				
				if (str_image != null && str_image.length() > 0){
					// A picurl that does not start with http is treated as a relative path. It
					// gets URLConstants.SPACEFACTORY and a slash in front, and each backslash
					// becomes a forward slash, so covers\a.jpg becomes SPACEFACTORY/covers/a.jpg.
					// The result is written back into bean.picurl.
					if (!str_image.substring(0, 4).equals("http")) {
						bean.picurl = URLConstants.SPACEFACTORY + "/"+ bean.picurl;
						bean.picurl = bean.picurl.replaceAll("\\\\", "/");
							holder.bookImg.loadImage(bean.picurl, R.drawable.loading);
					} else {
							holder.bookImg.loadImage(bean.picurl, R.drawable.loading);
					}
				} else {
					holder.bookImg.loadImage(bean.picurl, R.drawable.loading);
				}
			} catch (Exception e) {
				// A picurl shorter than four characters makes substring throw. This catch still
				// starts a load with the unchanged value, so the cell gets the loading
				// placeholder.
				holder.bookImg.loadImage(bean.picurl, R.drawable.loading);
				e.printStackTrace();
			}
			
		}
		return convertView;
	}
	
	private String getPercent(String percent) {
		if (percent.equals("0%")) {
			return "未读:";
		}
		return "已读:" + percent + "%";
	}

	
	/**
	 * Cached child views of one cell, stored in its tag.
	 */
	public class ViewHolder {
		public RelativeLayout imgBorder;
		public ImageViewLoaderWidthProgress bookImg;
		public ImageView biaoQianImageView;
		public TextView bookTitle, DaysRemaining;
		public LinearLayout downloadTip;
		public ProgressBar bookSchedule;
	}
}
