/*
 * Lets the user tick groups (yuanXi entries) and their children (xueKe entries) in an expandable
 * list and save both sets. onCreate binds the list, calls initDates to load data, and calls
 * initListener to wire up clicks. initDates checks the network first and shows a full-window tip
 * when offline or when loading fails; that tip's retry button calls initDates again. A successful
 * load replaces groupList and childList and builds a new adapter that knows the ids already
 * selected. submit reads the adapter's group and child check maps, removes duplicate children by
 * id, and requires at least one group and one child. After the server accepts the save, submit
 * writes the ids and names to the Reader singleton and finishes.
 */
package com.md.yunread.app.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.YuanXiXueKeExpandableListAdapter;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.YuanXiXueKeInfo;
import com.md.yunread.app.service.GetYuanXiXueKeResultCallback;
import com.md.yunread.app.service.ResultCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 更改院系学科
 *
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class UpdateYuanXiXueKeActivity extends Activity {

	private static final String TAG = "UpdateYuanXiXueKeActivity";
	
	private UserService userService = new UserService();
	
	private ExpandableListView yuanXiXueKeExpandableListView;
	
	private YuanXiXueKeExpandableListAdapter adapter;
	
	/**
	 * The adapter receives these lists, and a successful load replaces them rather than appending,
	 * so repeated loads do not pile up entries.
	 */
	private List<YuanXiXueKeInfo> groupList = new ArrayList<YuanXiXueKeInfo>();
	
	private List<List<YuanXiXueKeInfo>> childList = new ArrayList<List<YuanXiXueKeInfo>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_yuanxixueke);
		initViews();
		initDates();
		initListener();
	}
	
	private void initViews(){
		yuanXiXueKeExpandableListView = (ExpandableListView) findViewById(R.id.yuanXiXueKeExpandableListView);
		
	}
	
	private void initListener(){
		// The expand and collapse listeners use adapter, which is set only after a successful
		// load; before that the list has no groups to expand.
		yuanXiXueKeExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition,
					long id) {
				if(view.getTag() instanceof YuanXiXueKeExpandableListAdapter.GroupHolder){
					YuanXiXueKeExpandableListAdapter.GroupHolder groupHolder = (YuanXiXueKeExpandableListAdapter.GroupHolder) view.getTag();
					groupHolder.checkbox.toggle();
				}
				// Returning true turns off the list's own expand/collapse on a header tap, so a
				// tap only toggles the group's checkbox.
				return true;
			}
		});
		
		yuanXiXueKeExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
					int childPosition, long id) {
				if(view.getTag() instanceof YuanXiXueKeExpandableListAdapter.ChildHolder){
					YuanXiXueKeExpandableListAdapter.ChildHolder childHolder = (YuanXiXueKeExpandableListAdapter.ChildHolder) view.getTag();
					childHolder.checkbox.toggle();
				}
				// Returning false keeps the list's default child-click handling after the checkbox
				// is toggled.
				return false;
			}
		});
		
		yuanXiXueKeExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// The adapter is told the group is not collapsed on expand, and collapsed (true)
				// on collapse in the listener below.
				adapter.setState(groupPosition, false);
			}
		});
		
		yuanXiXueKeExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				adapter.setState(groupPosition, true);
			}
		});
	}
	
	/**
	 * 点击重试
	 */
	private View.OnClickListener getTryAgainListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry simply re-runs initDates, which checks the network again and shows either
				// the offline tip or the loading tip.
				Tools.showNoNetToast(UpdateYuanXiXueKeActivity.this);
				initDates();
			}
		};
	}
	
	private View getView() {
		// The tips are attached to the decor view, so they cover the whole window, title area
		// included.
		View v = this.getWindow().getDecorView();
		return v;
    }
	
	public void initDates(){
		if(!Tools.getNetState(this)){
			TipUtil.ShowNoNet(this, getView(), getTryAgainListener());
		}else{
			TipUtil.ShowloadingTip(this, getView());
			userService.getYuanXiXueKeList(this, new GetYuanXiXueKeResultCallback() {
				
				@Override
				public void onCallback(int result,List<YuanXiXueKeInfo> yuanXiList,
						List<List<YuanXiXueKeInfo>> xueKeList, String[] selectYuanXiIdArr,String[] selectXueKeIdArr) {
					// The loading tip is hidden before the result is checked, so it never stays
					// over the list or the failure tip.
					TipUtil.hideTipLayout(getView());
					if(result==0){
						groupList = yuanXiList;
						childList = xueKeList;
						
						adapter = new YuanXiXueKeExpandableListAdapter(UpdateYuanXiXueKeActivity.this,groupList,childList,selectYuanXiIdArr,selectXueKeIdArr,yuanXiXueKeExpandableListView);
						yuanXiXueKeExpandableListView.setAdapter(adapter);
					}else if(result==-1){
						Tools.showTipDialog(UpdateYuanXiXueKeActivity.this, "获得学科列表失败！");
						TipUtil.ShowNoReturn(UpdateYuanXiXueKeActivity.this, getView(), getTryAgainListener());
					}
				}
			});
		}
	}
	
	public void submit(View v){
		Map<Integer, Boolean> yuanXiCheckMap = adapter.getGroupCheckMap();
		List<Map<Integer,Boolean>> xueKeCheckMapList = adapter.getChildCheckMapList();
		
		int count = adapter.getGroupCount();
		
		final List<YuanXiXueKeInfo> selectYuanXiList = new ArrayList<YuanXiXueKeInfo>();
		final List<YuanXiXueKeInfo> selectXueKeList = new ArrayList<YuanXiXueKeInfo>();
		for(int i=0;i<count;i++){
			// Each group index below getGroupCount() is unboxed straight from the group check map,
			// so every group needs an entry there.
			if(yuanXiCheckMap.get(i)){
				YuanXiXueKeInfo yuanXiXueKeInfo = adapter.getGroupItem(i);
				selectYuanXiList.add(yuanXiXueKeInfo);
			}
			// The child maps are indexed by group position, and each inner loop runs j from 0 to
			// the map's size, so the keys are assumed to be 0..size-1.
			Map<Integer, Boolean> xueKeCheckMap = xueKeCheckMapList.get(i);
			for(int j=0;j<xueKeCheckMap.size();j++){
				if(xueKeCheckMap.get(j)){
					YuanXiXueKeInfo yuanXiXueKeInfo = adapter.getChildItem(i,j);
					// The same child can sit under several groups; this scan by id keeps only the
					// first one seen, so a child ticked under two groups is saved once.
					boolean isHave=false;
					for(YuanXiXueKeInfo selectXueKe : selectXueKeList){
						if(selectXueKe.getId()==yuanXiXueKeInfo.getId()){
							isHave=true;
						}
					}
					if(!isHave){
						selectXueKeList.add(yuanXiXueKeInfo);
					}
				}
			}
		}
		// The group check comes first, so with nothing ticked the user sees only the group message
		// even when no child is ticked either.
		if(selectYuanXiList.size()<=0){
			Tools.showTipDialog(UpdateYuanXiXueKeActivity.this, "请选择院系！");
		}else if(selectXueKeList.size()>0){
			String yuanXiIds = "";
			String yuanXiNames = "";
			for(YuanXiXueKeInfo yuanXiXueKe : selectYuanXiList){
				if(!yuanXiIds.isEmpty()){
					yuanXiIds += ",";
				}
				yuanXiIds += yuanXiXueKe.getId();
				if(!yuanXiNames.isEmpty()){
					yuanXiNames += "，";
				}
				yuanXiNames += yuanXiXueKe.getName();
			}
			String xueKeIds = "";
			String xueKeNames = "";
			for(YuanXiXueKeInfo xueKeInfo : selectXueKeList){
				if(!xueKeIds.isEmpty()){
					xueKeIds += ",";
				}
				xueKeIds += xueKeInfo.getId();
				if(!xueKeNames.isEmpty()){
					xueKeNames += "，";
				}
				xueKeNames += xueKeInfo.getName();
			}
			final String yuanXiIdsResult = yuanXiIds;
			final String yuanXiNamesResult = yuanXiNames;
			final String xueKeIdsResult = xueKeIds;
			final String xueKeNamesResult = xueKeNames;
			// Group ids and child ids go together under the "academy" key; each string is
			// comma-joined in the order collected above.
			userService.updateUserInfo(UpdateYuanXiXueKeActivity.this, "academy", yuanXiIdsResult, xueKeIdsResult, new ResultCallback() {
				
				@Override
				public void onCallback(int result) {
					if(result==0){
						// All four Reader fields change only when the server returns 0; on -1
						// nothing is stored and the screen stays open.
						Reader.getInstance(UpdateYuanXiXueKeActivity.this).setCurrentAcademyid(yuanXiIdsResult);
						Reader.getInstance(UpdateYuanXiXueKeActivity.this).setCurrentAcademyName(yuanXiNamesResult);
						Reader.getInstance(UpdateYuanXiXueKeActivity.this).setCurrentDepartmentid(xueKeIdsResult);
						Reader.getInstance(UpdateYuanXiXueKeActivity.this).setCurrentDepartmentName(xueKeNamesResult);
						
						Tools.showToast(UpdateYuanXiXueKeActivity.this, "修改成功！");
						finish();
					}else if(result==-1){
						Tools.showTipDialog(UpdateYuanXiXueKeActivity.this, "修改失败！");
					}
				}
			});
		}else{
			Tools.showTipDialog(UpdateYuanXiXueKeActivity.this, "请选择学科！");
		}
	}
	
	public void back(View v){
		finish();
	}

}
