/*
 * Checks the rules around the background analysis and the free-try counter: a run too short is
 * stored as an error, back during the analysis cancels it, a queued movie is analysed before the
 * screen's own, an entry with no session fails without stalling the queue, the phone camera probe,
 * and the purchase gate after the free tries. The traitement_background rows and
 * MTraitementBackground's static _isActif flag are the state shared between screen and analysis.
 * waitForAnalyses waits until no row is at status 0 or 1 and the flag is off. Results are read
 * from the tables and from the "Inapp" preferences' try count.
 */
package com.jalsalio.lloyd.fittests.run;

import static com.jalsalio.lloyd.fittests.run.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.hardware.Camera;

import com.jalsalio.lloyd.fittests.run.controllers.camera_native.FragmentCameraRecording;
import com.jalsalio.lloyd.fittests.run.controllers.manager.MTraitementBackground;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.ChronoAuto;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.Sprint;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.Cellules.Cellules;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.Traitement;
import com.jalsalio.lloyd.fittests.run.models.TraitementBDD;
import com.jalsalio.lloyd.inapp.DialogInapp;
import com.jalsalio.lloyd.inapp.Inapp;
import com.jalsalio.lloyd.inapp.inapp_util.IabHelper;
import com.jalsalio.lloyd.tools.XML;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

/** The analysis' error and cancel statuses, the queue order, the free tries and their gate. */
@RunWith(RobolectricTestRunner.class)
public class TestScreenRulesTest extends TestScreens {

	@Test
	public void sprintWithoutARunIsStoredAsAnErrorShownAndNotCountedAsATry() throws Exception {
		int ana = athlete("Ana");
		chooseTest("Sprint 0-10", 1, "0", "10");
		cones(6);
		Sprint screen = open(Sprint.class, ana).get();

		// stopped 1.6 s into the recording: the athlete cannot have covered 10 m
		startMeasure(screen);
		// Stopping after 1.6 s is too short for a 10 m run, so the analysis must report no
		// movement.
		stopAfter(screen, 1600);

		Cursor c = App.bdd.rawQuery("SELECT status, commentaire, idResultValues FROM traitement_background", null);
		c.moveToFirst();
		// The queue row records status -1 and the no-movement message. Its result_values row is
		// stored with error set to 1, which count reads back as the first column.
		assertEquals(-1, c.getInt(0));
		assertEquals(XML.getString("runErrorNoMovement"), c.getString(1));
		assertEquals(1, count("SELECT error FROM result_values WHERE id = ?", String.valueOf(c.getInt(2))));
		c.close();
		// A measure that ends in error leaves the try counter at 0.
		assertEquals(0, tries());
		assertTrue(texts(screen.relativelayout_cmj_informations_test_mesure).contains(XML.getString("result_Error")));
	}

	@Test
	public void backDuringTheAnalysisCancelsItAndTheMeasure() throws Exception {
		int ana = athlete("Ana");
		chooseTest("Shuttle 20 m", 3, null, null);
		ChronoAuto screen = open(ChronoAuto.class, ana).get();
		startMeasure(screen);
		// Unlike stopAfter, stop does not wait, so the analysis is still running when the checks
		// below are made.
		stop(screen, 1600);

		// the analysis of this screen's movie runs: no athlete can be added meanwhile
		assertTrue(screen.traitementAlgo);
		// While traitementAlgo is set, the add-athlete button starts no activity.
		screen.findViewById(R.id.imageview_cmj_ajout_result).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Back clears traitementAlgo at once. Once the thread has ended, the queue row and the
		// result values are gone, the passage count is back to 0, and no try is counted.
		screen.onBackPressed();
		assertFalse(screen.traitementAlgo);
		waitForAnalyses();

		assertEquals(0, count("SELECT count(*) FROM traitement_background"));
		assertEquals(0, count("SELECT count(*) FROM result_values"));
		assertEquals(0, ResultBDD.getResultWithID(screen.currentResult.getId()).getNbPassage());
		assertEquals(0, tries());
		assertTrue(texts(screen.relativelayout_cmj_informations_test_mesure).contains(XML.getString("resultCancel")));
	}

	@Test
	public void queuedMoviesAreAnalysedInOrderAndAFailedCellsMeasureIsNeitherStoredNorCounted() throws Exception {
		int ana = athlete("Ana");
		// a movie an auto chrono screen queued before (its analysis had not run yet)
		TestSessions earlierTest = new TestSessions();
		// The earlier session reuses the shuttle test's type name. Calling chooseTest("Cells")
		// below replaces TestsBDD.currentTest, so the screen opens on the cells test.
		earlierTest.setTypeName(chooseTest("Shuttle 20 m", 3, null, null).getTypeNom());
		earlierTest.setCategorie(3);
		earlierTest.setName("Yesterday");
		earlierTest.setDate(System.currentTimeMillis() - 60000);
		earlierTest.setId((int) TestSessionsBDD.insertTestSessions(earlierTest));
		Result earlierResult = new Result();
		earlierResult.setIdTest(earlierTest.getId());
		earlierResult.setIdProfile(ana);
		earlierResult.setNbPassage(1);
		earlierResult.setId((int) ResultBDD.insertResult(earlierResult));
		// The movie file holds only its duration line, the line that movieSeconds parses: 6500 ms
		// here.
		File earlierMovie = new File(RuntimeEnvironment.getApplication().getCacheDir(), "earlier.mp4");
		FileWriter w = new FileWriter(earlierMovie);
		w.write("duration_ms=6500\n");
		w.close();
		Traitement queued = new Traitement();
		queued.setIdTest(earlierTest.getId());
		queued.setIdResult(earlierResult.getId());
		queued.setIdPassage(1);
		// Status 0 puts the row in the queue. Its date is one minute earlier than the screen's own
		// movie.
		queued.setStatus(0);
		queued.setPathMovie(earlierMovie.getAbsolutePath());
		queued.setDate(System.currentTimeMillis() - 60000);
		queued.setNativeCamera(true);
		int earlier = (int) TraitementBDD.insertTraitement(queued);

		chooseTest("Cells", 2, "0", "0");
		cones(3);
		Cellules screen = open(Cellules.class, ana).get();
		startMeasure(screen);
		Thread.sleep(1600);
		ShadowLooper.idleMainLooper();
		// the queue starts on the earlier movie; this screen's movie waits behind it
		App.traitementBG.checkMovie();
		screen.findViewById(R.id.relativelayout_cmj_stop_test).performClick();
		assertTrue(texts(screen.relativelayout_cmj_informations_test_mesure).contains(XML.getString("test_nextTest")));
		assertEquals(0, count("SELECT status FROM traitement_background WHERE id <> ?", String.valueOf(earlier)));
		// Deleting the screen's movie before its turn makes that analysis fail once the earlier
		// one is done.
		assertTrue(screen.currentMovie.delete());
		waitForAnalyses();

		assertEquals(2, TraitementBDD.getTraitementWithID(earlier).getStatus());
		// The go beep sits 2 s into an auto chrono movie, so the 6.5 s movie gives 6.5 − 2.0 = 4.5
		// s.
		assertEquals(4.5, number("SELECT value1 FROM result_values WHERE resultId = ?", String.valueOf(earlierResult.getId())), 0.001);
		Cursor c = App.bdd.rawQuery("SELECT status, idResultValues FROM traitement_background WHERE id <> ?", new String[] { String.valueOf(earlier) });
		c.moveToFirst();
		assertEquals(-1, c.getInt(0));
		assertEquals(1, count("SELECT error FROM result_values WHERE id = ?", String.valueOf(c.getInt(1))));
		c.close();
		assertEquals(0, count("SELECT count(*) FROM cellule"));
		// The single try is the earlier movie's success. The failed cells measure adds none and
		// stores no cellule rows.
		assertEquals(1, tries());
		assertTrue(texts(screen.relativelayout_cmj_informations_test_mesure).contains(XML.getString("result_Error")));
	}

	@Test
	public void aQueuedMovieWhoseSessionIsGoneFailsAndTheQueueGoesOn() {
		Traitement orphan = new Traitement();
		// Session 9999 is never inserted, so checkMovie finds no session for this row.
		orphan.setIdTest(9999);
		orphan.setStatus(0);
		orphan.setPathMovie("gone.mp4");
		orphan.setDate(System.currentTimeMillis());
		int gone = (int) TraitementBDD.insertTraitement(orphan);
		App.traitementBG.checkMovie();
		assertEquals(-1, TraitementBDD.getTraitementWithID(gone).getStatus());
		// The failed row gets status -1 and the flag is cleared, so the queue is free to take
		// later rows.
		assertFalse(MTraitementBackground._isActif);
	}

	@Test
	public void thePhoneCameraIsProbedUntilItFitsAndKeepsItsSizesAndFocal() {
		// no video size has a preview size's ratio: the camera does not fit, the first time or later
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		String videoSizes = params.get("video-size-values");
		// With 1000x1000 as the only video size, no video size shares a preview size's ratio. The
		// second probe fails as well, which shows a failed probe is not kept.
		params.set("video-size-values", "1000x1000");
		camera.setParameters(params);
		assertFalse(new FragmentCameraRecording().cameraIsReady());
		assertFalse(new FragmentCameraRecording().cameraIsReady());
		params.set("video-size-values", videoSizes);
		camera.setParameters(params);
		camera.release();
		// Once the video sizes are restored, the probe succeeds. A new fragment then reads the
		// stored probe's recording width and focal length.
		assertTrue(new FragmentCameraRecording().cameraIsReady());
		// later screens take the stored probe
		FragmentCameraRecording stored = new FragmentCameraRecording();
		assertEquals(640, stored.getInformationCamera().widthRecord);
		assertEquals(4.2, stored.getFocal(), 0.001);
	}

	@Test
	public void threeAnalysedMeasuresAreFreeThenDepartOffersThePurchaseUnlessPaid() throws Exception {
		int ana = athlete("Ana");
		// Two tries are already used before the measure, and the new Inapp is created after this
		// value is written.
		RuntimeEnvironment.getApplication().getSharedPreferences("Inapp", 0).edit().putInt("FIT_TESTS_NB_TRY", 2).commit();
		App.inapp = new Inapp();
		chooseTest("Shuttle 20 m", 3, null, null);
		final ChronoAuto screen = open(ChronoAuto.class, ana).get();

		startMeasure(screen);
		stopAfter(screen, 2600);
		// One analysed measure brings the count to 3, the point at which the purchase dialog
		// follows each measure.
		assertEquals(3, tries());
		// after each measure the purchase dialog follows, 3 s later
		waitFor("the purchase dialog", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof DialogInapp;
			}
		});
		Dialog afterMeasure = ShadowDialog.getLatestDialog();
		afterMeasure.dismiss();

		// With the tries used up, Départ opens a new purchase dialog instead of the camera
		// controls.
		screen.findViewById(R.id.relativelayout_cmj_depart).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogInapp);
		assertTrue(ShadowDialog.getLatestDialog() != afterMeasure);
		assertFalse(shown(screen.relativelayout_interface_test_controle_mouvement_camera));

		// paidForTests is set before checkCurrentBuy. The wait then lasts until isValidApplication
		// turns true, after which Départ shows the camera controls.
		IabHelper.paidForTests = true;
		App.inapp.checkCurrentBuy();
		waitFor("the inventory", 2000, new Callable<Boolean>() {
			public Boolean call() {
				return App.inapp.isValidApplication();
			}
		});
		screen.findViewById(R.id.relativelayout_cmj_depart).performClick();
		assertTrue(shown(screen.relativelayout_interface_test_controle_mouvement_camera));
	}
}
