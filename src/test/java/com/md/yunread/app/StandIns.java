package com.md.yunread.app;

import android.app.Application;

import com.md.yunread.portal.PortalServer;

/** Starts the stand-in servers of stubs/server on loopback and points the app's settings at them. */
public final class StandIns {

	private static PortalServer portal;

	private StandIns() {
	}

	public static void start(Application app) throws Exception {
		if (portal == null) {
			portal = PortalServer.start(0);
		}
		app.getSharedPreferences("config", 0).edit().putString("url", portal.url()).commit();
	}
}
