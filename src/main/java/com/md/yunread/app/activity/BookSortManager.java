/*
 * Shows a reader's book categories in a list and lets the reader rename one with a tap, delete one
 * with a long press, or add one with the add handler. The list is first filled from the local
 * BookClassDao rows for the current reader id. Each change must pass the same checks in order: a
 * network check, the MainActivity.SyncIsSuccess flag, a length check, and an exact-name duplicate
 * check against local rows. Only then does it call UserService. When the server answers with
 * returnflag 0, the change is copied into the local DAOs, and after an add or rename the list is
 * reloaded from the server. The field sortParams is the shared list behind the adapter, and
 * rename, add and reload all rebuild or mutate it.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.BookSortAdapter;
import com.md.yunread.app.database.BookClassDao;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.database.CollectBookDao;
import com.md.yunread.app.model.AppSessionDate;
import com.md.yunread.app.model.BookClass;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.BookSortInfo;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.UpdateDialogCallbackReturn;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UpdateDialogCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BookSortManager extends Activity {
	private ListView sortList;
	private UserService userService = new UserService();
	private BookSortAdapter sortAdapter;
	public List<BookSortInfo> sortInfo;
	private Context userInfo;
	private BookInforDao dao;
	private ContentResolver contentResolver;
	private int addSortID;
	private BookClassDao bookClassDao;
	private CollectBookDao collectBookDao;
	/**
	 * Reader id narrowed to int. It is used as a string key for the local DAOs and as an int for
	 * UserService calls.
	 */
	private int userid;
	private int sortID;
	/**
	 * Backing list for the adapter. initList fills it from local rows, getBookSortResults clears
	 * it before a reload, and ParseJsonData refills it.
	 */
	List<BookSortInfo> sortParams = new ArrayList<BookSortInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booksort_manager);
		contentResolver = getContentResolver();
		// Must run before initList, because the first local query is keyed by this id.
		userid = (int) Reader.getInstance(this).getReaderid();
		initList();
	}

	/**
	 * Both handlers take a View, which is the signature the android:onClick layout attribute
	 * needs.
	 */
	public void back(View v) {
		finish();
	}

	public void add(View v) {
		addSortDialog();
	}

	public void initList() {
		sortList = (ListView) findViewById(R.id.sort_list);
		dao = new BookInforDao(this);
		bookClassDao = new BookClassDao(this);
		collectBookDao = new CollectBookDao(this);
		// Only local rows are read here, so the first screen shows whatever categories were last
		// stored on the device.
		List<BookClass> sortLists = bookClassDao.selectBookClass(String
				.valueOf(userid));
		if (!sortLists.isEmpty()) {
			for (BookClass booksort : sortLists) {
				BookSortInfo sortInfo = new BookSortInfo();
				sortInfo.setSortId(booksort.sortid);
				sortInfo.setSortName(booksort.sortname);
				sortParams.add(sortInfo);
			}
		}
		// The adapter is built over the sortParams field itself, so items added to or removed from
		// that list later show up after notifyDataSetChanged.
		sortAdapter = new BookSortAdapter(sortParams, this);
		sortList.setAdapter(sortAdapter);
		sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long arg3) {
				sortList.setClickable(false);
				updateSortDialog(position);
				sortAdapter.notifyDataSetChanged();
			}
		});
		sortList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				sortList.setClickable(false);
				deleteSortDialog(position);
				// Returning true consumes the long press, so the tap listener does not also open
				// the rename dialog.
				return true;
			}
		});
	}

	public void updateSortDialog(final int position) {
		// This local variable shadows the sortParams field. The item is read from the adapter
		// currently attached, so the position always matches what is on screen.
		final BookSortInfo sortParams = (BookSortInfo) sortList.getAdapter()
				.getItem(position);
		// The uncategorised entry is recognised by its display text, not its id, so it can never
		// be renamed.
		if (sortParams.getSortName().equals(getString(R.string.notSort))) {
			Tools.showToast(this, getString(R.string.notSortNotUpdate));
		} else {
			Tools.showUpdateDialog(this, getString(R.string.sortUpdate),
					sortParams.getSortName().toString(),
					new UpdateDialogCallback<UpdateDialogCallbackReturn>() {
						@Override
						public void onLeftCallback(
								UpdateDialogCallbackReturn updateDialogCallbackReturn) {
							updateDialogCallbackReturn.getDialog().cancel();
						}

						@Override
						public void onRightCallback(
								UpdateDialogCallbackReturn udr) {
							// When checkNet returns false, this callback does nothing more and the
							// dialog stays open.
							if (Tools.checkNet(BookSortManager.this)) {
								if (!MainActivity.SyncIsSuccess) {
									Tools.showToast(
											BookSortManager.this,
											BookSortManager.this
													.getString(R.string.syncNotFinishNotUpdate));
								} else {
									String text = udr.getValue();
									// Renames accept 1 to 4 characters, so a 5-character name only
									// shows the too-long toast and the dialog stays open.
									if (text.length() == 0) {
										Tools.showToast(BookSortManager.this,
												getString(R.string.sortEmptyTip));
									} else if (text.length() > 4) {
										Tools.showToast(BookSortManager.this,
												getString(R.string.sortTooLongTip));
									} else {
										// The dialog is closed only after the length checks pass,
										// so an invalid entry can be corrected in place.
										udr.getDialog().cancel();
										boolean HasEqualName = false;
										List<BookClass> sortLists = bookClassDao
												.getBookClass(
														String.valueOf(userid),
														1);
										if (!sortLists.isEmpty()) {
											for (BookClass booksort : sortLists) {
												// The match is exact and case-sensitive, and any
												// single hit blocks the rename before the network
												// call.
												if (text
														.equals(booksort.sortname)) {
													HasEqualName = true;
												}
											}
										}
										if (HasEqualName) {
											Tools.showToast(
													BookSortManager.this,
													getString(R.string.sortIsExist));
										} else {
											// The selected item is passed along so its sortId
											// identifies the category on the server and in the
											// local row.
											getUpdateSortResult(text,
													sortParams);
										}
									}
								}
							}
						}

					});
		}
	}

	public void addSortDialog() {
		Tools.showUpdateDialog(this, getString(R.string.sortAdd), "",
				new UpdateDialogCallback<UpdateDialogCallbackReturn>() {
					@Override
					public void onLeftCallback(
							UpdateDialogCallbackReturn updateDialogCallbackReturn) {
						updateDialogCallbackReturn.getDialog().cancel();
					}

					@Override
					public void onRightCallback(
							UpdateDialogCallbackReturn udr) {
						if (Tools.checkNet(BookSortManager.this)) {
							if (!MainActivity.SyncIsSuccess) {
								Tools.showToast(
										BookSortManager.this,
										BookSortManager.this
												.getString(R.string.syncNotFinishNotUpdate));
							} else {
								String text = udr.getValue();
								if (text.length() == 0) {
									Tools.showToast(BookSortManager.this,
											getString(R.string.sortEmptyTip));
								} else if (text.length() > 12) {
									Tools.showToast(BookSortManager.this,
											getString(R.string.sortTooLongTip));
								} else {
									udr.getDialog().cancel();
									boolean HasEqualName = false;
									List<BookClass> sortLists = bookClassDao
											.getBookClass(
													String.valueOf(userid), 1);
									if (!sortLists.isEmpty()) {
										for (BookClass booksort : sortLists) {
											if (text.equals(booksort.sortname)) {
												HasEqualName = true;
											}
										}
									}
									if (HasEqualName) {
										Tools.showToast(BookSortManager.this,
												getString(R.string.sortIsExist));
									} else {
										// The name is sent to the server with no local id, because
										// the id comes back in the server reply.
										getAddSortResult(text);
									}
								}
							}
						}
					}
				});
	}

	public void deleteSortDialog(final int position) {
		final BookSortInfo sortParams = (BookSortInfo) sortList.getAdapter()
				.getItem(position);
		// This uses the same display-text guard as rename, so the uncategorised entry cannot be
		// deleted.
		if (sortParams.getSortName().equals(getString(R.string.notSort))) {
			Toast.makeText(this, getString(R.string.notSortNotUpdate),
					Toast.LENGTH_SHORT).show();
		} else {
			Tools.showConfirmDialog(this,
					getString(R.string.dialogSortDelAsk),
					getString(R.string.dialogCancelBotton),
					getString(R.string.dialogOKBotton),
					new ConfirmDialogCallback() {

						// The callback does nothing on cancel and has no dialog handle to close.
						@Override
						public void onLeftCallback() {
						}

						@Override
						public void onRightCallback() {
							if (Tools.checkNet(BookSortManager.this)) {
	                              if(!MainActivity.SyncIsSuccess){
	                            	  Tools.showToast(BookSortManager.this, BookSortManager.this.getString(R.string.syncNotFinishNotUpdate));
	                              }else{
									// Deletion goes ahead only once sync has finished, with no
									// duplicate or length checks needed.
									getDeleteSortResult(sortParams);
								}
							}
						}
					});
		}
	}

	public void getUpdateSortResult(final String newName,
			final BookSortInfo sortParam) {
		userService.getUpdateSort(this, newName, sortParam.getSortId(), userid,
				new NetCallback() {
					@Override
					public void onCallback(String result) {
						// An empty reply shows a tip dialog, and neither the server list nor the
						// local row is touched.
						if (result.isEmpty()) {
							Tools.showTipDialog(BookSortManager.this,
									getString(R.string.interfaceReturnEmpty));
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// getInt throws JSONException if returnflag is missing, and the
								// catch below turns that into the generic exception toast.
								int flag = jsonObject.getInt("returnflag");
								if (flag == 0) {
									// Passing true makes the reload clear sortParams before
									// reparsing, so the renamed entry replaces the old one instead
									// of being added twice.
									getBookSortResults(userid, null, true);
									BookClass newBookNameBookClass = new BookClass();
									newBookNameBookClass.userid = String
											.valueOf(userid);
									newBookNameBookClass.sortid = sortParam
											.getSortId();
									newBookNameBookClass.sortname = newName;
									// The local row is updated by sortid with the new name, so
									// later local loads in initList show the rename.
									bookClassDao.updata(newBookNameBookClass);
									// This refreshes the adapter currently attached. When the
									// reload reaches ParseJsonData, that adapter is swapped for a
									// new one.
									sortAdapter.notifyDataSetChanged();
									Tools.showToast(BookSortManager.this,
											getString(R.string.sortUpdateSuccess));
									// After each successful change, this method is called on the
									// session singleton, as it is in add and delete.
									AppSessionDate.getInstance(BookSortManager.this).OpenBookSelfLoadDate();
								} else {
									Tools.showToast(BookSortManager.this,
											getString(R.string.sortUpdateFail));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Tools.showToast(BookSortManager.this,
										getString(R.string.appException));
							}
						}
					}
				});

	}

	public void getAddSortResult(final String newName) {
		userService.getAddSort(this, newName, userid, new NetCallback() {
			@Override
			public void onCallback(String result) {
				if (result.isEmpty()) {
					Tools.showTipDialog(BookSortManager.this,
							getString(R.string.interfaceReturnEmpty));
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int flag = jsonObject.getInt("returnflag");
						if (flag == 0) {
							// Passing newName lets ParseJsonData record the id of the server entry
							// whose name matches.
							getBookSortResults(userid, newName, true);
							// The new id is read from the add reply itself, and that id is stored
							// in the local row.
							int newsortid=Tools.findValueOfInt(jsonObject,"sortid");
							BookClass newbookClass=new BookClass();
							newbookClass.sortid=newsortid;
							newbookClass.sortname=newName;
							newbookClass.userid =String.valueOf(userid);
							bookClassDao.insert(newbookClass);
							sortAdapter.notifyDataSetChanged();
							AppSessionDate.getInstance(BookSortManager.this).OpenBookSelfLoadDate();
						} else if (flag == 1) {
							Toast.makeText(BookSortManager.this,
									getString(R.string.sortIsExist),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BookSortManager.this,
									getString(R.string.sortAddFail),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Tools.showToast(BookSortManager.this,getString(R.string.appException));
					}
				}
			}
		});
	}

	public void getDeleteSortResult(final BookSortInfo sortParams) {
		userService.getDeleteSort(this, sortParams.getSortId(), userid,
				new NetCallback() {
					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							Tools.showTipDialog(BookSortManager.this,
									getString(R.string.interfaceReturnEmpty));
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int flag = jsonObject.getInt("returnflag");
								if (flag == 0) {
									// Local cleanup uses the item's id and name before the item is
									// removed from the adapter.
									UpdateLocalDatas(sortParams);
									// Delete removes the item from the adapter directly instead of
									// reloading the list from the server.
									sortAdapter.deleteItem(sortParams);
									sortAdapter.notifyDataSetChanged();
									AppSessionDate.getInstance(BookSortManager.this).OpenBookSelfLoadDate();
								} else {
									Toast.makeText(BookSortManager.this,
											getString(R.string.sortDelFail),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Tools.showToast(BookSortManager.this,getString(R.string.appException));
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * When flag is true, sortParams is cleared before parsing so the server list replaces it. When
	 * false, the parsed items are appended. Both callers pass true.
	 */
	public void getBookSortResults(final int userid, final String newName,
			final boolean flag) {
		userService.getBookSort(this, userid, new NetCallback() {
			@Override
			public void onCallback(String result) {
				// An empty reply leaves sortParams and the adapter unchanged, because the clear
				// happens only in the non-empty branch.
				if (result.isEmpty()) {
					Tools.showTipDialog(BookSortManager.this,
							getString(R.string.appException));
				} else {
					if (!flag) {
						ParseJsonData(result, newName, flag);
					} else {
						sortParams.clear();
						ParseJsonData(result, newName, flag);
					}
				}
			}
		});

	}

	/**
	 * Builds list items from a reply holding totalnum and bookSortList. For example, totalnum 2
	 * with entries (5, "A") and (7, "B") yields A(5), B(7), then the uncategorised entry (0). If
	 * totalnum is above zero but the array is empty, nothing is added. If totalnum is zero or
	 * below, only the uncategorised entry is added.
	 */
	public void ParseJsonData(String result, String newName, boolean flag) {
		try {
			final JSONObject jsonObject = new JSONObject(result);
			int num = jsonObject.getInt("totalnum");
			if (num > 0) {
				String json = jsonObject.getString("bookSortList");
				JSONArray jsonArray = new JSONArray(json);
				if (jsonArray.length() != 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						BookSortInfo bookSortInfo = new BookSortInfo();
						bookSortInfo.setSortId(jsonObject1.getInt("sortid"));
						bookSortInfo.setSortName(jsonObject1
								.getString("sortname"));
						// newName is null when no match is wanted. If several entries share the
						// name, the last one's id is kept.
						if (newName != null
								&& jsonObject1.getString("sortname").equals(
										newName)) {
							addSortID = jsonObject1.getInt("sortid");
						}
						sortParams.add(bookSortInfo);
					}
					// The "not sorted" entry always comes last, with id 0
					BookSortInfo bookSortInfo = new BookSortInfo();
					bookSortInfo.setSortId(0);
					bookSortInfo.setSortName(getString(R.string.notSort));
					sortParams.add(bookSortInfo);
				}
			} else {
				BookSortInfo bookSortInfo = new BookSortInfo();
				bookSortInfo.setSortId(0);
				bookSortInfo.setSortName(getString(R.string.notSort));
				sortParams.add(bookSortInfo);
			}
			// A new adapter is built over the same list, and the sortAdapter field is reassigned
			// so later deleteItem and notify calls reach the visible adapter.
			sortAdapter = new BookSortAdapter(sortParams, this);
			sortList.setAdapter(sortAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors a server-side delete into local storage. For both BookInforDao and CollectBookDao,
	 * it reads the books filed under this class and passes them back to that DAO's insert. Only
	 * then does it remove the class row.
	 */
	public void UpdateLocalDatas(BookSortInfo booksort) {
		BookClass bookClass = new BookClass();
		bookClass.userid = String.valueOf(userid);
		bookClass.sortid = booksort.getSortId();
		bookClass.sortname = booksort.getSortName();
		List<BookInfor> storeLists = dao.getAllCollBookbyCls(bookClass,
				bookClass.userid);
		dao.insert(storeLists, bookClass.userid);
		List<BookInfor> collectLists = collectBookDao.getAllCollBookbyCls(
				bookClass, bookClass.userid);
		collectBookDao.insert(collectLists, bookClass.userid);
		// The class row is deleted last, after both book lookups by class have run while the row
		// still exists.
		bookClassDao.deleteClass(bookClass.sortid, bookClass.userid);
	}
}
