package com.jalsalio.lloyd.fittests.run.host;

import android.app.Application;

import com.jalsalio.lloyd.fittests.run.controllers.manager.MTraitementBackground;
import com.jalsalio.lloyd.fittests.run.models.DatabaseSQLite;

import java.lang.reflect.Field;

/**
 * Host side: each test starts the app as a new process would, but Robolectric keeps the app's
 * classes loaded from one test to the next. The database helper singleton (which would keep the
 * previous test's database open) and the queue's busy flag are set back to a new process's state.
 */
public class FreshProcess {

	public static void install(Application app) {
		try {
			Field instance = DatabaseSQLite.class.getDeclaredField("sInstance");
			instance.setAccessible(true);
			if (instance.get(null) != null)
				DatabaseSQLite.bdd.close();
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		MTraitementBackground._isActif = false;
	}
}
