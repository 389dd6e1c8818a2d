package com.jalsalio.lloyd.fittests.run;

import static com.jalsalio.lloyd.fittests.run.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.controllers.camera_native.FragmentCameraRecording;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.ChronoAuto;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A measure of each run type, from the test screen to the stored and shown result. */
@RunWith(RobolectricTestRunner.class)
public class TestScreenRunTest {

	@Before
	public void setUp() {
		reset();
	}

	@Test
	public void autoChronoMeasureIsRecordedAnalysedStoredShownAndDeleted() throws Exception {
		int ana = athlete("Ana");
		chooseTest("Shuttle 20 m", 3, null, null);
		ChronoAuto screen = open(ChronoAuto.class, ana).get();

		startMeasure(screen);
		stopAfter(screen, 2600);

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
		assertEquals(movieSeconds(movie) - 2.0, time, 0.001);
		assertEquals(1, tries());
		assertFalse(screen.traitementAlgo);
		TextView shown = (TextView) screen.relativelayout_cmj_informations_test_mesure.findViewById(R.id.tv_results_details_item_value1);
		assertEquals(String.format("%.3f", time), shown.getText().toString());

		screen.findViewById(R.id.relativelayout_run_delete_measure).performClick();
		assertEquals(0, count("SELECT count(*) FROM result_values"));
		assertEquals(0, count("SELECT count(*) FROM traitement_background"));
		assertEquals(0, ResultBDD.getResultWithID(screen.currentResult.getId()).getNbPassage());
	}
}
