/*
 * Times the manual stopwatch screen, ChronoManuel, for the profiles put in MChronoManuel.profiles
 * or the one passed as idProfil. Opening the screen creates a test session, or reuses the one
 * TestSessionsBDD.currentIdTest names, with one result per athlete. Taps on the profile grid while
 * the stopwatch runs add passages, which are read back through ResultBDD and ResultValuesBDD. Time
 * moves only through the main looper's idleFor, so SystemClock.elapsedRealtime advances by exactly
 * the waited amount and the expected times are exact. The last test counts the free tries in the
 * "Inapp" preferences and in Inapp.FIT_TESTS_NB_TRY.
 */
package com.jalsalio.lloyd.fittests.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.controllers.home.FitTests;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.TPResultsListViewController;
import com.jalsalio.lloyd.fittests.run.controllers.results.liste.TPTableTestsViewController;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.ChronoManuelInfo;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.ChronoManuel.ChronoManuel;
import com.jalsalio.lloyd.fittests.run.models.MChronoManuel;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.TestsBDD;
import com.jalsalio.lloyd.inapp.DialogInapp;
import com.jalsalio.lloyd.inapp.Inapp;
import com.jalsalio.lloyd.tools.XML;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ChronoManuelTest {

	/**
	 * Keeps the default zone so that restoreZone can put it back after each test.
	 */
	private TimeZone zone;

	@Before
	public void startTheAppAndPickTheManualChrono() {
		// a zone half an hour off UTC: a duration must show the same
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		// Static state that the tests below change is reset here: no chosen profiles, no session
		// to resume and no free tries used.
		MChronoManuel.profiles.clear();
		TestSessionsBDD.currentIdTest = 0;
		Inapp.FIT_TESTS_NB_TRY = 0;
		// the home screen seeds the built-in tests; RunStart then publishes the chosen one
		Robolectric.buildActivity(FitTests.class).setup();
		// Category 4 is the manual chrono, and its first test becomes the current one.
		TestsBDD.currentTest = TestsBDD.getTestsWithCategorie(4).get(0);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private Profile profile(String name) {
		Profile p = new Profile();
		p.setName(name);
		p.setTeam("");
		// The insert must return a positive row id; the profile is read back by that id so that
		// the caller gets it with its id set.
		long id = ProfileBDD.insertProfile(p);
		assertTrue(id > 0);
		return ProfileBDD.getProfileWithID(String.valueOf(id));
	}

	/** As ProfileSelector starts it: after a multiple selection (no extras), or with idProfil. */
	private ChronoManuel open(String idProfil) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ChronoManuel.class);
		if (idProfil != null)
			it.putExtra("idProfil", idProfil);
		// setup() takes the activity through create, start and resume, so the session is made
		// before open returns.
		return Robolectric.buildActivity(ChronoManuel.class, it).setup().get();
	}

	private void tap(Activity a, int position) {
		// The grid is the first child of the profiles layout; a fresh item view is built for the
		// click and the position doubles as the item id.
		GridView grid = (GridView) ((LinearLayout) a.findViewById(R.id.linearlayout_profiles)).getChildAt(0);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private void wait(int ms) {
		// Advances the paused main looper's clock by ms and runs every task that falls due, the
		// stopwatch's updates among them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The session made last (the database may hold earlier tests' sessions). */
	private TestSessions lastSession() {
		// The highest id wins; with no sessions at all the result is null.
		TestSessions last = null;
		for (TestSessions s : TestSessionsBDD.getAllTestSessions())
			if (last == null || s.getId() > last.getId())
				last = s;
		return last;
	}

	private ArrayList<ResultValues> passages(Result r) {
		return ResultValuesBDD.getResultValuesWithIDResult(r.getId());
	}

	@Test
	public void twoAthletesAreTimedStoredAndLeadToTheirResults() {
		Profile ann = profile("Ann"), bob = profile("Bob");
		MChronoManuel.profiles.add(ann);
		MChronoManuel.profiles.add(bob);
		// Session count before opening, so the assertion below shows that exactly one session was
		// added.
		int sessions = TestSessionsBDD.getAllTestSessions().size();
		ChronoManuel a = open(null);

		assertEquals(sessions + 1, TestSessionsBDD.getAllTestSessions().size());
		TestSessions s = lastSession();
		assertEquals(4, s.getCategorie());
		// The session name is the chrono label, the default test name and the session's date in
		// the default date format, joined by spaces.
		assertEquals(XML.getString("testChronoManuel_Chrono") + " " + XML.getString("DefaultTestName") + " "
				+ DateFormat.getDateInstance().format(new Date(s.getDate())), s.getName());
		assertEquals(2, s.getNbParticipants());
		ArrayList<Result> results = ResultBDD.getResultsWithIDTest(s.getId());
		// Results follow the order of MChronoManuel.profiles, with participant ids 1 and 2.
		assertEquals(ann.getId(), results.get(0).getIdProfile());
		assertEquals(1, results.get(0).getIdParticipant());
		assertEquals(bob.getId(), results.get(1).getIdProfile());
		assertEquals(2, results.get(1).getIdParticipant());

		tap(a, 0); // stopwatch not started: nothing is recorded
		View startStop = a.findViewById(R.id.vimagetext_start_stop);
		startStop.performClick();
		// Passage times are measured from this instant: first athlete at 83450 ms, second at
		// 84450, first again at 84950, and the stop at 84950.
		long start = SystemClock.elapsedRealtime();
		wait(83450);
		tap(a, 0);
		wait(1000);
		long bobTime = SystemClock.elapsedRealtime() - start;
		tap(a, 1);
		wait(500);
		long annTime = SystemClock.elapsedRealtime() - start;
		tap(a, 0);
		startStop.performClick();
		long stop = SystemClock.elapsedRealtime() - start;
		wait(500);
		tap(a, 1); // stopped: nothing more

		results = ResultBDD.getResultsWithIDTest(s.getId());
		Result rAnn = results.get(0), rBob = results.get(1);
		// The first athlete has two passages and the second one; the taps before the start and
		// after the stop added none.
		assertEquals(2, rAnn.getNbPassage());
		assertEquals(1, rBob.getNbPassage());
		ArrayList<ResultValues> annTimes = passages(rAnn), bobTimes = passages(rBob);
		assertEquals(2, annTimes.size());
		assertEquals(1, bobTimes.size());
		assertEquals(1, annTimes.get(0).getPassageId());
		// The double comparison uses a delta of 0, so the stored value must equal the elapsed
		// milliseconds.
		assertEquals(83450, annTimes.get(0).getValue1(), 0);
		assertEquals(2, annTimes.get(1).getPassageId());
		assertEquals(annTime, annTimes.get(1).getValue1(), 0);
		assertEquals(bobTime, bobTimes.get(0).getValue1(), 0);

		ChronoManuelInfo info = new ChronoManuelInfo(s);
		// 83450 ms is 1 minute, 23 seconds and 45 hundredths, shown as " 01 : 23 : 45".
		assertEquals(" 01 : 23 : 45", info.localizedValues(annTimes.get(0), rAnn).get(0));
		// The best value of a result is expected to be its latest passage, 84950 ms here.
		assertEquals(info.localizedValues(annTimes.get(1), rAnn), info.getMaxValues(rAnn));
		ResultValues stopped = new ResultValues();
		stopped.setValue1(stop);
		// The timer shows the time at which the stopwatch was stopped, formatted like a passage.
		assertEquals(info.localizedValues(stopped, null).get(0), ((TextView) a.findViewById(R.id.textview_timer)).getText().toString());

		// the passage list, newest first
		ListView list = a.findViewById(R.id.listview_passage_time);
		// Three passages give three rows; newest first puts the earliest passage, at 83450 ms, in
		// row 2.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Ann", ((TextView) row.findViewById(R.id.textview_profileName)).getText().toString());
		assertEquals(" 01 : 23 : 45", ((TextView) row.findViewById(R.id.textview_tempsPassage)).getText().toString());

		// The next button starts three screens in turn: the session's results with its id as a
		// string, the results table, then the home screen with FLAG_ACTIVITY_CLEAR_TOP.
		a.findViewById(R.id.nb_btn_next).performClick();
		Intent results1 = shadowOf(a).getNextStartedActivity();
		assertEquals(TPResultsListViewController.class.getName(), results1.getComponent().getClassName());
		assertEquals(String.valueOf(s.getId()), results1.getStringExtra("idTest"));
		assertEquals(TPTableTestsViewController.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(FitTests.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void aResumedSessionAddsAMissingAthleteAndKeepsCounting() {
		Profile ann = profile("Ann"), bob = profile("Bob");
		MChronoManuel.profiles.add(ann);
		ChronoManuel first = open(null);
		first.findViewById(R.id.vimagetext_start_stop).performClick();
		wait(2000);
		// One passage at 2000 ms for the only athlete, in a session with one participant.
		tap(first, 0);
		TestSessions s = lastSession();
		String name = s.getName();
		int sessions = TestSessionsBDD.getAllTestSessions().size();

		// as the results screen's "resume" sets it, then ProfileSelector with one athlete
		TestSessionsBDD.currentIdTest = s.getId();
		// Opening with a second athlete's id adds that athlete as participant 2 to the same
		// session and makes no new session.
		ChronoManuel resumed = open(String.valueOf(bob.getId()));
		s = TestSessionsBDD.getTestSessionWithID(String.valueOf(s.getId()));
		assertEquals(sessions, TestSessionsBDD.getAllTestSessions().size());
		assertEquals(name, s.getName());
		assertEquals(2, s.getNbParticipants());
		ArrayList<Result> results = ResultBDD.getResultsWithIDTest(s.getId());
		assertEquals(bob.getId(), results.get(1).getIdProfile());
		assertEquals(2, results.get(1).getIdParticipant());

		// Opening with an athlete who is already a participant adds no result.
		resumed = open(String.valueOf(ann.getId()));
		assertEquals(2, ResultBDD.getResultsWithIDTest(s.getId()).size());
		// The stopwatch counts from zero again, so the tap after 3000 ms stores 3000, while the
		// passage number continues at 2.
		resumed.findViewById(R.id.vimagetext_start_stop).performClick();
		wait(3000);
		tap(resumed, 0);
		tap(resumed, 1);
		results = ResultBDD.getResultsWithIDTest(s.getId());
		assertEquals(2, results.get(0).getNbPassage());
		ResultValues second = passages(results.get(0)).get(1);
		assertEquals(2, second.getPassageId());
		assertEquals(3000, second.getValue1(), 0);
		// The second athlete's first tap in the resumed session is their only passage.
		assertEquals(1, passages(results.get(1)).size());
	}

	@Test
	public void threeRunsUnpaidUseUpTheFreeTriesThenStartOffersThePurchaseAndRecordsNothing() {
		MChronoManuel.profiles.add(profile("Ann"));
		ChronoManuel a = open(null);
		View startStop = a.findViewById(R.id.vimagetext_start_stop);
		// Each run is a start, a wait, two taps and a stop; both the preference and the static
		// counter must equal the run's number, 1 to 3.
		for (int run = 1; run <= 3; run++) {
			startStop.performClick();
			wait(1000);
			tap(a, 0);
			tap(a, 0); // one try a run, not a passage
			startStop.performClick();
			assertEquals(run, App.c.getSharedPreferences("Inapp", 0).getInt("FIT_TESTS_NB_TRY", 0));
			assertEquals(run, Inapp.FIT_TESTS_NB_TRY);
		}
		// The fourth start must raise a new dialog, and it must be a DialogInapp.
		Dialog before = ShadowDialog.getLatestDialog();
		startStop.performClick();
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogInapp);
		wait(1000);
		tap(a, 0);
		Result r = ResultBDD.getResultsWithIDTest(lastSession().getId()).get(0);
		// Three runs of two taps give 6 passages; the tap after the refused start leaves the count
		// at 6.
		assertEquals(6, r.getNbPassage());
		assertEquals(6, passages(r).size());
	}
}
