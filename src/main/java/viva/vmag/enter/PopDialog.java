/*
 * Shows a full-screen dialog that pages through an article's images. The constructor takes the
 * image list from Vmag2 or, failing that, from the files in the picture's directory, and drops
 * entries named ym or yj. It then lays a Gallery over a bottom indicator bar split into one
 * segment per image. ImageAdapter feeds the Gallery, ImageGallery turns each fling into a single
 * step, ItemSelectedHandler slides the highlighted segment to the selected position, and tapping
 * any image dismisses the dialog.
 */
package viva.vmag.enter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.mag.Vmag;

import java.io.File;
import java.util.ArrayList;

import viva.vmag.util.FileLastModifiedSort;

public class PopDialog extends Dialog {
	
	/* 对话框的背景色（半透明，以看不清背景为准） */
	private final static int mDialogBackground = 0xee2c2c2d;
	/* 对话框内部横条背景色 */
	private final static int mBackGroundColor = 0xff5c5c5c;
	/* 对话框内部指定时的颜色 */
	private final static int mSelectedColor = 0xff267bb8;
	
	/**
	 * Pixel inset on each side of every image, also used as the spacing between Gallery items.
	 */
	private final static int mMargin = 10;
	/* 对话框内部横条的高度 */
	private final static int mSelectedHeight = 5;
	private int mScreenW = 0, mScreenH = 0; 
	
	/**
	 * Width in pixels of one indicator segment.
	 */
	private int mUnitW = 1;
	private ImageGallery mGallery;
	private ArrayList<String> imageList = null;
	private BitmapFactory.Options mOptions;
	private LinearLayout mViewGroup;
	/**
	 * Lower-case base names, without directory or extension, of images left out of the gallery.
	 */
	private final String DELETE_IMG_YM="ym";
	private final String DELETE_IMG_YJ="yj";
	
	/**
	 * Plain dialog with none of the image setup done by the other constructor.
	 */
	public PopDialog(Context context){
		super(context);
	}

	public PopDialog(Context context,String pictureId) {

		super(context, android.R.style.Theme);
		
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
            WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setCanceledOnTouchOutside(true);

		// A gradient of three identical colours paints the window in one flat, semi-transparent
		// colour.
		getWindow().setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mDialogBackground,mDialogBackground,mDialogBackground}));
		ArrayList<String> imgList = Vmag2.getArticleImagePathList(pictureId);
		// The files on disk are used only when Vmag2 returns null or an empty list. If that also
		// yields nothing, the constructor returns early with no content view and imageList still
		// null.
		if(imgList == null || imgList.size() <= 0){
			String[] str = initImagePath(pictureId);
			if(str != null && str.length > 0){
				imgList = new ArrayList<String>();
				for(String s:str){
					imgList.add(s);
				}
				if(imgList.size() <=0){
					return;
				}
			}else{
				return;
			}
		}
		imageList = new ArrayList<String>();
		for(int i=0,len=imgList.size();i<len;i++){
			String ym = imgList.get(i);
			if(ym != null){
				// Takes the base name between the last slash and the last dot. For example,
				// "/a/b/YM.jpg" gives "YM", which is lower-cased to "ym" and skipped, while
				// "/a/b/p1.jpg" is kept. A path with no dot, or whose last dot comes before its
				// last slash, fails startPos < endPos and is dropped.
				int startPos = ym.lastIndexOf("/");
				startPos +=1;
				int endPos = ym.lastIndexOf(".");
				if(startPos < endPos){
					String str = (String) ym.subSequence(startPos, endPos);
					if(str != null){
						str = str.toLowerCase();
						if(!(str.equals(DELETE_IMG_YM) || str.equals(DELETE_IMG_YJ))){
							imageList.add(ym);
						}
					}
				}
			}
		}
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mScreenW = dm.widthPixels;
		mScreenH = dm.heightPixels;
		
		// Integer division: 720 px across 7 images gives 102 px segments and a 714 px bar. The
		// guard avoids dividing by zero when every image was filtered out.
		mUnitW = mScreenW/(imageList.size()>0 ?imageList.size(): 1);
		
		// Each image fills the screen less mMargin on every side, so 720x1280 gives 700x1260. This
		// must be set before ImageAdapter is built, because the adapter applies it to its views.
		mImgLayoutParams = new Gallery.LayoutParams(
				mScreenW - mMargin*2, 
				mScreenH - mMargin*2);
		
		RelativeLayout layoutmain = new RelativeLayout(context);
		layoutmain.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT));
		
		// 这几行代码是画小的选择框
		mViewGroup = new LinearLayout(context);
		// Bar width is the segment width times the image count, centred at the bottom so that
		// rounding slack is shared on both sides.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(	mUnitW * imageList.size(), mSelectedHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		mViewGroup.setLayoutParams(params);
		
		mViewGroup.setOrientation(LinearLayout.HORIZONTAL);
		mViewGroup.setBackgroundColor(mBackGroundColor);

		// The highlight is the bar's only child, at index 0, and ItemSelectedHandler looks it up
		// there.
		TextView sctView = new TextView(context);	
		mSctParams = new LinearLayout.LayoutParams(mUnitW, mSelectedHeight);
		sctView.setBackgroundColor(mSelectedColor);
		mViewGroup.addView(sctView, 0);
		// Picks the last image whose path contains pictureId, or 0 when none does.
		int selectedItem = 0;
		for(int i = 0; i < imageList.size(); i++){
			if(-1 < imageList.get(i).indexOf(pictureId, 0)){
				selectedItem = i;
			}
		}
		// The left margin moves the highlight to its slot, so index 2 with 180 px segments starts
		// at 360 px.
		mSctParams.setMargins(mUnitW*selectedItem,0,0,0);
		sctView.setLayoutParams(mSctParams);

		// 这几行代码画预览
		mGallery = new ImageGallery(context);
		mGallery.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT));
		mGallery.setSpacing(mMargin);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
			}
		});
		if (null != imageList) {
			ImageAdapter adapter = new ImageAdapter(imageList, context, this);
			mGallery.setAdapter(adapter);
		}
		
		// 为了底部的小横条和手指滑动一致
        mGallery.setOnItemSelectedListener(new ItemSelectedHandler());
        // Set after the selection listener is attached, so the selection callback can also move
        // the highlight.
        mGallery.setSelection(selectedItem);
		
		layoutmain.addView(mGallery);
		layoutmain.addView(mViewGroup);
		setContentView(layoutmain);
	}

	private Gallery.LayoutParams mImgLayoutParams;
	private LinearLayout.LayoutParams mSctParams;

	private class ImageAdapter extends BaseAdapter {
		/**
		 * Backs the Gallery with at most three ImageViews, reused in turn by position % 3. Fewer
		 * than three views exist only when there are fewer than three images, so position % 3
		 * always stays inside the array.
		 */
		public ImageAdapter(ArrayList<String> imagePath, Context context,PopDialog dialog) {
			mImagePath = imagePath;
			mContext = context;
			
			int count = mImagePath.size();
			if(3<count){
				count = 3;
			}
			mImgView = new ImageView[count];
			for (int i = 0; i < mImgView.length; i++) {
				mImgView[i] = new ImageView(mContext);
				mImgView[i].setLayoutParams(mImgLayoutParams);
			}
		}

		@Override
		public int getCount() {
			return mImagePath.size();
		}

		@Override
		public Object getItem(int position) {
			return mImgView[position%3];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, and the shared view is reloaded from the path's URI on every
			// call. An OutOfMemoryError is reported through Vmag.data instead of propagating, and
			// the view is returned without the new image.
			ImageView view = mImgView[position%3];
			try{
				view.setImageURI(Uri.parse(mImagePath.get(position)));
			}catch (OutOfMemoryError e) {
				Vmag.data.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
			}
			return view;
		}

		
		private Context mContext;
		private ImageView[] mImgView = null;
		private ArrayList<String> mImagePath;
	}

	public class ImageGallery extends Gallery {
		
		public ImageGallery(Context context) {
			super(context);
		}

		/**
		 * Replaces velocity-based scrolling with one D-pad key press, so each fling moves exactly
		 * one image. A left-to-right swipe (e1.x < e2.x) sends DPAD_LEFT and goes back one item,
		 * and any other swipe sends DPAD_RIGHT and moves forward one.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int index = 0;
			if(e1.getX()<e2.getX()){
				index = KeyEvent.KEYCODE_DPAD_LEFT;
			}else{
				index = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			this.onKeyDown(index, null);
			return false;
		}
	}

	private class ItemSelectedHandler implements AdapterView.OnItemSelectedListener{

        @Override  
        public void onItemSelected(AdapterView<?> parent, View view, int position,  
                long id) {  
        	// Ignores positions past the end of the list. Otherwise it sets the shared mSctParams
        	// margin to mUnitW * position and reapplies it, so the highlight is laid out again at
        	// its new slot.
        	if(position <= imageList.size() - 1){
        		TextView sctView = (TextView) mViewGroup.getChildAt(0);
        		mSctParams.setMargins(mUnitW*position,0,0,0);
        		sctView.setLayoutParams(mSctParams);
        	}
        } 
 
        @Override  
        public void onNothingSelected(AdapterView<?> parent) {  
        } 
    }
	
	/**
	 * Keeps everything up to and including the last separator to get the picture's directory, so
	 * "123/pic.jpg" under a VMAG_PATH of "/v/" gives "/v/123/". It returns whatever
	 * FileLastModifiedSort.sort yields for that directory.
	 */
	private String[] initImagePath(String pictureId) {
		String imagePath = Vmag.VMAG_PATH + pictureId;	
		String imageDir = imagePath.substring(0, imagePath.lastIndexOf(File.separator) + 1);
		return FileLastModifiedSort.sort(imageDir);
	}
}
