package com.jalsalio.lloyd.fittests.run.host;

import android.app.Application;
import android.content.Context;

import com.jalsalio.lloyd.standin.support.SupportServer;

import java.io.IOException;

/**
 * The host side of the support server a device reaches on the Internet: the stand-in
 * SupportServer is started once on loopback, and the app's "Support" setting "server" (default
 * https://app-backend.example/) is pointed at it before App.onCreate.
 */
public class SupportBackend {

	public static SupportServer server;

	public static void install(Application app) {
		try {
			if (server == null)
				server = new SupportServer();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		app.getSharedPreferences("Support", Context.MODE_PRIVATE).edit().putString("server", server.address()).commit();
	}
}
