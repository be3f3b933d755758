/*
 * Drives an ExpandableListView whose group rows and child rows each carry a checkbox. Selection
 * lives in one position-keyed map for groups and one map per group for its children; the
 * constructor seeds both by matching item ids against the given id arrays. Checkbox listeners
 * write into these maps, and callers read the result through getGroupCheckMap and
 * getChildCheckMapList. groupList and childList are parallel: childList entry i holds the children
 * of group i.
 */
package com.md.yunread.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.model.YuanXiXueKeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带checkbox的expandablelist 适配器
 * 
 * 
 */
public class YuanXiXueKeExpandableListAdapter extends
		BaseExpandableListAdapter {
	private Activity mActivity;
	private List<YuanXiXueKeInfo> groupList;
	private List<List<YuanXiXueKeInfo>> childList;
	/**
	 * One flag per group, all true at first; it picks between the two indicator images in
	 * getGroupView and changes only through setState.
	 */
	private List<Boolean> stateList = new ArrayList<Boolean>();
	private ExpandableListView mExpandableListView;
	/**
	 * 父选择状态
	 */
	private Map<Integer, Boolean> yuanXiIsCheckMap;
	/**
	 * 子选择状态
	 */
	private List<Map<Integer, Boolean>> xueKeIsCheckMapList;
	/**
	 * 是否选择了
	 */
	private boolean ischeck;
	/**
	 * 勾选了哪个
	 */
	private int isselt = 0;

	/**
	 * groupList, childList and both id arrays must be non-null, since the constructor iterates all
	 * of them.
	 */
	public YuanXiXueKeExpandableListAdapter(Activity context,
			List<YuanXiXueKeInfo> groupList,
			List<List<YuanXiXueKeInfo>> childList,
			String[] selectYuanXiIdArr,
			String[] selectXueKeIdArr,
			ExpandableListView expandableListView) {
		this.yuanXiIsCheckMap = new HashMap<Integer, Boolean>();
		this.xueKeIsCheckMapList = new ArrayList<Map<Integer, Boolean>>();
		mActivity = context;
		this.groupList = groupList;
		this.childList = childList;
		mExpandableListView = expandableListView;

		// stateList needs an entry for every group before any group row is bound, because
		// getGroupView reads it by position.
		for (int i = 0; i < groupList.size(); i++) {
			stateList.add(true);
		}
		// Must run after groupList and childList are assigned, as it walks both.
		configCheckMap(selectYuanXiIdArr, selectXueKeIdArr);
	}

	/**
	 * 根据已选id设置父级和子级的选中状态
	 */
	private void configCheckMap(String[] selectYuanXiIdArr,
			String[] selectXueKeIdArr) {
		// 设置父级选中状态
		for (int i = 0; i < groupList.size(); i++) {
			// Ids are compared as strings, so a group with id 12 matches "12" but not "012" or "
			// 12".
			String yuanxi = String.valueOf(groupList.get(i).getId());

			boolean isSelect = false;
			// The loop keeps going after a match, so a duplicated id in the array gives the same
			// result.
			for (String idStr : selectYuanXiIdArr) {
				if (yuanxi.equals(idStr)) {
					isSelect = true;
				}
			}
			yuanXiIsCheckMap.put(i, isSelect);
		}

		// 设置子级选中状态
		for (int i = 0; i < childList.size(); i++) {
			// Builds one map per childList entry, with a key for every child, so group i's map
			// always lines up with childList entry i.
			List<YuanXiXueKeInfo> xueKeList = childList.get(i);
			Map<Integer, Boolean> xueKeIsCheckMap = new HashMap<Integer, Boolean>();

			for (int j = 0; j < xueKeList.size(); j++) {
				YuanXiXueKeInfo xueKe = xueKeList.get(j);
				String xueke = String.valueOf(xueKe.getId());
				
				boolean isSelect = false;
				for (String idStr : selectXueKeIdArr) {
					if (xueke.equals(idStr)) {
						isSelect = true;
					}
				}

				xueKeIsCheckMap.put(j, isSelect);
			}
			xueKeIsCheckMapList.add(xueKeIsCheckMap);
		}
	}

	/**
	 * 获取父级选中信息状态
	 * 
	 * @return
	 */
	public Map<Integer, Boolean> getGroupCheckMap() {
		// The map itself is returned, so checkbox changes made later are visible through it.
		return this.yuanXiIsCheckMap;
	}

	/**
	 * 获取子级选中信息状态
	 * 
	 * @return
	 */
	public List<Map<Integer, Boolean>> getChildCheckMapList() {
		return this.xueKeIsCheckMapList;
	}

	@Override
	public View getGroupView(final int position, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.select_list_group_item, null);
			groupHolder = new GroupHolder();
			groupHolder.img = (ImageView) convertView
					.findViewById(R.id.select_list_group_item_tag_img);
			groupHolder.title = (TextView) convertView
					.findViewById(R.id.select_list_group_item_textview);
			groupHolder.checkbox = (CheckBox) convertView
					.findViewById(R.id.select_list_group_item_checkbox);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		// The listener is replaced before setChecked below, so a change made while binding reaches
		// this position's listener and only writes back the value already in the map, instead of
		// reaching a listener left over from another position.
		groupHolder.checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isselt = position;
						ischeck = isChecked;
						yuanXiIsCheckMap.put(position, isChecked);// 设置父级选中状态
					}
				});

		// Positions with no seeded entry default to false, so the unboxing in setChecked never
		// sees null.
		if (yuanXiIsCheckMap.get(position) == null)
			yuanXiIsCheckMap.put(position, false);

		groupHolder.checkbox.setChecked(yuanXiIsCheckMap.get(position));
		if (stateList.get(position)) {
			groupHolder.img.setImageResource(R.drawable.paperbook_category_img1);
		} else {
			groupHolder.img.setImageResource(R.drawable.paperbook_category_img2);
		}

		// Tapping the indicator toggles expansion on the list view directly; stateList is not
		// updated here.
		groupHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExpandableListView.isGroupExpanded(position)) {
					mExpandableListView.collapseGroup(position);
				} else {
					mExpandableListView.expandGroup(position);
				}
			}
		});

		groupHolder.title.setText(groupList.get(position).getName().toString());

		return convertView;
	}

	/**
	 * position must be an existing group index, or List.set throws; the new icon appears the next
	 * time that group row is bound.
	 */
	public void setState(int position, boolean state) {
		stateList.set(position, state);
	}

	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.select_list_child_item, null);

			childHolder = new ChildHolder();
			childHolder.title = (TextView) convertView
					.findViewById(R.id.select_list_child_item_textview);
			childHolder.checkbox = (CheckBox) convertView
					.findViewById(R.id.select_list_child_item_checkbox);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		childHolder.title.setText(childList.get(groupPosition)
				.get(childPosition).getName().toString());
		// Replaced before setChecked below, for the same reason as the group listener.
		childHolder.checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking a child while its group is unchecked also checks the group; the
						// group rows are then bound again from the map. Once the group is checked,
						// unchecking a child leaves the group as it is.
						if (!yuanXiIsCheckMap.get(groupPosition)) {
							yuanXiIsCheckMap.put(groupPosition, isChecked);
							notifyDataSetChanged();
						}
						YuanXiXueKeInfo yuanXiXueKeInfo = childList.get(
								groupPosition).get(childPosition);
						// Example: if subject id 7 is listed under groups 0 and 3, checking it
						// under group 0 also sets its entry in group 3's map; the other row shows
						// this only when it is next bound.
						int xueKeId = yuanXiXueKeInfo.getId();
						// 同步所有相同id的子项选中状态
						for (int i = 0; i < childList.size(); i++) {
							List<YuanXiXueKeInfo> xueKeList = childList.get(i);
							for (int j = 0; j < xueKeList.size(); j++) {
								YuanXiXueKeInfo xueke = xueKeList.get(j);
								if (xueke.getId() == xueKeId) {
									xueKeIsCheckMapList.get(i).put(j,
											isChecked);
								}
							}
						}
					}
				});
		// Fills a missing entry with false so the unboxing in setChecked below cannot hit null.
		if (xueKeIsCheckMapList.get(groupPosition).get(childPosition) == null) {
			xueKeIsCheckMapList.get(groupPosition).put(childPosition, false);
		}
		childHolder.checkbox.setChecked(xueKeIsCheckMapList.get(groupPosition)
				.get(childPosition));

		return convertView;

	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition).getName()
				.toString();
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
		// A null groupList reports zero groups; the other accessors index groupList and childList
		// without a check.
		return groupList == null ? 0 : groupList.size();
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

	public class GroupHolder {
		public ImageView img;
		public TextView title;
		public CheckBox checkbox = null;
	}

	public class ChildHolder {
		public TextView title;
		public CheckBox checkbox = null;
	}

	/**
	 * Typed forms of getGroup and getChild that return the model object instead of Object or a
	 * name string.
	 */
	public YuanXiXueKeInfo getGroupItem(int position) {
		return groupList.get(position);
	}

	public YuanXiXueKeInfo getChildItem(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}
}
