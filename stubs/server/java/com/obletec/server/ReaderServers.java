package com.obletec.server;

import android.content.Context;

import java.io.IOException;

/**
 * Starts the stand-ins of the reader SDK's servers, {@link ContentServer} and its
 * {@link DrmServer}, on free loopback ports, and points the application's reader SDK at them
 * through its settings (SharedPreferences "CMReader": HostAddress, DrmHostAddress).
 */
public final class ReaderServers {

	private ReaderServers() {
	}

	public static ContentServer start(Context context) throws IOException {
		ContentServer servers = ContentServer.start(0, 0);
		pointAt(context, servers);
		return servers;
	}

	/** Points the application's reader SDK at servers already running. */
	public static void pointAt(Context context, ContentServer servers) {
		context.getSharedPreferences("CMReader", Context.MODE_PRIVATE).edit().putString("HostAddress", servers.hostAddress())
				.putString("DrmHostAddress", servers.drm.hostAddress()).commit();
	}
}
