/*
 * Feeds a ListView with recently read entries, binding each row's title, author, chapter text,
 * cover image and update badge. getView reuses recycled rows through a ViewCache kept as the row's
 * tag, attaches a click handler that opens the reader, then hands the text and image work to
 * bindView. Cover images come either from a local file path held in the entry or, for http URLs,
 * from a local Uri registered earlier through addUrlToUri. The title's maximum width is narrowed
 * to leave room for the icons. clear drops the inflater, context, list and URL map, after which
 * the adapter can no longer serve rows.
 */
package com.md.yunread.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.sdk.ObleTec;
import com.md.yunread.app.R;
import com.md.yunread.app.model.BaseBlock;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 最近阅读适配器
 */
public class RecentlyReadListAdapter extends BaseAdapter
{
	/** 上下文 */
	protected Context mContext;

	/** 内容列表项 */
	protected ArrayList<BaseBlock.Entry> mItems;

	/** LayoutInflater */
	protected LayoutInflater mInflater;

	/**
	 * Pixel sizes are read once from dimension resources in the constructor, and bindView combines
	 * them to reserve horizontal space beside the title.
	 */
	private int mNetworkIconWidth = 0;

	private int mNetworkIconMarginLeftWidth = 0;

	private int mLabelMarginLeftWidth = 0;

	/**
	 * Width reserved for the listen-book icon; bindView sets it to zero before each width
	 * calculation, so it subtracts nothing there.
	 */
	private int mListenBookIconWidthSum = 0;

	/**
	 * Maps a remote icon URL to a local Uri; bindView decodes the Uri's string form as a file
	 * path, so an http icon appears only after it is registered here.
	 */
	public HashMap<String, Uri> mUrlToUris = new HashMap<String, Uri>();

	public RecentlyReadListAdapter(Context context,
			ArrayList<BaseBlock.Entry> items, ListView view)
	{
		super();

		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mItems = items;

		// getDimension returns a float in pixels and the cast truncates it, so 40.7 becomes 40.
		mNetworkIconWidth = (int) mContext.getResources().getDimension(
				R.dimen.ListItem_networkIcon_width);
		mNetworkIconMarginLeftWidth = (int) mContext.getResources()
				.getDimension(R.dimen.ListItem1_frontIcon_x);
		mLabelMarginLeftWidth = (int) mContext.getResources().getDimension(
				R.dimen.ListItem1_Text1_x);
	}

	/**
	 * Holds a row's child views so recycled rows skip findViewById; it is stored as the row's tag
	 * and read back by bindView.
	 */
	class ViewCache
	{
		public TextView contentName;

		public TextView authorName;

		public TextView chapterName;

		public ImageView icon;

		public ImageView isUpdate;

		public View vg1;

		public ImageView listenBookIcon;

		public RelativeLayout recentReadLayout;

		public BaseBlock.Entry Entry;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		final BaseBlock.Entry entry = mItems.get(position);
		ViewCache cache;
		View v = null;
		if (convertView == null)
		{
			v = mInflater.inflate(R.layout.recently_read_block_item, parent,
					false);
			cache = new ViewCache();
			cache.Entry = entry;

			cache.vg1 = v.findViewById(R.id.vg1);
			cache.recentReadLayout = (RelativeLayout) v
					.findViewById(R.id.recently_read_block_item_layout);

			cache.contentName = (TextView) v
					.findViewById(R.id.recently_read_block_item_content_name);
			cache.authorName = (TextView) v
					.findViewById(R.id.recently_read_block_item_author_name);
			cache.chapterName = (TextView) v
					.findViewById(R.id.recently_read_block_item_chapter_name);
			// The cover image is looked up inside the vg1 container rather than across the whole
			// row.
			cache.icon = (ImageView) cache.vg1
					.findViewById(R.id.recently_read_block_item_icon);
			cache.isUpdate = (ImageView) v
					.findViewById(R.id.recently_read_block_item_iconnew);
			cache.listenBookIcon = (ImageView)v.findViewById(R.id.recently_read_block_item_listenbook_icon);
		} else
		{
			v = convertView;
			cache = (ViewCache) v.getTag();
		}
		// The tag must be set before bindView runs, because bindView reads the cache back from the
		// view's tag.
		v.setTag(cache);

		// The listener is replaced on every bind so a recycled row uses this row's position, and
		// the entry is fetched from mItems at click time, so it reflects the list as it is when
		// tapped.
		cache.recentReadLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Entries whose content type is "1", compared ignoring case, do nothing on click;
				// any other type opens the magazine reader with the entry's id, name and large
				// icon URL plus the auto-subscribe preference.
				if (!mItems.get(position).contentType
						.equalsIgnoreCase("1"))
				{
					ObleTec.getInstance().startMagazineReader(mItems.get(position).contentId, mItems.get(position).contentName, "0", "1", mItems.get(position).iconUrlBig, ReaderPreferences.getIsAutoSubscribe());
				}
			}
		});

		bindView(v, entry);
        // Clears any pressed state carried over from a recycled row.
        v.setPressed(false);

		return v;
	}

	/**
	 * 绑定view
	 */
	protected void bindView(View v, BaseBlock.Entry entry)
	{
		ViewCache cache = (ViewCache) v.getTag();
		// A null label or chapter text is shown as an empty string, while the author name is
		// passed through as it is.
		String label = "";
		String data = "";
		if (null != entry.label)
		{
			label = entry.label;
		}
		if (null != entry.data)
		{
			data = entry.data;
		}

		cache.contentName.setTextColor(ResourcesUtil
				.getColor(R.color.Unite_Black_Text));
		cache.contentName.setText(label);

		mListenBookIconWidthSum = 0;
		cache.listenBookIcon.setVisibility(View.GONE);

		cache.authorName.setTextColor(ResourcesUtil
				.getColor(R.color.Unite_Gray_Text));
		cache.authorName.setText(entry.authorName);

		cache.chapterName.setTextColor(ResourcesUtil
				.getColor(R.color.Unite_Gray_Text));
		cache.chapterName.setText(data);

		if (!StringUtil.isNullOrEmpty(entry.iconUrl))
		{
			if (entry.iconUrl.startsWith("http://"))
			{
				if(null!=mUrlToUris.get(entry.iconUrl))
				{
					String tmpPath = String.valueOf(mUrlToUris
							.get(entry.iconUrl));
					Bitmap bitmap = BitmapFactory.decodeFile(tmpPath);
					cache.icon.setImageBitmap(bitmap);
				}
			}
			else
			{
				if (!(entry.iconUrl).equals("0"))// 为"0"时不设置图片，保留默认图片
				{
					Bitmap bitmap = BitmapFactory.decodeFile(entry.iconUrl);
					cache.icon.setImageBitmap(bitmap);
				}
			}
		}
		
		
		/** 屏幕宽度 */
		DisplayMetrics displayMetrics = mContext.getResources()
				.getDisplayMetrics();
		int mScreenWidth = displayMetrics.widthPixels;
		int i_labelMaxWidth = 0;
		// With a 1080-pixel screen and the three dimensions at 40, 10 and 20, an updated entry
		// gets 1080 - 70 * 2 = 940 pixels for its title and any other entry gets 1080 - 70 = 1010,
		// because the reserved sum is doubled while the badge shows.
		if (entry.isUpdate == 1)
		{
			cache.isUpdate.setVisibility(View.VISIBLE);
			cache.isUpdate.setBackgroundDrawable(ResourcesUtil
					.getDrawable(R.drawable.cmcc_reader_icon_new));

			i_labelMaxWidth = mScreenWidth
					- (mNetworkIconWidth + mNetworkIconMarginLeftWidth + mLabelMarginLeftWidth)
					* 2 - mListenBookIconWidthSum;
		} else
		{
			i_labelMaxWidth = mScreenWidth
					- (mNetworkIconWidth + mNetworkIconMarginLeftWidth + mLabelMarginLeftWidth)
					- mListenBookIconWidthSum;
			cache.isUpdate.setVisibility(View.GONE);
		}
		cache.contentName.setMaxWidth(i_labelMaxWidth);
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Register a URL's local Uri before rows using that URL are bound; a later call for the same
	 * URL replaces the earlier Uri.
	 */
	public void addUrlToUri(String url, Uri uri)
	{
		mUrlToUris.put(url, uri);
	}

	/**
	 * Swaps in the new list reference and redraws; the previous list is left untouched.
	 */
	public void updateData(ArrayList<BaseBlock.Entry> items)
	{
		mItems = items;
		notifyDataSetChanged();
	}

	/**
	 * After clear, getCount, getView and addUrlToUri use nulled fields, so the adapter must be
	 * detached first; mItems.clear empties the very list the caller passed in, since the adapter
	 * holds that same reference.
	 */
	public void clear()
	{
		mInflater = null;
		if (mUrlToUris != null)
		{
			mUrlToUris.clear();
			mUrlToUris = null;
		}
		
		mContext = null;
		if (mItems != null)
		{
			mItems.clear();
            mItems = null;
		}
	}

}
