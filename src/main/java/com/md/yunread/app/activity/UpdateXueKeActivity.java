/*
 * Shows the subjects as a checkable list and saves the ones the user ticks as their followed
 * subjects. onCreate binds the list and its row-click handler, then initData fetches the subject
 * list behind a wait dialog. When the result is 0, initData builds the adapter from that list and
 * the ids already selected. A row tap toggles that row's checkbox, and submit later reads the
 * adapter's check map to build the selection. On a successful save, the chosen ids and names are
 * copied into the Reader singleton and the screen closes.
 */
package com.md.yunread.app.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.XueKeAdapter;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.XueKeInfo;
import com.md.yunread.app.service.GetXueKeResultCallback;
import com.md.yunread.app.service.ResultCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 修改科目
 *
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class UpdateXueKeActivity extends Activity implements AdapterView.OnItemClickListener{

	private static final String TAG = "UpdateXueKeActivity";
	
	private ListView lvListView = null;
	
	private UserService userService = new UserService();
	
	private XueKeAdapter adpAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_xueke);
		initView();
		initData();
	}
	
	private void initView(){
		lvListView = (ListView) findViewById(R.id.lvListView);
		lvListView.setOnItemClickListener(this);
	}
	
	private void initData(){
		// The dialog is closed first in the callback, so it goes away for every result code,
		// including codes other than 0 and -1, which leave the list empty with no message.
		final ProgressDialog progressDialog = Tools.showWaitDialog(UpdateXueKeActivity.this, "加载学科列表");
		userService.getXueKeList(this, new GetXueKeResultCallback() {
			
			@Override
			public void onCallback(int result,List<XueKeInfo> list,String selectId[]) {
				Tools.closeWaitDialog(progressDialog);
				if(result==0){
					// selectId goes to the adapter along with the list, so the rows the user
					// already follows can start out checked.
					adpAdapter = new XueKeAdapter(UpdateXueKeActivity.this,list,selectId);
					lvListView.setAdapter(adpAdapter);
				}else if(result==-1){
					Tools.showTipDialog(UpdateXueKeActivity.this, "获得学科列表失败！");
				}
			}
		});
	}
	
	/**
	 * Gathers the checked rows in list order and saves them as the user's followed subjects. It
	 * reads the adapter built in initData, so it does nothing until the list has loaded. Every row index
	 * below getCount() is unboxed straight from the check map, so each row needs an entry there.
	 */
	public void submit(View v){
		if(adpAdapter == null){
			return;
		}
		Map<Integer, Boolean> map = adpAdapter.getCheckMap();
		int count = adpAdapter.getCount();
		List<XueKeInfo> selectXueKeList = new ArrayList<XueKeInfo>();
		for(int i=0;i<count;i++){
			// Rows come out in adapter order, so the saved id string follows list order, not the
			// order in which the rows were ticked.
			if(map.get(i)){
				XueKeInfo xueKeInfo = (XueKeInfo) adpAdapter.getItem(i);
				selectXueKeList.add(xueKeInfo);
			}
		}
		
		if(selectXueKeList.size()>0){
			// Ids are joined with an ASCII comma and names with a full-width comma, so ticked
			// subjects 3 "A" and 7 "B" give "3,7" and "A，B".
			String ids = "";
			String names = "";
			for(XueKeInfo xueKe : selectXueKeList){
				if(!ids.isEmpty()){
					ids += ",";
				}
				ids += xueKe.getId();
				if(!names.isEmpty()){
					names += "，";
				}
				names += xueKe.getName();
			}
			// These final copies let the anonymous callback store exactly the strings that were
			// sent.
			final String idsResult = ids;
			final String namesResult = names;
			// The ids are sent under the "focusDepartment" key with no second value.
			userService.updateUserInfo(UpdateXueKeActivity.this, "focusDepartment", ids, null, new ResultCallback() {
				
				@Override
				public void onCallback(int result) {
					if(result==0){
						// The local Reader copy changes only after the server returns 0, so a
						// failed save leaves the stored selection as it was.
						Reader.getInstance(UpdateXueKeActivity.this).setCustomDepartmentid(idsResult);
						Reader.getInstance(UpdateXueKeActivity.this).setCustomDepartmentName(namesResult);
						
						Tools.showToast(UpdateXueKeActivity.this, "修改成功！");
						finish();
					}else if(result==-1){
						Tools.showTipDialog(UpdateXueKeActivity.this, "修改失败！");
					}
				}
			});
		}else{
			Tools.showTipDialog(UpdateXueKeActivity.this, "请选择关注学科！");
		}
	}
	
	public void back(View v){
		finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap anywhere on the row toggles its checkbox through the holder kept in the view's
		// tag; views without a ViewHolder tag are ignored.
		if(view.getTag() instanceof XueKeAdapter.ViewHolder){
			XueKeAdapter.ViewHolder viewHolder = (XueKeAdapter.ViewHolder) view.getTag();
			viewHolder.cbCheck.toggle();
		}
	}

}
