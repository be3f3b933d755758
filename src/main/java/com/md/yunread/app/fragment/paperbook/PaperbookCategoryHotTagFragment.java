/*
 * Loads a two-level tag tree from the server and shows it in an expandable list, then opens a book
 * list screen for whichever tag is tapped. onViewCreated finds the list and requests the tree
 * through getSortResult, then wires the click and expand listeners. The network callback fills
 * groupList and childList, which share one index per parent tag, and builds a new adapter over
 * them. Tapping a parent or child tag marks that stored entry as a parent or child sort and passes
 * it to SortBookListActivity as the "BookSort" extra. Without a network the request is skipped and
 * a retry tip is shown instead.
 */
package com.md.yunread.app.fragment.paperbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.SortBookListActivity;
import com.md.yunread.app.adapter.MyListAdapter1;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.model.EbookSortInfo;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PaperbookCategoryHotTagFragment extends BaseFragment {
	private final static String TAG = "PaperbookCategoryHotTagFragment";
	/**
	 * One entry per parent tag; its index is the group position used by the list view and both
	 * click handlers.
	 */
	private List<EbookSortInfo> groupList = new ArrayList<EbookSortInfo>();
	/**
	 * Holds the children of the groupList entry at the same index, so after a complete parse the
	 * two lists have equal length.
	 */
	private List<List<EbookSortInfo>> childList = new ArrayList<List<EbookSortInfo>>();
	private ExpandableListView mExpandableListView;
	private MyListAdapter1 adapter;
	/**
	 * Kept from onAttach for the network checks, tips and adapter, which all need a Context.
	 */
	private Activity mActivity;
	private UserService userService = new UserService();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_paperbook_category_hottag, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		initListener(view);
	}

	private void initViews(View view) {
		mExpandableListView = (ExpandableListView) view
				.findViewById(R.id.hottag_expandableListView);
		// Starts the load as soon as the list view is found; the adapter field is only assigned
		// later, inside the request callback.
		getSortResult();
	}

	private OnClickListener getTryAgainListener() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// getSortResult checks the network again, so if it is still down the no-network
				// tip comes back with this same listener.
				Tools.showNoNetToast(mActivity);
				getSortResult();
			}
		};
		return listener;
	}

	private void initListener(View view) {

		mExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Without a network the tap is ignored but still consumed, because the method
				// returns true either way.
				if (Tools.checkNet(mActivity)) {
					Bundle bundle;
					try {
						// The group is read from groupList by position; it matches the adapter,
						// which was built from groupList in the same order.
						EbookSortInfo sortParams = groupList.get(groupPosition);
						// The entry in groupList itself is changed, so the flags stay set on that
						// shared object; sort type 0 with the child flag off marks a parent-tag
						// search.
						sortParams.setIsChildSort(false);
						sortParams.setsortType(0);
						bundle = new Bundle();
						bundle.putSerializable("BookSort", sortParams);
						Intent intent = new Intent(getActivity(),
								SortBookListActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Returning true tells ExpandableListView the click was handled, so tapping a
				// group header opens the book list instead of toggling the group.
				return true;
			}
		});

		mExpandableListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (Tools.checkNet(mActivity)) {
					Bundle bundle;
					try {
						EbookSortInfo sortParams = childList
								.get(groupPosition).get(childPosition);
						// Child tags are sent with the child flag on and sort type 1, the
						// counterpart of the group handler's false and 0.
						sortParams.setIsChildSort(true);
						sortParams.setsortType(1);
						bundle = new Bundle();
						bundle.putSerializable("BookSort", sortParams);
						Intent intent = new Intent(getActivity(),
								SortBookListActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returning false leaves the click to the list view's default handling after the
				// screen is started.
				return false;
			}
		});

		mExpandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Tells the adapter this group's new state: false once it is expanded, true once
				// it is collapsed.
				adapter.setState(groupPosition, false);

			}
		});

		mExpandableListView
				.setOnGroupCollapseListener(new OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						adapter.setState(groupPosition, true);
					}
				});

	}

	/**
	 * Fetches the tag tree and rebuilds the list; it runs on view creation and again from the
	 * retry listener.
	 */
	public void getSortResult() {
		if (!Tools.getNetState(mActivity)) {
			TipUtil.ShowNoNet(mActivity, getView(), getTryAgainListener());
		} else {
			TipUtil.ShowloadingTip(mActivity, getView());
			userService.getEbookSort(new NetCallback() {

				@Override
				public void onCallback(String result) {
					// The loading tip is hidden before any branch, so each outcome below shows
					// either its own tip or the list.
					TipUtil.hideTipLayout(getView());
					if (result.isEmpty()) {
						TipUtil.ShowNoReturn(mActivity, getView(),
								getTryAgainListener());

					} else {

						try {
							JSONObject jsonObject = new JSONObject(result);
							int flag = jsonObject.getInt("returnflag");
							// Any returnflag other than 0 leaves both lists as they were, and the
							// adapter below is rebuilt from that earlier content.
							if (flag == 0) {
								groupList.clear();
								childList.clear();
								TipUtil.hideTipLayout(getView());
								String json = jsonObject.getString("tagtb");
								JSONArray jsonArray = new JSONArray(json);
								// An empty array shows a no-categories tip; the loop then runs
								// zero times and both lists stay empty.
								if (jsonArray.length() == 0) {
									TipUtil.ShowTipMsg(mActivity, getView(),
											"暂无分类！");
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									EbookSortInfo param = new EbookSortInfo();
									JSONObject jsonObject1 = jsonArray
											.getJSONObject(i);
									String json2 = jsonObject1
											.getString("parent");
									// A tag with an empty parent string is skipped before anything
									// is added, so neither list gains an entry and the indexes
									// stay aligned. For example, three tags with an empty second
									// one yield two groups and two child lists.
									if (json2.length() == 0) {
										continue;
									}
									JSONObject jsonObject3 = new JSONObject(
											json2);
									int tagID = jsonObject3.getInt("tagid");
									String parentName = jsonObject3.getString(
											"keyword").replace(",", "");
									param.setTagID(tagID);
									param.setParentSortName(parentName);
									// Items are appended to the field lists, which are cleared
									// when a successful result arrives.
									groupList.add(param);
									String json4 = jsonObject3
											.getString("children");
									List<EbookSortInfo> params = new ArrayList<EbookSortInfo>();
									JSONArray jsonArray3 = new JSONArray(json4);
									// A parent with no children gets an empty childList entry, so
									// the two lists stay in step.
									if (jsonArray3.length() == 0) {
										childList.add(params);
										continue;
									}
									for (int j = 0; j < jsonArray3.length(); j++) {
										EbookSortInfo param2 = new EbookSortInfo();
										JSONObject jsonObject4 = jsonArray3
												.getJSONObject(j);
										param2.setChildrenSortName(jsonObject4
												.getString("keyword").replace(
														",", ""));
										param2.setTagID(jsonObject4
												.getInt("tagid"));
										// Each child carries its parent's name as well as its own,
										// so the book list screen receives both.
										param2.setParentSortName(parentName);
										params.add(param2);
									}
									childList.add(params);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Reached on every reply, whether it was empty, rejected or parsed, so the
					// list always reflects the current contents of the two field lists.
					adapter = new MyListAdapter1(mActivity, groupList,
							childList, mExpandableListView);
					mExpandableListView.setAdapter(adapter);

				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDisplay();
	}

	private void initDisplay() {

	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
