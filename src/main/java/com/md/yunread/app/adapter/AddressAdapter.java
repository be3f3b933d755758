/*
 * Shows a list of Address records as rows with recipient, phone and the full address, and gives
 * each row edit, delete and set-default actions. Edit opens AddAddress with the row's fields in a
 * Bundle. Delete asks for confirmation, then calls delete(), which sends the request through
 * UserService and, on success, tells the hosting context to reload through CaiyunAddressCall.
 * Checking a row's checkbox posts a set-default request, and on success redraws the list and asks
 * the CaiyunAddressManage screen to refresh. The list can be swapped with refresh(), and each
 * callback works on the address last bound to its row's holder.
 */
package com.md.yunread.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.AddAddress;
import com.md.yunread.app.activity.CaiyunAddressManage;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Address;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.CaiyunAddressCall;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * 类描述:地址选择Adapter
 * </p>
 */
public class AddressAdapter extends BaseAdapter {
	// 当前环境上下文
	private Context mContext;
	// 当前条目的内容的存储集合
	private List<Address> mList;
	private Button bt_to;
	/**
	 * Sends the delete request in delete(); one instance is shared by every row.
	 */
	private UserService userService = new UserService();
	/**
	 * The hosting context itself, cast in the three-argument constructor; delete() calls
	 * isLoadAddress(true) on it after a successful delete.
	 */
	private CaiyunAddressCall caiyunAddressCall;
	/**
	 * Screen that is told to refresh through onRefresh() after a default address is set.
	 */
	private CaiyunAddressManage manage;

	/**
	 * Sets only the context, so mList stays null until refresh() supplies a list; getCount reads
	 * mList, so that must happen before the list asks for rows.
	 */
	public AddressAdapter(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * The context must implement CaiyunAddressCall, or the cast below throws ClassCastException;
	 * the list is stored as given, so addNewsItem changes the caller's list.
	 */
	public AddressAdapter(List<Address> data, Context context, CaiyunAddressManage mAddressManageActivity) {
		this.manage = mAddressManageActivity;
		this.mList = data;
		this.mContext = context;
		caiyunAddressCall = (CaiyunAddressCall) context;
	}

	/**
	 * Replaces the list reference and notifies the view, so the ListView asks getCount and getView
	 * again for the new data.
	 */
	public void refresh(List<Address> temp) {
		mList = temp;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;

		// Inflates and looks up the row's child views only for a new row; a recycled row gets its
		// cached MyHolder back from the tag.
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.am_listlayout, null);
			holder = new MyHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_sname);
			holder.tv_telnum = (TextView) convertView.findViewById(R.id.tv_stelnum);
			holder.tv_detialaddress = (TextView) convertView.findViewById(R.id.all_address);
			holder.cb_adress = (CheckBox) convertView.findViewById(R.id.cb_adress);
			holder.mEdit = (LinearLayout) convertView.findViewById(R.id.bt_update);
			holder.mDele = (LinearLayout) convertView.findViewById(R.id.bt_delete);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		// The holder's address is rebound on every call, so the listeners below, which read
		// clickHolder.dataAddress, always act on the address the row shows now.
		holder.dataAddress = mList.get(position);
		if (position==0) {
			holder.cb_adress.setSelected(true);
		}
		final MyHolder clickHolder = holder;
		String name = holder.dataAddress.getRecipient();
		holder.tv_name.setText(name);

		String telnum = holder.dataAddress.getTelnum();
		holder.tv_telnum.setText(telnum);

		// String.valueOf and append turn a null part into the text "null"; the parts are joined
		// with no separator, so province A, city B, district C and detail D show as "ABCD".
		String alladdress = new StringBuilder(String.valueOf(holder.dataAddress.getPrivince())).append(holder.dataAddress.getCity()).append(holder.dataAddress.getDistrict()).append(holder.dataAddress.getDetailaddress()).toString();
		holder.tv_detialaddress.setText(alladdress);

		holder.mEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// "address" joins only province, city and district with no separator, while "ads"
				// joins all four parts with ";", for example "A;B;C;D", so the receiving screen
				// can split them.
				Intent intent = new Intent(mContext, AddAddress.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", clickHolder.dataAddress.getId());
				bundle.putString("name", clickHolder.dataAddress.getRecipient());
				bundle.putString("tel", clickHolder.dataAddress.getTelnum());
				String address = new StringBuilder(String.valueOf(clickHolder.dataAddress.getPrivince())).append(clickHolder.dataAddress.getCity()).append(clickHolder.dataAddress.getDistrict()).toString();
				bundle.putString("address", address);
				bundle.putString("detail", clickHolder.dataAddress.getDetailaddress());
				bundle.putString("zipcode", clickHolder.dataAddress.getZipcode());
				String ads= new StringBuilder().append(clickHolder.dataAddress.getPrivince()).append(";").
						append(clickHolder.dataAddress.getCity()).append(";").append(clickHolder.dataAddress.getDistrict()).
						append(";").append(clickHolder.dataAddress.getDetailaddress()).toString();
				bundle.putString("ads",ads);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		holder.mDele.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is read when the delete button is clicked, so the confirm callback
				// deletes that address even if the row is rebound while the dialog is open.
				final String id = clickHolder.dataAddress.getId();
				Tools.showConfirmDialog(mContext, "确认删除地址吗？", mContext.getString(R.string.dialogCancelBotton), mContext.getString(R.string.dialogOKBotton), new ConfirmDialogCallback() {
					// The left (cancel) button just closes the dialog with no request.
					@Override
					public void onLeftCallback() {

					}

					@Override
					public void onRightCallback() {
						delete(id);
					}
				});
			}
		});

		// Runs on every check change; posts the address id and the current reader id to the base
		// URL followed by the SetDefaultAddres path.
		holder.cb_adress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String id= clickHolder.dataAddress.getId();
				String userId=String.valueOf(Reader.getInstance(mContext).getReaderid());
				String URL=new StringBuilder(String.valueOf(URLConstants.getUrl(mContext))).append(URLConstants.SetDefaultAddres).toString();
				Map<String, String> map=new HashMap<String, String>();
				map.put("id",id);
				map.put("userid",userId);
				new NetBaseService(URL, map, new NetCallback() {
					
					@Override
					public void onCallback(String Url) {
						// An empty response is ignored; only a "result" equal to the string "true"
						// counts as success, and JSON errors are only printed.
						if (!Url.isEmpty()) {
							try {
								JSONObject jsonObject= new JSONObject(Url);
								String result= jsonObject.getString("result");
								if (result.equals("true")) {
									// On success the row is marked, the list is redrawn, and the
									// manage screen reloads the addresses.
									clickHolder.cb_adress.setSelected(true);
									notifyDataSetChanged();
									manage.onRefresh();
								}else {
									Log.e("T", "设置失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}).post();
			}
		});
		return convertView;
	}

	/**
	 * Adds the item only if the list has no equal item (by equals); it does not notify, so the
	 * caller must call notifyDataSetChanged.
	 */
	public void addNewsItem(Address Item) {
		if (!mList.contains(Item))
			mList.add(Item);
	}

	/**
	 * Deletes through UserService. An empty response shows a tip dialog; "success" asks the host
	 * to reload and shows a toast; any other result shows a failure toast. The item is not removed
	 * from mList here, so the list only changes when the host reloads it.
	 */
	public void delete(String id) {
		userService.getDeleteAddress(mContext, id, new NetCallback() {

			@Override
			public void onCallback(String Url) {
				if (Url.isEmpty()) {
					Tools.showTipDialog(mContext, mContext.getString(R.string.interfaceReturnEmpty));
				} else {
					try {
						JSONObject jsonObject = new JSONObject(Url);
						String result = jsonObject.getString("result");
						if ("success".equals(result)) {
							caiyunAddressCall.isLoadAddress(true);
							Toast.makeText(mContext, "删除成功！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, "删除失败，请联系管理员!", Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}

				}

			}

		});

	}

	/**
	 * Row views cached on the tag, plus the address currently bound to the row.
	 */
	public class MyHolder {
		TextView tv_name;
		TextView tv_telnum;
		TextView tv_detialaddress;
		LinearLayout mEdit;
		LinearLayout mDele;
		Address dataAddress;
		CheckBox cb_adress;
	}
}
