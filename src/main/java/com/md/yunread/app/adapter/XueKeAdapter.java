package com.md.yunread.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.md.yunread.app.R;
import com.md.yunread.app.model.XueKeInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学科多选列表. Each row is a check box named after its subject. The check map holds an entry for
 * every row, true for the subjects whose ids came in selectedIds, and follows each box as it is
 * ticked.
 */
public class XueKeAdapter extends BaseAdapter {
	private Context context;
	private List<XueKeInfo> list;
	/**
	 * Keyed by row position, not subject id. Callers map a position back to the subject through
	 * the list.
	 */
	private Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();

	public XueKeAdapter(Context context, List<XueKeInfo> list, String[] selectedIds) {
		this.context = context;
		this.list = list;
		for (int i = 0; i < list.size(); i++) {
			boolean selected = false;
			// selectedIds must not be null. An empty array leaves every row unchecked, and
			// duplicate ids change nothing.
			for (int j = 0; j < selectedIds.length; j++) {
				// Ids are compared as text: id 12 matches "12" but not "012" or " 12".
				selected |= String.valueOf(list.get(i).getId()).equals(selectedIds[j]);
			}
			checkMap.put(i, selected);
		}
	}

	public Map<Integer, Boolean> getCheckMap() {
		return checkMap;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.xueke_item, null);
			holder = new ViewHolder();
			holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener of the row's former position is dropped before the box shows this one.
		holder.cbCheck.setOnCheckedChangeListener(null);
		holder.cbCheck.setText(list.get(position).getName());
		// Every position got an entry in the constructor, so unboxing finds no null for the list
		// it was built from.
		holder.cbCheck.setChecked(checkMap.get(position));
		// The listener captures this bind's position, so a tick is stored for the subject the row
		// shows now.
		holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkMap.put(position, isChecked);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox cbCheck;
	}
}
