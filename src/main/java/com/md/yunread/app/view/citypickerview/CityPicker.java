/*
 * Builds a three-level province, city and district picker from one JSON asset. The constructor
 * parses the asset once into a province array and two maps; afterwards the wheels' current indices
 * are the only selection state, and each lookup goes province index, then city index within that
 * province's array, then the province-plus-city key. A change to an upper wheel rebuilds the
 * adapters below it through onChanged, and the confirm handler reads the three indices the same
 * way. The Builder holds every setting until build(), and the picker reads them only while it is
 * being constructed.
 */
package com.md.yunread.app.view.citypickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.widget.view.ArrayWheelAdapter;
import com.md.yunread.app.widget.view.OnWheelChangedListener;
import com.md.yunread.app.widget.view.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 省市区选择器: a popup at the foot of the activity with a wheel each for province, city and
 * district, read from the asset city_data.json. Turning the province wheel fills the city wheel
 * with that province's cities, and the city wheel the district wheel likewise. "确定" hands the
 * three names shown to OnCityItemClickListener.onSelected, "取消" calls onCancel; both close it.
 */
public class CityPicker implements CanShow, OnWheelChangedListener {
	/** 省市区数据: [{"name":省,"city":[{"name":市,"area":[区,...]}]}] */
	private static final String CITY_DATA = "city_data.json";
	private Context context;
	private Builder builder;
	private PopupWindow popwindow;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	/**
	 * Province names in asset order; a province wheel index points into this array.
	 */
	private String[] mProvinceDatas;
	/** 省 → 市 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** 省 + 市 → 区; keyed by both, since a city may share its province's name */
	private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/**
	 * May stay null, and then the buttons only close the popup.
	 */
	private OnCityItemClickListener listener;

	public interface OnCityItemClickListener {
		/** @param citySelected province, city and district, in that order */
		void onSelected(String... citySelected);

		void onCancel();
	}

	private CityPicker(Builder builder) {
		this.builder = builder;
		this.context = builder.mContext;
		// The root is null, so the popup window supplies the size instead of the layout
		// parameters.
		View popview = LayoutInflater.from(context).inflate(R.layout.pop_citypicker, null);
		popview.setBackgroundColor(builder.backgroundPop);
		((TextView) popview.findViewById(R.id.tv_title)).setTextColor(Color.parseColor(builder.titleTextColor));
		mViewProvince = (WheelView) popview.findViewById(R.id.id_province);
		mViewCity = (WheelView) popview.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) popview.findViewById(R.id.id_district);
		popview.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		popview.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				if (listener != null) {
					String province = mProvinceDatas[mViewProvince.getCurrentItem()];
					String city = mCitisDatasMap.get(province)[mViewCity.getCurrentItem()];
					// A city whose "area" array is empty yields a zero-length array, and then ""
					// is passed as the district in place of indexing the empty wheel.
					String[] districts = mDistrictDatasMap.get(province + city);
					listener.onSelected(province, city,
							districts.length > 0 ? districts[mViewDistrict.getCurrentItem()] : "");
				}
			}
		});
		// The window fills the screen, so backgroundPop shades the whole activity behind the
		// wheels. Being focusable, it takes input ahead of the activity.
		popwindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popwindow.setFocusable(true);

		// The maps must be filled before any wheel adapter or default index is looked up below.
		initProvinceDatas();
		mViewProvince.setCyclic(builder.provinceCyclic);
		mViewCity.setCyclic(builder.cityCyclic);
		mViewDistrict.setCyclic(builder.districtCyclic);
		mViewProvince.setVisibleItems(builder.visibleItems);
		mViewCity.setVisibleItems(builder.visibleItems);
		mViewDistrict.setVisibleItems(builder.visibleItems);
		mViewProvince.setViewAdapter(wheelAdapter(mProvinceDatas));
		// The province index must be set before updateCities, which reads it to find the city
		// list.
		mViewProvince.setCurrentItem(indexOf(mProvinceDatas, builder.defaultProvinceName));
		updateCities(builder.defaultCityName, builder.defaultDistrict);
		// Listening starts once the defaults stand, so setting them changes nothing further.
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
	}

	/**
	 * The file is read whole into memory, then walked province by province and city by city,
	 * filling both maps as it goes.
	 */
	private void initProvinceDatas() {
		try {
			InputStream input = context.getAssets().open(CITY_DATA);
			byte[] data = new byte[input.available()];
			input.read(data);
			input.close();
			JSONArray provinces = new JSONArray(new String(data, "UTF-8"));
			mProvinceDatas = new String[provinces.length()];
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				mProvinceDatas[i] = province.getString("name");
				JSONArray cities = province.getJSONArray("city");
				String[] cityNames = new String[cities.length()];
				for (int j = 0; j < cities.length(); j++) {
					JSONObject city = cities.getJSONObject(j);
					cityNames[j] = city.getString("name");
					JSONArray areas = city.getJSONArray("area");
					String[] areaNames = new String[areas.length()];
					for (int k = 0; k < areas.length(); k++) {
						areaNames[k] = areas.getString(k);
					}
					mDistrictDatasMap.put(mProvinceDatas[i] + cityNames[j], areaNames);
				}
				mCitisDatasMap.put(mProvinceDatas[i], cityNames);
			}
		} catch (IOException e) {
			// A missing or malformed asset stops construction instead of leaving an empty picker
			// behind.
			throw new IllegalStateException(CITY_DATA, e);
		} catch (JSONException e) {
			throw new IllegalStateException(CITY_DATA, e);
		}
	}

	private ArrayWheelAdapter<String> wheelAdapter(String[] items) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, items);
		adapter.setTextSize(builder.textSize);
		adapter.setTextColor(builder.textColor);
		adapter.setItemPadding(builder.padding);
		return adapter;
	}

	/**
	 * Returns 0 when the name is absent or null, because equals(null) is false. A default that is
	 * not in the data therefore falls back to the first entry.
	 */
	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		return 0;
	}

	/** 根据当前的省，更新市WheelView的信息 */
	private void updateCities(String city, String district) {
		// Example: if the province wheel is on "浙江省", the cities come from
		// mCitisDatasMap.get("浙江省"), and a null city argument selects index 0.
		String[] cities = mCitisDatasMap.get(mProvinceDatas[mViewProvince.getCurrentItem()]);
		mViewCity.setViewAdapter(wheelAdapter(cities));
		mViewCity.setCurrentItem(indexOf(cities, city));
		updateAreas(district);
	}

	/** 根据当前的市，更新区WheelView的信息 */
	private void updateAreas(String district) {
		String province = mProvinceDatas[mViewProvince.getCurrentItem()];
		// The key joins the two names, as in "浙江省" + "杭州市", and must match the key built in
		// initProvinceDatas.
		String[] areas = mDistrictDatasMap.get(province + mCitisDatasMap.get(province)[mViewCity.getCurrentItem()]);
		mViewDistrict.setViewAdapter(wheelAdapter(areas));
		mViewDistrict.setCurrentItem(indexOf(areas, district));
	}

	/**
	 * Only the province and city wheels are registered, so district changes trigger nothing. A
	 * province change passes nulls, which reset the city and district to their first entries.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities(null, null);
		} else if (wheel == mViewCity) {
			updateAreas(null);
		}
	}

	public void setOnCityItemClickListener(OnCityItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		if (!isShow()) {
			// Requires the Builder's context to be an Activity, because the cast fails otherwise.
			// The popup is anchored to the activity's decor view and sits at the bottom.
			popwindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void hide() {
		if (isShow()) {
			popwindow.dismiss();
		}
	}

	@Override
	public boolean isShow() {
		return popwindow.isShowing();
	}

	/**
	 * The picker comes in one kind only, so the type changes nothing.
	 */
	@Override
	public void setType(int type) {
	}

	public static class Builder {
		private Context mContext;
		private int textSize = 18;
		/**
		 * The colour is ARGB, here opaque black.
		 */
		private int textColor = 0xFF000000;
		private String titleTextColor = "#000000";
		/**
		 * An alpha of 0xa0 gives a partly transparent dark backdrop.
		 */
		private int backgroundPop = 0xa0000000;
		/**
		 * These three names must appear in the asset with the same spelling, or each falls back to
		 * the first entry.
		 */
		private String defaultProvinceName = "浙江省";
		private String defaultCityName = "杭州市";
		private String defaultDistrict = "西湖区";
		private boolean provinceCyclic = true;
		private boolean cityCyclic = true;
		private boolean districtCyclic = true;
		/**
		 * Rows shown at once on each of the three wheels.
		 */
		private int visibleItems = 5;
		private int padding = 5;

		public Builder(Context context) {
			this.mContext = context;
		}

		/** 滚轮文字大小, sp */
		public Builder textSize(int textSize) {
			this.textSize = textSize;
			return this;
		}

		public Builder textColor(int textColor) {
			this.textColor = textColor;
			return this;
		}

		/** 标题文字颜色, as "#rrggbb" */
		public Builder titleTextColor(String titleTextColor) {
			this.titleTextColor = titleTextColor;
			return this;
		}

		/** 弹窗背景色 */
		public Builder backgroundPop(int backgroundPop) {
			this.backgroundPop = backgroundPop;
			return this;
		}

		/** The province shown first; the first one where it is not in the data. Likewise below. */
		public Builder province(String defaultProvinceName) {
			this.defaultProvinceName = defaultProvinceName;
			return this;
		}

		public Builder city(String defaultCityName) {
			this.defaultCityName = defaultCityName;
			return this;
		}

		public Builder district(String defaultDistrict) {
			this.defaultDistrict = defaultDistrict;
			return this;
		}

		public Builder provinceCyclic(boolean provinceCyclic) {
			this.provinceCyclic = provinceCyclic;
			return this;
		}

		public Builder cityCyclic(boolean cityCyclic) {
			this.cityCyclic = cityCyclic;
			return this;
		}

		public Builder districtCyclic(boolean districtCyclic) {
			this.districtCyclic = districtCyclic;
			return this;
		}

		public Builder visibleItemsCount(int visibleItems) {
			this.visibleItems = visibleItems;
			return this;
		}

		/** Space above and below each wheel item, in pixels. */
		public Builder itemPadding(int itemPadding) {
			this.padding = itemPadding;
			return this;
		}

		/**
		 * Each call parses the asset again and creates a new popup. Changes made to the Builder
		 * after build() do not reach pickers that already exist.
		 */
		public CityPicker build() {
			return new CityPicker(this);
		}
	}
}
