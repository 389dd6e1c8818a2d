/*
 * Runs one measure on each run screen (auto chrono, sprint and cells), from Départ and Lancer to
 * the row the analysis thread writes and the view the screen fills in. Each recording ends in a
 * movie whose duration line movieSeconds reads, and the go beep sits a fixed time into it. Each
 * expected time is therefore that duration less the offset. Every test also checks that exactly
 * one try is counted. The auto chrono test further checks that deleting the measure removes its
 * rows and resets the passage count.
 */
package com.jalsalio.lloyd.fittests.run;

import static com.jalsalio.lloyd.fittests.run.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.controllers.camera_native.FragmentCameraRecording;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.ChronoAuto;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.Sprint;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.Cellules.Cellules;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** A measure of each run type, from the test screen to the stored and shown result. */
@RunWith(RobolectricTestRunner.class)
public class TestScreenRunTest extends TestScreens {

	@Test
	public void autoChronoMeasureIsRecordedAnalysedStoredShownAndDeleted() throws Exception {
		int ana = athlete("Ana");
		chooseTest("Shuttle 20 m", 3, null, null);
		ChronoAuto screen = open(ChronoAuto.class, ana).get();

		startMeasure(screen);
		// stop, not stopAfter, keeps the analysis running so that its progress can be observed.
		stop(screen, 2600);
		// the analysis reports its progress on the screen as it goes
		final ChronoAuto running = screen;
		// progressBarAlgo is checked for null because it may not exist until the analysis reports.
		waitFor("the progress bar", 2000, new Callable<Boolean>() {
			public Boolean call() {
				return running.progressBarAlgo != null && running.progressBarAlgo.getProgress() > 0;
			}
		});
		waitForAnalyses();

		Cursor c = App.bdd.rawQuery("SELECT status, pathMovie, idResultValues FROM traitement_background", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		String movie = c.getString(1);
		int idValues = c.getInt(2);
		c.close();
		assertTrue(movie, movie.contains(FragmentCameraRecording.nameFolderMovies + "/"));
		// the go beep is 2 s into the movie: the time runs from it to the end of the recording
		double time = number("SELECT value1 FROM result_values WHERE id = ?", String.valueOf(idValues));
		// Time runs from the beep at 2 s to the end of the movie: for example, a 4.6 s movie gives
		// 2.6 s.
		assertEquals(movieSeconds(movie) - 2.0, time, 0.001);
		assertEquals(1, tries());
		assertFalse(screen.traitementAlgo);
		TextView shown = (TextView) screen.relativelayout_cmj_informations_test_mesure.findViewById(R.id.tv_results_details_item_value1);
		// The screen shows the time with three decimals, formatted with the default locale, as
		// this check does.
		assertEquals(String.format("%.3f", time), shown.getText().toString());

		// Deleting the measure removes its values and its queue row, and sets the passage count
		// back to 0.
		screen.findViewById(R.id.relativelayout_run_delete_measure).performClick();
		assertEquals(0, count("SELECT count(*) FROM result_values"));
		assertEquals(0, count("SELECT count(*) FROM traitement_background"));
		assertEquals(0, ResultBDD.getResultWithID(screen.currentResult.getId()).getNbPassage());
	}

	@Test
	public void sprintRecordsInTheCountdownWindowThenStoresAndShowsTheSplits() throws Exception {
		int ana = athlete("Ana");
		chooseTest("Sprint 0-10", 1, "0", "10");
		cones(6);
		final Sprint screen = open(Sprint.class, ana).get();

		screen.findViewById(R.id.relativelayout_cmj_depart).performClick();
		assertTrue(shown(screen.relativelayout_interface_test_controle_mouvement_camera));
		// Départ shows the camera controls with one view for each of the six cones.
		assertEquals(6, screen.relativelayout_plots.getChildCount());
		long go = System.currentTimeMillis();
		screen.findViewById(R.id.relativelayout_cmj_lancer_test).performClick();
		waitFor("the recording", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return screen.isRecording;
			}
		});
		// cones at 0 and 10 m: recording from (3 - 0.8) s after Lancer, before the go beep (3.05 s),
		// for 0.3 + 10/3 + 0.8 s
		long startedAfter = System.currentTimeMillis() - go;
		// With cones at 0 and 10 m, recording starts 3 − 0.8 = 2.2 s after Lancer, before the beep
		// at 3.05 s. The check accepts 2200 ms up to, but not including, 3050 ms.
		assertTrue("started after " + startedAfter, startedAfter >= 2200 && startedAfter < 3050);
		// The sprint stops itself. The recording lasts 0.3 + 10/3 + 0.8 ≈ 4.433 s, which is
		// checked below within 0.3 s.
		waitFor("the automatic stop", 8000, new Callable<Boolean>() {
			public Boolean call() {
				return !screen.isRecording;
			}
		});
		waitForAnalyses();

		Cursor c = App.bdd.rawQuery("SELECT status, pathMovie, idResultValues, id FROM traitement_background", null);
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		assertEquals(4.433, movieSeconds(c.getString(1)), 0.3);
		String idValues = String.valueOf(c.getInt(2));
		// The analysis stores one plot_algo row for each of the six cones, keyed by this queue
		// row's id.
		assertEquals(6, count("SELECT count(*) FROM plot_algo WHERE idTraitement = ?", String.valueOf(c.getInt(3))));
		c.close();
		assertTrue(number("SELECT value1 FROM result_values WHERE id = ?", idValues) > 0);
		assertTrue(number("SELECT value2 FROM result_values WHERE id = ?", idValues) > 0);
		double t10 = number("SELECT t_10 FROM result_values WHERE id = ?", idValues);
		assertTrue(t10 > number("SELECT t_0 FROM result_values WHERE id = ?", idValues));
		assertEquals(1, tries());
		TextView split = (TextView) screen.relativelayout_cmj_informations_test_mesure.findViewById(R.id.textview_t10);
		// The T10 split is shown under its label with two decimals.
		assertEquals("T10\n" + String.format("%.2f", t10), split.getText().toString());
	}

	@Test
	public void cellsMeasureStoresEachConesPassageTimeFromTheAnalysis() throws Exception {
		int ana = athlete("Ana");
		// Start and end "0" with three cones make the cells test.
		chooseTest("Cells", 2, "0", "0");
		cones(3);
		Cellules screen = open(Cellules.class, ana).get();

		startMeasure(screen);
		stopAfter(screen, 2600);

		Cursor t = App.bdd.rawQuery("SELECT status, pathMovie, idResultValues FROM traitement_background", null);
		t.moveToFirst();
		assertEquals(2, t.getInt(0));
		// the go beep comes 1 s into the movie; evenly spaced cones share the run evenly
		double total = movieSeconds(t.getString(1)) - 1.0;
		String idValues = String.valueOf(t.getInt(2));
		t.close();
		assertEquals(total, number("SELECT value1 FROM result_values WHERE id = ?", idValues), 0.001);
		Cursor c = App.bdd.rawQuery("SELECT numPlot, passageTime FROM cellule WHERE idResultValues = CAST(? AS INTEGER) ORDER BY numPlot", new String[] { idValues });
		assertEquals(3, c.getCount());
		while (c.moveToNext())
			assertEquals(total * c.getInt(0) / 3, c.getDouble(1), 0.001);
		c.close();
		assertEquals(1, tries());
		ListView shown = (ListView) screen.relativelayout_cmj_informations_test_mesure.findViewById(R.id.listview_tests_results);
		// The results list shows one row for each cone.
		assertEquals(3, shown.getAdapter().getCount());
		// the cones' list leaves the next measure's button in sight
		assertTrue(inSight(screen.relativelayout_cmj_depart));
	}
}
