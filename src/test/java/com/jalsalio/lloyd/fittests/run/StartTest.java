/*
 * Follows the app's start under Robolectric in one test: the application's static setup, the
 * launcher intent landing on the tutorial, its Next button leading to the home screen, the home
 * tiles in portrait and in a landscape configuration, DefaultActivity's view-tree walk, and the
 * per-category row counts in the tests table. Started intents are only recorded by the shadow, so
 * each next screen is built by hand from the recorded intent.
 */
package com.jalsalio.lloyd.fittests.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.help.TPTutoViewController;
import com.jalsalio.lloyd.fittests.run.controllers.home.FitTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheDemoThenTheHomeScreenWithItsTiles() throws Exception {
		// App.bdd and App.traitementBG are static fields set when the application is created,
		// which Robolectric does before the test body runs.
		assertNotNull("database opened by App.onCreate", App.bdd);
		assertNotNull("natives loaded before the queue was made", App.traitementBG);

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(TPTutoViewController.class.getName(), launch.getComponent().getClassName());
		Activity tuto = Robolectric.buildActivity(TPTutoViewController.class, launch).setup().get();
		ListView list = tuto.findViewById(R.id.hv_list_view);
		// Runs work posted to the main looper during setup, so the adapter is counted after it.
		ShadowLooper.idleMainLooper();
		// the demo page's items and the tutorial footer
		assertEquals(5, list.getAdapter().getCount());

		tuto.findViewById(R.id.nb_btn_next).performClick();
		Intent next = shadowOf(tuto).getNextStartedActivity();
		assertEquals(FitTests.class.getName(), next.getComponent().getClassName());

		int[] tiles = { R.id.vimagetext_tests, R.id.vimagetext_results, R.id.vimagetext_profil,
				R.id.vimagetext_support, R.id.vimagetext_store };
		Activity home = Robolectric.buildActivity(FitTests.class, next).setup().get();
		for (int id : tiles)
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		// the tree walk gives each view once, an empty layout included
		ArrayList<View> all = ((DefaultActivity) home).getAllChildren(home.findViewById(android.R.id.content));
		// A set drops duplicates, so equal sizes mean no view came back twice.
		assertEquals(new HashSet<View>(all).size(), all.size());
		// An empty FrameLayout gives one entry, so the walk includes the root it starts from.
		assertEquals(1, ((DefaultActivity) home).getAllChildren(new FrameLayout(home)).size());
		// turned, each tile can be brought whole into sight
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
		Activity turned = Robolectric.buildActivity(FitTests.class, next).setup().get();
		for (int id : tiles) {
			View tile = turned.findViewById(id);
			// With immediate set to true, the parents are asked to scroll the whole tile rectangle
			// into view at once.
			tile.requestRectangleOnScreen(new Rect(0, 0, tile.getWidth(), tile.getHeight()), true);
			assertTrue(TestScreens.inSight(tile));
		}

		// Counts rows by their categorie value; rows with any other value are read but not
		// counted.
		Cursor c = App.bdd.rawQuery("SELECT categorie FROM tests", null);
		int sprints = 0, chronos = 0, manual = 0;
		while (c.moveToNext()) {
			if (c.getInt(0) == 1) sprints++;
			if (c.getInt(0) == 3) chronos++;
			if (c.getInt(0) == 4) manual++;
		}
		c.close();
		assertEquals(3, sprints);
		assertEquals(2, chronos);
		assertEquals(1, manual);
	}
}
