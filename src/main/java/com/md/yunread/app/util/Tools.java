/*
 * Static helpers shared by the screens: starting activities with the right extras, reading JSON
 * fields with defaults, building upload JSON, copying the login reply into the Reader singleton,
 * and showing toasts and dialogs. The dialog helpers build AlertDialogs and route button presses
 * to the given callback interfaces. The two edit dialogs replace their buttons' click handlers
 * after show(), so a press does not close the dialog and closing is left to the callback through
 * the dialog it receives. Network checks go through NetWorkStateUtil, and cover URLs are completed
 * against URLConstants.getUrl.
 */
package com.md.yunread.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dalroro.android.common.app.BaseApplication;
import com.md.yunread.app.R;
import com.md.yunread.app.activity.CaiyunAddressManage;
import com.md.yunread.app.activity.CaiyunServiceRule;
import com.md.yunread.app.activity.CollectPaperBookInfoActivity;
import com.md.yunread.app.activity.CyAccountnum;
import com.md.yunread.app.activity.EBookInfoActivity2;
import com.md.yunread.app.activity.HotBorrowActivity;
import com.md.yunread.app.activity.LoginActivity;
import com.md.yunread.app.activity.PaperBookInfoActivity3;
import com.md.yunread.app.adapter.ShenFenAdapter;
import com.md.yunread.app.adapter.SortAdapter;
import com.md.yunread.app.constant.Constants;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.BookMarkInfo;
import com.md.yunread.app.model.BookNoteInfo;
import com.md.yunread.app.model.BookSortInfo;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.ShenFenInfo;
import com.md.yunread.app.model.UpdateDialogCallbackReturn;
import com.md.yunread.app.model.UpdateDialogPaperbookNoteCallbackReturn;
import com.md.yunread.app.service.ActionListDialogCallback;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.ListCallback;
import com.md.yunread.app.service.ShenFenListCallback;
import com.md.yunread.app.service.TipDialogCallback;
import com.md.yunread.app.service.UpdateDialogCallback;
import com.md.yunread.app.service.UpdateDialogPaperbookNoteCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共工具: 页面跳转, JSON 取值, 网络状态, 对话框, 读者信息保存
 */
public class Tools {

	/** 图书详情页面的图书 ID */
	public static final String EXTRA_BOOK_ID = "bookID";

	// ---------------------------------------------------------------- 页面跳转

	public static void gotoActivity(Context context, Class<?> cls) {
		// From a context that is not an Activity, such as the application, startActivity throws
		// unless FLAG_ACTIVITY_NEW_TASK is set.
		Intent intent = new Intent(context, cls);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** isAnim is true at every call site; the system's default transition is used */
	public static void gotoActivity(Context context, Class<?> cls, boolean isAnim) {
		gotoActivity(context, cls);
	}

	/** needLogin: 未登录时转到登录页面 */
	public static void gotoActivity(Context context, Class<?> cls, boolean isAnim, boolean needLogin) {
		// When Reader.checkToken() returns false, the login screen opens in place of cls.
		if (needLogin && !Reader.getInstance(context).checkToken()) {
			cls = LoginActivity.class;
		}
		gotoActivity(context, cls, isAnim);
	}

	/** num: 1 忘记密码, 0 注册 */
	public static void gotoActivityf(Context context, Class<?> cls, boolean isAnim, int num) {
		// Puts num as an int extra named "num". Like the other helpers here that call
		// context.startActivity directly, it sets no NEW_TASK flag, so context must be an
		// Activity.
		context.startActivity(new Intent(context, cls).putExtra("num", num));
	}

	/**
	 * Copies every entry of bundle into the intent's extras.
	 */
	public static void gotoActivityAtParams(Context context, Class<?> cls, Bundle bundle) {
		context.startActivity(new Intent(context, cls).putExtras(bundle));
	}

	/** 按类型代码进入图书列表, 代码放在 "text" 中 */
	public static void PTgotoActivity(Context context, Class<?> cls, String code, boolean isAnim) {
		context.startActivity(new Intent(context, cls).putExtra("text", code));
	}

	public static void gotoEbookInfo(Context context, long bookId) {
		// The id travels as a long under EXTRA_BOOK_ID, so the receiving screen has to read it
		// with getLongExtra.
		context.startActivity(new Intent(context, EBookInfoActivity2.class).putExtra(EXTRA_BOOK_ID, bookId));
	}

	public static void gotoPaperbookInfo(Context context, long bookId) {
		context.startActivity(new Intent(context, PaperBookInfoActivity3.class).putExtra(EXTRA_BOOK_ID, bookId));
	}

	public static void gotoCollectPaperBookInfo(Context context, int id) {
		// The int id is widened to long first, so "collectBookID" also has to be read as a long
		// extra.
		context.startActivity(new Intent(context, CollectPaperBookInfoActivity.class).putExtra("collectBookID", (long) id));
	}

	public static void gotoHotActivity(Context context, boolean isAnim) {
		gotoActivity(context, HotBorrowActivity.class, isAnim);
	}

	public static void gotoRule(Context context, long bookId, boolean isAnim) {
		// Opens the service rule screen with the book id as a long under EXTRA_BOOK_ID.
		context.startActivity(new Intent(context, CaiyunServiceRule.class).putExtra(EXTRA_BOOK_ID, bookId));
	}

	/** id: 1 选择地址 (返回结果), 2 只查看 */
	public static void gotoAddress(Context context, boolean isAnim, int id) {
		Intent intent = new Intent(context, CaiyunAddressManage.class).putExtra("id", id);
		// In selection mode (any id other than 2) from an Activity, the screen is started for a
		// result with id as the request code; view-only mode, or a context that is not an
		// Activity, gets no result back.
		if (id != 2 && context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, id);
		} else {
			context.startActivity(intent);
		}
	}

	/** 选定图书馆后进入账号绑定页面; 已在该页面时由页面自己刷新 */
	public static void gotoAccount(Context context, String libraryId, String libraryName) {
		if (!(context instanceof CyAccountnum)) {
			gotoActivity(context, CyAccountnum.class);
		}
	}

	// ---------------------------------------------------------------- JSON

	/** 取字符串值; 没有该键或值为 null 时返回 "" */
	public static String findValue(JSONObject o, String key) throws JSONException {
		// has plus isNull covers both a missing key and an explicit JSON null; other types come
		// back as text through getString, so the number 5 gives "5".
		if (o.has(key) && !o.isNull(key)) {
			return o.getString(key);
		}
		return "";
	}

	public static int findValueOfInt(JSONObject o, String key) {
		return findValueOfInt(o, key, 0);
	}

	public static int findValueOfInt(JSONObject o, String key, int def) {
		// A missing key or JSON null gives def, and so does text that is not a number. Numeric
		// text such as "12" gives 12, and 3.7 is cut to 3.
		return o.isNull(key) ? def : o.optInt(key, def);
	}

	public static long findValueOfLong(JSONObject o, String key) {
		// Same rules as findValueOfInt, with default 0.
		return o.isNull(key) ? 0L : o.optLong(key, 0L);
	}

	/** 阅读进度上传数据 (metadate) */
	public static String toJSONString(List<BookInfor> books) {
		// One object per book. An empty list gives "[]"; if a put fails, the loop stops and the
		// objects built so far are still returned.
		JSONArray array = new JSONArray();
		try {
			for (BookInfor book : books) {
				array.put(new JSONObject().put("recordid", book.recordid).put("rackid", book.rackid)
						.put("rate", book.rate).put("opentime", book.bookOpenTime));
			}
		} catch (JSONException e) {
			MyLog.e("Tools", "toJSONString " + e);
		}
		return array.toString();
	}

	/** 笔记上传数据 (notemetadate) */
	public static String toJSONString2(List<BookNoteInfo> notes) {
		// One object per note with nine keys; the empty-list and early-stop behaviour is the same
		// as in toJSONString.
		JSONArray array = new JSONArray();
		try {
			for (BookNoteInfo note : notes) {
				array.put(new JSONObject().put("noteid", note.noteId).put("recordid", note.recordId)
						.put("content", note.noteContent).put("articalcontent", note.articleContent)
						.put("pagenum", note.curpageNum).put("sectiontitle", note.cursection)
						.put("position", note.position).put("addtimeStr", note.addTime).put("isdelete", note.isDelete));
			}
		} catch (JSONException e) {
			MyLog.e("Tools", "toJSONString2 " + e);
		}
		return array.toString();
	}

	/** 书签上传数据 (markmetadate) */
	public static String toJSONString3(List<BookMarkInfo> marks) {
		// Same keys as the note form except that bookmarkid replaces noteid and there is no
		// content.
		JSONArray array = new JSONArray();
		try {
			for (BookMarkInfo mark : marks) {
				array.put(new JSONObject().put("bookmarkid", mark.markId).put("recordid", mark.recordId)
						.put("articalcontent", mark.articleContent).put("pagenum", mark.curpageNum)
						.put("sectiontitle", mark.cursection).put("position", mark.position)
						.put("addtimeStr", mark.addTime).put("isdelete", mark.isDelete));
			}
		} catch (JSONException e) {
			MyLog.e("Tools", "toJSONString3 " + e);
		}
		return array.toString();
	}

	/**
	 * 保存登录返回的读者信息; the keys are Reader's own names, headphoto and mobilephone are the
	 * head and library image paths. The local image names are set by the callers.
	 */
	public static void saveReaderInfo(Context context, String loginJson) throws JSONException {
		// Throws JSONException if loginJson is not a JSON object, before anything on the Reader
		// changes. After that, each field is copied on its own, so a missing key gives "", 0 or
		// the stated default rather than an error.
		JSONObject o = new JSONObject(loginJson);
		Reader reader = Reader.getInstance(context);
		// userid becomes readerid as a long; missing or null gives 0.
		reader.setReaderid(findValueOfLong(o, "userid"));
		reader.setUsername(findValue(o, "username"));
		reader.setPassword(findValue(o, "password"));
		reader.setNickname(findValue(o, "nickname"));
		reader.setToken(findValue(o, "token"));
		reader.setTelphone(findValue(o, "telphone"));
		reader.setEmail(findValue(o, "email"));
		reader.setCardid(findValue(o, "cardid"));
		reader.setCardtype(findValueOfInt(o, "cardtype"));
		reader.setSex(findValueOfInt(o, "sex"));
		reader.setHeadimg(findValue(o, "headphoto"));
		reader.setLibraryImg(findValue(o, "mobilephone"));
		// A missing library id becomes -1 instead of 0.
		reader.setLibraryid(findValueOfInt(o, "libraryid", -1));
		reader.setLibrarycode(findValue(o, "librarycode"));
		reader.setLibraryname(findValue(o, "libraryname"));
		reader.setYydflag(findValue(o, "yydflag"));
		reader.setIsyunread(findValueOfInt(o, "isyunread"));
		reader.setIslibyunbook(findValueOfInt(o, "islibyunbook"));
		reader.setIslocaleborrow(findValueOfInt(o, "islocaleborrow"));
		reader.setIsrecommend(findValueOfInt(o, "isrecommend"));
		// ebookautobuy defaults to 2 when absent.
		reader.setEbookautobuy(findValueOfInt(o, "ebookautobuy", 2));
		reader.setAddtime(findValue(o, "addtime"));
		reader.setQq(findValue(o, "qq"));
		reader.setSendfbtype(findValueOfInt(o, "sendfbtype"));
		reader.setAcceptchemail(findValue(o, "acceptchemail"));
		reader.setAcceptenemail(findValue(o, "acceptenemail"));
		reader.setCurrentRoleid(findValue(o, "currentRoleid"));
		reader.setCurrentRoleName(findValue(o, "currentRoleName"));
		reader.setCurrentAcademyid(findValue(o, "currentAcademyid"));
		reader.setCurrentAcademyName(findValue(o, "currentAcademyName"));
		reader.setCurrentDepartmentid(findValue(o, "currentDepartmentid"));
		reader.setCurrentDepartmentName(findValue(o, "currentDepartmentName"));
		reader.setCustomDepartmentid(findValue(o, "customDepartmentid"));
		reader.setCustomDepartmentName(findValue(o, "customDepartmentName"));
	}

	// ---------------------------------------------------------------- 字符串和图片

	/** 显示用文本: null 或 "null" 为 "" */
	public static String parseString(String s) {
		return s == null || s.equals("null") ? "" : s;
	}

	/** 封面地址: 去掉引号, 相对路径补全为服务器地址, 空的用默认封面 */
	public static String parseBookPicURL(String pic) {
		// Example: the text "upload\a.jpg" in quotes loses its quotes and its backslash turns into
		// a slash, giving base + "/upload/a.jpg". Null, "null" or empty gives the default cover
		// path.
		String s = parseString(pic).replace("\"", "").replace("\\", "/");
		if (s.startsWith("http")) {
			return s;
		}
		if (s.isEmpty()) {
			s = "newimages/noimg.gif";
		}
		// A slash is added only when the path has none, so "/x.jpg" and "x.jpg" give the same URL.
		return URLConstants.getUrl(BaseApplication.getContext()) + (s.startsWith("/") ? "" : "/") + s;
	}

	public static void initLoadPic(Context context, ImageView imageView, String url) {
		ImageLoader loader = ImageLoader.getInstance();
		// The shared ImageLoader is set up with defaults on first use, so callers need no separate
		// setup.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		// Images are cached in memory and on disk, and the loading image also stands in when a
		// load fails.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory(true).cacheOnDisk(true).build();
		loader.displayImage(parseBookPicURL(url), imageView, options);
	}

	/** 借阅剩余天数: 借期减去从 borrowTime ("yyyy-MM-dd", 其后的时间不计) 起的天数 */
	public static int countDaysRemaining(String borrowTime) {
		try {
			Date borrow = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(borrowTime);
			// Counts whole days since local midnight of the borrow date, rounded down. Example: a
			// midnight 2.5 days ago gives 2, so if borrowDay were 30 the result would be 28. An
			// overdue book gives a negative number.
			long days = (System.currentTimeMillis() - borrow.getTime()) / (24L * 3600 * 1000);
			return Constants.AppConfig.borrowDay - (int) days;
		} catch (Exception e) {
			// An unreadable or null date reports the full borrow period.
			return Constants.AppConfig.borrowDay;
		}
	}

	// ---------------------------------------------------------------- 设备和应用信息

	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel; for example 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			// If the lookup fails, an empty PackageInfo comes back, so versionCode is 0 and
			// versionName is null rather than an exception being thrown.
			return new PackageInfo();
		}
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 头像和图书馆图片的保存目录, 以 "/" 结尾 */
	public static String getImageSavePhonePath(Context context) {
		// Used as the target folder by NetBaseService.saveToSD and by ImageUtil.
		return Constants.AppConfig.getImagePhoneSavePath() + "/bolan/images/";
	}

	// ---------------------------------------------------------------- 网络

	public static boolean getNetState(Context context) {
		// Any connected network, Wi-Fi or mobile, counts as online.
		return NetWorkStateUtil.getNetWorkType(context) != 0;
	}

	/** 有网络时为真; 没有时提示用户 */
	public static boolean checkNet(Context context) {
		// The toast is shown as a side effect, so callers can simply return when the result is
		// false.
		boolean online = getNetState(context);
		if (!online) {
			showNoNetToast(context);
		}
		return online;
	}

	public static void showNoNetToast(Context context) {
		showToast(context, "网络未连接，请检查网络设置！");
	}

	// ---------------------------------------------------------------- 提示和对话框

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showTipDialog(Context context, String msg) {
		// One OK button, no title and no callback.
		showTipDialog(context, msg, context.getString(R.string.dialogOKBotton), null);
	}

	public static void showTipDialog(Context context, String msg, String buttonText, final TipDialogCallback callback) {
		showTipDialoglong(context, null, msg, buttonText, callback);
	}

	public static void showTipDialoglong(Context context, String title, String msg, String buttonText,
			final TipDialogCallback callback) {
		// Not cancelable, so the back key and outside taps do not close it; only the button does,
		// and the callback runs then if one was given.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onCallback();
						}
					}
				}).show();
	}

	public static void showConfirmDialog(Context context, String msg, String leftText, String rightText,
			ConfirmDialogCallback callback) {
		showConDialog(context, null, msg, leftText, rightText, callback);
	}

	/** 左按钮为取消, 右按钮为确定 */
	public static void showConDialog(Context context, String title, String msg, String leftText, String rightText,
			final ConfirmDialogCallback callback) {
		// Cancelable, so the back key closes it without calling either method; callback must not
		// be null, since both buttons call it.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setNegativeButton(leftText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onLeftCallback();
					}
				}).setPositiveButton(rightText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onRightCallback();
					}
				}).show();
	}

	public static void showUpdateDialog(Context context, String title, String currentValue,
			UpdateDialogCallback<UpdateDialogCallbackReturn> callback) {
		showEditDialog(context, title, currentValue, false, callback);
	}

	public static void showUpdateDialogByMultiLine(Context context, String title, String currentValue,
			UpdateDialogCallback<UpdateDialogCallbackReturn> callback) {
		showEditDialog(context, title, currentValue, true, callback);
	}

	/**
	 * Shows an EditText filled with currentValue, where null or "null" shows empty; multiLine
	 * allows several lines with at least three visible. Both buttons store the current text in ret
	 * and pass it on without closing the dialog.
	 */
	private static void showEditDialog(Context context, String title, String currentValue, boolean multiLine,
			final UpdateDialogCallback<UpdateDialogCallbackReturn> callback) {
		final EditText edit = new EditText(context);
		edit.setText(parseString(currentValue));
		edit.setSingleLine(!multiLine);
		if (multiLine) {
			edit.setMinLines(3);
		}
		// One ret object is shared by both buttons and reused on every press.
		final UpdateDialogCallbackReturn ret = new UpdateDialogCallbackReturn();
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(edit)
				.setNegativeButton(R.string.dialogCancelBotton, null)
				.setPositiveButton(R.string.dialogOKBotton, null).create();
		ret.setDialog(dialog);
		// getButton returns null until the dialog is shown, so the handlers are replaced only
		// after show().
		dialog.show();
		// A View listener set on the button replaces the dialog's own click handler, which is why
		// the dialog stays open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ret.setValue(edit.getText().toString());
				callback.onLeftCallback(ret);
			}
		});
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ret.setValue(edit.getText().toString());
				callback.onRightCallback(ret);
			}
		});
	}

	/** 纸本书备注和阅读状态 (Constants.ReadState 0/1/2) */
	public static void showPaperBookNoteUpdateDialog(Context context, String title, String note, int readState,
			final UpdateDialogPaperbookNoteCallback callback) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final RadioGroup group = new RadioGroup(context);
		group.setOrientation(RadioGroup.HORIZONTAL);
		String[] states = { "未读", "在读", "已读" };
		for (int i = 0; i < states.length; i++) {
			RadioButton button = new RadioButton(context);
			// Each button's id is its state + 1, so state 0 maps to id 1; with nothing checked,
			// getCheckedRadioButtonId returns -1.
			button.setId(i + 1);
			button.setText(states[i]);
			group.addView(button);
		}
		// A readState outside 0..2 leaves every button unchecked.
		if (readState >= 0 && readState < states.length) {
			group.check(readState + 1);
		}
		final EditText edit = new EditText(context);
		edit.setText(parseString(note));
		edit.setMinLines(3);
		layout.addView(group);
		layout.addView(edit);
		final UpdateDialogPaperbookNoteCallbackReturn ret = new UpdateDialogPaperbookNoteCallbackReturn();
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(layout)
				.setNegativeButton(R.string.dialogCancelBotton, null)
				.setPositiveButton(R.string.dialogOKBotton, null).create();
		ret.setDialog(dialog);
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel stores neither the note nor the read state into ret.
				callback.onLeftCallback(ret);
			}
		});
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ret.setNote(edit.getText().toString());
				int checked = group.getCheckedRadioButtonId();
				// Example: with "在读" checked the id is 2 and "1" is sent; with nothing checked, -1
				// fails the test and Constants.ReadState.unknown is sent. The state goes back as a
				// String.
				ret.setReadState(String.valueOf(checked > 0 ? checked - 1 : Constants.ReadState.unknown));
				callback.onRightCallback(ret);
			}
		});
	}

	/** 第 N 个按钮调用 onButtonNCallback */
	public static void showActionListDialog(Context context, String title, final ActionListDialogCallback callback,
			String... labels) {
		// which is the 0-based index of the item, so item 0 calls onButton1Callback; the tenth
		// item and any after it go to onButton10Callback.
		new AlertDialog.Builder(context).setTitle(title).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which + 1) {
				case 1: callback.onButton1Callback(); break;
				case 2: callback.onButton2Callback(); break;
				case 3: callback.onButton3Callback(); break;
				case 4: callback.onButton4Callback(); break;
				case 5: callback.onButton5Callback(); break;
				case 6: callback.onButton6Callback(); break;
				case 7: callback.onButton7Callback(); break;
				case 8: callback.onButton8Callback(); break;
				case 9: callback.onButton9Callback(); break;
				default: callback.onButton10Callback(); break;
				}
			}
		}).show();
	}

	public static void selectBookSortDialog(Context context, final SortAdapter adapter, String title,
			final ListCallback callback) {
		// The adapter supplies both the rows and the picked item; its getItem must return a
		// BookSortInfo, or the cast throws.
		new AlertDialog.Builder(context).setTitle(title).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onCallback((BookSortInfo) adapter.getItem(which));
			}
		}).show();
	}

	public static void selectShenFenDialog(Context context, final ShenFenAdapter adapter, String title,
			final ShenFenListCallback callback) {
		// As in selectBookSortDialog, getItem must return a ShenFenInfo.
		new AlertDialog.Builder(context).setTitle(title).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onCallback((ShenFenInfo) adapter.getItem(which));
			}
		}).show();
	}

	public static ProgressDialog showWaitDialog(Context context, String msg) {
		// Not cancelable, so it stays on screen until closeWaitDialog or dismiss is called; keep
		// the returned dialog for that.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static void closeWaitDialog(ProgressDialog dialog) {
		// Does nothing for null or for a dialog that is no longer showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
