/*
 * Shows text passed in the "textC" intent extra, next to an image decoded from the asset "end.p",
 * inside a scroll view that is used as every page of a paging gallery. The gallery turns off drag
 * scrolling and moves one page per fling. It uses touch state to avoid a second step when the
 * selection already moved during the same gesture. initMap decodes a bitmap from the app's assets
 * and returns null when that fails.
 */
package com.solnorix.mag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

public class MagText extends Activity{
	ScrollView scrollView = null;
	AsyncTask taskLoader = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String strC = getIntent().getStringExtra("textC");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80,80);
		scrollView = new ScrollView(this);
		scrollView.setScrollContainer(true);
		scrollView.setFocusable(true);
		scrollView.setBackgroundColor(Color.rgb(216, 224, 240));
		scrollView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
		TextView textView = new TextView(this);
		ImageView imgV = new ImageView(this);
		Bitmap imgE = initMap("end.p");
		imgV.setImageBitmap(imgE);
		textView.setText(strC);
		textView.setTextColor(Color.rgb(0, 0, 0));
		LinearLayout ll = new LinearLayout(this);
		ll.setVerticalGravity(1);
		ll.addView(imgV);
		ll.addView(textView);
		scrollView.addView(ll);
		StandardGallery gallery;
		gallery = new StandardGallery(this);
		ArrayList<ScrollView> _alGalleryItems = null;
		_alGalleryItems = new ArrayList<ScrollView>();
		for (int i = 0; i < 10; i++) {
			_alGalleryItems.add(scrollView);
		}
		PageGalleryAdapter adapter = new PageGalleryAdapter(this);
		// bind fills the adapter with ten references to this activity's scrollView, so every page
		// is the same view object.
		adapter.bind(this);
		gallery.setAdapter(adapter);
		setContentView(gallery);
	}

	public class StandardGallery extends Gallery {

		/**
		 * Minimum horizontal finger travel, in pixels, for a fling to change the page.
		 */
		private final int MINI_FLIP_DISTANCE = 150;
		private int _tempIndex = -1;
		private boolean _indexChanged;

		public StandardGallery(Context context) {
			super(context);
			initialize();
		}

		public StandardGallery(Context context, AttributeSet atts) {
			super(context, atts);
			initialize();
		}

		private void initialize() {
			setSpacing(0);
			setHorizontalFadingEdgeEnabled(false);
		}


		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

			float distX = e2.getX() - e1.getX();
			int selItemPos = getSelectedItemPosition();

			// Example: a fling of -200 px (finger moving left) passes the 150 threshold and
			// selects the next item unless the last one is already selected; shorter flings keep
			// the current selection.
			if (Math.abs(distX) > MINI_FLIP_DISTANCE) {
				if (distX < 0) {
					if (selItemPos < getCount() - 1 && !_indexChanged) {
						selItemPos++;
					}
				} else {
					if (selItemPos > 0 && !_indexChanged) {
						selItemPos--;
					}
				}
			}
			// setSelection runs even when selItemPos is unchanged, and the touch state is then
			// cleared for the next gesture.
			setSelection(selItemPos);

			_indexChanged = false;
			_tempIndex = -1;
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				_tempIndex = getSelectedItemPosition();
				_indexChanged = false;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The flag is set before super.onTouchEvent passes the UP event on, so a fling
				// raised from it sees that the selection already moved and does not step again.
				if (_tempIndex != getSelectedItemPosition()) {
					_indexChanged = true;
				}
			}

			return super.onTouchEvent(event);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Consuming every scroll keeps a drag from moving the gallery, so only onFling changes
			// the page.
			return true;
		}
	}




	public class PageGalleryAdapter extends BaseAdapter {

		private Activity activity;
		private final ArrayList<ScrollView> _alGalleryItems;

		public PageGalleryAdapter(Activity activity) {
			this.activity = activity;

			// initialize arraylist
			_alGalleryItems = new ArrayList<ScrollView>();
		}


		public void bind (Context context) {

			// Clearing first means repeated bind calls still leave exactly ten entries.
			_alGalleryItems.clear();
			try {
				for (int i=0 ;i<10;i++) {
					_alGalleryItems.add(scrollView);
				}
			} catch (Exception e) {
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return _alGalleryItems.size();
		}

		@Override
		public Object getItem(int position) {
			return _alGalleryItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and the stored view is returned as it is.
			return _alGalleryItems.get(position);
		}
	}
	public Bitmap initMap(String name)
	{
		Bitmap map = null;
		InputStream is = null;
		try
		{
			is = getAssets().open(name);
			map = BitmapFactory.decodeStream(is);
		}
		catch(Exception e)
		{

		}
		finally
		{
			try
			{
				// If opening the asset failed, is is still null and the resulting exception is
				// swallowed here too.
				is.close();
			}
			catch(Exception e)
			{
			}
		}
		return map;
	}

}
