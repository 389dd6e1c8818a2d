package com.jalsalio.lloyd.fittests.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.controllers.manager.MTraitementBackground;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.Tests;
import com.jalsalio.lloyd.fittests.run.models.CurrentTest;
import com.jalsalio.lloyd.fittests.run.models.Plot;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.fittests.run.models.Test;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.TestsBDD;
import com.jalsalio.lloyd.inapp.inapp_util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * What the screens before a test screen leave behind (RunStart: the test in TestsBDD.currentTest
 * and no session to resume; TestRunSetPlots: the cones in CurrentTest.plots; ProfileSelector: the
 * athlete's id in the intent), and the waits on the countdown timers and the analysis thread.
 */
class TestScreens {

	@Before
	public void setUpScreens() {
		reset();
	}

	@After
	public void closeScreens() {
		close();
	}

	/** Static state a previous test may have left in the shared class loader. */
	static void reset() {
		CurrentTest.plots = new ArrayList<Plot>();
		TestSessionsBDD.currentIdTest = 0;
		MTraitementBackground._isActif = false;
		IabHelper.paidForTests = false;
	}

	static int athlete(String name) {
		Profile p = new Profile();
		p.setName(name);
		p.setTeam("");
		return (int) ProfileBDD.insertProfile(p);
	}

	/** A test of the catalogue, as RunAddEdit creates it, chosen as RunStart does. */
	static Test chooseTest(String name, int categorie, String start, String end) {
		Test t = new Test();
		t.setTypeNom(name);
		t.setStart(start);
		t.setEnd(end);
		t.setEditable(true);
		t.setCategorie(categorie);
		int id = (int) TestsBDD.insertTest(t);
		TestSessionsBDD.currentIdTest = 0;
		TestsBDD.currentTest = TestsBDD.getTestWithID(String.valueOf(id));
		return TestsBDD.currentTest;
	}

	/** Cones pinned on the 640x480 phone picture from left to right, as TestRunSetPlots stores them. */
	static void cones(int n) {
		ArrayList<Plot> plots = new ArrayList<Plot>();
		for (int i = 0; i < n; i++) {
			float x = 40 + i * 560f / Math.max(1, n - 1);
			plots.add(new Plot(x, 300, x, 300, x, 300));
		}
		CurrentTest.plots = plots;
	}

	private static ActivityController<? extends Tests> opened;

	static <T extends Tests> ActivityController<T> open(Class<T> screen, int idProfil) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), screen);
		it.putExtra("idProfil", String.valueOf(idProfil));
		ActivityController<T> controller = Robolectric.buildActivity(screen, it).setup();
		opened = controller;
		return controller;
	}

	/** The screen an earlier one started. */
	static <T extends Tests> T open(Class<T> screen, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup();
		opened = controller;
		return controller.get();
	}

	/** Leaves the screen, so that its timers (countdown, purchase dialog) stop with the test. */
	static void close() {
		if (opened != null && !opened.get().isDestroyed())
			opened.pause().stop().destroy();
		opened = null;
	}

	/** Runs the main looper until the condition holds, for at most timeoutMs of real time. */
	static void waitFor(String what, long timeoutMs, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Départ then Lancer; returns once the recorder runs. */
	static void startMeasure(final Tests screen) throws Exception {
		screen.findViewById(R.id.relativelayout_cmj_depart).performClick();
		screen.findViewById(R.id.relativelayout_cmj_lancer_test).performClick();
		waitFor("the recording", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return screen.isRecording;
			}
		});
	}

	/** Lets the recording run for ms, taps Stop and waits for the analysis to end. */
	static void stopAfter(final Tests screen, long ms) throws Exception {
		stop(screen, ms);
		waitForAnalyses();
	}

	/** Lets the recording run for ms and taps Stop: the movie is queued and its analysis starts. */
	static void stop(final Tests screen, long ms) throws Exception {
		Thread.sleep(ms);
		ShadowLooper.idleMainLooper();
		screen.findViewById(R.id.relativelayout_cmj_stop_test).performClick();
	}

	static void waitForAnalyses() throws Exception {
		waitFor("the analyses", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return count("SELECT count(*) FROM traitement_background WHERE status IN (0, 1)") == 0
						&& !MTraitementBackground._isActif;
			}
		});
	}

	static int count(String sql, String... args) {
		Cursor c = App.bdd.rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	static double number(String sql, String... args) {
		Cursor c = App.bdd.rawQuery(sql, args);
		c.moveToFirst();
		double d = c.getDouble(0);
		c.close();
		return d;
	}

	/** The recording's length, as the phone's recorder wrote it into the movie. */
	static double movieSeconds(String path) throws IOException {
		BufferedReader r = new BufferedReader(new FileReader(path));
		try {
			return Long.parseLong(r.readLine().substring("duration_ms=".length())) / 1000.0;
		} finally {
			r.close();
		}
	}

	static int tries() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Inapp", 0).getInt("FIT_TESTS_NB_TRY", 0);
	}

	/** The texts a view shows, its children's included. */
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder all = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				all.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
		return all.toString();
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** Laid out and in sight whole: not squeezed to nothing, nor pushed out by another view. */
	static boolean inSight(View v) {
		Rect r = new Rect();
		return v.getHeight() > 0 && v.getGlobalVisibleRect(r) && r.height() == v.getHeight();
	}
}
