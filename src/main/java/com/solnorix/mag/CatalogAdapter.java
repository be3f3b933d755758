/*
 * Builds the rows of a chapter catalog list from an array of chapter names, taking sizes, colors,
 * fonts and the background from fields of the shared Vmag1 object. Each row is a RelativeLayout
 * holding one single-line TextView that is cut off with an ellipsis at the end. Recycled rows are
 * restyled on every call, so changes to those fields show up as rows are rebound. For pages marked
 * as readable ahead, a scaled free-marker image is drawn to the right of the title.
 */
package com.solnorix.mag;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ireader.utils.ImageEngine;

public class CatalogAdapter extends BaseAdapter{

	private Vmag1 vmag = null;
	private String[] chapterNameArray = new String[]{};

	public CatalogAdapter(Vmag1 vmag, String[] chapterNameArray){
		this.vmag = vmag;
		this.chapterNameArray = chapterNameArray;
	}


	@Override
	public int getCount() {
		return chapterNameArray.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the chapter name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout rLayout = (RelativeLayout)convertView;
		RelativeLayout.LayoutParams params = null;
		TextView catalogText = null;


		if(rLayout == null){
			// A FILL_PARENT item height is treated as wrap-content; any other value is used as a
			// fixed row height.
			if(vmag.catalogItemHeight == LayoutParams.FILL_PARENT){
				params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}else{
				params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, vmag.catalogItemHeight);
			}

			rLayout = new RelativeLayout(vmag.cont);
			catalogText = new TextView(vmag.cont);
			rLayout.setGravity(Gravity.CENTER_VERTICAL);
			catalogText.setSingleLine(true);
			catalogText.setEllipsize(TextUtils.TruncateAt.END);
			catalogText.setGravity(Gravity.CENTER_VERTICAL);
			rLayout.addView(catalogText, params);

			convertView = rLayout;
			// The TextView is kept in the row's tag so a recycled row can get it back without
			// searching its children.
			convertView.setTag(catalogText);
		}else{
			catalogText = (TextView)convertView.getTag();
		}

		rLayout.setBackgroundResource(vmag.catalogItemBgResId);

		catalogText.setPadding(vmag.catalogItemMargin, 0, vmag.catalogItemMargin, 0);
		catalogText.setTextColor(vmag.catalogItemTextColor);
		catalogText.setTypeface(vmag.catalogItemTextType, vmag.catalogItemTextTypeFace);
		catalogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, vmag.catalogItemTextSize);
		catalogText.setText(chapterNameArray[position]);
		
		/**
		 * 试读页在目录项右侧显示免费标记
		 */
		if(vmag.pageNumberArray.length > position) {
			// The page id is a 1-based page number held as a decimal string: "3" needs an array of
			// at least 3 entries and reads index 2. A non-numeric id makes Integer.valueOf throw.
			String pageId = vmag.pageNumberArray[position];
			if(vmag.readAheadArrayForCatalog != null  && vmag.readAheadArrayForCatalog.length >= Integer.valueOf(pageId)) {
				boolean bFree = vmag.readAheadArrayForCatalog[Integer.valueOf(pageId)-1];
				// The marker needs the page to be free, the reader to be online and has6102 to be
				// set; otherwise any marker left on a recycled row is removed.
				if(bFree && vmag.isOnline && vmag.has6102) {
					Drawable drawable = rLayout.getResources().getDrawable(vmag.mCatalotFreeImgId);
					drawable = ImageEngine.zoomDrawable(drawable, vmag.mCatalotFreeImgW, vmag.mCatalotFreeImgH);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					catalogText.setCompoundDrawables(null, null, drawable,  null);
				}else{
					catalogText.setCompoundDrawables(null,null,null, null);
				}
			}
		}
		return convertView;
	}
}
