/*
 * Drives an expandable category list in which each group is a parent EbookSortInfo and
 * childList.get(g) holds that group's children, so the two lists must stay index-aligned.
 * stateList holds one flag per group, starts as all true at construction and changes only through
 * setState; getGroupView picks the indicator image from that flag. Tapping a group's indicator
 * image expands or collapses the group in the ExpandableListView passed in, so that view must be
 * the one this adapter is attached to. The no-argument constructor leaves groupList, childList and
 * the view null, and the getters use them without checks.
 */
package com.md.yunread.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.model.EbookSortInfo;

import java.util.ArrayList;
import java.util.List;

public class MyListAdapter1 extends BaseExpandableListAdapter {

	private List<EbookSortInfo> groupList;
	private List<List<EbookSortInfo>> childList;
	private Activity mActivity;
	private List<Boolean> stateList = new ArrayList<Boolean>();
	private ExpandableListView mExpandableListView;

	public MyListAdapter1() {

	}

	public MyListAdapter1(Activity activity, List<EbookSortInfo> groupList, List<List<EbookSortInfo>> childList, ExpandableListView expandableListView) {
		mActivity = activity;
		this.groupList = groupList;
		this.childList = childList;
		this.mExpandableListView = expandableListView;
		// stateList gets exactly as many entries as groupList has at construction. setState and
		// getGroupView index it by group position.
		for (int i = 0; i < groupList.size(); i++) {
			stateList.add(true);
		}
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_group_item, null);
			holder = new GroupHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.paperbook_category_tag_img);
			holder.title = (TextView) convertView.findViewById(R.id.paperbook_category_textview);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// The flag is independent of isExpanded, so the image changes only when a caller updates
		// it through setState.
		if(stateList.get(groupPosition)) {            //根据stateList中对应的boolean值控制图片显示样式
			holder.img.setImageResource(R.drawable.paperbook_category_img1);
		}
		else{
			holder.img.setImageResource(R.drawable.paperbook_category_img2);
		}
		// A new listener is attached on every bind and replaces the one from the row's previous
		// group. groupPosition is captured as final so a click acts on the group the row currently
		// shows.
		holder.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
			    if (mExpandableListView.isGroupExpanded(groupPosition)) {
				mExpandableListView.collapseGroup(groupPosition);
			    } else {
				mExpandableListView.expandGroup(groupPosition);
			    }
			}
		});
		holder.title.setText(groupList.get(groupPosition).getParentSortName().toString());
		return convertView;
	}

	public void setState(int position,boolean state){              //设置stateList数组中下标为position的值与state的一致
		stateList.set(position, state);
	}
	
	class GroupHolder {
		ImageView img;
		TextView title;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows keep no holder, so findViewById runs on every bind.
		if(convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_child_item, null);
		}
		TextView childTextView = (TextView) convertView.findViewById(R.id.childTextView);
		childTextView.setText(childList.get(groupPosition).get(childPosition).getChildrenSortName().toString());
		return convertView;
	}

	/**
	 * Returns the child's name string rather than the EbookSortInfo, which narrows the Object
	 * return type.
	 */
	@Override
	public String getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition).getChildrenSortName().toString();
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


}
