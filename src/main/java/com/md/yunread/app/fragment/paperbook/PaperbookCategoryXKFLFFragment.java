/*
 * Lists subject categories in an ExpandableListView, with parent categories as groups and
 * subcategories as their children. Each onResume clears both lists and calls getbookXKSortResult.
 * That method checks the network, shows a loading tip, requests the categories for the reader's
 * library and parses the reply into groupList and childList side by side. It then sets a new
 * MyListAdapter1 on the list. Tapping a group or a child sends the matching EbookSortInfo to
 * SortBookListActivity, and expanding or collapsing a group updates the adapter's state.
 */
package com.md.yunread.app.fragment.paperbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.SortBookListActivity;
import com.md.yunread.app.adapter.MyListAdapter1;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.EbookSortInfo;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大小分类二级学科分类
 * 
 */
public class PaperbookCategoryXKFLFFragment extends BaseFragment {
	
	private static final String TAG = "PaperbookCategoryKXFLFFragment";
	private Activity mActivity;
	private ExpandableListView mExpandableListView;
	/**
	 * groupList and childList run in parallel: entry i of childList holds the subcategories of
	 * group i. Only the load callback appends to them.
	 */
	private List<EbookSortInfo> groupList = new ArrayList<EbookSortInfo>();
	private List<List<EbookSortInfo>> childList = new ArrayList<List<EbookSortInfo>>();
	private UserService userService = new UserService();
	/**
	 * Rebuilt at the end of each load callback; the expand and collapse listeners call setState on
	 * it.
	 */
	private MyListAdapter1 adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_paperbook_category_kxflf,
				container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initListener(view);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing first keeps repeated resumes from appending a second copy of the same
		// categories.
		if (groupList != null) {
			groupList.clear();
		}
		if (childList != null) {
			childList.clear();
		}
		getbookXKSortResult();
	}
	
	// 再次尝试加载
	private View.OnClickListener getTryAgainListener() {
		// Used by the no-network, empty-reply and parse-error tips: it shows the no-network toast
		// and then runs the whole load again.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.showNoNetToast(mActivity);
				getbookXKSortResult();
			}
		};
		return listener;
	}

	private void initView(View view) {
		mExpandableListView = (ExpandableListView) view
				.findViewById(R.id.xkflf_expandableListView);

	}
	
	@SuppressLint("NewApi")
	public void getbookXKSortResult() {
		if (Tools.getNetState(mActivity) == false) {

			TipUtil.ShowNoNet(mActivity, getView(), getTryAgainListener());
		} else {
			TipUtil.ShowloadingTip(mActivity, getView());

			int libid = Reader.getInstance(mActivity).getLibraryid();
			// Library ids -1 and 0 are replaced by 10; for example, libid 0 requests the
			// categories of library 10, and any other id is passed through as is.
			if (libid == -1 || libid == 0) {
				libid = 10;
			}
			userService.getbookXKSort(mActivity,libid,  new NetCallback() {

				@Override
				public void onCallback(String result) {
					TipUtil.hideTipLayout(getView());
					// An empty reply shows the no-return tip with a retry; the adapter is still
					// rebuilt afterwards from whatever the lists hold.
					if (result.isEmpty()) {
						TipUtil.ShowNoReturn(mActivity, getView(),
								getTryAgainListener());

					} else {

						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only returnflag 0 is parsed; any other value skips parsing but still
							// reaches the adapter setup below.
							int flag = jsonObject.getInt("returnflag");
							if (flag == 0) {
								TipUtil.hideTipLayout(getView());
								String json1 = jsonObject
										.getString("subjectcategory");
								JSONArray jsonArray1 = new JSONArray(json1);

								if (jsonArray1.length() == 0) {

									TipUtil.ShowTipMsg(mActivity, getView(), "暂无分类！");
								} else {

									for (int i = 0; i < jsonArray1.length(); i++) {
										EbookSortInfo param = new EbookSortInfo();

										JSONObject jsonObject1 = jsonArray1
												.getJSONObject(i);

										String json2 = jsonObject1
												.getString("parent");
										// An entry whose "parent" string is empty is skipped
										// whole, adding neither a group nor a child list, so the
										// two lists stay aligned.
										if (json2.length() == 0) {

										} else {
											JSONObject jsonObject2 = new JSONObject(
													json2);

											// The group id is read from "deparsortids", while each
											// child below reads "deparsortid".
											String sortID = jsonObject2
													.getString("deparsortids");
											// Commas are stripped from the names, so "a,b" becomes
											// "ab".
											String parentName = jsonObject2
													.getString("categoryname")
													.replace(",", "");

											param.setSortID(sortID);

											param.setParentSortName(parentName);

											groupList.add(param);

											String json3 = jsonObject2
													.getString("children");
											ArrayList<EbookSortInfo> params = new ArrayList<EbookSortInfo>();
											JSONArray jsonArray3 = new JSONArray(
													json3);

											// A group with an empty children array gets an empty
											// entry in childList, so both lists stay in step.
											if (jsonArray3.length() == 0) {
												childList.add(params);
											} else {

												for (int j = 0; j < jsonArray3
														.length(); j++) {
													EbookSortInfo param2 = new EbookSortInfo();

													JSONObject jsonObject3 = jsonArray3
															.getJSONObject(j);

													param2.setChildrenSortName(jsonObject3
															.getString("departmentname")
															.replace(",", ""));

													param2.setSortID(jsonObject3
															.getString("deparsortid"));

													params.add(param2);
												}
												childList.add(params);
											}
										}

									}
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							TipUtil.ShowExceptionTip(mActivity, getView(), getTryAgainListener());
						}

					}

					// This runs after success, a parse error or an empty reply alike, giving the
					// adapter the same list objects this fragment keeps.
					adapter = new MyListAdapter1(mActivity, groupList,
							childList,mExpandableListView);

					mExpandableListView.setAdapter(adapter);
				}
			});
		}

		}
	
	private void initListener(View view) {

		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Navigation happens only when Tools.checkNet passes. Returning true marks the
				// group click as handled, so tapping a group does not trigger ExpandableListView's
				// own expand or collapse.
				if (Tools.checkNet(mActivity)) {
					try {
						EbookSortInfo sortParams = (EbookSortInfo) mExpandableListView
								.getAdapter().getItem(groupPosition);
						sortParams.setIsChildSort(false);
						sortParams.setsortType(2);
						Bundle data = new Bundle();
						data.putSerializable("BookSort", sortParams);
						Intent intent = new Intent(getActivity(),
								SortBookListActivity.class);
						intent.putExtras(data);
						startActivity(intent);

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				return true;
			}
		});

		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (Tools.checkNet(mActivity)) {
					try {
						// A child is taken straight from childList by group and child position and
						// marked as a child sort. Both listeners send sortType 2 under the
						// "BookSort" key.
						EbookSortInfo sortParams = childList
								.get(groupPosition).get(childPosition);
						sortParams.setIsChildSort(true);
						sortParams.setsortType(2);
						Bundle data = new Bundle();
						data.putSerializable("BookSort", sortParams);
						Intent intent = new Intent(getActivity(),
								SortBookListActivity.class);
						intent.putExtras(data);
						startActivity(intent);

					} catch (Exception e) {

						e.printStackTrace();
					}
				}

				// Returning false leaves the child click unconsumed.
				return false;
			}
		});

		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {

				// Expanding passes false to setState, and collapsing passes true.
				adapter.setState(groupPosition, false);
			}
		});

		mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {

				adapter.setState(groupPosition, true);

			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initDisplay has an empty body, so the data is loaded only from onResume.
		initDisplay();
	}

	private void initDisplay() {
		
	}
	
	@Override
	public String getFragmentName() {
		return TAG;
	}
}
