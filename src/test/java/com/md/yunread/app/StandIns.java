package com.md.yunread.app;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ixmerex.sdk.httpservice.aidl.NativeService;
import com.md.yunread.portal.PortalServer;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.server.ContentServer;
import com.obletec.server.ReaderServers;

/**
 * For the start command and the tests: starts the stand-in servers of stubs/server on loopback,
 * points the app's settings at them, and does what the device does and Robolectric doesn't
 * (the permissions granted at install, the binding of the reader SDK's MainService, a spinner or
 * gallery that tells its listener of a selection only when the selection changes).
 */
public final class StandIns {

	public static PortalServer portal;
	public static ContentServer reader;

	private StandIns() {
	}

	public static void start(Application app) throws Exception {
		// The servers start once per JVM, and port 0 lets each take a free port. Later calls only
		// point a fresh application at the running servers.
		if (portal == null) {
			portal = PortalServer.start(0);
			reader = ContentServer.start(0, 0);
		}
		// The settings are written on every call, since each test gets a new application with
		// empty preferences.
		app.getSharedPreferences("config", 0).edit().putString("url", portal.url()).commit();
		ReaderServers.pointAt(app, reader);
		// This makes a spinner or gallery tell its listener of a selection only when the selection
		// changes.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
		// The bind intent carries NativeService's name as its action. A bind with this intent is
		// answered with the binder of a MainService created here.
		Intent bind = new Intent(NativeService.class.getName()).setClass(app, MainService.class);
		MainService service = Robolectric.buildService(MainService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, MainService.class), service.onBind(bind));
	}
}
