/*
 * Loads a province, city and district hierarchy from an XML asset into maps keyed by name, using a
 * pull parser. It then selects the first province, that province's first city and the city's first
 * district. The city list is cleared at each province start and the district list at each city
 * start. Each list is copied into an array at the matching end tag.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.util.Xml;

import com.md.yunread.app.util.MyLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 带省市区数据的Activity基类：initProvinceDatas 从 assets/province_data.xml
 * （province/city/district 三级，name 属性）读出省、市、区三级数据
 */
public class BaseActivity extends Activity {

	private static final String TAG = "BaseActivity";
	/** 所有省 */
	protected String[] mProvinceDatas = new String[0];
	/** key - 省 value - 市 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** key - 市 value - 区 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** 当前省、市、区的名称 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName = "";

	/** 解析省市区数据，当前省市区为第一项 */
	protected void initProvinceDatas() {
		List<String> provinces = new ArrayList<String>();
		List<String> cities = new ArrayList<String>();
		List<String> districts = new ArrayList<String>();
		String province = null;
		String city = null;
		try {
			InputStream input = getAssets().open("province_data.xml");
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(input, "UTF-8");
				// Only START_TAG and END_TAG events of the three tag names act. Names are map
				// keys, so a city name repeated in two provinces keeps only the last district
				// array.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					String tag = parser.getName();
					if (event == XmlPullParser.START_TAG && "province".equals(tag)) {
						province = parser.getAttributeValue(null, "name");
						provinces.add(province);
						cities.clear();
					} else if (event == XmlPullParser.START_TAG && "city".equals(tag)) {
						city = parser.getAttributeValue(null, "name");
						cities.add(city);
						districts.clear();
					} else if (event == XmlPullParser.START_TAG && "district".equals(tag)) {
						districts.add(parser.getAttributeValue(null, "name"));
					} else if (event == XmlPullParser.END_TAG && "city".equals(tag)) {
						// Copying to an array here keeps the districts before the next city clears
						// the list.
						mDistrictDatasMap.put(city, districts.toArray(new String[0]));
					} else if (event == XmlPullParser.END_TAG && "province".equals(tag)) {
						mCitisDatasMap.put(province, cities.toArray(new String[0]));
					}
				}
			} finally {
				input.close();
			}
		} catch (Exception e) {
			// On a read or parse error, the provinces read before it are still used below.
			MyLog.e(TAG, "省市区数据读取失败：" + e.getMessage());
		}
		mProvinceDatas = provinces.toArray(new String[0]);
		if (mProvinceDatas.length > 0) {
			mCurrentProviceName = mProvinceDatas[0];
			String[] cityNames = mCitisDatasMap.get(mCurrentProviceName);
			if (cityNames.length > 0) {
				mCurrentCityName = cityNames[0];
				String[] districtNames = mDistrictDatasMap.get(mCurrentCityName);
				// If the first city has no districts, the district name is set to "".
				mCurrentDistrictName = districtNames.length > 0 ? districtNames[0] : "";
			}
		}
	}
}
