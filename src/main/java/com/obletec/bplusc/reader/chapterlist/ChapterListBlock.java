/*
 * Builds and manages a block that lists a book's chapters. The constructors store the content
 * metadata and call initView, which wires a ListView to the inner adapter. The adapter draws one
 * row per ChapterListRsp_ChapterInfo, marking free, new, current and downloaded chapters and
 * sizing the title to fit. Tapping a row records the chapter, then either starts a reader or hands
 * an intent to the hosting BookDetail. Checkbox taps build a DownloadModel and add it to or remove
 * it from the MultiDownLoadObserver. The download button requires login, and for type "5" it first
 * requests chapter info through mSendRequestHandler before starting the download controller.
 * Shared fields such as mChapterID, mChapterName, description and the checked-position array tie
 * these paths together, so setValueForDownload and setMultiDownLoadObserver should be called
 * before rows are bound or tapped.
 */
package com.obletec.bplusc.reader.chapterlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.GetChapterInfoPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.presenter.xmlparser.ChapterInfoRsp_XMLDataParser;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.BookDetail;
import com.obletec.bplusc.reader.DownloadModel;
import com.obletec.bplusc.reader.MultiDownLoadModel;
import com.obletec.bplusc.reader.MultiDownLoadObserver;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.BaseBlock;
import com.obletec.bplusc.view.ProgressAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * List block whose rows mirror mChapterInfoList; most fields are package-private or outer fields
 * that the inner adapter and listeners read and write directly.
 */
public class ChapterListBlock extends BaseBlock {

	/**
	 * Counted once at construction by getUnDownloadedChapterCount and returned by getCount; later
	 * list swaps or status changes leave it as it is.
	 */
	private int mUnDownloadedCount;
	public ListView mListView;
	public ListWithOneIconTextBlockAdapter mAdapter;
	private boolean mDownloadShow = false;
	/**
	 * Filled from the chapter-info response and used only to build description.
	 */
	private String mPrevChapter;
	private String mNextChapter;
	/**
	 * Set by the row click listener or the download button just before startReadOnLineActivity or
	 * startDownloadTabActivity reads them.
	 */
	String mChapterName;
	String mChapterID;
	String mAuthorName;
	/**
	 * A null, empty or "null" value counts as absent: DownloadModel then defaults to "1", while
	 * the download parameters default to "0".
	 */
	String mChargeMode;
	/**
	 * Set only through setValueForDownload; the download parameters use it, whereas DownloadModel
	 * and the reader intent use mBookName.
	 */
	private String mContentName;
	Context mContext;
	String mBigLogo;
	/**
	 * Expected to hold ChapterListRsp_ChapterInfo entries, which every reader here casts to; the
	 * adapter keeps its own reference, and updateData replaces it.
	 */
	ArrayList mChapterInfoList;
	String mContentID;
	String mBookName;
	/**
	 * Compared against "1", "2", "3" and "5"; several methods call equals on it with no null
	 * check, so it must be non-null.
	 */
	String mContentType;

	//免费图标和新章节图标所占的宽度
	private final int IMAGE_WIDTH = 49;
	/**
	 * Pixel widths of the free icon and the new icon, added to or taken from the title width
	 * budget in getView.
	 */
	private final int IMAGE_WIDTH_NEW = 39;
	/**
	 * getView inflates a fresh row only when this is true, so it must be set before the adapter
	 * first binds rows.
	 */
	public boolean mIsBookChapterList = false; // 此属性用于表明当前控件属于书籍章节列表，其余地方请把他重置为flase
	/**
	 * Selects the chapter-list row layout, the 1-pixel divider, and the height and theme handling
	 * in updateUIResource.
	 */
	private boolean mIsFromChapterList = false;
	private boolean mIsDownload;
	private TextView mTitlebar;
	private String mDes;
	/**
	 * Built by handleGetChapterInfoRes as "<audio description>||prev,next,prevName,nextName,name"
	 * and passed on only for content type "5".
	 */
	String description = null;
	private String mPageId;
	private String mBlockId;//当前块的id
	private boolean mComeFromOffline = false;
	/**
	 * Read by initLinearLayout; nothing here sets it, so it keeps its default false.
	 */
	private boolean mIsPhy = false;
	private String mFascicleID = null;
	/**
	 * Pixel height computed by caculateListHeight and reapplied to the list in updateUIResource.
	 */
	private int mTotalHeight = 0;
	private final ProgressAlertDialog mDialog;
	/**
	 * Maps a row position to checked. Only true values are stored and unchecking deletes the key,
	 * so get returns false for unchecked rows.
	 */
	SparseBooleanArray state = new SparseBooleanArray();
	/**
	 * Id of the chapter to highlight; getView clears it after coloring the first matching row it
	 * draws.
	 */
	private String mCurChapterId;
	/**
	 * Id of the chapter that gets the new icon; getView reads this outer field each time it binds
	 * a row.
	 */
	private String mLatestChapterId=null;
	/**
	 * <br>功能简述:构造方法
	 */
	public ChapterListBlock(Context context, String name, String pageId,
			ArrayList infoList, String id, boolean downloadShow,
			boolean isDownload, String contentType,String logo,
			boolean comeFromOffLine, String strCashing,String fasicleID,
			float strZipProgress, float strZipCurrent,
			String blockId, boolean isFromChapterList, String latestChapterId)
	{
		// The delegated constructor builds the adapter while this field is still null, and the
		// adapter writes null into it. It is assigned afterwards, but because getView reads the
		// field at draw time, later-drawn rows still show the new icon.
		this(context, name, pageId, infoList , id, downloadShow,
				isDownload, contentType, logo,
				comeFromOffLine, blockId, isFromChapterList);

		this.mIsFromChapterList = isFromChapterList;
		this.mLatestChapterId=latestChapterId;
	}

	/**
	 * <br>功能简述:构造方法
	 */
	public ChapterListBlock(Context context, String bookName, String pageId,
			ArrayList chapterInfoList, String contentId, boolean downloadShow,
			boolean isDownload, String contentType, String bigLogo,
			boolean comeFromOffline, String blockId, boolean isFromChapterList)
	{
		// initView reads mLinearLayout, so the base constructor must have created it before the
		// call below.
		super(context, pageId, false, blockId, contentType);
		mContext = context;
		mBigLogo = bigLogo;
		mContext = context;
		mChapterInfoList = chapterInfoList;
		mContentID = contentId;
		mPageId = pageId;
		mBlockId = blockId;
		mBookName = bookName;
		mIsDownload = isDownload;
		mDownloadShow = downloadShow;
		mContentType = contentType;
		mComeFromOffline = comeFromOffline;
		mIsFromChapterList = isFromChapterList;
		mDialog = new ProgressAlertDialog(context, false);
		mDialog.setMessage(context.getString(ResourceConfig.getStringResource("boutique_reserve_progress_info")));
		mDialog.setCancelable(true);
		// initView needs mChapterInfoList and mLatestChapterId to be set already; the count loop
		// then walks the same list, which must be non-null.
		initView();
		getUnDownloadedChapterCount();
	}

	/**
	 * Row view holder stored as the row's tag so recycled rows skip findViewById; any field stays
	 * null when the inflated layout lacks that view.
	 */
	class AdapterHolder {
		TextView mTextView;
		ImageView mFreeIcon;
		ImageView mNewIcon;
		TextView mChapterSize;
		Button mButton;
		CheckBox mCheckBox;
		RelativeLayout mRelativeLayout;
		TextView mDownLoadStatus;
	}

	/**
	 * Uses the right edge of the window's visible frame as the screen width; mContext must be an
	 * Activity, or the cast throws.
	 */
	private int caculateScreenWidth()
	{
		Rect rect = new Rect();
		((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.right;
	}

	/**
	 * Title width budget: screen width minus IMAGE_WIDTH, and for types "2" and "5" also minus the
	 * left margin and twice the line margin. Example: 720 − 49 = 671, then 671 − 20 − 2×12 = 627.
	 */
	private int getTextViewWidth()
	{
		int screenWidth = caculateScreenWidth();
		screenWidth = screenWidth - IMAGE_WIDTH;
		if (mContentType != null
				&& (mContentType.equalsIgnoreCase("2") || mContentType
						.equalsIgnoreCase("5")))
		{
			int textViewMarginLeft = (int) mContext.getResources().getDimension(
					ResourceConfig.getDimenResource("multidownload_item_chaptername_marginleft"));
			float textViewMarginright = 2.0F * mContext.getResources().getDimension(
					ResourceConfig.getDimenResource("chapterlistview_book_line_margin"));
			screenWidth = (int) (screenWidth - textViewMarginLeft - textViewMarginright);
		}
		return screenWidth;
	}

	private void initView()
	{
		mListView = (ListView) mLinearLayout.findViewById(ResourceConfig.getIdResource("block_inner_list"));
		mListView.setBackgroundColor(0);
		mListView.setFocusable(false);
		// The adapter constructor writes mDownloadShow and mLatestChapterId back into this block's
		// own fields, because the adapter declares no fields of those names.
		mAdapter = new ListWithOneIconTextBlockAdapter(mContext, mChapterInfoList, mDownloadShow, mLatestChapterId);
		super.mAdapter = mAdapter;
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
		if (mIsFromChapterList)
		{
			mListView.setDividerHeight(1);
			// Chained assignment: the computed height goes both into the layout params and into
			// mTotalHeight, which updateUIResource later reapplies.
			mTotalHeight = mListView.getLayoutParams().height = caculateListHeight();
		}
		else
		{
			mListView.getLayoutParams().height = caculateListHeight();
		}
		int marginLeft = mContext.getResources().getDimensionPixelSize(
				ResourceConfig.getDimenResource("chapterlistview_book_line_margin"));
		int marginRight = mContext.getResources().getDimensionPixelSize(
				ResourceConfig.getDimenResource("chapterlistview_book_line_margin"));
		// Fresh LinearLayout params copy the current width and height and add the horizontal line
		// margins on both sides.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mListView.getLayoutParams().width,
				mListView.getLayoutParams().height);
		params.setMargins(marginLeft, 0, marginRight, 0);
		mListView.setLayoutParams(params);
		// Applies the day or night colors and, for the chapter-list case, sets the list height
		// again from mTotalHeight.
		updateUIResource();
	}

	/**
	 * Non-static inner adapter; besides its own list it reads and writes outer fields such as
	 * state, mCurChapterId, mLatestChapterId and mDownloadShow.
	 */
	public final class ListWithOneIconTextBlockAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;
		private Context mContext = null;
		/**
		 * Shadows the outer list; updateData replaces this reference, and updateChapterList
		 * replaces the outer one as well before calling it.
		 */
		private ArrayList mChapterInfoList = null;

		public ListWithOneIconTextBlockAdapter(Context context,
				ArrayList chapterInfoList, boolean showDownload, String latestChapterId)
		{
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// These two assignments go to the outer block's fields.
			mDownloadShow = showDownload;
			mLatestChapterId=latestChapterId;
			mChapterInfoList = chapterInfoList;
		}

		/**
		 * 设置单章订购下载状态
		 * @param view
		 * @param holder
		 * @param isDownLoaded
		 */
		private void setDownloadStatus(View view, AdapterHolder holder,
				boolean isDownLoaded)
		{
			// Only types "2" and "5" toggle: a downloaded chapter shows the status text instead of
			// the checkbox, and an undownloaded one shows the checkbox.
			if (mContentType.equals("2")
					|| mContentType.equals("5"))
			{
				if (isDownLoaded)
				{
					holder.mCheckBox.setVisibility(View.GONE);
					holder.mDownLoadStatus.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.mCheckBox.setVisibility(View.VISIBLE);
					holder.mDownLoadStatus.setVisibility(View.GONE);
					// A focusable child would take clicks away from the ListView, so the checkbox
					// is made non-focusable to keep row item clicks working.
					holder.mCheckBox.setFocusable(false);
				}
			}
		}

		public int getCount()
		{
			return mChapterInfoList.size();
		}

		public Object getItem(int position)
		{
			return mChapterInfoList.get(position);
		}

		public long getItemId(int position)
		{
			// The id equals the position, and the item click listener uses this id as the list
			// index.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			AdapterHolder vh;
			// Starts from the screen-based budget, which the free icon, new icon and checkbox
			// adjustments below then widen or narrow.
			int strMaxWidth = getTextViewWidth();
			String strSize = ((ChapterListRsp_ChapterInfo) mChapterInfoList.get(position))
					.getChapterSize();
			boolean bIsDownLoaded = true;

			ChapterListRsp_ChapterInfo chapterInfo = ((ChapterListRsp_ChapterInfo) mChapterInfoList
					.get(position));
			// A model is built for every row, but in this method it is only used to drop
			// already-downloaded chapters from the observer.
			DownloadModel model = new DownloadModel();
			model.setChapterSize((chapterInfo.getChapterSize()));
			model.setDownLoadType(1);
			model.setExistOnLocal(false);
			model.setmAuthorName(mAuthorName);
			model.setmBigLogo(mBigLogo);
			model.setmChapterId(chapterInfo.getChapterID());
			model.setmChapterName(chapterInfo.getChapterName());
			model.setmContentType(mContentType);
			if(mChargeMode != null && !"".equals(mChargeMode) && !"null".equalsIgnoreCase(mChargeMode))
			{
				model.setmChargeMode(mChargeMode);
			}
			else
			{
				model.setmChargeMode("1");
			}
			model.setmContentId(mContentID);
			model.setmContentName(mBookName);
			model.setmStatusText("");

			bIsDownLoaded = ((ChapterListRsp_ChapterInfo) mChapterInfoList.get(position))
					.isDownLoaded();

			// Only a new row is inflated and given a holder; a recycled row reuses the holder
			// stored in its tag.
			if (null == convertView)
			{
				if (mIsBookChapterList)
				{
					// Types "2" and "5" with a known size get a layout with a size column, chosen
					// by mIsFromChapterList; every other case uses the plain text layout.
					if (mContentType != null && strSize != null
							&& (mContentType.equalsIgnoreCase("2") || mContentType
									.equalsIgnoreCase("5")))
					{
						if (mIsFromChapterList)
						{
							convertView = (LinearLayout) mInflater.inflate(
									ResourceConfig.getLayoutResource("chapter_list_multidownload_text_with_size"), null);
						}
						else
						{
							convertView = (LinearLayout) mInflater.inflate(
									ResourceConfig.getLayoutResource("multidownload_list_one_icon_text2_with_size"), null);
						}
					}
					else
					{
						convertView = (LinearLayout) mInflater.inflate(
								ResourceConfig.getLayoutResource("list_one_icon_text2"), null);
					}
				}

				vh = new AdapterHolder();
				vh.mRelativeLayout = (RelativeLayout) convertView
						.findViewById(ResourceConfig.getIdResource("list_one_icon_text_layout"));
				vh.mTextView = (TextView) convertView.findViewById(ResourceConfig.getIdResource("text"));
				vh.mTextView.setTextColor(ResourcesUtil.getColor(ResourceConfig
						.getColorResource("chapterlist_item_text_bg")));
				vh.mFreeIcon = (ImageView) convertView.findViewById(ResourceConfig.getIdResource("icon"));
				vh.mNewIcon = (ImageView) convertView.findViewById(ResourceConfig.getIdResource("icon_new"));
				vh.mChapterSize = (TextView) convertView.findViewById(ResourceConfig.getIdResource("text_size"));
				if (vh.mChapterSize != null)
				{
					vh.mChapterSize.setTextColor(ResourcesUtil.getColor(ResourceConfig
							.getColorResource("chapterlist_item_text_bg")));
				}
				vh.mCheckBox = (CheckBox) convertView
						.findViewById(ResourceConfig.getIdResource("chapter_checkbox_download_status"));
				if (vh.mCheckBox != null)
				{
					vh.mCheckBox.setBackgroundDrawable(ResourcesUtil.getDrawable(ResourceConfig
							.getDrawableResource("multidownload_checkbox_style")));
				}
				vh.mDownLoadStatus = (TextView) convertView.findViewById(ResourceConfig.getIdResource("chpater_text_download_status"));
				if (vh.mDownLoadStatus != null)
				{
					vh.mDownLoadStatus.setTextColor(ResourcesUtil.getColor(ResourceConfig
							.getColorResource("chapterlist_item_text_bg")));
				}
				// Sets the first visibility here; recycled rows get it from the repeat call inside
				// the try block.
				setDownloadStatus(convertView, vh, bIsDownLoaded);
				vh.mButton = (Button) convertView.findViewById(ResourceConfig.getIdResource("buttondownload"));
				// Not focusable, for the same reason as the checkbox, so the row click still
				// fires.
				vh.mButton.setFocusable(false);

				convertView.setTag(vh);
			}
			else
			{
				vh = (AdapterHolder) convertView.getTag();
			}
			// Any NullPointerException here, for example from a null chapter name or a view the
			// layout lacks, is logged, and the remaining bind steps inside the block are skipped.
			try
			{
				String strName = ((ChapterListRsp_ChapterInfo) mChapterInfoList
						.get(position)).getChapterName();
				final String chapterID = ((ChapterListRsp_ChapterInfo) mChapterInfoList
						.get(position)).getChapterID();
				strName = strName.replace("\ue003", "");
				strName = StringUtil.restoreEntityToChar(strName);
				strName = StringUtil.replaceAllCharWithEntity(strName);
				strName = strName.replaceAll("&nbsp;", " ");
				strName = strName.replaceAll("&mdash;", " ");
				strName = strName.replaceAll("&ldquo;", " ");
				strName = strName.replaceAll("&rdquo;", " ");
				vh.mTextView.setText(strName);
				if(vh.mCheckBox != null)
				{
					// Restores the checked flag from state, so a recycled row does not keep
					// another row's check.
					vh.mCheckBox.setChecked(state.get(position));
					vh.mCheckBox.setBackgroundDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("multidownload_checkbox_style")));
				}
				setDownloadStatus(convertView, vh, bIsDownLoaded);

				if (vh.mChapterSize != null)
				{
					vh.mChapterSize.setText(" " + strSize);
				}
				strName = ((ChapterListRsp_ChapterInfo) mChapterInfoList.get(position))
						.getChapterName();
				if(strName.indexOf("\ue003") > 0)
				{
					strName = strName.replaceAll("\ue003", "  ");
				}

				strName = strName.replaceAll("\ue003", "  ");

				strName = StringUtil.restoreEntityToChar(strName);
				strName = StringUtil.replaceAllCharWithEntity(strName);
				strName = strName.replaceAll("&nbsp;", " ");
				strName = strName.replaceAll("&mdash;", " ");
				strName = strName.replaceAll("&ldquo;", " ");
				strName = strName.replaceAll("&rdquo;", " ");
				vh.mTextView.setText(strName);
				// Every row first gets the unclicked color; only the row matching mCurChapterId
				// switches to the clicked color.
				vh.mTextView.setTextColor(ResourcesUtil.getColor(ResourceConfig
						.getColorResource("booklist_title_unclick_color")));
				if(mCurChapterId != null && mCurChapterId.equalsIgnoreCase(chapterID))
				{
					vh.mTextView.setTextColor(ResourcesUtil.getColor(ResourceConfig
							.getColorResource("booklist_title_click_color")));
					// Clearing it means a later redraw reverts the highlight unless
					// updateCurChapterColor supplies the id again.
					mCurChapterId = null;
				}
				// For types "1", "2" and "5", styles the separator line inside the base block's
				// mSeparator header and the row background.
				if (mContentType != null
						&& (mContentType.equalsIgnoreCase("1")
								|| mContentType.equalsIgnoreCase("2") || mContentType
									.equalsIgnoreCase("5")))
				{
					LinearLayout separator = (LinearLayout) mSeparator
							.findViewById(ResourceConfig.getIdResource("interal_line"));
					if (separator != null)
					{
						//电子书
						if(mContentType.equalsIgnoreCase("1"))
						{
							// Type "1" also gets a 1-pixel-high separator inset by the line margin
							// on both sides.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									separator.getLayoutParams().width,
									separator.getLayoutParams().height);
							int p1 = mContext.getResources().getDimensionPixelSize(
									ResourceConfig.getDimenResource("chapterlistview_book_line_margin"));
							int p2 = mContext.getResources().getDimensionPixelSize(
									ResourceConfig.getDimenResource("chapterlistview_book_line_margin"));
							params.setMargins(p1, 0, p2, 0);
							params.height = 1;
							separator.setLayoutParams(params);
						}

						separator.setBackgroundColor(0x1a000000);
					}

					if (vh.mRelativeLayout != null)
					{
						vh.mRelativeLayout.setBackgroundDrawable(ResourcesUtil.getDrawable(ResourceConfig
								.getDrawableResource("boolist_list_item_bg")));
					}
				}

				// Downloaded chapters are removed from the observer's pending selection each time
				// their row is bound.
				if (((ChapterListRsp_ChapterInfo) mChapterInfoList.get(position)).isDownLoaded())
				{
					multiDownLoadObserver.removeChapter(model);
				}

				// Type 0 shows the free icon in the day or night variant. Otherwise the icon is
				// hidden and its width is given back: 627 + 49 = 676.
				if (((ChapterListRsp_ChapterInfo) mChapterInfoList.get(position)).getType() == 0)
				{
					if (ReaderPreferences.getNightTheme())
					{
						vh.mFreeIcon.setBackgroundResource(ResourceConfig
								.getDrawableResource("cmcc_reader_icon_free_night"));
					}
					else
					{
						vh.mFreeIcon.setBackgroundResource(ResourceConfig
								.getDrawableResource("cmcc_reader_icon_free"));
					}

					vh.mFreeIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					vh.mFreeIcon.setVisibility(View.GONE);
					strMaxWidth += IMAGE_WIDTH;
				}

				if(vh.mNewIcon != null)
				{
					// Only the chapter matching mLatestChapterId shows the new icon, which takes
					// 39 pixels from the budget.
					if(mLatestChapterId != null && mLatestChapterId.equalsIgnoreCase(chapterID))
					{
						vh.mNewIcon.setImageResource(ResourceConfig
								.getDrawableResource("cmcc_reader_icon_new"));
						vh.mNewIcon.setVisibility(View.VISIBLE);
						strMaxWidth -= IMAGE_WIDTH_NEW;
					}
					else
					{
						vh.mNewIcon.setVisibility(View.GONE);
					}
				}
			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
			}

			// The button stays hidden in both branches. With downloads shown, the position tags
			// feed the click listeners, and the chapter-id tag on the status text is what
			// setDoubleBlockSycn and setDownloadStatusText match.
			if (mDownloadShow)
			{
				vh.mButton.setVisibility(View.GONE);
				vh.mButton.setOnClickListener(downloadOnClickListener);
				vh.mButton.setTextColor(Color.BLACK);
				vh.mButton.setTag(position);

				// This branch needs a checkbox and a status view, which only the multidownload
				// layouts provide.
				vh.mCheckBox.setOnClickListener(checkboxOnClickListener);
				vh.mCheckBox.setTag(position);

				vh.mDownLoadStatus.setTag(((ChapterListRsp_ChapterInfo) mChapterInfoList.get(position))
						.getChapterID());
			}
			else
			{
				vh.mButton.setVisibility(View.GONE);
			}

			// Types "2" and "5" also reserve 4.5 times the text size plus the icon margin.
			// Example: a size of 30 gives 135, so 627 − 135 − 10 = 482.
			if(mContentType.equals("2") || mContentType.equals("5"))
			{
				int subLengthForCheckBox = (int)(mContext.getResources().getDimensionPixelSize(ResourceConfig.getDimenResource("bookabstratct_textsize_size")) * 4.5);
				strMaxWidth = strMaxWidth
						- subLengthForCheckBox
						- mContext.getResources().getDimensionPixelSize(
								ResourceConfig.getDimenResource("booklist_download_icon_marginright"));
			}

			vh.mTextView.setMaxWidth(strMaxWidth);

			return convertView;
		}

		/**
		 * <br>功能简述: 更新Adapter数据
		 */
		public void updateData(ArrayList chapterInfoList, boolean showDownload, String latestChapterId)
		{
			// Replaces the list and the outer flags, then asks the ListView to redraw every
			// visible row.
			mChapterInfoList = chapterInfoList;
			mDownloadShow = showDownload;
			mLatestChapterId=latestChapterId;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * The presenter's reply arrives here; arg1 carries the command code and obj the payload, both
	 * passed on to onResponseForGetChapterInfo.
	 */
	private Handler mSendRequestHandler = new Handler() {
		public void handleMessage(final Message msg)
		{
			onResponseForGetChapterInfo(String.valueOf(msg.arg1), msg.obj);
		}
	};

	final boolean onResponseForGetChapterInfo(String cmd, Object obj)
	{
		// Code 0 carries an XML document to parse, 2016 goes straight to the download page, and
		// any other code is ignored; the method always returns true.
		switch (StringUtil.parseInt(cmd))
		{
		case 0:
			XML.Doc doc = (XML.Doc) obj;
			handleGetChapterInfoRes(doc);
			break;
		case 2016:
			startDownloadTabActivity();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * <br>功能简述: 登录后执行下载流程
	 */
	LoginCallback mDownloadAgent = new LoginCallback() {
		// Runs once the login requirement is met and continues the download flow.
		@Override
		public void execute()
		{
			confirmFeeInfo();
		}
	};

	View.OnClickListener downloadOnClickListener = new View.OnClickListener() {
		public void onClick(View v)
		{
			// The position comes from the tag set in getView; the chapter id and name are stored
			// for startDownloadTabActivity.
			int position = ((Integer) ((Button) v).getTag()).intValue();
			mChapterID = ((ChapterListRsp_ChapterInfo) mChapterInfoList.get(position)).getChapterID();
			mChapterName = ((ChapterListRsp_ChapterInfo) mChapterInfoList.get(position)).getChapterName();
			LoginManager.requireLogin(mContext, mDownloadAgent);
		}
	};

	/**
	 * Type "5" first fetches chapter info so that description is filled before the download
	 * starts; every other type starts it at once.
	 */
	final void confirmFeeInfo()
	{
		if (mContentType.equalsIgnoreCase("5"))
		{
			sendGetChapterInfoRequest(mChapterID);
		}
		else
		{
			startDownloadTabActivity();
		}
	}

	/**
	 * <br>功能简述: 获取未下载完成的章节的个数
	 */
	private void getUnDownloadedChapterCount()
	{
		// Unchecked cast: any entry that is not a ChapterListRsp_ChapterInfo throws
		// ClassCastException, and a null list throws NullPointerException.
		for (ChapterListRsp_ChapterInfo chapterInfo : (ArrayList<ChapterListRsp_ChapterInfo>) mChapterInfoList)
		{
			if (!chapterInfo.isDownLoaded())
			{
				mUnDownloadedCount++;
			}
		}
	}

	/**
	 * Returns the undownloaded count from construction, not the number of rows.
	 */
	public int getCount()
	{
		return mUnDownloadedCount;
	}

	/**
	 * <br>功能简述: 查找章节在列表中的位置，未找到返回-1
	 */
	public int getCurPosition(String chapterId)
	{
		if (!TextUtils.isEmpty(chapterId) && mChapterInfoList != null && !mChapterInfoList.isEmpty())
		{
			// Scans from the end, so when ids repeat the last matching index is returned; null
			// entries are skipped.
			for (int i = mChapterInfoList.size() - 1; i >= 0; i--)
			{
				ChapterListRsp_ChapterInfo chapterInfo = (ChapterListRsp_ChapterInfo) mChapterInfoList.get(i);
				if (chapterInfo != null && chapterId.equals(chapterInfo.getChapterID()))
				{
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 *
	 * <br>功能简述: 处理获取到的章节消息
	 * @param obj
	 * @return
	 */
	public boolean handleGetChapterInfoRes(Object obj)
	{
		// If parsing yields null, nothing happens and the download is not started, but the method
		// still returns true.
		ChapterInfoRsp chapterRsp = ChapterInfoRsp_XMLDataParser.getInstance().getChapterInfoRsp((XML.Doc) obj);
		if (chapterRsp != null)
		{
			mPrevChapter = chapterRsp.getPrevChapterID();
			mNextChapter = chapterRsp.getNextChapterID();
			mChapterName = chapterRsp.getChapterName();
			mDes = chapterRsp.getAudioBookDescription();
			// Null parts appear as the text "null". Example: "desc||c1,c3,One,Three,Two".
			description = mDes + "||" + mPrevChapter + "," + mNextChapter
					+ "," + chapterRsp.getPrevChapterName() + "," + chapterRsp.getNextChapterName()
					+ "," + mChapterName;
			startDownloadTabActivity();

		}
		return true;
	}


	/**
	 * Supplies the values that getView, the checkbox listener and startDownloadTabActivity copy
	 * into models and parameters.
	 */
	public void setValueForDownload(String contentName, String authorName, String bigLogo,String chargeMode)
	{
		this.mContentName = contentName;
		this.mAuthorName = authorName;
		this.mBigLogo = bigLogo;
		this.mChargeMode = chargeMode;
	}

	/**
	 * <br>功能简述: 跳转到单章下载页面
	 */
	public void startDownloadTabActivity()
	{
		// Collects the single-chapter download parameters under fixed keys; the chapter fields
		// come from the last click.
		Map<String, String> parmap = new HashMap<String, String>();
		parmap.put("contentID", mContentID);
		parmap.put("contentName", mContentName);
		parmap.put("authorName", mAuthorName);
		parmap.put("bigLogo", mBigLogo);
		if(mChargeMode != null && !"".equals(mChargeMode) && !"null".equalsIgnoreCase(mChargeMode))
		{
			parmap.put("chargeMode", mChargeMode);
		}
		else
		{
			parmap.put("chargeMode", "0");
		}
		parmap.put("contentType", mContentType);
		parmap.put("chapterID", mChapterID);
		parmap.put("chapterName", mChapterName);
		Bundle data = new Bundle();
		data.putSerializable("DownloadParams", (Serializable) parmap);
		data.putInt("DownloadType", 1);

		if (mContentType.equalsIgnoreCase("5"))
		{
			// Only type "5" adds description, after the map has already been put into the bundle.
			parmap.put("description", description);
		}
		// Hands the bundle, with DownloadType 1, to the controller obtained from Instance.
		DownloadContentController.Instance(mContext).initData(data);
	}


	/**
	 *
	 * <br>功能简述: 点击列表跳转阅读器
	 * @param chapterID
	 */
	public void startReadOnLineActivity(final String chapterID, String chapterName)
	{

		// Inside BookChapterList, only types "1" and "3" get an intent. Any other type leaves
		// intent null, and the click is ignored.
		Intent intent;
		// Only a BookChapterList host chooses a reader by type; any other host gets an empty
		// intent that carries only the extras.
		if (mContext instanceof BookChapterList)
		{
			if(mContentType.equals("1"))
			{
				intent = new Intent(mContext, BookReader.class);
			}
			else if(mContentType.equals("3"))
			{
				intent = new Intent(mContext, MagazineReader.class);
			}
			else
			{
				intent = null;
			}
	}
		else
		{
			intent = new Intent();
		}
		if (intent == null)
		{
			return;
		}

		intent.putExtra("CONTENT_ID_TAG", mContentID);
		// Reads the mChapterID field, which the item click listener sets just before calling this
		// method.
		intent.putExtra("CHAPTER_ID_TAG", mChapterID);
		intent.putExtra("BOOKNAME_TAG", mBookName);
		intent.putExtra("DOWNLOAD_FLAG", mIsDownload);
		intent.putExtra("BIG_LOGO_TAG", mBigLogo);
		intent.putExtra("COME_FROM_OFFLINE", mComeFromOffline);
		intent.putExtra("PAGE_ID_TAG", mPageId);
		intent.putExtra("BLOCK_ID_TAG", mBlockId);
		intent.putExtra("FASCICLE_ID_TAG", mFascicleID);

		// Any host that is not a BookChapterList is cast to BookDetail, so the block must live in
		// one of these two.
		if (mContext instanceof BookChapterList)
		{
			mContext.startActivity(intent);
		}
		else
		{
			((BookDetail) mContext).scrollSmoothlyToLeftBound();
			((BookDetail) mContext).turnToChapterFromList(intent);
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position, long id)
		{
			// Indexes by id, which getItemId makes equal to the position.
			mChapterID = ((ChapterListRsp_ChapterInfo) mChapterInfoList.get((int) id)).getChapterID();
			mChapterName = ((ChapterListRsp_ChapterInfo) mChapterInfoList.get((int) id)).getChapterName();
			startReadOnLineActivity(mChapterID, mChapterName);
		}
	};


	/**
	 *
	 * <br>功能简述: 发送请求获取专辑信息
	 */
	public void sendGetChapterInfoRequest(String chapterId)
	{
		// The presenter reports back through mSendRequestHandler, which leads into
		// onResponseForGetChapterInfo.
		GetChapterInfoPresenter getChapterInfoPresenter = new GetChapterInfoPresenter(
				mContext, mSendRequestHandler);
		Bundle param = new Bundle();
		param.putString("contentId", mContentID);
		param.putString("chapterId",chapterId);
		param.putString("pageId", mPageId);
		param.putString("blockId", mBlockId);
		getChapterInfoPresenter.sendRequest(param);
	}

	/**
	 * <br>功能简述: 设置checkBox是否选中
	 */
	public void setCheckBoxAll(boolean bChecked)
	{
		// Walks only the visible child rows, LinearLayout then RelativeLayout, and changes the
		// first CheckBox found in each RelativeLayout.
		if (mListView != null)
		{
			final int viewCount = mListView.getChildCount();
			for(int i = 0; i < viewCount; i++)
			{

				// The cast holds for rows from getView, which inflates every layout as a
				// LinearLayout.
				LinearLayout child  = (LinearLayout)mListView.getChildAt(i);
				int subCount = child.getChildCount();
				View view = null;
				for(int sub = 0; sub < subCount; sub++)
				{
					view = child.getChildAt(sub);
					if(view instanceof RelativeLayout)
					{
						RelativeLayout subChild = (RelativeLayout)view;
						int itemCount = subChild.getChildCount();
						for(int item = 0; item < itemCount; item++)
						{
							View tmpView = subChild.getChildAt(item);
							if(tmpView instanceof CheckBox)
							{
								CheckBox checkBox = (CheckBox)tmpView;
								checkBox.setChecked(bChecked);
								if (bChecked)
								{
									// Keys state by the child index i, then redraws so getView
									// applies state to the rows.
									state.put(i, bChecked);
								}
								else
								{
									state .delete(i);
								}
								mAdapter.notifyDataSetChanged();

								break;
							}
						}
					}
				}
			}
		}
	}

	public void setFascicleID(String fascicleID)
	{
		mFascicleID = fascicleID;
	}

	@Override
	public void moreAction()
	{
	}

	/**
	 * <br>功能简述: 更新电子书选集的信息
	 */
	public void updateChapterList(ArrayList chapterInfoList, boolean showDownload, String fascicleTitle)
	{
		mChapterInfoList = chapterInfoList;
		mDownloadShow = showDownload;
		mTitlebar = (TextView)mSeparator.findViewById(ResourceConfig.getIdResource("block_separator_comm"));
		mTitlebar.setText(fascicleTitle);
		mTitlebar.setBackgroundDrawable(null);
		mAdapter.updateData(mChapterInfoList, showDownload, mLatestChapterId);
		super.mAdapter = mAdapter;

		mTotalHeight = caculateListHeight();

		// Resets the scroll so the new chapters start at the top.
		mListView.scrollTo(0, 0);
	}
	/**
	 * 设置联动显示状态
	 */
	public void setDoubleBlockSycn(String chapterID , boolean click)
	{
		// Matches chapterID against the tags of TextViews (the status text tag set in getView) and
		// sets the checkbox that is the first child of the same RelativeLayout; state is not
		// changed. chapterID must be non-null.
		if (mListView != null)
		{
			final int viewCount = mListView.getChildCount();
			for(int i = 0; i < viewCount; i++)
			{
				LinearLayout child  = (LinearLayout)mListView.getChildAt(i);
				int subCount = child.getChildCount();
				View view = null;
				for(int sub = 0; sub < subCount; sub++)
				{
					view = child.getChildAt(sub);
					if(view instanceof RelativeLayout)
					{
						RelativeLayout subChild = (RelativeLayout)view;
						int itemCount = subChild.getChildCount();
						for(int item = 0; item < itemCount; item++)
						{
							View itemView = subChild.getChildAt(item);
							if(itemView instanceof TextView)
							{

								if(chapterID.equals (((TextView)itemView).getTag()))
								{
									View itemCheckBoxTemp = subChild.getChildAt (0);
									if(itemCheckBoxTemp instanceof CheckBox)
									{
										CheckBox checkBox = (CheckBox)itemCheckBoxTemp;
										checkBox.setChecked (click);
									}
								}
							}

						}
					}
				}
			}
		}
	}
	/**
	 * <br>功能简述: 设置章节下载状态的显示
	 */
	public void setDownloadStatusText(String chapterID, boolean status)
	{
		// For the visible row tagged with chapterID, true shows the status text, marks every
		// matching chapter as downloaded and hides the checkbox; false reverses both views and
		// leaves the data unchanged.
		if (mListView != null)
		{
			final int viewCount = mListView.getChildCount();
			for(int i = 0; i < viewCount; i++)
			{

				LinearLayout child  = (LinearLayout)mListView.getChildAt(i);
				int subCount = child.getChildCount();
				for(int sub = 0; sub < subCount; sub++)
				{
					if(child.getChildAt(sub) instanceof RelativeLayout)
					{
						RelativeLayout subChild = (RelativeLayout)child.getChildAt(sub);
						int itemCount = subChild.getChildCount();

						for(int item = 0; item < itemCount; item++)
						{
							View itemView = subChild.getChildAt(item);
							if(itemView instanceof TextView)
							{
								if(chapterID.equals (((TextView)itemView).getTag()))
								{
									if (status)
									{
										((TextView)itemView).setVisibility(View.VISIBLE);
										for (int k = 0 ; k < mChapterInfoList.size () ;k++)
										{
											if (chapterID.equalsIgnoreCase (((ChapterListRsp_ChapterInfo)mChapterInfoList.get (k)).getChapterID()))
											{
												((ChapterListRsp_ChapterInfo)mChapterInfoList.get (k)).setDownLoaded (true);
											}
											mAdapter.notifyDataSetChanged ();
										}

									}
									else
									{
										((TextView)itemView).setVisibility(View.GONE);
									}

									View itemCheckBoxTemp = subChild.getChildAt (0);
									if(itemCheckBoxTemp instanceof CheckBox)
									{
										CheckBox checkBox = (CheckBox)itemCheckBoxTemp;
										if (status)
										{
											checkBox.setVisibility(View.GONE);
										}
										else
										{
											checkBox.setVisibility(View.VISIBLE);
										}

									}

								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Records the new checked flag in state, builds a model for the chapter at the tagged
	 * position, and adds it to or removes it from the observer.
	 */
	private View.OnClickListener checkboxOnClickListener = new View.OnClickListener() {
		public void onClick(View v)
		{
			CheckBox cb = (CheckBox)v;
			boolean ck =  cb.isChecked();
			int position = ((Integer) ((CheckBox) v).getTag()).intValue();


			ChapterListRsp_ChapterInfo chapterInfo = ((ChapterListRsp_ChapterInfo) mChapterInfoList
					.get(position));
			DownloadModel model = new DownloadModel();
			model.setChapterSize((chapterInfo.getChapterSize()));
			model.setDownLoadType(1);
			model.setExistOnLocal(false);
			model.setmAuthorName(mAuthorName);
			model.setmBigLogo(mBigLogo);
			model.setmChapterId(chapterInfo.getChapterID());
			model.setmChapterName(chapterInfo.getChapterName());
			model.setmContentType(mContentType);
			if ( ck )
			{
				state.put(position, ck);
			}
			else
			{
				state .delete(position);
			}
			if(mChargeMode != null && !"".equals(mChargeMode) && !"null".equalsIgnoreCase(mChargeMode))
			{
				model.setmChargeMode(mChargeMode);
			}
			else
			{
				model.setmChargeMode("1");
			}
			model.setmContentId(mContentID);
			model.setmContentName(mBookName);
			
			if(mContentType.equalsIgnoreCase("5"))
			{
				// Type "5" models carry the last built description, which is null until a
				// chapter-info response has arrived.
				model.setmDescription (description);
			}

			model.setmStatusText("");

			model.setmStatusEnum(MultiDownLoadModel.DownLoadStatus.STATUS_NONE);

			if (ck)
			{
				multiDownLoadObserver.addChapter (model);
			}
			else
			{

				multiDownLoadObserver.removeChapter (model);
			}


		}
	};

	/**
	 *
	 * <br>功能简述: 计算listview的高度
	 * @return
	 */
	public int caculateListHeight()
	{
		// Each row counts as the item height plus one pixel. Example: 20 chapters × (96 + 1) =
		// 1940 pixels.
		mTotalHeight = mChapterInfoList.size()
				* (1+mContextBlock.getResources().getDimensionPixelSize(ResourceConfig.getDimenResource("ListItem_height")));

		return mTotalHeight;
	}

	/**
	 * Returns the visible child view at that index, not a data item; ListView returns null when
	 * the index is past its last child.
	 */
	public View getItem(int position)
	{
		if (mListView != null && position >= 0
				&& mChapterInfoList != null && mChapterInfoList.size() > 0)
		{
			return mListView.getChildAt(position);
		}

		return null;
	}

	/**
	 * Receives the checkbox selections; it must be set before any checkbox tap, since the listener
	 * calls it without a null check.
	 */
	MultiDownLoadObserver multiDownLoadObserver;
	public void setMultiDownLoadObserver(MultiDownLoadObserver multiDownLoadObserver)
	{
		this.multiDownLoadObserver = multiDownLoadObserver;
	}

	@Override
	public void setFocusTrue()
	{
		// Both focus hooks leave the list non-focusable.
		if(mListView != null)
		{
			mListView.setFocusable(false);
		}
	}

	@Override
	public void setFocusFalse()
	{
		if(mListView != null)
		{
			mListView.setFocusable(false);
		}
	}

	/**
	 * 更新当前章节的颜色
	 * @param curChapterId
	 */
	public void updateCurChapterColor(String curChapterId)
	{
		// Stores the id for the next bind; the redraw then colors the matching row.
		mCurChapterId = curChapterId;
		//更新当前章节UI
		if(mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initLinearLayout()
	{
		// mInflater comes from the base block; with mIsPhy false the booklist layout is used.
		if(!mIsPhy)
		{
			mLinearLayout = (LinearLayout) mInflater.inflate(ResourceConfig.getLayoutResource("single_list_booklist"),null);
		}
		else
		{
			mLinearLayout = (LinearLayout) mInflater.inflate(ResourceConfig.getLayoutResource("single_list"),null);
		}
	}

	/**
	 * UI切换夜间模式
	 */
	@Override
	public void updateUIResource()
	{
		super.updateUIResource();
		// The chapter-list case sets the divider color for night or day, with the day theme also
		// getting the background color.
		if (mIsFromChapterList)
		{
			if (ReaderPreferences.getNightTheme())
			{
				mListView.setDivider(new ColorDrawable(0xff494444));
			}
			else
			{
				mListView.setDivider(new ColorDrawable(0x1a000000));
				mListView.setDividerHeight(1);
				mLinearLayout.setBackgroundColor((mContextBlock.getResources()).getColor(ResourceConfig.getColorResource("chapterlist_bg_color")));
			}
			// Reapplies the stored height, so a height from updateChapterList takes effect here.
			mListView.getLayoutParams().height = mTotalHeight;
			// For types "5" and "2", the header gets the list background and the title color.
			if (mSeparator != null
					&& (mContentType.equalsIgnoreCase("5") || mContentType
							.equalsIgnoreCase("2")) )
			{
				mSeparator.setBackgroundColor((mContextBlock.getResources()).getColor(ResourceConfig.getColorResource("chapterlist_bg_color")));
				separatorText.setTextColor((mContextBlock.getResources()).getColor(ResourceConfig.getColorResource("listening_listview_text_color_title")));
			}
		}
		else
		{
			// The other case colors only the separator line; in the day theme a BookReader host
			// gets a drawable instead of a plain color.
			if (mSeparator != null)
			{
				LinearLayout separator = (LinearLayout) mSeparator.findViewById(ResourceConfig.getIdResource("interal_line"));
				if (ReaderPreferences.getNightTheme())
				{
					separator.setBackgroundColor(0xff494444);
				}
				else
				{
					if (mContextBlock instanceof BookReader)
					{
							separator.setBackgroundDrawable(
									mContext.getResources().getDrawable(ResourceConfig.getDrawableResource("content_background_devider")));
					}
					else
					{
						separator.setBackgroundColor(0x1a000000);
					}
				}
			}
		}

		// Redraws the rows so getView picks up the theme, including the night or day free icon.
		if(mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}
}
