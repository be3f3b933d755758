/*
 * Lists every note stored locally for one book and deletes a note after the user confirms.
 * initData reads the book record id from the intent. It then loads the notes, the book details and
 * the note count through the DAOs for the current reader, and fills the header and the list.
 * Tapping a row opens the confirmation dialog. On confirm the row leaves the adapter at once,
 * while executeTask asks the server to delete the note and removes the local row on a background
 * thread. client must be created in initData before any delete runs.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.CurentBookNoteAdapter;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.database.BookNoteDao;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.BookNoteInfo;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.net.HttpClient;
import com.md.yunread.app.pullrefresh.CustomListView;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.widget.ImageViewLoaderWidthProgress;

import java.util.ArrayList;
import java.util.List;

public class CurBookNoteListActivity extends Activity {
	private CustomListView bookNoteListView;
	private TextView tvName,tvWriter,tvNoteNum, tvDeleteMark;
	private ImageViewLoaderWidthProgress bookcover;
	private List<BookNoteInfo> bookNoteInfos = new ArrayList<BookNoteInfo>();
	private BookNoteDao bookNoteDao;
	private CurentBookNoteAdapter adapter;
	private String recordID;
	private int count;
	private BookInfor bookInfor;
	private BookInforDao bookInforDao;
	private String userid;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_book_all_notes);
		initView();
		initData();
		initEvent();
	}

	private void initView(){
		bookNoteListView = (CustomListView) findViewById(R.id.cur_book_note_listview);
		tvName = (TextView) findViewById(R.id.tv_booknote_name);
		tvWriter = (TextView) findViewById(R.id.tv_booknote_writer);
		tvNoteNum = (TextView) findViewById(R.id.tv_cur_note_num);
		tvDeleteMark = (TextView) findViewById(R.id.tv_delete_all_note);
		bookcover = (ImageViewLoaderWidthProgress)findViewById(R.id.iv_booknote_book_pic);
	}
	
	private void initData(){
		recordID = getIntent().getStringExtra("recordId");
		bookNoteDao = new BookNoteDao(this);
		bookInforDao = new BookInforDao(this);
		// Created here because the background thread in executeTask uses it; nothing else sets it.
		client = new HttpClient(this);
		userid = String.valueOf(Reader.getInstance(this).getReaderid());
		bookNoteInfos = bookNoteDao.getBookAllNote(recordID,userid);
		bookInfor = bookInforDao.getBookByRecordId(recordID, userid,"1");
		count = bookNoteDao.getBookNoteNum(recordID, userid);// 数据库
		adapter = new CurentBookNoteAdapter(CurBookNoteListActivity.this, null);
		tvName.setText(bookInfor.booktitle);
		tvWriter.setText(bookInfor.author);
		tvNoteNum.setText(String.valueOf(count));
		bookcover.loadImage(bookInfor.picurl, R.drawable.loading);
		// The adapter is attached only when at least one note exists. With none, the list gets no
		// adapter and shows nothing.
		if(bookNoteInfos!=null && bookNoteInfos.size()>0){
			adapter.clearItems();
			adapter.addItems(bookNoteInfos);
			bookNoteListView.setAdapter(adapter);
		}
	}
	
	private void initEvent(){
		bookNoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookNoteInfo bookNoteInfo = (BookNoteInfo) parent.getAdapter().getItem(position);
				CurentBookNoteAdapter.CurrentNoteHolder holder = (CurentBookNoteAdapter.CurrentNoteHolder) view.getTag();
				// getClickListener shows the delete dialog as soon as it is called, so the dialog
				// opens on the row tap itself. The value it returns, and so the image's listener,
				// is null.
				holder.img.setOnClickListener(getClickListener(bookNoteInfo));
			}
		});
	}
	
	private View.OnClickListener getClickListener(final BookNoteInfo bookNoteInfo) {
		showDownloadDialog(bookNoteInfo);
		return null;
	}
	
	private void showDownloadDialog(final BookNoteInfo bookNoteInfo){
		Tools.showConfirmDialog(CurBookNoteListActivity.this, "删除这条笔记？",
				getString(R.string.dialogCancelBotton),
				getString(R.string.dialogOKBotton),
				new ConfirmDialogCallback() {
					@Override
					public void onRightCallback() {
						// The row is removed from the adapter right away, without waiting for the
						// background delete to finish.
						executeTask(2,bookNoteInfo);
						adapter.removeItem(bookNoteInfo);
						adapter.notifyDataSetChanged();
					}
					@Override
					public void onLeftCallback() {}
		});
	}
	
	HttpClient client;
	private void executeTask(int task,final BookNoteInfo bookNoteInfo) {//任务执行函数，根据任务id再启动不同的函数来执行
		new AsyncTask<Object, Integer, Object>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
			
			@Override
			protected String doInBackground(Object... params) {
				// Task id 2 is the only one handled; any other id does nothing and returns null.
				int task = (Integer) params[0];
				boolean flag = false;
				switch (task) {
				case 2:
					// Without network only the local row is deleted, with upload set to 1.
					if(HttpClient.IS_NET_AVAILABLE){
						flag = client.DeleteBookNote(bookNoteInfo.noteId);
						if(flag){
							// The local row is deleted whether the server call succeeds or fails.
							// The in-memory note's upload field records 0 for a server-side delete
							// and 1 otherwise.
							bookNoteInfo.upload = 0;
							bookNoteDao.deleteClass(bookNoteInfo.noteId, userid);
						}else{
							bookNoteInfo.upload = 1;
							bookNoteDao.deleteClass(bookNoteInfo.noteId, userid);
						}
					}else{
						bookNoteInfo.upload = 1;
						bookNoteDao.deleteClass(bookNoteInfo.noteId, userid);
					}
					break;
				default:
					break;
				}
				return null;
			}
		}.execute(task);
	}
	
	//返回
	public void back(View view) {
		finish();
	}
}
