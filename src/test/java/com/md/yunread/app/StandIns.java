package com.md.yunread.app;

import android.app.Application;

/** Starts the stand-in servers of stubs/server on loopback and points the app's settings at them. */
public final class StandIns {

	private StandIns() {
	}

	public static void start(Application app) throws Exception {
	}
}
