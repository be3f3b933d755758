/*
 * Form screen for adding or editing a delivery address, chosen by whether the starting intent
 * carries extras. Editing fills the fields from those extras; adding prefills the phone field with
 * the reader's username. Tapping the area field opens a CityPicker whose province, city and
 * district are kept in mPro, mCit and mDit. ensure then validates the form and posts either the
 * edited address with its id or a new address as separate fields, finishing once the server
 * answers "success". The wheel helpers cascade province to city to district through name maps.
 */
package com.md.yunread.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalroro.android.common.utils.ToastUtils;
import com.md.yunread.app.R;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.CaiyunAddressCall;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.Tools;
import com.md.yunread.app.view.citypickerview.CityPicker;
import com.md.yunread.app.widget.view.ArrayWheelAdapter;
import com.md.yunread.app.widget.view.OnWheelChangedListener;
import com.md.yunread.app.widget.view.WheelView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddress extends BaseActivity implements
		OnWheelChangedListener {
	private LinearLayout layout;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Button mBtnConfirm;
	private EditText receiver_address;
	private EditText rv_name;
	private EditText rv_tel;
	private EditText rv_detail;
	private EditText rv_zipcode;
	/**
	 * Last picker selection; each stays null until onSelected runs, and ensure reads all three.
	 */
	private String mPro;
	private String mCit;
	private String mDit;
	private Context context;
	private Bundle bundle;
	/**
	 * True in edit mode (extras present), which picks the update path in ensure.
	 */
	private boolean tag;
	/**
	 * Id of the address being edited, taken from the extras and sent back with the update.
	 */
	private String idString;
	private CaiyunAddressCall Call;
	/**
	 * Stored area from the extras' "ads" entry, split by ensure on semicolons, whose first three
	 * pieces are reused when there is no fresh pick.
	 */
	private String adsString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address);
		context = this;
		initAll();
		bundle = new Bundle();
		bundle = this.getIntent().getExtras();
		// Any extras switch to edit mode; without extras the phone field starts as the reader's
		// username.
		if (bundle!=null) {
			updataAddress();
			tag = true;
		} else {
			tag = false;
			rv_tel.setText(Reader.getInstance(context).getUsername());
		}

	}

	private void initAll() {
		setUpViews();
		setUpListener();
		setRecv();
	}

	/**
	 * Copies the edited address from the extras into the form and keeps "id" and "ads" for ensure.
	 */
	private void updataAddress() {
		idString = bundle.getString("id");
		String nameString = bundle.getString("name");
		String telnum = bundle.getString("tel");
		String addString = bundle.getString("address");
		String detailString = bundle.getString("detail");
		String zipString = bundle.getString("zipcode");
		adsString=bundle.getString("ads");
		
		rv_name.setText(nameString);
		rv_tel.setText(telnum);

		receiver_address.setText(addString);
		rv_detail.setText(detailString);
		rv_zipcode.setText(zipString);
	}

	/**
	 * 点击地址栏时弹出省市区选择器
	 */
	private void setRecv() {
		receiver_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The builder only presets the wheels to 浙江省/杭州市/西湖区; provinces wrap around,
				// cities and districts do not.
				CityPicker cityPicker = new CityPicker.Builder(AddAddress.this)
						.textSize(18).titleTextColor("#000000")
						.backgroundPop(0xa0000000).province("浙江省")
						.city("杭州市").district("西湖区")
						.textColor(Color.parseColor("#000000"))
						.provinceCyclic(true).cityCyclic(false)
						.districtCyclic(false).visibleItemsCount(7)
						.itemPadding(10).build();

				cityPicker.show();

				cityPicker
						.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
							@Override
							public void onSelected(String... citySelected) {

								// Names are stored separately for the server and joined without
								// separators for display, e.g. 浙江省, 杭州市, 西湖区 shows as 浙江省杭州市西湖区;
								// cancelling leaves the previous pick in place.
								mPro = citySelected[0];
								mCit = citySelected[1];
								mDit = citySelected[2];
								receiver_address.setText(citySelected[0]
										+ citySelected[1] + citySelected[2]);
							}

							@Override
							public void onCancel() {

							}
						});
			}
		});
	}

	/**
	 * 初始化省市数据
	 */
	private void setUpData() {
		// Fills the province wheel, then updateCities, which also refreshes districts, so all
		// three wheels start on consistent first entries.
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(5);
		mViewCity.setVisibleItems(5);
		mViewDistrict.setVisibleItems(5);
		updateCities();
		updateAreas();
	}

	private void updateDistrict() {

	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// Looks up the city under the current province at the city wheel's index, then that city's
		// districts; a city without districts gets one empty entry so the wheel still has an item,
		// and the district wheel goes back to its first entry.
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// A province change resets the city wheel to index 0 and then chains to updateAreas, so
		// the district wheel always follows the newly shown city.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	private void setUpListener() {
	}

	private void setUpViews() {
		receiver_address = (EditText) findViewById(R.id.receiver_address);
		rv_name = (EditText) findViewById(R.id.receiver_name);
		rv_tel = (EditText) findViewById(R.id.receiver_tel);
		rv_detail = (EditText) findViewById(R.id.detail_address);
		rv_zipcode = (EditText) findViewById(R.id.rv_zipcode);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Wheels are told apart by identity; a district move only records the name at newValue.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
		}
	}

	private void showSelectedResult() {
		// Writes the wheel choice into the address field and hides the wheel layout.
		receiver_address.setText(mCurrentProviceName + mCurrentCityName
				+ mCurrentDistrictName);
		layout.setVisibility(View.GONE);
	}

	public void back(View v) {
		finish();
	}

	public void ensure(View v) {
		// Edit path: the area may come from a fresh pick or from the stored "ads" value, so it is
		// resolved before validation.
		if (tag) {
			String name = rv_name.getText().toString();
			String telString = rv_tel.getText().toString();
			// ra_txt is the area field plus detail as the user sees them; after picking
			// 浙江省/杭州市/西湖区 with detail 文三路1号 it reads 浙江省杭州市西湖区文三路1号.
			String ra_txt = receiver_address.getText().toString()
					+ rv_detail.getText().toString();
			// Without a fresh pick the three parts are null and concatenate as the text "null",
			// e.g. "null;null;null;文三路1号", so the comparison below normally falls through to the
			// stored value.
			String address = mPro + ";" + mCit + ";" + mDit + ";"
					+ rv_detail.getText().toString();
			String add[] = address.split(";");
			String newString = "";
			// Joining the non-empty pieces rebuilds the displayed form: 浙江省;杭州市;西湖区;文三路1号 gives
			// 浙江省杭州市西湖区文三路1号, equal to ra_txt, so the pick is current. An empty detail leaves a
			// trailing empty piece that split already drops.
			for (int i = 0; i < add.length; i++) {
				if (!add[i].equals("")) {
					newString += add[i];
				}
			}
			// A fresh pick sends the new semicolon form. Otherwise the stored "ads" area is kept with
			// the current detail text, and it becomes empty (so validation fails) when it equals the candidate.
			String addres = "";
			if(ra_txt.equals(newString)){
				addres = address;
			}else{
				if(adsString.equals(address)){
					addres = "";
				}else{
					addres = adsString;
					// Limit 4 keeps any semicolons of the old detail inside the fourth piece,
					// which is then replaced: A;B;C;old becomes A;B;C; plus the current detail.
					// With fewer than four pieces the stored value is sent as it is.
					String old[] = adsString.split(";", 4);
					if (old.length == 4) {
						addres = old[0] + ";" + old[1] + ";" + old[2] + ";"
								+ rv_detail.getText().toString();
					}
				}
			}
			
			String zipString = rv_zipcode.getText().toString();

			// Checks run in order and the first failure shows a toast and stops; phone and zip are
			// checked by length only, exactly 11 and 6 characters.
			if (name.isEmpty()) {
				ToastUtils.showMessage(this, "请填写姓名！");
				return;
			}
			if (telString.length() != 11) {
				ToastUtils.showMessage(this, "请填写号码或正确格式！");
				return;
			}
			if (addres.isEmpty()) {
				ToastUtils.showMessage(this, "请选择区域！");
				return;
			}
			if (zipString.length() != 6) {
				ToastUtils.showMessage(this, "请填写邮编或正确格式！");
				return;
			}
			updataInfo(name, telString, addres, zipString);
		} else {

			String name = rv_name.getText().toString();
			String telString = rv_tel.getText().toString();
			String province = mPro;
			String cityString = mCit;
			String diString = mDit;
			String address = receiver_address.getText().toString();
			String detailString = rv_detail.getText().toString();
			String zipString = rv_zipcode.getText().toString();

			// The add path also requires a non-empty detail, and sends the picked province, city
			// and district as separate fields instead of one string.
			if (name.isEmpty()) {
				ToastUtils.showMessage(this, "请填写姓名！");
			} else if (telString.length() != 11) {
				ToastUtils.showMessage(this, "请填写号码或正确格式！");
			} else if (address.isEmpty()) {
				ToastUtils.showMessage(this, "请选择区域！");
			} else if (detailString.isEmpty()) {
				ToastUtils.showMessage(this, "请填写地址！");
			} else if (zipString.length() != 6) {
				ToastUtils.showMessage(this, "请填写邮编或正确格式！");
			} else {
				sendData(name, telString, province, cityString, diString,
						detailString, zipString);
			}
		}
	}

	/**
	 * Posts the edited address with its id and the reader id. An empty reply or a result other
	 * than "success" shows a dialog and keeps the screen open; a reply that is not JSON or lacks
	 * "result" raises JSONException, which shows the exception dialog.
	 */
	private void updataInfo(String name, String telString, String address,
			String zipString) {
		String url = URLConstants.getUrl(context)
				+ URLConstants.CY_UPDATA_ADDRESS;
		Map<String, String> map = new HashMap<String, String>();
		map.put("recipient", name);
		map.put("telnum", telString);
		map.put("address", address);
		map.put("zipcode", zipString);
		map.put("id", idString);
		map.put("userid", String.valueOf(Reader.getInstance(this).getReaderid()));
		NetBaseService baseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							Tools.showTipDialog(AddAddress.this, "更改出错！");
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String code = jsonObject.getString("result");
								if ("success".equals(code)) {
									addAddress();
									Toast.makeText(context, "修改成功！", Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Tools.showTipDialog(AddAddress.this, "出错！");
								}
							} catch (JSONException e) {
								Tools.showTipDialog(AddAddress.this, "出现异常！");
								e.printStackTrace();
							}
						}
					}
				});
		baseService.post();
	}

	/**
	 * Same request and reply handling as updataInfo, but against CY_ADD_ADDRESS with no id and the
	 * area split into province, city and district.
	 */
	private void sendData(String name, String telString, String province,
			String cityString, String diString, String detail, String zipString) {
		String url = URLConstants.getUrl(context)
				+ URLConstants.CY_ADD_ADDRESS;
		Map<String, String> map = new HashMap<String, String>();
		map.put("recipient", name);
		map.put("telnum", telString);
		map.put("province", province);
		map.put("city", cityString);
		map.put("district", diString);
		map.put("detailedaddress", detail);
		map.put("zipcode", zipString);
		map.put("userid", String.valueOf(Reader.getInstance(this).getReaderid()));
		NetBaseService baseService = new NetBaseService(url, map,
				new NetCallback() {

					@Override
					public void onCallback(String result) {
						if (result.isEmpty()) {
							Tools.showTipDialog(AddAddress.this, "添加地址出错！");
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String code = jsonObject.getString("result");
								if ("success".equals(code)) {
									/**
									 * 设置地址回调
									 */
									Call = new CaiyunAddressCall() {

										@Override
										public void isLoadAddress(
												boolean isLoadAddress) {

										}
									};

									Toast.makeText(context, "添加地址成功！", Toast.LENGTH_SHORT)
											.show();
									finish();
								} else {
									Tools.showTipDialog(AddAddress.this, "添加出错！");
								}
							} catch (JSONException e) {
								Tools.showTipDialog(AddAddress.this, "出现异常！");
								e.printStackTrace();
							}
						}
					}
				});
		baseService.post();
	}

	private void addAddress() {
		/**
		 * 设置地址回调
		 */
		Call = new CaiyunAddressCall() {

			@Override
			public void isLoadAddress(boolean isLoadAddress) {

			}
		};
	}

	private void closeInputMethod()
	{
		InputMethodManager im=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		boolean is=im.isActive();
		// The keyboard is hidden through the address field's window token only while the input
		// method is active.
		if(is)
		{
			im.hideSoftInputFromWindow(receiver_address.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
