package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (a device service; the SDK is not served). There
 * is no positioning here: the location is the one a setting gives, SharedPreferences "config"
 * keys "lat" and "lon" (decimal degrees as strings). start() hands it once to the listeners on the
 * main thread; with no setting, no fix comes.
 */
public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * This stub ignores the option. The Baidu SDK applies it, for example the coordinate type and
	 * scan interval.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String lat = config.getString("lat", null);
		String lon = config.getString("lon", null);
		if (lat == null || lon == null) {
			return;
		}
		final BDLocation location = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lon));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	/** Stops the client: a fix still pending from start() is no longer handed on. */
	public void stop() {
		started = false;
	}
}
