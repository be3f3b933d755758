/*
 * Presents a form for adding a book the user owns, with an optional cover photo taken by the
 * camera and cropped, and sends it to the server. The photo flow passes through onActivityResult
 * twice: once after the camera and once after the crop, which leaves a Bitmap in collectBookImg.
 * On submit, if there is a cover it is uploaded first, and only then are the text fields posted,
 * so the returned cover URL can go along as picfile. submitTextInfo copies the form into the
 * shared bean, and a success reply gives it the server's cbookid before it is inserted into
 * CollectBookDao and the host activity finishes.
 */
package com.md.yunread.app.fragment.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.SortAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.database.BookClassDao;
import com.md.yunread.app.database.CollectBookDao;
import com.md.yunread.app.model.BookClass;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.BookSortInfo;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.service.ListCallback;
import com.md.yunread.app.service.MyCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class OneselfAddCollectBookFragment extends Fragment{

	private static final String TAG = "OneselfAddCollectBookFragment";
	private Activity mActivity;
	private EditText collectBookTitleEditView;
	private EditText collectBookAuthorEditView;
	private EditText collectBookPublishEditView;
	private EditText collectBookNoteEditView;
	private ImageView collectBookImgUrlView;
	private CollectBookDao dao;
	private SortAdapter adapter;
	private ArrayList<BookSortInfo> sortList = new ArrayList<BookSortInfo>();
	/**
	 * Public and reassigned by the sort dialog; it holds sort id 0 with the "notSort" label until
	 * the user picks a sort.
	 */
	public BookSortInfo selectSortInfo;
	private TextView addAollectbookSelectSortView;
	/**
	 * Set only by the crop result; while it is null, submitInfo skips the cover upload entirely.
	 */
	private Bitmap collectBookImg;
	private BookService bookService;
	/**
	 * Stays empty until a cover upload succeeds, so a book without a cover posts an empty picfile
	 * value.
	 */
	private String collectBookImgURL = "";
	private BookClassDao bookClassDao;
	/**
	 * One record reused across submissions; submitTextInfo fills it and the success paths store it
	 * locally.
	 */
	private BookInfor bean = new BookInfor();
	
	/**
	 * Creates the service on first use and reuses it for later uploads.
	 */
	private BookService getBookService()
	{
		if(bookService==null)
		{
			bookService = new BookService();
		}
		return bookService;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as the context for dialogs, toasts, DAOs and finish(); the click handlers below all
		// rely on it being set.
		mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_oneself_add_collectbook, container, false);
		return view;
	}
	
	@Override  
	public void onViewCreated(View view, Bundle savedInstanceState) {  
		super.onViewCreated(view, savedInstanceState);  
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set before any handler is wired, so a submit without choosing a sort sends sortID 0.
		selectSortInfo = new BookSortInfo(0, mActivity.getString(R.string.notSort));
		View view = getView();
		dao = new CollectBookDao(mActivity);
		collectBookTitleEditView = (EditText) view.findViewById(R.id.collectBookTitleEditView);
		collectBookAuthorEditView = (EditText) view.findViewById(R.id.collectBookAuthorEditView);
		collectBookPublishEditView = (EditText) view.findViewById(R.id.collectBookPublishEditView);
		collectBookNoteEditView = (EditText) view.findViewById(R.id.collectBookNoteEditView);
		collectBookImgUrlView = (ImageView) view.findViewById(R.id.collectBookImgUrlView);
		collectBookImgUrlView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The camera writes its full-size image to temp.jpg on external storage, and
				// onActivityResult reads the same path back, so the two paths must stay identical.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "temp.jpg")));
				startActivityForResult(intent, PHOTOGRAPH);
			}
		});
		Button addCollectPaperBookButton = (Button) view.findViewById(R.id.addCollectPaperBookButton);
		addCollectPaperBookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submission only starts when Tools.checkNet reports a connection.
				if(Tools.checkNet(mActivity))
				{
					submitInfo();
				}
			}
		});
		addAollectbookSelectSortView = (TextView) view.findViewById(R.id.addAollectbookSelectSortView);
		addAollectbookSelectSortView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sort list comes from the local database, yet opening the dialog is still
				// gated on the network check.
				if(Tools.checkNet(mActivity))
				{
					getSortListShow();
				}
				
			}
		});
	}
	
	public String getFragmentName()
	{
		return TAG;
	}
	
	private void submitInfo() {
		String str_bookTitle = collectBookTitleEditView.getText().toString().trim();
		// The title is the only required field; the other fields may be empty strings.
		if(str_bookTitle.isEmpty())
		{
			Tools.showToast(mActivity, "书名不能为空！");
		}
		else
		{
			if (collectBookImg == null) {
				final ProgressDialog progressDialog = Tools.showWaitDialog(mActivity, "正在提交数据...");
				submitTextInfo(mActivity, new MyCallback() {
					
					@Override
					public void onCallback(CallbackReturn callbackReturn) {
						Tools.closeWaitDialog(progressDialog);
						if(callbackReturn.getCode()==200)
						{
							Tools.showToast(mActivity, "添加藏书成功！");
							mActivity.finish();
						}
						else
						{
							Tools.showTipDialog(mActivity, callbackReturn.getMsg());
						}
					}
				});
			}
			else
			{
				final ProgressDialog progressDialog = Tools.showWaitDialog(mActivity, "正在上传藏书封面...");
				// The cover goes first because its returned URL is a parameter of the text
				// request, which is why the text submission is nested inside this callback.
				getBookService().submitImgInfo(mActivity, collectBookImg, new MyCallback<String>() {

					@Override
					public void onCallback(CallbackReturn<String> callbackReturn) {
						Tools.closeWaitDialog(progressDialog);
						if(callbackReturn.getCode()==200)
						{
							// Stored before submitTextInfo runs, because that method reads this
							// field into both the bean and the picfile parameter.
							collectBookImgURL = callbackReturn.getObj();
							final ProgressDialog progressDialog = Tools.showWaitDialog(mActivity, "正在提交数据...");
							submitTextInfo(mActivity, new MyCallback() {
								
								@Override
								public void onCallback(CallbackReturn callbackReturn) {
									Tools.closeWaitDialog(progressDialog);
									if(callbackReturn.getCode()==200)
									{
										// The bean already carries the server's collect id, set by
										// submitTextInfo's parser.
										bean.picurl = collectBookImgURL;
										dao.insert(bean);
										Tools.showToast(mActivity, "添加藏书成功！");
										mActivity.finish();
									}
									else
									{
										Tools.showTipDialog(mActivity, callbackReturn.getMsg());
									}
								}
							});
						}
						else
						{
							Tools.showTipDialog(mActivity, callbackReturn.getMsg());
						}
					}
				});
			}
		}
	}
	
	/**
	 * Posts the form and turns the JSON reply into a CallbackReturn. A returnflag of 0 maps to
	 * code 200, and 1, 2, 3 or any other value maps to 400 with a matching message. An empty body
	 * or unparsable JSON maps to 403. For a reply of {"returnflag":2}, for example, the callback
	 * gets code 400 with the "no such user" text.
	 */
	private void submitTextInfo(Context context, final MyCallback callback)
	{
		String url = new StringBuilder().append(URLConstants.getUrl(context)).append(URLConstants.ADD_COLLECTBOOK_TEXT_URL).toString();
		Map<String, String> map = new HashMap<String, String>();
		// The bean is filled before the request so that the success branch of the parser can
		// insert it as-is.
		bean.userid = String.valueOf(Reader.getInstance(mActivity).getReaderid());
		bean.booktitle = collectBookTitleEditView.getText().toString().trim();
		bean.author = collectBookAuthorEditView.getText().toString().trim();
		bean.publish = collectBookPublishEditView.getText().toString().trim();
		bean.sortid = selectSortInfo.getSortId();
		bean.picurl = collectBookImgURL;
		map.put("userID", String.valueOf(Reader.getInstance(mActivity).getReaderid()));
		map.put("title", collectBookTitleEditView.getText().toString().trim());
		map.put("author", collectBookAuthorEditView.getText().toString().trim());
		map.put("publish", collectBookPublishEditView.getText().toString().trim());
		map.put("remarks", collectBookNoteEditView.getText().toString().trim());
		map.put("sortID", String.valueOf(selectSortInfo.getSortId()));
		map.put("picfile", collectBookImgURL);
		new NetBaseService(url, map, new NetCallback() {
			
			@Override
			public void onCallback(String result) {
				CallbackReturn callbackReturn =  new CallbackReturn();
				// An empty response is reported as 403, the same code used for a JSON parse
				// failure.
				if( result.isEmpty())
				{
					callbackReturn.setCode(403);
					callbackReturn.setMsg("添加藏书文本信息接口返回数据为空，请检测服务器");
				}
				else
				{
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("returnflag");
						if(code==0)
						{
							callbackReturn.setCode(200);
							callbackReturn.setMsg("添加成功！");
							// The server id is read from the cbookid key and stored on the bean
							// before the local insert.
							bean.collectid = Tools.findValue(jsonObject, "cbookid");
							dao.insert(bean);
						}
						else
						{
							if(code==1)
							{
								callbackReturn.setCode(400);
								callbackReturn.setMsg("缺少请求传入参数！");
							}
							else if(code==2)
							{
								callbackReturn.setCode(400);
								callbackReturn.setMsg("无此用户！");
							}
							else if(code==3)
							{
								callbackReturn.setCode(400);
								callbackReturn.setMsg("系统异常！");
							}
							else
							{
								callbackReturn.setCode(400);
								callbackReturn.setMsg("结果码不能识别！code="+code);
							}
						}
					} catch (JSONException e) {
						callbackReturn.setCode(403);
						callbackReturn.setMsg("添加藏书文本信息时应用出现异常！");
						e.printStackTrace();
					}
				}
				callback.onCallback(callbackReturn);
			}
		}).post();
	}
	
	/**
	 * Reads the reader's book classes from BookClassDao only while sortList is empty; later calls
	 * reuse the cached list, so classes added afterwards do not appear while this fragment lives.
	 */
	private void getSortListShow() {
		if(sortList.size()==0)
		{
			//获得分类列表
			String userid = String.valueOf(Reader.getInstance(mActivity).getReaderid());
			if(bookClassDao==null)
			bookClassDao = new BookClassDao(mActivity);
			List<BookClass> bookClassList = bookClassDao.selectBookClass(userid);
			for (BookClass bookClass : bookClassList) {
				BookSortInfo bookSortInfo = new BookSortInfo();
				bookSortInfo.sortid = bookClass.sortid;
				bookSortInfo.sortname = bookClass.sortname;
				bookSortInfo.addDateTime = bookClass.addDateTime;
				sortList.add(bookSortInfo);
			}
		}
		// A new adapter is built over the same list each time the dialog opens.
		adapter = new SortAdapter(sortList, mActivity);
		Tools.selectBookSortDialog(mActivity, adapter, "选择分类", new ListCallback() {
			
			@Override
			public void onCallback(BookSortInfo selectSort) {
				selectSortInfo = selectSort;
				// The label shows the chosen sort, and that sort's id goes out as sortID on the
				// next submit.
				addAollectbookSelectSortView.setText(selectSortInfo.getSortName());
			}
		});
	}
	
	
	/**
	 * PHOTOGRAPH and PHOTORESULT are the request codes that onActivityResult tells apart.
	 */
	private static final int PHOTOGRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the camera returns, the saved temp.jpg is handed to the crop activity, whose
		// result comes back as PHOTORESULT.
		if (requestCode == PHOTOGRAPH) {
			// 将保存在本地的图片取出并缩小后显示在界面上
			File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		} else if (requestCode == PHOTORESULT && data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The crop returns its bitmap in the "data" extra because startPhotoZoom sets
				// return-data to true.
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				this.collectBookImg = photo;
				collectBookImgUrlView.setImageBitmap(collectBookImg);
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity to crop the image at a 1:1 aspect ratio and scale it to 176 by
	 * 256. Because return-data is true, the result arrives as a Bitmap in the intent extras rather
	 * than as a file.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 176);
		intent.putExtra("outputY", 256);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESULT);
	}
}
