package com.jalsalio.lloyd.fittests.run.host;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The native libraries as one object per process, as on a device. Each run has its own
 * <filesDir>/../lib and loads the libraries from there; separate copies of a file would each
 * bring their own static state, and the JVM binds each native method to whichever copy it finds
 * first, so DefaultActivity's cancels could set a flag that the running analysis of
 * MTraitementBackground never reads. A hard link to the built library is the same file to the
 * system's loader, which maps it once. Where no link can be made, the run's copy stays.
 */
public class SharedNatives {

	public static void install(Application app) {
		File lib = new File(app.getFilesDir(), "../lib");
		for (File built : new File(System.getProperty("fittests.native")).listFiles()) {
			Path link = new File(lib, built.getName() + ".link").toPath();
			try {
				Files.deleteIfExists(link);
				Files.createLink(link, built.toPath());
				Files.move(link, new File(lib, built.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException | UnsupportedOperationException e) {
				// another file system: the copy made by TestApp is used
			}
		}
	}
}
