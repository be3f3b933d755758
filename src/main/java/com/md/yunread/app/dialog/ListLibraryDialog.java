/*
 * Shows a dialog listing libraries near a given position, fetched from the server, and lets the
 * user pick one. onCreate inflates the layout and starts the request through initData, whose
 * callback fills the shared libraries list and then attaches the adapter to the ListView. Tapping
 * a row opens the account for that library, reports its app id, library id and name through the
 * CylibCallback, and closes the dialog, but only while the network is available. The close button
 * dismisses the dialog.
 */
package com.md.yunread.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.adapter.LibraryAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.ListLibrary;
import com.md.yunread.app.service.CylibCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListLibraryDialog extends Dialog implements View.OnClickListener {
	private Context context;

	private TextView tv_dismiss;
	private ListView listView;
	/**
	 * Filled by the network callback; the adapter and the row click handler both read this same
	 * list.
	 */
	private List<ListLibrary> libraries = new ArrayList<ListLibrary>();
	private LibraryAdapter libraryAdapter;
	CylibCallback callback;
	private String lat;
	private String lon;

	public ListLibraryDialog(Context context, String lat, String lon, CylibCallback callback) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.callback = callback;
		this.lat = lat;
		this.lon = lon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lib_list_dialog);
		tv_dismiss = (TextView) findViewById(R.id.btn_my_xx);
		listView = (ListView) findViewById(R.id.lv_libs);
		initData(lat, lon);
		listView.setOnItemClickListener(getListClickListener());
		// The adapter is handed the libraries list that the callback fills, so rows added there
		// are what the ListView shows once the adapter is set.
		libraryAdapter = new LibraryAdapter(libraries, context);
		tv_dismiss.setOnClickListener(this);

	}

	private void initData(String lat,String lon) {
		String url = URLConstants.getUrl(context) + URLConstants.CY_ACCOUNT;
		Map<String, String> map = new HashMap<String, String>();
		//经纬度为空时默认传0
		if (lat == null) {
			lat="0";
			lon="0";
		}
		map.put("lat", lat);
		map.put("lon", lon);
		NetBaseService service = new NetBaseService(url, map,
				new NetCallback() {
					@Override
					public void onCallback(String result) {
						// An empty response leaves the list empty and the ListView with no
						// adapter.
						if (result.isEmpty())
							return;
						try {
							JSONObject jObject = new JSONObject(result);
							// The response must be an object whose "libList" field holds a JSON
							// array of objects carrying appid, libraryid and libraryname; on a
							// parse error, rows added before the error stay in the list but the
							// adapter is not set.
							String libList = jObject.getString("libList");

							JSONArray array = new JSONArray(libList);
							for (int i = 0; i < array.length(); i++) {
								ListLibrary library = new ListLibrary();
								JSONObject objj = (JSONObject) array.get(i); // 通过索引操作返回给指定对象
								library.setAppid(Tools.findValue(objj, "appid"));
								library.setLibraryid(Tools.findValue(objj,
										"libraryid"));
								library.setLibraryname(Tools.findValue(objj,
										"libraryname"));
								libraries.add(library);
							}
							listView.setAdapter(libraryAdapter);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		service.post();
	}


	AdapterView.OnItemClickListener getListClickListener(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no network the tap is ignored and the dialog stays open.
				if(!Tools.checkNet(context))
					return;
			
				// The row id, not the position, is cast to an index into libraries, so it relies
				// on the adapter's ids matching list indices.
				ListLibrary library = libraries.get((int)id);
				String apid = library.getAppid();
				String ids = library.getLibraryid();
				String name = library.getLibraryname();

				// The account is opened first, then the caller is told of the choice, and the
				// dialog is dismissed last.
				Tools.gotoAccount(context,ids,name);
				
				callback.refreshLib(apid,ids,name);
				dismiss();

			}
		};
	}
	@Override
	public void onClick(View v) {
		if (v == tv_dismiss) {
			dismiss();
		}
		else {
			dismiss();
		}
	}
}
