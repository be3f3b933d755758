/*
 * Shows a two-level book category tree in an ExpandableListView and opens a category's book list
 * when a parent or child row is tapped. getSortResult, started from onViewCreated, fetches the
 * tree through UserService.getbookZTFSort. It turns each parent into an entry of groupList and
 * that parent's children into the matching entry of childList, then binds both lists to a new
 * MyListAdapter1. The click handlers mark the chosen EbookSortInfo as parent or child, set sort
 * type 3 and pass it to SortBookListActivity. Expand and collapse events report each group's state
 * to the adapter.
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
public class PaperbookCategoryZTFLFFragment extends BaseFragment {
	private static final String TAG = "PaperbookCategoryZTFLFFragment";
	private Activity mActivity;

	private ExpandableListView mExpandableListView;
	
	private MyListAdapter1  adapter;
	/**
	 * groupList and childList grow together: entry i of childList holds the children of group i.
	 */
	private List<EbookSortInfo> groupList = new ArrayList<EbookSortInfo>();
	private List<List<EbookSortInfo>> childList = new ArrayList<List<EbookSortInfo>>();
	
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
		View view = inflater.inflate(R.layout.fragment_paperbook_category_ztflf,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView starts the network load, so the view must already be inflated for the tip
		// helpers that take getView().
		initView(view);
		initListener(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View view) {
		mExpandableListView = (ExpandableListView)view.findViewById(R.id.ztflf_expandableListView);
		getSortResult();
	}

	private void initListener(View view) {
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView mParent, View V,
					final int mGroupPosition, long id) {
				// Without a network the tap does nothing.
				if(Tools.checkNet(mActivity)){
					try {
						EbookSortInfo sortParams = (EbookSortInfo) mExpandableListView.getAdapter()
								.getItem(mGroupPosition);
						// The group object itself is changed and sent, so the flag and sort type
						// stay set on it after the tap.
						sortParams.setIsChildSort(false);
						sortParams.setsortType(3);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("BookSort", sortParams);
						Intent intent = new Intent(getActivity(),
								SortBookListActivity.class);
						intent.putExtras(mBundle);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returning true marks the click handled, so ExpandableListView does not toggle
				// the group on a tap; the tap only opens the category list.
				return true;
			}
		});
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (Tools.checkNet(mActivity)) {
					try {
						// childList is indexed by group position; a parent with no children gets
						// an empty entry, so both lists stay in step.
						EbookSortInfo sortParams = childList.get(groupPosition)
								.get(childPosition);
						sortParams.setIsChildSort(true);
						sortParams.setsortType(3);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("BookSort", sortParams);
						Intent intent = new Intent(getActivity(),
								SortBookListActivity.class);
						intent.putExtras(mBundle);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Returning false leaves the child click to the list's default handling.
				return false;
			}
		});
		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {  
            @Override  
            public void onGroupExpand(int arg0) {  
            	// The adapter receives the group's state: false on expand, true on collapse.
            	adapter.setState(arg0, false);  
            }  
        });  
		mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {  
            @Override  
            public void onGroupCollapse(int arg0) {  
            	adapter.setState(arg0, true);  
            }  
        });  
	}
	private View.OnClickListener getTryAgainListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast appears before every retry, whatever the network state.
				Tools.showNoNetToast(mActivity);
				getSortResult();
			}
		};
	}
	
	public void getSortResult(){
		if(!Tools.getNetState(mActivity)){
				TipUtil.ShowNoNet(mActivity, getView(), getTryAgainListener());
		}else{
			// The loading tip covers the list until the reply arrives; the callback hides it first
			// thing.
			TipUtil.ShowloadingTip(mActivity,getView());
			userService.getbookZTFSort(mActivity, new NetCallback() {
				@Override
				public void onCallback(String result) {
					TipUtil.hideTipLayout(getView());
					if (result.isEmpty()) {
						TipUtil.ShowNoReturn(mActivity, getView(), getTryAgainListener());
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int flag = jsonObject.getInt("returnflag");
							// Only returnflag 0 fills the lists; any other value leaves them as
							// they were and still reaches the adapter rebuild below.
							if(flag==0){
								TipUtil.hideTipLayout(getView());
								String json1 = jsonObject.getString("classsetting");
								JSONArray jsonArray1 = new JSONArray(json1);
								if (jsonArray1.length() == 0) {
									TipUtil.ShowTipMsg(mActivity,getView(), "暂无分类！");
								} else {
									for (int i = 0; i < jsonArray1.length(); i++) {
										EbookSortInfo param = new EbookSortInfo();
										JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
										String json2 = jsonObject1.getString("parent");
										// A parent given as an empty string is skipped and adds
										// nothing to either list, so the two lists stay aligned.
										if(json2.length()!=0){
											JSONObject jsonObject2 = new JSONObject(json2);
											
											String sortID = jsonObject2.getString("sortvalue");
											// Commas are removed from category names, and the
											// cleaned parent name is copied into each child as
											// well.
											String parentName =jsonObject2.getString("sortname").replace(",","");
											
											param.setSortID(sortID);
											param.setrankCode(jsonObject2.getString("node"));
											param.setParentSortName(parentName);
											
											groupList.add(param);
											
											String json3 = jsonObject2.getString("children");
											ArrayList<EbookSortInfo> params = new ArrayList<EbookSortInfo>();
											JSONArray jsonArray3 = new JSONArray(json3);
											if (jsonArray3.length() != 0) {
												for (int j = 0; j < jsonArray3.length(); j++) {
													EbookSortInfo param2 = new EbookSortInfo();
													JSONObject jsonObject3 = jsonArray3.getJSONObject(j);
													param2.setChildrenSortName(jsonObject3.getString("sortname").replace(",",""));
													param2.setSortID(jsonObject3.getString("sortvalue"));
													param2.setrankCode(jsonObject3.getString("node"));
													param2.setParentSortName(parentName);
													params.add(param2);
												}
											}
											childList.add(params);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							TipUtil.ShowExceptionTip(mActivity,getView(), getTryAgainListener());
						}
					}
					// The adapter is rebuilt after every reply, including empty, failed and
					// unparseable ones, so the list always shows whatever the two lists hold at
					// that point.
					adapter=new MyListAdapter1(mActivity, groupList, childList,mExpandableListView);
					mExpandableListView.setAdapter(adapter);
				}
			});
		}
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

}
