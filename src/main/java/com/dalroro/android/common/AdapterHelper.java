/*
 * Base list adapter that keeps a mutable list of items and answers BaseAdapter's count and item
 * queries from it, leaving getView to subclasses. Every mutator edits listData in place and then
 * calls notifyDataSetChanged while mNotifyOnChange is true. That flag can be switched off to batch
 * several edits, and the overridden notifyDataSetChanged turns it back on. Rows can send clicks on
 * their sub-views through setOnClick to one OnListItemPartClickListener. loadImage fills an
 * ImageView through a lazily fetched AsyncImageLoader, which onDestroy clears along with the list.
 */
package com.dalroro.android.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.view.OnListItemPartClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AdapterHelper extends BaseAdapter {
	private static final String TAG = "BaseAdapter";
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List listData;
	protected static final int GONE = View.GONE;
	protected static final int VISIBLE = View.VISIBLE;
	protected OnListItemPartClickListener onItemPartClick;
	private boolean mNotifyOnChange = true;


	public AdapterHelper(Context mActivity, List<?> mList) {
		this.mContext = mActivity;
		if (mContext != null)
			mInflater = LayoutInflater.from(mContext);
		mNotifyOnChange = true;
		// Goes through setListData so a null list becomes an empty ArrayList rather than staying
		// null.
		setListData(mList);
	}

	private AsyncImageLoader asynLoaderImage;

	public AsyncImageLoader getAsyncImageLoader() {
		if (asynLoaderImage == null) {
			// Created on first use and then kept; loadImage fills the same field, so both paths
			// share one loader.
			asynLoaderImage = AsyncImageLoader.getInstance(mContext);
		}
		return asynLoaderImage;

	}

	public void setOnItemPartClick(OnListItemPartClickListener onItemPartClick) {
		this.onItemPartClick = onItemPartClick;
	}

	protected void setOnClick(final View v, final Object obj, final int state) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (onItemPartClick != null)
					onItemPartClick.onListItemPartClick(v, obj, state);
			}
		});
	}

	protected LayoutInflater getInflater() {
		return mInflater;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	public void setListData(List<?> list) {
		// Keeps the caller's list by reference, so later edits through this adapter also change
		// the caller's list.
		this.listData = list;
		if (listData == null)
			listData = new ArrayList();
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	public boolean ismNotifyOnChange() {
		return mNotifyOnChange;
	}

	/**
	 * if true, auto notifiyDataSetChanged().
	 * 
	 * @param mNotifyOnChange
	 */
	public void setmNotifyOnChange(boolean mNotifyOnChange) {
		this.mNotifyOnChange = mNotifyOnChange;
	}

	@Override
	public int getCount() {
		// isEmpty treats null as empty, so after onDestroy sets listData to null the count is 0.
		return isEmpty(listData) ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		if (isEmpty(listData)) {
			LogCat.v(TAG, " getItem null ");
			return null;
		}
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isEmpty(List list) {
		if (list == null || list.size() < 1)
			return true;
		return false;
	}

	public void addItem(Object obj) {
		listData.add(obj);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}
	
	
	public void insertItems(Object obj,int in) {
		// Any index at or past the end appends; with 3 items, an index of 3 or 10 both add at
		// position 3.
		if (in >= getCount())
			addItem(obj);
		else
			listData.add(in,obj);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void addItems(List<?> list) {
		// A null or empty argument is only logged, with no change and no notify.
		if (!isEmpty(list) && listData != null) {
			listData.addAll(list);
			if (mNotifyOnChange)
				notifyDataSetChanged();
		} else
			LogCat.e("list is null ");
	}

	public void insertItems(List<?> list, int in) {
		if (list == null) {
			LogCat.e("list is null ");
			return;
		}
		if (in >= getCount())
			addItems(list);
		else
			listData.addAll(in, list);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	public void insert(Object obj, int i) {
		if (i >= getCount()) {
			addItem(obj);
		} else {
			listData.add(i, obj);
		}
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	public void removeItem(Object bean) {
		// List.remove(Object) drops the first element equal to bean. An absent item leaves the
		// list unchanged, but the adapter still notifies.
		listData.remove(bean);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * An int argument selects this index overload, while a boxed Integer goes to
	 * removeItem(Object) and is matched by equals instead.
	 */
	public void removeItem(int position) {
		listData.remove(position);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	public void clearItems() {
		if (listData != null)
			listData.clear();
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	@SuppressWarnings({ "unchecked", "hiding", "rawtypes" })
	public void sort(Comparator<Object> comparator) {
		Collections.sort(listData, comparator);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Turns automatic notification back on after every refresh, so setmNotifyOnChange(false)
		// holds only until the next call here.
		mNotifyOnChange = true;
	}

	public List<?> getAllList() {
		return listData;
	}

	public void onDestroy() {
		if (asynLoaderImage != null)
			asynLoaderImage.clearCacheImage();
		if (listData != null) {
			// Clearing also empties the caller's list, since setListData kept it by reference.
			listData.clear();
			listData = null;
		}
	}

	/**
	 * 加载图片 增加progressBar
	 * 
	 * @param imgPath
	 * @param imageView
	 * @param vbar
	 *            progressBar only
	 * @param defImgResId
	 */
	public void loadImage(final String imgPath, final ImageView imageView, final View vbar, int defImgResId) {

		// A negative resource id is clamped to 0 before being used as the fallback image.
		if (defImgResId < 0)
			defImgResId = 0;
		if (!TextUtils.isEmpty(imgPath)) {
			// The tag records which path this view currently wants, so when a recycled row gets a
			// late callback for its old path, the check in imageLoaded ignores it.
			imageView.setTag(imgPath);
			if (asynLoaderImage == null)
				asynLoaderImage = AsyncImageLoader.getInstance(mContext);

			Drawable cacheDrawable = asynLoaderImage.loadDrawable(mContext, imgPath,
					new AsyncImageLoader.OnSetImageCallback<Drawable>() {
						@Override
						public void imageLoaded(Drawable d, String imagePath) {
							// The callback writes to the captured view, and only while its tag still
							// holds the path that was requested.
							ImageView imageViewByTag = imageView;
							if (imageViewByTag == null || !imgPath.equals(imageViewByTag.getTag()))
								return;
							if (d != null && imageViewByTag != null)
								imageViewByTag.setImageDrawable(d);
							if (vbar != null)
								vbar.setVisibility(GONE);
						}
					});
			// A non-null result is shown at once; otherwise the default image stays until
			// imageLoaded replaces it. The progress view is hidden in both branches.
			if (cacheDrawable != null) {
				if (vbar != null) {
					vbar.setVisibility(GONE);
				}
				imageView.setImageDrawable(cacheDrawable);
			} else {
				if (vbar != null) {
					vbar.setVisibility(GONE);
				}
				imageView.setImageResource(defImgResId);
			}

		} else {// ps.设置默认图
			imageView.setImageResource(defImgResId);
			if (vbar != null) {
				vbar.setVisibility(GONE);
			}
		}

	}

}
