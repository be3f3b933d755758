/*
 * Shows an order-result dialog whose content comes from a JSON string passed in through
 * setMessage. When the dialog is created, onCreate inflates the layout and looks up the views. It
 * then parses the message to pick a success or failure look and fill the book list, and finally
 * wires the two buttons. The message is read only in that single onCreate pass, so setMessage has
 * to be called before the dialog is first shown. The confirm button only calls the registered
 * listener; only the close icon dismisses the dialog.
 */
package com.md.yunread.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.StringAdapter;
import com.md.yunread.app.model.BookNP;
import com.md.yunread.app.service.onYesOnclickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialog extends Dialog {

  	private Context mContext;
  	private String yesStr;
  	private String noStr;
  	private String messageStr;
  	private TextView tiptextnum;
  	private LinearLayout ly_title_bg;
  	private LinearLayout lt_borinfo;
  	private LinearLayout ll_dingdan;
  	private List<BookNP> list;
  	private ListView lv_string;
  	private StringAdapter adapter;
	private ImageView im_xxx;
	private Button tipDialogButton;
	private TextView txt_et;
	private ImageView im_dingdantitle;
	private onYesOnclickListener yesOnclickListener;

  	public CustomDialog(Context context) {
		super(context,R.style.CustomDialog);
		this.mContext = context;
		}
  	
  	/**
  	 * A null str leaves the earlier label in place. The listener is always replaced, and a null
  	 * listener makes the confirm button do nothing.
  	 */
  	public void setYesOnclickListener(String str, onYesOnclickListener yesOnclickListener){
		if (str != null){
		yesStr = str;
			}
			this.yesOnclickListener = yesOnclickListener;
			}
  	
  	@Override
  	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: views can be found only after setContentView, and initData and initEvent
		// both use the views that initView fills in.
		setContentView(R.layout.tip_psdialog);
		// Touches outside the dialog do not close it, which leaves the close icon and the confirm
		// listener to end it.
		setCanceledOnTouchOutside(false);
		initView();
		initData();
		initEvent();
		}

  	private void initEvent() {
		tipDialogButton.setOnClickListener(new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
		if (yesOnclickListener != null){
		yesOnclickListener.onYesClick();
			}					
				}
			});
		    
		im_xxx.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {				
			dismiss();
				}    					
			});
    	}                 
  	/**
  	 * A null message gets the failure look with the order and info blocks hidden. A message with
  	 * "booklist" is read as a list of per-book results. Otherwise the top-level "result" decides
  	 * the look, and "bookinfo" fills the list only when "ordernum" is present. Any JSONException
  	 * stops parsing at that point, so views already changed stay changed and the list may be left
  	 * without an adapter.
  	 */
  	private void initData() {
		if(messageStr != null){
			try {
				JSONObject messageJson = new JSONObject(messageStr);
				if(messageJson.has("booklist")){
				    String booklist = messageJson.getString("booklist");
				    // getString returns the array's JSON text, which is parsed again here. An
				    // empty array leaves every view as the layout set it.
				    JSONArray reJsonArray = new JSONArray(booklist);
				    if(reJsonArray.length()!=0){
				    list = new ArrayList<BookNP>();
				    for (int i = 0; i < reJsonArray.length(); i++) {
				    	BookNP book= new BookNP();
				    	JSONObject bookJson = reJsonArray.getJSONObject(i);
				      	String result = bookJson.getString("result");
				      	if(messageJson.has("errorstr")){
				      		String errorstr = messageJson.getString("errorstr");
				      		}
				      	// This checks the top-level object, so every pass through the loop gets
				      	// the same answer.
				      	if(!messageJson.has("ordernum"))
						{
				      		lt_borinfo.setVisibility(View.GONE);
							} 
				      	// One "error" entry is enough to switch the header to the failure image,
				      	// and later "success" entries do not switch it back. For example, results
				      	// [success, error] give the failure header and a two-row list.
				      	if(result.equals("success")){
						}else if(result.equals("error")){
				      		ly_title_bg.setBackgroundResource(R.drawable.order_defeated_img);
				      		ll_dingdan.setVisibility(View.GONE);
						}
						book.setBookname(bookJson.getString("booktitle"));
						book.setBookstate(bookJson.getString("result"));
				      	list.add(book);
						}
				    adapter = new StringAdapter(list, mContext);
		   	 		lv_string.setAdapter(adapter);	
					}
			}else{
			        // A missing "result" throws and lands in the catch, leaving the views as the
			        // layout set them.
			        String result = messageJson.getString("result");
				    if(messageJson.has("errorstr")){
				    	String errorstr = messageJson.getString("errorstr");
					}	
				    String ordernum = null;
				    if(messageJson.has("ordernum")){
				    	ordernum = messageJson.getString("ordernum");
				    // This is read only when "ordernum" is present, and a missing "bookinfo" here
				    // throws before the result look is applied.
				    String bookinfo = messageJson.getString("bookinfo");
				    JSONArray reJsonArray2 = new JSONArray(bookinfo);
				    if(reJsonArray2.length()!=0){
				    list = new ArrayList<BookNP>();
				    for (int i = 0; i < reJsonArray2.length(); i++) {
				    	BookNP book= new BookNP();
				    	JSONObject bookJson = reJsonArray2.getJSONObject(i);
				         	book.setBookname(bookJson.getString("booktitle"));
				         	book.setBookstate(bookJson.getString("result"));
				         	list.add(book);
						}
				     	adapter = new StringAdapter(list, mContext);
	   	 		lv_string.setAdapter(adapter);	
						}			
						}else{
				        	lt_borinfo.setVisibility(View.GONE);
						}
			// Values other than "success" and "error" leave the header and order block untouched.
			// On success without "ordernum", the order number text is set to null.
			if(result.equals("success")){
		     	tiptextnum.setText(ordernum);
				}else if(result.equals("error")){
				ly_title_bg.setBackgroundResource(R.drawable.order_defeated_img);
				ll_dingdan.setVisibility(View.GONE);
				}	
			}
			} catch (JSONException e) {
			e.printStackTrace();
                }
			    }else{
				ly_title_bg.setBackgroundResource(R.drawable.order_defeated_img);
				lt_borinfo.setVisibility(View.GONE);
				ll_dingdan.setVisibility(View.GONE);
			        }
	
	    }
		private void initView() {
		im_xxx = (ImageView) findViewById(R.id.im_xxx);
		im_dingdantitle = (ImageView) findViewById(R.id.im_dingdantitle);
		txt_et = (TextView) findViewById(R.id.txt_et);
		ll_dingdan = (LinearLayout) findViewById(R.id.ll_dingdan);
		tiptextnum = (TextView) findViewById(R.id.tiptextnum);
		lv_string = (ListView) findViewById(R.id.lv_string);
		tipDialogButton = (Button) findViewById(R.id.tipDialogButton);
		lt_borinfo = (LinearLayout) findViewById(R.id.lt_borinfo);
		ly_title_bg = (LinearLayout) findViewById(R.id.ly_title_bg);
		}
		public void setMessage(String message) {
		messageStr = message;			
		}
		
	}
