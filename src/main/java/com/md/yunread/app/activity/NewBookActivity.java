/*
 * Lists newly shelved books page by page in a pull-to-refresh list. Each load calls
 * UserService.getYtgNewBookList for the reader's library and parses the docs array of the JSON
 * reply into BookInfo items. The first page rebuilds HotBorListAdapter over booksParam, and later
 * pages append to the existing adapter. Pull-down and pull-up start a GetDataTask, whose
 * onPostExecute calls loadData to move the static page counter COUNT and then initData. Tapping a
 * row opens the paper book detail for its record id.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.HotBorListAdapter;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上架新书
 * 
 */
public class NewBookActivity extends Activity {
	private static final String TAG = "NewBookActivity";
	/**
	 * Page size: sent as maxResults and multiplied by COUNT to tell whether the reply's total fits
	 * in the pages fetched so far.
	 */
	private static final int COUNT_NUMBER=15;
	/**
	 * The page counter; set back to 1 when the screen opens and on a refresh.
	 */
	private static int COUNT=1;
	private PullToRefreshListView listview;
	private HotBorListAdapter adapter;
    private Context mContext;
    /**
     * Load types passed to GetDataTask and loadData; ISREFRESH doubles as the first page number in
     * onCreate's initData call.
     */
    private static int ISREFRESH=1;
    private static int ISLOADMORE=2;
    /**
     * Page most recently requested by loadData; the loading tip is shown and hidden only while it
     * is 1.
     */
    private Integer firstResult=1;
    private Integer maxResults=COUNT_NUMBER;
    /**
     * Backs the adapter built for the first page; item clicks index into it.
     */
    private List<BookInfo> booksParam=new ArrayList<BookInfo>();
    private UserService userService=new UserService();
   @Override
    protected void onCreate(Bundle savedInstanceState)
    {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.nb_activiylayout);
          mContext=this;
          // COUNT is static and outlives the activity instance, so each new screen restarts at
          // page 1.
          COUNT=1;
          initView();
          initEven();
          initData(ISREFRESH,false);
    	  
    }
    @Override
    protected void onResume()
    {
          super.onResume();
    }
    
    /**
     * curpage is the page number sent to the server. flag true appends parsed items to the current
     * adapter; false gathers them in booksParam and builds a new adapter.
     */
    private void initData(final int curpage, final boolean flag)
	{   
    	if(firstResult==1){
    		TipUtil.ShowloadingTip(mContext, getWindow().getDecorView());
    	}
    	int id=Reader.getInstance(mContext).getLibraryid();
		userService.getYtgNewBookList(mContext, id, curpage, maxResults, "", "", "",new NetCallback(){
			@Override
			public void onCallback(String result)
			{   
				if(firstResult==1){
		    		TipUtil.hideTipLayout(getWindow().getDecorView());
		    	}

				if(result.isEmpty()){
					MyLog.e(TAG, "no");
					// An empty reply on a load-more rolls COUNT back, so the next pull-up asks for
					// the same page again.
					if (flag) {
						COUNT--;
					}
				}else{
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						int totalnum=jsonObject.getInt("total");
						if(totalnum==0){
							MyLog.e(TAG, "no");
						}
						// Last-page case: total 40 with COUNT 3 gives 40 <= 45. A zero total skips
						// both branches, so nothing is added.
						if(totalnum<=COUNT*COUNT_NUMBER&&totalnum>0){
							
						if(jsonObject.has("docs")){
					        String json=jsonObject.getString("docs");
					    	JSONArray jsonArray=new JSONArray(json);
					        if(jsonArray.length()==0){
								
							}else{
								for(int i=0;i<jsonArray.length();i++){
									BookInfo params=new BookInfo();
									JSONObject jsonObject1=jsonArray.getJSONObject(i);
									int redid=jsonObject1.getInt("id");
									params.setRecordid(redid);
									String list=jsonObject1.getString("list");
									JSONObject json1=new JSONObject(list);
									params.setAuthor(json1.getString("AUTHOR"));
									params.setBookTitle(json1.getString("BOOKTITLE"));
									params.setPicfile(json1.getString("PICFILE"));
									params.setPublishdate(json1.getString("PUBLISHDATE"));
									params.setBookprice(json1.getString("BOOKPRICE"));
									// BOOKDESC and PUBLISH default to empty text, while the fields
									// read above are required. A missing one throws JSONException,
									// which ends parsing of the whole reply.
									if (json1.has("BOOKDESC")) {
										params.setAbstrast(json1.getString("BOOKDESC"));
									} else {
										params.setAbstrast("");
									}
									if (json1.has("PUBLISH")) {
										params.setPublish(json1.getString("PUBLISH"));
									} else {
										params.setPublish("");
									}
									if(!flag){
									   booksParam.add(params);
									   }else{
										  // When loading more, items go straight into the existing
										  // adapter. This depends on a first load having created
										  // adapter.
										  adapter.addNewsItem(params); 
									   }
									}
								 }
							// First page only: wrap booksParam in a fresh adapter and attach it,
							// replacing any earlier adapter.
							if(!flag){
							adapter = new HotBorListAdapter(booksParam, mContext);
							listview.setAdapter(adapter); 	
					        }
						}
							
						}else if(totalnum>COUNT*COUNT_NUMBER){
							 String json=jsonObject.getString("docs");
						     JSONArray jsonArray=new JSONArray(json);
						     if(jsonArray.length()==0){
									
								}else{
									for(int i=0;i<jsonArray.length();i++){
										BookInfo params=new BookInfo();
										JSONObject jsonObject1=jsonArray.getJSONObject(i);
										int redid=jsonObject1.getInt("id");
										params.setRecordid(redid);
										String list=jsonObject1.getString("list");
										JSONObject json1=new JSONObject(list);
										params.setAuthor(json1.getString("AUTHOR"));
										params.setBookTitle(json1.getString("BOOKTITLE"));
										params.setPicfile(json1.getString("PICFILE"));
										params.setPublishdate(json1.getString("PUBLISHDATE"));
										params.setBookprice(json1.getString("BOOKPRICE"));
										if (json1.has("BOOKDESC")) {
											params.setAbstrast(json1.getString("BOOKDESC"));
										} else {
											params.setAbstrast("");
										}
										if (json1.has("PUBLISH")) {
											params.setPublish(json1.getString("PUBLISH"));
										} else {
											params.setPublish("");
										}
										if(!flag){
										   booksParam.add(params);
										   }else{
											  adapter.addNewsItem(params); 
										   }
										}
									 }
								if(!flag){
								adapter = new HotBorListAdapter(booksParam, mContext);
								listview.setAdapter(adapter); 	
						         }
								adapter.notifyDataSetChanged();
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure on a load-more also rolls COUNT back.
						if (flag) {
							COUNT--;
						}
					} 
				}
			}
		});
		
	}
	private void loadData(int type)
	{
		// Load more: COUNT 1 becomes 2 and page 2 is requested. The page is appended only if an
		// adapter already exists; otherwise it is handled like a first load.
		if(type==ISLOADMORE){
			COUNT++;
			firstResult=COUNT;
			initData(firstResult,adapter!=null);
		}else{
		    // Refresh restarts from page 1 and rebuilds the adapter.
		    COUNT=1;
		    firstResult=COUNT;
		    initData(firstResult,false);
		    }
	}
    
    /**
     * doInBackground only sleeps one second on a worker thread. onPostExecute then runs on the UI
     * thread, so the page request starts there and its reply arrives later through the
     * NetCallback.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
		int num;

		public GetDataTask(int i)

		{
			num = i;
		}
		
        @Override
        protected Void doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            	
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	// num 1 is ISREFRESH: clearing booksParam first keeps page 1 from being added twice.
        	if(num==1){
              booksParam.clear();
        	}
            loadData(num);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Ends the pull indicator right after the request is sent, not when its reply arrives.
            listview.onRefreshComplete();
        }
    }
    
    private void initEven(){
    	listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask(ISREFRESH).execute();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask(ISLOADMORE).execute();
			}
    	});//下拉刷新or加载
    }
    
    private void initView()
	{
        listview = (PullToRefreshListView)findViewById(R.id.list_view_newb);
        // BOTH enables pull-down (refresh) and pull-up (load more).
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnItemClickListener(getListClickListener());
        listview.setFocusable(false);
    }
     
     AdapterView.OnItemClickListener getListClickListener(){
    	AdapterView.OnItemClickListener listClick=new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Tools.checkNet(mContext)) {
					//新书详情
					BookInfo bookInfo = booksParam.get((int) id);
					Tools.gotoPaperbookInfo(mContext, bookInfo.getRecordid());					
				}
			}
    	};
		return listClick;
    }
public void back(View v){
	finish();
}
public void Onsearch(View v){
	Tools.gotoActivity(mContext, YydSearchActivity.class, true);
	
}
}
