/*
 * Shopping-cart adapter whose rows show a book's cover, title, author and price with a checkbox.
 * Checked state lives in a static position-to-boolean map that the constructor rebuilds with false
 * for every item. Each checkbox change updates that map and the item's chosen flag, then posts two
 * messages to the supplied Handler: what 10 carries a "price,count" string for the chosen items
 * and what 11 whether every row is checked. checkCyType queries the server for one record and sets
 * the item's selectable flag from the reply's cytype.
 */
package com.md.yunread.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.ShopcarActivity;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Borrowcartlist;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.Tools;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public   class   Shopcarlist extends BaseAdapter{
	
	private List<Borrowcartlist>   list;
	private Context mContext;
	private ShopcarActivity activity;
	private Handler mHandler;
	/**
	 * Static, so one map is shared by every instance and replaced whenever a new adapter is built;
	 * keys are list positions, and each position needs an entry because readers unbox the value.
	 */
	private static HashMap<Integer,Boolean> isSelected;  
	@SuppressLint("UseSparseArrays")
	public Shopcarlist(List<Borrowcartlist> list, Context mContext,ShopcarActivity activity,Handler mHandler) {  
		
         this.list = list;  
         this.mContext = mContext;  
         this.activity = activity;
         isSelected = new HashMap<Integer, Boolean>();  
         // 初始化数据  
         this.mHandler=mHandler;
         initDate();  
        
         
     }
	/**
	 * Fills positions 0 to size-1 with false; an item added to the list later has no entry, and
	 * unboxing its missing value in getView or isAllSelected throws NullPointerException.
	 */
	private void initDate(){  
         for(int i=0; i<list.size();i++) {  
             getIsSelected().put(i,false);  
         }  
     }  
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public static HashMap<Integer, Boolean> getIsSelected() {  
		        return isSelected;  
		    } 
	
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {  
	        Shopcarlist.isSelected = isSelected;  
	    } 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		
		if (convertView==null) {
			convertView = ((LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.shopcar_listitem, null);
			holder = new MyHolder();
			holder.xuanze = (CheckBox)convertView.findViewById(R.id.xuanze);
            holder.ll_item = (LinearLayout)convertView.findViewById(R.id.ll_item);
            holder.picview = (ImageView)convertView.findViewById(R.id.picview);
            holder.booktitle = (TextView)convertView.findViewById(R.id.booktitle);
            holder.author = (TextView)convertView.findViewById(R.id.author);
            holder.bookprice = (TextView)convertView.findViewById(R.id.bookprice);
            holder.clearTXT = (TextView) convertView.findViewById(R.id.clearTXT);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		
		holder.data = list.get(position);
		String str_img = holder.data.getPicfile();
		
		if (str_img!=null) {
			Tools.initLoadPic(mContext, holder.picview, str_img);
		} else {
			holder.picview.setBackgroundResource(R.drawable.loading);
		}
		
		holder.booktitle.setText(holder.data.getBooktitle());
		holder.author.setText(holder.data.getAuthor());
		// "#.00" always prints two decimals but no leading zero, so 12.5 becomes "12.50" and 0.5
		// becomes ".50".
		DecimalFormat df = new DecimalFormat("#.00");
		String prices = df.format(holder.data.getBookprice());
		holder.bookprice.setText("价格:￥" + prices + "元");
		
		// The tag is set before setChecked because on a recycled row setChecked can fire the
		// listener attached in an earlier bind, which reads the tag; with this row's position in
		// place it writes back the value already stored for this row.
		holder.xuanze.setTag(position);
		holder.xuanze.setChecked(getIsSelected().get(position));
		holder.xuanze.setSelected(getIsSelected().get(position));
		holder.xuanze.setOnCheckedChangeListener(new CheckBoxChangedListener());
		// The click reads holder.data when tapped, so it opens the book currently bound to this
		// row.
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.gotoPaperbookInfo(mContext, holder.data.getRecordid());
			}
		});

		// Each bound item is marked selectable here, whatever an earlier checkCyType reply set.
		holder.data.setKexuan(true);
		
		return convertView;
	}
		/**
		 * Posts the record id and current reader id; on a non-empty reply, cytype "0" marks the
		 * item selectable and any other value does not. A reply lacking cytype or not valid JSON
		 * throws JSONException, which is printed and leaves the flag unchanged.
		 */
		private void checkCyType(final MyHolder holder){
		final String url = URLConstants.getUrl(mContext)+"/admin/CybookInfoAction.action?";	
		Map<String, String> map = new HashMap<String, String>();
		map.put("recordid", String.valueOf(holder.data.getRecordid()));
		map.put("userid", String.valueOf(Reader.getInstance(mContext).getReaderid()));
		NetBaseService service = new NetBaseService(url, map, new NetCallback() {
			
			@Override
			public void onCallback(String string) {
				if(!string.isEmpty()){
					try {
						JSONObject jsonObject = new JSONObject(string);
						String cytype = jsonObject.getString("cytype");
						if(jsonObject.has("errorStr")){
							jsonObject.getString("errorStr");
						 }
						if(!cytype.equals("0")){
							holder.data.setKexuan(false);
						}
						else {
							holder.data.setKexuan(true);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		service.post();
	}
	
	public class MyHolder{
		Borrowcartlist data;
		CheckBox xuanze;
        LinearLayout ll_item;
        ImageView picview;
        TextView booktitle;
        TextView author ;
        TextView bookprice  ;
        TextView clearTXT;
	}
	/**
	 * 计算选中的价格
	 * @return
	 */
	private float getTotalPrice(){
		// Adds up the prices of items whose chosen flag is set, returning 0.0 when none are.
		float price = 0.00f;
		for (int i = 0; i < list.size(); i++) {
			Borrowcartlist bean = list.get(i);
			if(bean.isChoosed()){
				price +=bean.getBookprice();
			}
		}
		return price;
	}
	
	/**
	 * 选中的价格和数量
	 * @return
	 */
	private String getTotalPriceAndCount(){
		// Returns price and count joined by a comma: chosen prices 12.5 and 30 give "42.5,2", and
		// no chosen items give "0.0,0".
		int count = 0;
		float price = 0.00f;
		for (int i = 0; i < list.size(); i++) {
			Borrowcartlist bean = list.get(i);
			if(bean.isChoosed()){
				price +=bean.getBookprice();
				count ++;
			}
		}
		return price+","+count;
	}
	
	/**
	 * 是否全选
	 * @return
	 */
	private boolean isAllSelected(){
		// An empty list counts as all selected and returns true; the first unchecked position ends
		// the scan.
		boolean isAllSelected = true;
		//遍历是否全部是true  
        for (int i = 0; i < list.size(); i++) {  
               if (!isSelected.get(i)) {  
                   isAllSelected = false;  
                   break;  
               }  
        }  
		return isAllSelected;
	}
	
	private final class CheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Both the static map and the item's chosen flag are updated, so price totals, which
			// read the flag, stay in step with the checkbox.
			int position = (Integer) buttonView.getTag();
			Shopcarlist.getIsSelected().put(position, isChecked);
			Borrowcartlist bean = list.get(position);
			bean.setChoosed(isChecked);
			buttonView.setSelected(isChecked);
			// A pair of messages goes out on every change: the price and count first, then the
			// all-selected flag.
			mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPriceAndCount()));
			mHandler.sendMessage(mHandler.obtainMessage(11, isAllSelected()));
		}
	}
}
