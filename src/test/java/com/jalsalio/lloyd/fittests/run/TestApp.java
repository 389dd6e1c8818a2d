package com.jalsalio.lloyd.fittests.run;

import com.jalsalio.lloyd.fittests.run.models.DatabaseSQLite;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The host side of a run under Robolectric: what a device's installer and hardware would have
 * done before App.onCreate. The built native stand-ins (stubs/native) are put into
 * <filesDir>/../lib, as an APK's libraries are unpacked there.
 */
public class TestApp extends App {

	@Override
	public void onCreate() {
		File lib = new File(getFilesDir(), "../lib");
		lib.mkdirs();
		// A hard link to the built library is the same file to the system's loader, which maps it
		// once: the natives keep one state per process, as on a device, though each run loads
		// them from its own folder (DefaultActivity's cancels set what MTraitementBackground's
		// analysis reads). Where no link can be made, a copy.
		File[] built = new File(System.getProperty("fittests.native")).listFiles();
		try {
			for (File so : built) {
				File installed = new File(lib, so.getName());
				Files.deleteIfExists(installed.toPath());
				try {
					Files.createLink(installed.toPath(), so.toPath());
				} catch (IOException | UnsupportedOperationException e) {
					Files.copy(so.toPath(), installed.toPath());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		freshInstall();
		com.jalsalio.lloyd.fittests.run.host.CameraWifi.install(this);
		com.jalsalio.lloyd.fittests.run.host.SupportBackend.install(this);
		com.jalsalio.lloyd.fittests.run.host.PhoneCamera.install(this);
		com.jalsalio.lloyd.fittests.run.host.PhoneApps.install(this);
		super.onCreate();
	}

	/** Each run is a new install: no database handle is left from an earlier run in this JVM. */
	private static void freshInstall() {
		try {
			Field instance = DatabaseSQLite.class.getDeclaredField("sInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
