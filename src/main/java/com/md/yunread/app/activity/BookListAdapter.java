/*
 * Binds a list of download records to list rows, showing each item's cover, name, percentage and
 * status label, plus a matching action button. getView inflates or reuses a row, keys its
 * ViewHolder by the item's contentID in vhMap, then calls updateDownloadItem to fill it.
 * updateDownloadInfo copies fresh fields into the matching list entry and repaints through the
 * same path, reaching only rows that have a holder in vhMap. One shared click listener reads the
 * row position stored in each button's tag to delete an item, open a reader, or start or pause a
 * download through the SDK singleton, then redraws the list.
 */
package com.md.yunread.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.util.NLog;
import com.obletec.sdk.ObleTec;
import com.obletec.sdk.DownloadInfo;
import com.md.yunread.app.R;

import java.util.HashMap;
import java.util.List;

public class BookListAdapter extends BaseAdapter {
	class ViewHolder {
		ImageView imgCover;
		TextView  tvName;
		TextView  tvProgress;
		TextView  tvStatus;
		Button    btnDel;
		Button    btnCtl;
	}
	LayoutInflater mInflater;
	Context        mContext;
	List<DownloadInfo> mList;
    /**
     * Maps a contentID to the holder of the row currently bound to that item, letting
     * updateDownloadItem repaint a visible row directly; only items bound by getView have an
     * entry.
     */
    HashMap<String,ViewHolder> 	   vhMap;
	public BookListAdapter(LayoutInflater inflater,Context context,List<DownloadInfo> list){
		mInflater = inflater;
		mContext = context;
		mList = list;
		vhMap = new HashMap<String,BookListAdapter.ViewHolder>();
	}
	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return (mList!=null?mList.size():0);
	}

	@Override
	public Object getItem(int position) {
		return (mList!=null?mList.get(position):null);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null entry skips binding, so convertView is returned as given, which is null when no
		// row is being recycled.
		if (mList!=null&&mList.get(position)!=null){
		    DownloadInfo info = mList.get(position);
			ViewHolder vh = null;
			if (convertView != null){
				// A recycled row carries the holder stored in its tag when it was first inflated.
				vh = (ViewHolder)convertView.getTag();
				// Re-key the recycled holder to the item now shown in it
				vhMap.values().remove(vh);
				vhMap.put(info.contentID, vh);
			}
			else{
				// Each view is looked up once and cached in the holder, and both buttons share one
				// listener that tells them apart by view ID.
				convertView = mInflater.inflate(R.layout.download_book_item, null);
				vh = new ViewHolder();
				vh.imgCover = (ImageView)convertView.findViewById(R.id.img_cover);
				vh.tvName = (TextView)convertView.findViewById(R.id.tv_bookname);
				vh.tvProgress = (TextView)convertView.findViewById(R.id.tv_progress);
				vh.btnDel = (Button)convertView.findViewById(R.id.btn_del);
				vh.btnCtl = (Button)convertView.findViewById(R.id.btn_control);
				vh.btnDel.setOnClickListener(mOncClickListener);
				vh.btnCtl.setOnClickListener(mOncClickListener);
				vh.tvStatus = (TextView)convertView.findViewById(R.id.tv_status);
				convertView.setTag(vh);
				vhMap.put(info.contentID, vh);
			}
			// The position tag is reset on every bind because a recycled button may still hold its
			// previous item's position, and onClick uses it to index mList.
			vh.btnDel.setTag(position);
			vh.btnCtl.setTag(position);
		    updateDownloadItem(info); 
		}
		return convertView;
	}
	
	/**
	 * Copies the display fields into every entry whose contentID matches ignoring case, then
	 * repaints; contentType is not copied, and an ID not in the list changes nothing.
	 */
	public void updateDownloadInfo(DownloadInfo info){
		if (mList!=null)
			for (DownloadInfo tempInfo:mList) {
				if (info.contentID.equalsIgnoreCase(tempInfo.contentID)){
					tempInfo.contentName = info.contentName;
					tempInfo.downloadSize = info.downloadSize;
					tempInfo.imagePath = info.imagePath;
					tempInfo.localImagePath = info.localImagePath;
					tempInfo.localPath = info.localPath;
					tempInfo.status = info.status;
					NLog.d("zh.d", "status1" + info.status);
					tempInfo.totalSize = info.totalSize;
					updateDownloadItem(info);
				}

			}

	}
	
	/**
	 * Repaints only when the item has a holder; otherwise the next getView paints it from the list
	 * entry.
	 */
	public void updateDownloadItem(DownloadInfo info){
		if (info    != null&&info.contentID != null){
			ViewHolder vh = vhMap.get(info.contentID);
			if (vh != null){
				if (info.localImagePath != null){
					try {
						// decodeFile returns null for an unreadable file, which clears the cover
						// instead of throwing.
						Bitmap bitmap = BitmapFactory.decodeFile(info.localImagePath);
						vh.imgCover.setImageBitmap(bitmap);
					} catch (Exception e) {
						Log.e("demo", e.toString());
					}
				}
				if (info.contentName != null)
				    vh.tvName.setText(info.contentName);
				// Integer percent: downloadSize 512 of totalSize 2048 gives 512*100/2048 = 25; a
				// zero or negative total shows 0%.
				int percent = info.totalSize > 0 ? info.downloadSize*100/info.totalSize : 0;
				vh.tvProgress.setText(percent+"%");
				NLog.d("zh.d", "status"+info.status);
				// Status is compared with enum ordinals: finished offers reading, waiting or
				// downloading offers pausing, paused offers downloading, and any other value shows
				// as failed.
				if (info.status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH.ordinal()){
					vh.tvStatus.setText("已下载");
					vh.btnCtl.setText("阅读");
				}
				else if (info.status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_WAIT.ordinal()){
					vh.tvStatus.setText("等待下载");
					vh.btnCtl.setText("暂停下载");
				}
				else if (info.status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING.ordinal()){
					vh.tvStatus.setText("正在下载");
					vh.btnCtl.setText("暂停下载");
				}
				else if (info.status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_PAUSE.ordinal()){
					vh.tvStatus.setText("暂停下载");
					vh.btnCtl.setText("下载");
				}
				else {
					vh.tvStatus.setText("下载失败ʼ");
					vh.btnCtl.setText("下载");
				}
			}
		}
	}

	View.OnClickListener mOncClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The tag is the position set in getView at bind time.
			int position = (Integer)view.getTag();
			int status = mList.get(position).status;
	        switch (view.getId()) {
	        // The holder stays in vhMap under the deleted ID until its row is bound to another
	        // item.
	        case R.id.btn_del:
	        	ObleTec.getInstance().deleteDownloadBook(mList.get(position).contentID);
	        	mList.remove(position);
	        	notifyDataSetChanged();
	        	break;
	        case R.id.btn_control:
	        	// Finished items open a book or magazine reader by contentType "1" or "3", and
	        	// other types do nothing; items neither downloading nor waiting are started, and
	        	// the rest are paused.
	        	if (status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH.ordinal()){ 
	        		if ("1".equalsIgnoreCase(mList.get(position).contentType))
	        		    ObleTec.getInstance().startBookReader(mList.get(position).contentID);
	    			else if ("3".equalsIgnoreCase(mList.get(position).contentType))
	    				ObleTec.getInstance().startMagazineReader(mList.get(position).contentID);
	        	}
	        	else if (status != RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING.ordinal()&&status != RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_WAIT.ordinal())
	        		ObleTec.getInstance().downloadContent(mList.get(position).contentID, RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING, "57100162","user1");
	    	    else
	    	    	ObleTec.getInstance().downloadContent(mList.get(position).contentID, RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_PAUSE, "","");	
	        	notifyDataSetChanged();
	        	break;
	        default:
	        	break;
	        }		
		}
	};

}
