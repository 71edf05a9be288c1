/*
 * Backs an expandable list in which each group row shows a group name with a checkbox, and each
 * child row shows a light's MAC address as checkbox text. Group check state lives in
 * groupCheckMap, keyed by group id and seeded from groups whose group_select is 1. Clicking a
 * group checkbox either unchecks that group or clears the map and checks only it, so after any
 * checking click exactly one group is checked. updateLightGroupCheck then writes that choice to
 * LightDB. Child rows are not selectable, and their checkboxes get no listener here.
 */
package com.telvitor.ble_bracelet_04.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.db.LightDB;
import com.telvitor.ble_bracelet_04.info.LightGroupInfo;
import com.telvitor.ble_bracelet_04.info.LightInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 灯-分组亮度控制分组适配器
 */
public class LightExpandAdapter extends BaseExpandableListAdapter {
	private List<LightGroupInfo> groupData;
	private List<List<LightInfo>> childData;
	private Context context;
	/**
	 * Maps group id to checked flag, and a missing key counts as unchecked. Seeding can leave
	 * several true entries when several groups have group_select 1; the first click that checks a
	 * group collapses the map to one entry.
	 */
	private HashMap<Integer, Boolean> groupCheckMap = new HashMap<Integer, Boolean>();

	public LightExpandAdapter(Context context, List<LightGroupInfo> gData, List<List<LightInfo>> cData) {
		this.groupData = gData;
		this.childData = cData;
		this.context = context;
		for (int i = 0; i < gData.size(); i++) {
			if (gData.get(i).getGroup_select() == 1) {
				groupCheckMap.put(gData.get(i).getGroup_id(), true);
			}
		}
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// childData is indexed in parallel with groupData, so every group position needs a
		// matching child list or get() throws.
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_expand_light_group, parent, false);
			holder = new GroupHolder();
			holder.check_group = (CheckBox) view.findViewById(R.id.item_expand_light_checkbox);
			holder.tv_group_name = (TextView) view.findViewById(R.id.item_expand_light_group_name);
			view.setTag(holder);
		} else {
			holder = (GroupHolder) view.getTag();
		}
		holder.tv_group_name.setText(groupData.get(groupPosition).getGroup_name());

		// The null check comes first because auto-unboxing a missing map value would throw a
		// NullPointerException.
		if (groupCheckMap.get(groupData.get(groupPosition).getGroup_id()) != null && groupCheckMap.get(groupData.get(groupPosition).getGroup_id())) {
			holder.check_group.setChecked(true);
		} else {
			holder.check_group.setChecked(false);
		}
		// A new listener is attached on every bind because recycled views may have shown another
		// group; it captures this bind's groupPosition.
		holder.check_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (groupCheckMap.get(groupData.get(groupPosition).getGroup_id()) != null && groupCheckMap.get(groupData.get(groupPosition).getGroup_id())) {
					groupCheckMap.put(groupData.get(groupPosition).getGroup_id(), false);
				} else {
					// Clearing before the put keeps a single selection. For example, if group 3 is
					// checked and group 5 is clicked, the map becomes {5=true}.
					groupCheckMap.clear();
					groupCheckMap.put(groupData.get(groupPosition).getGroup_id(), true);
				}
				// A full redraw is needed so the previously checked group's checkbox also shows
				// its new state.
				notifyDataSetChanged();
			}
		});
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_expand_light_child, parent, false);
			holder = new ChildHolder();
			holder.check_light = (CheckBox) view.findViewById(R.id.item_expand_light_child_checkbox);
			view.setTag(holder);
		} else {
			holder = (ChildHolder) view.getTag();
		}

		holder.check_light.setText(childData.get(groupPosition).get(childPosition).getMac());

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class GroupHolder {
		CheckBox check_group;
		TextView tv_group_name;
	}

	class ChildHolder {
		CheckBox check_light;
	}

	public void updateLightGroupCheck() {
		// This stays -1 when no group is checked. Otherwise the loop stops at the first checked
		// group in list order.
		int checkedGroupId = -1;
		for (int i = 0; i < groupData.size(); i++) {
			if (groupCheckMap.get(groupData.get(i).getGroup_id()) != null && groupCheckMap.get(groupData.get(i).getGroup_id())) {
				checkedGroupId = groupData.get(i).getGroup_id();
				break;
			}
		}

		LightDB db = new LightDB(context);
		// Order matters: every other group is first set to 0, then the chosen one is set to 1.
		// With no checked group, -1 is passed to both calls.
		db.updateLightGroupCheckExceptOne(checkedGroupId, 0);
		db.updateLightGroupCheckOnlyOne(checkedGroupId, 1);
		db.close();
	}
}
