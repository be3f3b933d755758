/*
 * Wraps the server's book endpoints for the reader app: most public methods build a URL, fill a
 * form map (often with the current reader's id from Reader.getInstance) and pass both to a new
 * NetBaseService with an anonymous NetCallback, then call post, or uploadImg for the cover image.
 * The reply string is parsed as JSON, and its returnflag or a similar field is mapped onto small
 * integer codes, booleans or model objects (BookInfo, UserInfo, Address, CallbackReturn) that go
 * to the caller's callback. In most methods an empty reply or a parse failure becomes that
 * method's failure value instead of an exception. The class keeps no state beyond its log tag, so
 * the methods can be called in any order, and every result comes back through a callback because
 * each method returns void.
 */
package com.md.yunread.app.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Address;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.UserInfo;
import com.md.yunread.app.util.AppConstant;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 
 *        main:图书相关操作类
 */
@SuppressLint("NewApi")
public class BookService {
	/**
	 * Log tag used by most MyLog calls here; getEbookState and getEbookSpecifics log under the
	 * literal "EbookService" instead.
	 */
	private final String TAG = "BookService";

	/**
	 * 
	 * @Title: setCollectBook @Description: 添加藏书到资源库 @return void 返回类型 @throws
	 */
	public void setCollectBook(Context context, long bookID,
			final BookCallback2 callback) {
		// The callback receives (status, collect id): (0, cbookid) for a new collected book, (1,
		// cbookid) when the reader already has it, and (-1, -1) for every other outcome.
		String url = URLConstants.getUrl(context)
				+ URLConstants.SET_COLLECTBOOK_URL;

		Map<String, String> map = new HashMap<String, String>();
		map.put("userID", String.valueOf(Reader.getInstance(context)
				.getReaderid()));
		map.put("recordID", String.valueOf(bookID));
		// The sort id is always sent as "0", so a newly collected book never gets a custom
		// category from this call.
		map.put("sortID", "0");
		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						// An empty reply is reported as failure without trying to parse it, which
						// would throw.
						if (result.isEmpty()) {
							callback.onCallback(-1, -1);
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								// getInt throws JSONException when returnflag is missing or not
								// numeric, which lands in the catch below and reports (-1, -1).
								int code = jsonObject.getInt("returnflag");
								if (code == 0) {
									// findValueOfInt is given -1 as its default, so a success
									// reply with no cbookid still reports status 0 but with id -1.
									int collectid = Tools.findValueOfInt(
											jsonObject, "cbookid", -1);
									callback.onCallback(0, collectid);
								} else if (code == 1) {
									MyLog.e(TAG, "缺少请求传入参数！");
									callback.onCallback(-1, -1);
								} else if (code == 2) {
									MyLog.e(TAG, "无此用户！");
									callback.onCallback(-1, -1);
								} else if (code == 3) {
									MyLog.e(TAG, "无法找到本书，添加藏书失败！");
									callback.onCallback(-1, -1);
								} else if (code == 4) {
									MyLog.e(TAG, "服务器系统异常！");
									callback.onCallback(-1, -1);
								} else if (code == 5) {
									// A duplicate is logged at debug level, not as an error, and
									// still passes the existing cbookid with status 1, so callers
									// can open the record they already have.
									MyLog.d(TAG, "你已经添加过本书为藏书！");
									int collectid = Tools.findValueOfInt(
											jsonObject, "cbookid", -1);
									callback.onCallback(1, collectid);
								} else {
									MyLog.d(TAG, "添加藏书接口返回结果码不能识别！code="
											+ code);
									callback.onCallback(-1, -1);
								}
							} catch (JSONException e) {
								MyLog.d(TAG, "应用出现异常！JSONException！");
								e.printStackTrace();
								callback.onCallback(-1, -1);
							}
						}
					}
				});
		// post is called only after the map and callback are fully built; every result reaches the
		// caller through the callback above.
		netBaseService.post();
	}

	/**
	 * 
	 * @Title: getEBookInfo @Description: 获取电子书的图书信息 @return void 返回类型 @throws
	 */
	public void getEBookInfo(Context context, final long bookID,
			final BookCallback3 callback) {
		// The endpoint constant is used as is, without the base from URLConstants.getUrl(context)
		// that getBookInfo prepends.
		String url = URLConstants.EBOOK_INFO_URL;
		Map<String, String> map = new HashMap<String, String>();
		map.put("bookID", String.valueOf(bookID));
		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							callback.onCallback(null);
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("returnflag");
								if (code == 0) {
									String bookJson = jsonObject
											.getString("book");
									JSONObject bookJsonObject = new JSONObject(
											bookJson);
									BookInfo bookInfo = new BookInfo();
									// The record id comes from the bookID argument, not from the
									// reply.
									bookInfo.setRecordid(bookID);
									bookInfo.setBookTitle(Tools.findValue(
											bookJsonObject, "booktitle"));
									bookInfo.setAuthor(Tools.findValue(
											bookJsonObject, "author"));
									// Hyphens are stripped from the ISBN, so "978-7-5063-1"
									// becomes "978750631"; the book path built below uses this
									// stripped form.
									bookInfo.setISBN(Tools.findValue(
											bookJsonObject, "isbn").replace("-",
											""));
									bookInfo.setPicfile(Tools.findValue(
											bookJsonObject, "picfile"));
									bookInfo.setPublish(Tools.findValue(
											bookJsonObject, "publish"));
									bookInfo.setPublishdate(Tools.findValue(
											bookJsonObject, "publishdate"));
									// 文件大小，换算为MB
									double size = Tools.findValueOfLong(
											bookJsonObject, "filesize")
											/ (1024.0 * 1024);
									// The value is divided by 1024 * 1024 and formatted to two
									// decimals in the default locale: 5242880 gives 5.0 and then
									// "5.00", and 1572864 gives "1.50".
									String filesize = String.format("%.2f",
											size);
									bookInfo.setFilesize(filesize);
									bookInfo.setBookdesc(Tools.findValue(
											bookJsonObject, "bookdesc"));
									bookInfo.setBookdir(Tools.findValue(
											bookJsonObject, "bookdir"));
									bookInfo.setNosymbolisbn(Tools.findValue(
											bookJsonObject, "nosymbolisbn"));
									bookInfo.setRecommendcount(Tools
											.findValueOfInt(bookJsonObject,
													"recommendcount"));
									// The local file path is the app root, then "/bolan/books/",
									// then the stripped ISBN; with root "/sdcard" and ISBN
									// "9787111" this gives "/sdcard/bolan/books/9787111", so two
									// books with the same stripped ISBN share one path.
									String mpath = AppConstant.getRoot()
											+ "/" + "bolan/books/";
									bookInfo.setBookPath(mpath
											+ bookInfo.getISBN());
									// 阅读方式
									bookInfo.setBz(Tools.findValue(
											bookJsonObject, "bz"));
									// bz, filetype, filesize and bookdir are set only in this
									// e-book variant; getBookInfo leaves them unset.
									bookInfo.setFiletype(Tools.findValue(
											bookJsonObject, "filetype"));
									callback.onCallback(bookInfo);
								} else {
									// Any non-zero returnflag gives null without logging, the same
									// as an empty reply, so callers cannot tell the two apart.
									callback.onCallback(null);
								}
							} catch (JSONException e) {
								MyLog.d(TAG, "应用出现异常！JSONException！");
								e.printStackTrace();
								callback.onCallback(null);
							}
						}
					}
				});
		netBaseService.post();
	}

	/**
	 * 
	 * @Title: getBookInfo @Description: 获取纸书的图书信息 @return void 返回类型 @throws
	 */
	public void getBookInfo(Context context, final long bookID,
			final BookCallback3 callback) {
		// Mirrors getEBookInfo for paper books, but the URL starts with the configured base and
		// only the common descriptive fields and the book path are filled.
		String url = URLConstants.getUrl(context) + URLConstants.BOOK_INFO_URL;
		Map<String, String> map = new HashMap<String, String>();
		map.put("bookID", String.valueOf(bookID));
		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							callback.onCallback(null);
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("returnflag");
								if (code == 0) {
									String bookJson = jsonObject
											.getString("book");
									JSONObject bookJsonObject = new JSONObject(
											bookJson);
									BookInfo bookInfo = new BookInfo();
									bookInfo.setRecordid(bookID);
									bookInfo.setBookTitle(Tools.findValue(
											bookJsonObject, "booktitle"));
									bookInfo.setAuthor(Tools.findValue(
											bookJsonObject, "author"));
									bookInfo.setISBN(Tools.findValue(
											bookJsonObject, "isbn").replace("-",
											""));
									bookInfo.setPicfile(Tools.findValue(
											bookJsonObject, "picfile"));
									bookInfo.setPublish(Tools.findValue(
											bookJsonObject, "publish"));
									bookInfo.setPublishdate(Tools.findValue(
											bookJsonObject, "publishdate"));
									bookInfo.setBookdesc(Tools.findValue(
											bookJsonObject, "bookdesc"));
									bookInfo.setNosymbolisbn(Tools.findValue(
											bookJsonObject, "nosymbolisbn"));
									bookInfo.setRecommendcount(Tools
											.findValueOfInt(bookJsonObject,
													"recommendcount"));
									String mpath = AppConstant.getRoot()
											+ "/" + "bolan/books/";
									bookInfo.setBookPath(mpath
											+ bookInfo.getISBN());
									callback.onCallback(bookInfo);
								} else {
									callback.onCallback(null);
								}
							} catch (JSONException e) {
								MyLog.d(TAG, "应用出现异常！JSONException！");
								e.printStackTrace();
								callback.onCallback(null);
							}
						}
					}
				});
		netBaseService.post();
	}

	/**
	 * 
	 * @Title: getCYUserInfo @Description: 获得采阅领取权限 @return void 返回类型 @throws
	 */
	public void getCYUserInfo(Context context, final UserCall callback) {
		// Sends the reader's library id and reader id; the UserCall receives a filled UserInfo, or
		// null on an empty reply or any failure.
		String url = URLConstants.getUrl(context)
				+ URLConstants.CY_RULE_STRING;
		Map<String, String> map = new HashMap<String, String>();
		map.put("libid", String.valueOf(Reader.getInstance(context)
				.getLibraryid()));
		map.put("userid", String.valueOf(Reader.getInstance(context)
				.getReaderid()));
		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							callback.onCallback(null);
						} else {
							JSONObject jsonObject;
							try {
								// 返回结果为只含一个对象的数组，去掉首尾的方括号
								String ss = result.substring(1,
										result.length() - 1);

								// Works only when the reply is a one-element array in text form;
								// with two elements the stripped text is no longer a single object
								// and parsing throws.
								jsonObject = new JSONObject(ss);
								UserInfo info = new UserInfo();
								info.setId(Tools.findValue(jsonObject,
										"id"));
								info.setUsername(Tools.findValue(
										jsonObject, "username"));
								// Integer.valueOf throws NumberFormatException on non-numeric
								// text, which is why the catch below takes Exception rather than
								// only JSONException; rank, maxborrow and borrow all go through
								// this path.
								info.setRank(Integer.valueOf(Tools
										.findValue(jsonObject, "rank")));
								info.setTelString(Tools.findValue(jsonObject,
										"tel"));
								info.setLocaleruledesc(Tools.findValue(
										jsonObject, "localeruledesc"));
								info.setRuledesc(Tools.findValue(
										jsonObject, "ruledesc"));
								info.setMaxborrow(Integer.valueOf(Tools
										.findValue(jsonObject,
												"maxborrow")));
								info.setIdentitycard(Tools.findValue(
										jsonObject, "identitycard"));
								info.setCyid(Tools.findValue(jsonObject,
										"cyid"));
								info.setBorrow(Integer.valueOf(Tools
										.findValue(jsonObject, "borrow")));
								// 采阅用户ID
								info.setBluserid(Tools.findValue(
										jsonObject, "bluserid"));

								// 免邮费券资金额度
								info.setFreemailmenoy(Tools.findValue(
										jsonObject, "freemailmenoy"));
								// Reached only when every field parsed, so a partly filled
								// UserInfo is never passed on.
								callback.onCallback(info);
							} catch (Exception e) {
								MyLog.d(TAG, "应用出现异常！JSONException！");
								e.printStackTrace();
								callback.onCallback(null);
							}
						}
					}
				});
		netBaseService.post();
	}

	/**
	 * 
	 * @Title: getCyAddress @Description: 获取积分商城收件地址 @return void 返回类型 @throws
	 */
	public void getCyAddress(Context context, final AddressCallback callback) {
		// Same request fields as getCYUserInfo against the mail-address endpoint; the
		// AddressCallback receives an Address or null.
		String url = URLConstants.getUrl(context)
				+ URLConstants.CY_MAIL_STRING;
		Map<String, String> map = new HashMap<String, String>();
		map.put("libid", String.valueOf(Reader.getInstance(context)
				.getLibraryid()));
		map.put("userid", String.valueOf(Reader.getInstance(context)
				.getReaderid()));
		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							callback.callback(null);
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);

								Address address = new Address();
								// userAddress holds a one-element JSON array as a string; cutting
								// the first and last characters turns "[{...}]" into "{...}"
								// before it is parsed as an object.
								String userAddress = jsonObject
										.getString("userAddress");
								// A userAddress shorter than two characters makes substring throw,
								// and the catch below, which takes Exception, turns that into a
								// null address.
								String ss = userAddress.substring(1,
										userAddress.length() - 1);
								JSONObject obj = new JSONObject(ss);

								address.setId(Tools.findValue(obj, "id"));

								address.setZipcode(Tools.findValue(obj,
										"zipcode"));
								address.setPrivince(Tools.findValue(obj,
										"province"));
								address.setTelnum(Tools.findValue(obj,
										"telnum"));
								address.setCydefault(Tools.findValue(obj,
										"cydefault"));
								address.setDistrict(Tools.findValue(obj,
										"district"));
								address.setRecipient(Tools.findValue(obj,
										"recipient"));
								address.setCity(Tools.findValue(obj,
										"city"));
								address.setDetailaddress(Tools
										.findValue(obj, "detailaddress"));
								// ruleAddress is kept as raw text; if the key is missing,
								// getString throws and the whole address is dropped even though
								// userAddress parsed.
								String ruleAddress = jsonObject
										.getString("ruleAddress");
								address.setRuleAddress(ruleAddress);
								callback.callback(address);
							} catch (Exception e) {
								MyLog.d(TAG, "应用出现异常！JSONException！");
								e.printStackTrace();
								callback.callback(null);
							}
						}
					}
				});
		netBaseService.post();
	}

	/**
	 * 
	 * @Title: getCaiyunState @Description:藏书采阅状态 @return void 返回类型 @throws
	 */
	public void getCaiyunState(Context context, long bookID,
			final BookInfoCYCallback callback) {
		// The endpoint path is a literal here rather than a URLConstants field, and the book is
		// sent under the lowercase key "recordid".
		String url = URLConstants.getUrl(context)
				+ "/admin/CybookInfoAction.action?";
		Map<String, String> map = new HashMap<String, String>();
		map.put("recordid", String.valueOf(bookID));
		map.put("userid", String.valueOf(Reader.getInstance(context)
				.getReaderid()));
		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							callback.onCallCYback(false, "");
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								// getString throws if cytype is absent, giving (false, "") from
								// the catch.
								String cytype = jsonObject.getString("cytype");
								// msg stays null when errorStr is absent, while an empty reply or
								// parse failure passes "", so callers must handle both null and
								// empty text.
								String msg = null;
								if (jsonObject.has("errorStr")) {
									msg = jsonObject.getString("errorStr");
								}
								// Only the exact string "0" counts as true; any other cytype,
								// numeric or not, reports false.
								if (cytype.equals("0")) {
									callback.onCallCYback(true, msg);
								} else {
									callback.onCallCYback(false, msg);
								}
							} catch (JSONException e) {
								MyLog.d(TAG, "应用出现异常！JSONException！");
								e.printStackTrace();
								callback.onCallCYback(false, "");
							}
						}
					}
				});
		netBaseService.post();
	}

	/**
	 * 
	 * @Title: addBookshelf @Description: 添加至书架 @return void 返回类型 @throws
	 */
	public void addBookshelf(Context context, long bookID, int booktype,
			long bookShelfType, final BookCallback2 callback) {

		// The callback receives (0, rackid) when the book is shelved, (1, -1) when it is already
		// on the shelf, and (-1, -1) otherwise.
		String url = URLConstants.getUrl(context)
				+ URLConstants.ADD_BOOKSHELF_URL;

		Map<String, String> map = new HashMap<String, String>();
		map.put("bookID", String.valueOf(bookID));
		map.put("userID", String.valueOf(Reader.getInstance(context)
				.getReaderid()));
		// The new shelf entry starts with read status "0", sort "0" and an empty remark;
		// addNoteInfor sends these same fields for a rackid.
		map.put("readstatus", "0");
		map.put("sortid", "0");
		map.put("remark", "");
		// booktype is passed through from the caller, unlike the recommend and state requests,
		// which always send "1".
		map.put("booktype", String.valueOf(booktype));

		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							callback.onCallback(-1, -1);
						} else {
							JSONObject jsonObject;

							try {
								jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("returnflag");
								if (code == 0) {
									// The shelf entry id is read as a long, so ids beyond the int
									// range survive.
									long rackid = Tools.findValueOfLong(
											jsonObject, "rackid");
									callback.onCallback(0, rackid);
								} else if (code == 1) {
									MyLog.d(TAG, "缺少请求传入参数！！");
									// 缺少请求传入参数！！
									callback.onCallback(-1, -1);
								} else if (code == 2) {
									// 已经添加过本书！！
									callback.onCallback(1, -1);
								} else {
									MyLog.d(TAG, "返回结果码不能识别！code=" + code);
									callback.onCallback(-1, -1);
								}
							} catch (JSONException e) {
								MyLog.d(TAG, "应用出现异常！JSONException！");
								e.printStackTrace();
								callback.onCallback(-1, -1);
							}
						}
					}
				});
		netBaseService.post();
	}

	/**
	 * 
	 * @Title: recommendEBook @Description: 荐购电子书 @return void 返回类型，
	 *         回调结果 1:已经荐购过本书 0：成功 -1：失败 @throws
	 */
	public void recommendEBook(Context context, long bookID,
			final BookCallback callback) {
		// The URL constant is used as is, without the configured base, and the book type is fixed
		// to "1".
		String url = URLConstants.Recommendate_BOOK_URL;

		Map<String, String> map = new HashMap<String, String>();
		map.put("bookID", String.valueOf(bookID));
		map.put("userID", String.valueOf(Reader.getInstance(context)
				.getReaderid()));
		map.put("booktype", "1");
		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							callback.onCallback(-1);
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("returnflag");
								// Server code 2 is reported to the caller as 1, while server code
								// 1 becomes -1.
								if (code == 0) {
									callback.onCallback(0);
								} else if (code == 1) {
									MyLog.d(TAG, "荐购失败！");
									callback.onCallback(-1);
								} else if (code == 2) {
									// 已经荐购过本书
									callback.onCallback(1);
								} else {
									MyLog.d(TAG, "返回结果码不能识别！code=" + code);
									callback.onCallback(-1);
								}
							} catch (JSONException e) {
								MyLog.d(TAG, "应用出现异常！JSONException！");
								e.printStackTrace();
								callback.onCallback(-1);
							}
						}
					}
				});
		netBaseService.post();
	}

	/**
	 * 
	 * @Title: backBorrowedEBook @Description: 电子书还书本 @return void 返回类型 @throws
	 */
	public void backBorrowedEBook(Context context, long bookID,
			final BookCallback callback) {
		// Only returnflag 0 counts as success; codes 1, 2 and any other value all report -1 and
		// differ only in the log text.
		String url = URLConstants.backBorrowed_EBook_URL;

		Map<String, String> map = new HashMap<String, String>();
		map.put("recordID", String.valueOf(bookID));
		map.put("userID", String.valueOf(Reader.getInstance(context)
				.getReaderid()));
		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							callback.onCallback(-1);
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("returnflag");
								if (code == 0) {
									callback.onCallback(0);
								} else if (code == 1) {
									MyLog.d(TAG, "缺少请求传入参数！！");
									callback.onCallback(-1);
								} else if (code == 2) {
									MyLog.d(TAG, "服务器系统异常！");
									callback.onCallback(-1);
								} else {
									MyLog.d(TAG, "返回结果码不能识别！code=" + code);
									callback.onCallback(-1);
								}
							} catch (JSONException e) {
								MyLog.d(TAG, "应用出现异常！JSONException！");
								e.printStackTrace();
								callback.onCallback(-1);
							}
						}
					}
				});
		netBaseService.post();
	}

	/**
	 * 
	 * @Title: borrowedEBook @Description: 借阅电子书 @return void 返回类型 @throws
	 */
	public void borrowedEBook(Context context, long bookID,
			final BookCallback4 callback) {
		// Besides the reader id, the library id is sent, both taken from the same Reader instance.
		String url = URLConstants.borrowed_EBook_URL;

		Map<String, String> map = new HashMap<String, String>();
		map.put("recordID", String.valueOf(bookID));
		map.put("userID", String.valueOf(Reader.getInstance(context)
				.getReaderid()));
		map.put("libraryID", String.valueOf(Reader.getInstance(context)
				.getLibraryid()));

		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							callback.onCallback(-1, "");
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("returnflag");
								// The message is read before branching, so every outcome from a
								// parsed reply carries the server's text; only an empty reply or a
								// parse failure passes "".
								String message = Tools.findValue(
										jsonObject, "message");
								// Server codes 2, 3 and 4 are shifted down by one to 1, 2 and 3,
								// while 1, 5 and unknown codes all become -1.
								if (code == 0) {
									callback.onCallback(0, message);
								} else if (code == 1) {
									MyLog.d(TAG, "缺少请求传入参数！！");
									callback.onCallback(-1, message);
								} else if (code == 2) {
									callback.onCallback(1, message);
								} else if (code == 3) {
									// 已经借阅过本书
									callback.onCallback(2, message);
								} else if (code == 4) {
									// 与信息中心通讯错误
									callback.onCallback(3, message);
								} else if (code == 5) {
									MyLog.d(TAG, "服务器系统异常！");
									callback.onCallback(-1, message);
								} else {
									MyLog.d(TAG, "返回结果码不能识别！code=" + code);
									callback.onCallback(-1, message);
								}
							} catch (JSONException e) {
								MyLog.d(TAG, "应用出现异常！JSONException！");
								e.printStackTrace();
								callback.onCallback(-1, "");
							}
						}
					}
				});
		netBaseService.post();
	}

	/**
	 * 
	 * @Title: getPaperbookState @Description: 获取纸书状态，空实现 @return void 返回类型 @throws
	 */
	public void getPaperbookState(Context context, long bookID) {

	}

	/**
	 * 
	 * @Title: getEbookState @Description: 获取电子书状态 @return void 返回类型 @throws
	 */
	public void getEbookState(Context context, long bookID,
			final EbookHoldCallback callback) {
		// The EbookHoldCallback receives three ints; an empty reply, a parse failure or an
		// unrecognized returnflag all give (-1, -1, -1).
		String url = URLConstants.getUrl(context)
				+ URLConstants.CHECK_HOLDSTATE_URL;

		Map<String, String> map = new HashMap<String, String>();
		map.put("bookID", String.valueOf(bookID));
		map.put("userID", String.valueOf(Reader.getInstance(context)
				.getReaderid()));
		map.put("booktype", "1");
		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							callback.onCallback(-1, -1, -1);
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("returnflag");
								if (code == 0) {
									// Traced: readstatus "0" gives (1, 1, -1), "1" gives (1, 0,
									// -1), "2" gives (0, -1, 1) and "3" gives (0, -1, 0); the
									// first value separates borrow states from claim states.
									String readstatus = jsonObject
											.getString("readstatus");
									// 0 已借 1 可借 2 可申领 3 已申领
									if (readstatus.equals("0")) {
										callback.onCallback(1, 1, -1);
									} else if (readstatus.equals("1")) {
										callback.onCallback(1, 0, -1);
									} else if (readstatus.equals("2")) {
										callback.onCallback(0, -1, 1);
									} else if (readstatus.equals("3")) {
										callback.onCallback(0, -1, 0);
									}
								} else if (code == 1) {
									MyLog.i("EbookService", "getHoldState is error");
									// returnflag 1 reports the same triple as readstatus "3".
									callback.onCallback(0, -1, 0);
								} else {
									MyLog.i("EbookService", "getHoldState is error");
									callback.onCallback(-1, -1, -1);
								}

							} catch (Exception e) {
								// Catching Exception also covers a missing readstatus, which makes
								// getString throw.
								e.printStackTrace();
								callback.onCallback(-1, -1, -1);
							}
						}
					}
				});
		netBaseService.post();
	}

	/**
	 * 
	 * @Title: getEbookSpecifics
	 * @Description: 获取电子书借阅权限
	 * @return void 返回类型
	 * @throws
	 */
	public void getEbookSpecifics(Context context, long bookID,
			final EbookHoldCallback callback) {
		// Uses the same CY_RECOMMEND endpoint as getEbookSpecific but decodes the reply into the
		// EbookHoldCallback triple.
		String url = URLConstants.getUrl(context) + URLConstants.CY_RECOMMEND;

		Map<String, String> map = new HashMap<String, String>();
		map.put("bookID", String.valueOf(bookID));
		map.put("userID", String.valueOf(Reader.getInstance(context)
				.getReaderid()));
		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							callback.onCallback(-1, -1, -1);
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								// A missing returnflag is treated as 0, but accredit is read with
								// getInt, so a reply without accredit ends in the catch with (-1,
								// -1, -1).
								int code = 0;
								if (jsonObject.has("returnflag"))
									code = jsonObject.getInt("returnflag");
								// 2:借阅即可阅读
								int accred = jsonObject.getInt("accredit");
								// 0:可阅读 1不可借权限
								if (code == 0) {
									// accredit 0 gives (0, -1, -1); otherwise readstatus "0" gives
									// (1, 0, -1) and "1" gives (1, 1, -1), the reverse of the
									// mapping in getEbookState, so in both methods a second value
									// of 1 means borrowed.
									if (accred == 0) {
										callback.onCallback(0, -1, -1);
									} else {
										String readstatus = jsonObject
												.getString("readstatus");
										if (readstatus.equals("0")) {// 可借阅
											callback.onCallback(1, 0, -1);
										} else if (readstatus.equals("1")) {// 已借阅
											callback.onCallback(1, 1, -1);
										}
									}
								} else if (code == 1) {
									MyLog.i("EbookService", "getHoldState is error");
									// returnflag 1 gives (1, 1, 0) regardless of accredit.
									callback.onCallback(1, 1, 0);
								} else {
									MyLog.i("EbookService", "getHoldState is error");
									callback.onCallback(-1, -1, -1);
								}

							} catch (Exception e) {
								e.printStackTrace();
								callback.onCallback(-1, -1, -1);
							}
						}
					}
				});
		netBaseService.post();
	}

	/**
	 * The AccreditCall receives three ints, with (5, 5, 5) marking an empty reply or a JSON
	 * failure.
	 */
	public void getEbookSpecific(Context context, long bookID,
			final AccreditCall onCall) {
		String url = URLConstants.getUrl(context) + URLConstants.CY_RECOMMEND;

		Map<String, String> map = new HashMap<String, String>();
		map.put("bookID", String.valueOf(bookID));
		map.put("userID", String.valueOf(Reader.getInstance(context)
				.getReaderid()));
		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							onCall.onCallback(5, 5, 5);
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);

								// No callback is made when accredit is absent. An empty response,
								// or a parsing failure in the catch below, gives (5,5,5).
								if (jsonObject.has("accredit")) {
									// 缺少readstatus时抛出异常
									jsonObject.getInt("readstatus");
									// 2:借阅即可阅读
									int accred = jsonObject.getInt("accredit");
									// Unlike getEbookSpecifics, returnflag is required here; if it
									// is missing, getInt throws and the catch reports (5, 5, 5).
									int flag = jsonObject.getInt("returnflag");
									// 0:可阅读 1不可借权限
									if (accred == 0) {
										// Traced: accredit 0 gives (1, 0, 1), accredit 1 gives (0,
										// 1, 0), and any other accredit with returnflag 1, such as
										// accredit 2, gives (1, 0, 1).
										onCall.onCallback(1, 0, 1);
									} else if (accred == 1) {
										onCall.onCallback(0, 1, 0);
									} else if (flag == 1) {
										onCall.onCallback(1, 0, 1);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								onCall.onCallback(5, 5, 5);
							}
						}
					}
				});
		netBaseService.post();
	}

	/**
	 * 
	 * @Title: submitImgInfo @Description: 提交藏书封面 @return void 返回类型 @throws
	 */
	public void submitImgInfo(Context context, Bitmap collectBookImg,
			final MyCallback<String> callback) {
		// The cover bitmap goes to NetBaseService in place of a form map and is sent with
		// uploadImg rather than post.
		String url = URLConstants.getUrl(context)
				+ URLConstants.ADD_COLLECTBOOK_IMG_URL;

		NetBaseService netBaseService = new NetBaseService(url, collectBookImg,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						// Codes follow an HTTP-like scheme: 200 on success with the image path as
						// obj, 400 for server code 1, and 403 for anything unrecognized or
						// failing.
						CallbackReturn callbackReturn = new CallbackReturn<>();

						try {
							// There is no empty-reply check here; an empty reply fails to parse
							// and is reported as 403 by the catch.
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("returnflag");
							if (code == 0) {
								callbackReturn.setCode(200);
								callbackReturn.setMsg("获取藏书成功！");
								String imagepath = jsonObject
										.getString("imagepath");
								callbackReturn.setObj(imagepath);
							} else if (code == 1) {
								callbackReturn.setCode(400);
								callbackReturn.setMsg("上传藏书封面失败！");
							} else {
								callbackReturn.setCode(403);
								callbackReturn
										.setMsg("上传藏书封面接口返回结果不能识别，result="
												+ result);
							}
						} catch (Exception e) {
							callbackReturn.setCode(403);
							callbackReturn.setMsg("上传藏书封面出现异常！");
							e.printStackTrace();
						}

						// The single call sits after the try/catch, so each path reports to the
						// caller exactly once.
						callback.onCallback(callbackReturn);
					}
				});
		netBaseService.uploadImg();
	}

	/**
	 * 
	 * @Title: addNoteInfor @Description: 添加备注 @return void 返回类型 @throws
	 */
	public void addNoteInfor(String rackid, String readstatus, String remark,
			int sortid, final ReturnCodeCallback returnCodeCallback) {
		// This URL is passed without the base from URLConstants.getUrl(context), unlike most
		// requests in this class; NetBaseService sends a URL without a host to that server.
		String url = URLConstants.ADD_NOTE_INFOR_URL;

		// String values go in as given; only sortid is converted from int.
		Map<String, String> map = new HashMap<String, String>();
		map.put("rackid", rackid);
		map.put("readstatus", readstatus);
		map.put("remark", remark);
		map.put("sortid", String.valueOf(sortid));

		NetBaseService netBaseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						// An empty reply reports 1, the same code as a server-side failure.
						if (result.isEmpty()) {
							returnCodeCallback.onCallback(1);
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("returnflag");
								// returnflag 0 means the note was saved and reports 0; returnflag
								// 1 reports 1.
								if (code == 0) {
									returnCodeCallback.onCallback(0);
								} else if (code == 1) {
									returnCodeCallback.onCallback(1);
								}
							} catch (JSONException e) {
								MyLog.d(TAG, "备注应用出现异常！JSONException！");
								e.printStackTrace();
								// A parse failure also reports 1, so the callback sees only 0 or 1
								// from this method.
								returnCodeCallback.onCallback(1);
							}
						}
					}
				});
		netBaseService.post();
	}

}
