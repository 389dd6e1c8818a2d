/*
 * Robolectric tests that use the results screens the way a user would. Each test starts the home
 * activity, then stores sessions, results, passages, cells and queued movies through the
 * ResultsData helpers. It then opens the results list or one session's screen, clicks views, and
 * checks both the views and the stored rows. The home activity is always built first, before any
 * session is stored. Lists are read only through rows(), which populates the ListView before
 * reading its children, so each check after an action reads the rows again instead of reusing old
 * views.
 */
package com.jalsalio.lloyd.fittests.run;

import static com.jalsalio.lloyd.fittests.run.ResultsData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalsalio.lloyd.fittests.run.controllers.home.FitTests;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileSelector;
import com.jalsalio.lloyd.fittests.run.controllers.tests.TestRunSetPlots;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.DResultsDetailles;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.TPResultsListViewController;
import com.jalsalio.lloyd.fittests.run.controllers.results.liste.TPTableTestsViewController;
import com.jalsalio.lloyd.fittests.run.models.CelluleBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.Traitement;
import com.jalsalio.lloyd.fittests.run.models.TraitementBDD;
import com.jalsalio.lloyd.fittests.run.models.TestsBDD;
import com.jalsalio.lloyd.tools.XML;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * Runs each test under Robolectric, so activities, dialogs and list views can be built and clicked
 * on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	@Test
	public void resultsTileListsTheSessionsAndDeleteModeDeletesTheCheckedOnesWithTheirRows() {
		// The home activity is built before session() looks up catalogue tests by category.
		FitTests home = home();
		long now = System.currentTimeMillis();
		int ann = profile("Ann");
		// The date two days back is reused for this session's queued movie below, which makes it
		// older than the cells session's one.
		TestSessions sprint = session(1, "Monday sprint", now - 2 * DAY);
		Result rs = result(sprint, ann, 1);
		// The id of the stored passage is kept so the check at the end can show that its cell was
		// deleted along with the session.
		int rv = value(rs, 1, 5.0, 8.0);
		cell(rv, 1, 1.5f);
		TestSessions cells = session(2, "Cells", now - DAY);
		Result rc = result(cells, ann, 1);
		int rvc = value(rc, 1, 7.5, 0);
		cell(rvc, 1, 2.5f);
		// the sprint's second movie is still waiting in the queue, older than the cells' one
		queued(sprint, rs, now - 2 * DAY);
		queued(cells, rc, now - DAY);

		TPTableTestsViewController list = openResults(home);
		ListView lv = list.findViewById(R.id.lv_table_test_view);
		ArrayList<View> rows = rows(lv);
		// One row for each of the two stored sessions.
		assertEquals(2, rows.size());
		assertEquals("Monday sprint", text(rows.get(0), R.id.tv_table_tests_view_name));
		// In normal mode a row shows its next arrow.
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.imageview_table_tests_view_suivant).getVisibility());

		// The first click on this button puts the list in delete mode, where each row shows a
		// check mark.
		list.findViewById(R.id.nb_btn_next).performClick();
		rows = rows(lv);
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.imageview_table_tests_view_check_delete).getVisibility());
		// In delete mode, clicking a row checks it instead of opening the session.
		shadowOf(lv).performItemClick(0);
		// The second click deletes the checked sessions. The checks below show that the delete
		// reaches the sprint's results, its passages and their cells, while the cells session's
		// cell stays.
		list.findViewById(R.id.nb_btn_next).performClick();

		rows = rows(lv);
		assertEquals(1, rows.size());
		assertEquals("Cells", text(rows.get(0), R.id.tv_table_tests_view_name));
		assertEquals(1, TestSessionsBDD.getAllTestSessions().size());
		assertTrue(ResultBDD.getResultsWithIDTest(sprint.getId()).isEmpty());
		assertTrue(ResultValuesBDD.getResultValuesWithIDResult(rs.getId()).isEmpty());
		assertTrue(CelluleBDD.getCellulesWithIDResultValues(rv).isEmpty());
		assertEquals(1, CelluleBDD.getCellulesWithIDResultValues(rvc).size());
		// the deleted session's queued movie leaves the queue: the next one is the other session's
		assertEquals(cells.getId(), TraitementBDD.getNextTraitement().getIdTest());
	}

	/**
	 * Formats with one decimal in the default locale, so expected strings use the same decimal
	 * separator as the screen (28.8 or 28,8 for 8.0 * 3.6).
	 */
	private static String f1(double v) {
		return String.format("%.1f", v);
	}

	@Test
	public void aSessionShowsEachAthletesBestAndRefreshesWhenAPendingAnalysisEnds() {
		FitTests home = home();
		int ann = profile("Ann"), bob = profile("Bob"), cid = profile("Cid");
		// session() gives a category 1 session type 23.
		TestSessions t = session(1, "Sprint", System.currentTimeMillis());
		// The passage count of 3 covers the two values and the error stored next.
		Result ra = result(t, ann, 3);
		value(ra, 1, 5.0, 8.0);
		value(ra, 2, 6.0, 7.0);
		error(ra, 3);
		Result rb = result(t, bob, 1);
		// The queue entry's id is kept so the entry can be read back and marked finished later.
		int pending = queued(t, rb, System.currentTimeMillis());
		// a result whose movie was never queued and has no values is dropped
		Result rc = result(t, cid, 1);

		TPResultsListViewController screen = openSession(home, 0);
		assertEquals("Sprint", ((android.widget.TextView) screen.findViewById(R.id.textview_test_title)).getText().toString());
		// Opening the session's screen removes the third athlete's result from storage.
		assertNull(ResultBDD.getResultWithID(rc.getId()));
		ListView lv = screen.findViewById(R.id.lv_results);
		ArrayList<View> rows = rows(lv);
		// Two rows are left: the first athlete's finished result and the second athlete's pending
		// one.
		assertEquals(2, rows.size());
		// best speed (value2, km/h) and best acceleration (value1), errors left out
		assertEquals(f1(8.0 * 3.6), text(rows.get(0), R.id.tv_results_item_value1));
		// The larger value1 of the two good passages is 6.0 (against 5.0). The speed above comes
		// from the larger value2, 8.0, which gives 28.8.
		assertEquals(f1(6.0), text(rows.get(0), R.id.tv_results_item_value2));
		// The failed third passage still counts in the total, though it is left out of the bests.
		assertEquals("3", text(rows.get(0), R.id.tv_results_item_nb_result_values));
		// result() numbered this athlete 1, taken from the session's participant counter.
		assertEquals("1", text(rows.get(0), R.id.tv_results_id_participant));
		assertEquals(View.GONE, rows.get(0).findViewById(R.id.progressBar_loading).getVisibility());
		// While the second athlete's movie waits in the queue, the row shows a loader and hides
		// the detail arrow.
		assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.progressBar_loading).getVisibility());
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.imageview_next_detailValue).getVisibility());

		// Bob's passages: the one in analysis, which cannot be edited yet
		shadowOf(lv).performItemClick(1);
		// The row click opened the details dialog, so it is the latest dialog.
		Dialog details = ShadowDialog.getLatestDialog();
		ListView passages = details.findViewById(R.id.lv_results_details_player);
		// The only passage is the queued analysis, shown with the in-progress string.
		assertEquals(XML.getString("result_traitementEnCours"), text(rows(passages).get(0), R.id.tv_results_details_item_value1));
		details.findViewById(R.id.textview_dialog_results_update).performClick();
		// In edit mode the pending passage gets no delete check mark.
		assertEquals(View.GONE, rows(passages).get(0).findViewById(R.id.imageview_table_tests_view_check_delete).getVisibility());

		// the queue stores Bob's analysis and tells the screen and the dialog
		Traitement done = TraitementBDD.getTraitementWithID(pending);
		// The queue entry gets status 2 and a new passage with value1 3.0 and value2 9.0. Both are
		// then handed to the background queue's sprint handler.
		done.setStatus(2);
		ResultValues rv = new ResultValues();
		rv.setResultId(rb.getId());
		rv.setPassageId(1);
		rv.setValue1(3.0);
		rv.setValue2(9.0);
		App.traitementBG.setResultSprint(done, rv, false);
		// The rows are read again after the handler ran, without reopening the screen or the
		// dialog.
		rows = rows(lv);
		// The second athlete's best speed is now 9.0 * 3.6 = 32.4. The dialog that is already open
		// shows the same value in its passage row.
		assertEquals(f1(9.0 * 3.6), text(rows.get(1), R.id.tv_results_item_value1));
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.progressBar_loading).getVisibility());
		assertEquals(f1(9.0 * 3.6), text(rows(passages).get(0), R.id.tv_results_details_item_value1));
	}

	@Test
	public void resumingASessionGoesToItsTestScreenAfterTheConfirmationPastSevenDays() {
		FitTests home = home();
		int ann = profile("Ann");
		// Three sessions at list positions 0, 1 and 2: a sprint one day old, a chrono eight days
		// old and a stopwatch session from now.
		TestSessions sprint = session(1, "Sprint", System.currentTimeMillis() - DAY);
		value(result(sprint, ann, 1), 1, 5.0, 8.0);
		TestSessions chrono = session(3, "Chrono", System.currentTimeMillis() - 8 * DAY);
		value(result(chrono, ann, 1), 1, 12.5, 0);
		TestSessions manual = session(4, "Stopwatch", System.currentTimeMillis());
		value(result(manual, ann, 1), 1, 83450, 0);

		TPResultsListViewController screen = openSession(home, 0);
		// For the one-day-old session, the resume button starts TestRunSetPlots at once. Before
		// that it sets the current session id and a current test with the session's category, type
		// name and end.
		screen.findViewById(R.id.nb_btn_next).performClick();
		Intent it = shadowOf(screen).getNextStartedActivity();
		assertEquals(TestRunSetPlots.class.getName(), it.getComponent().getClassName());
		assertEquals(sprint.getId(), TestSessionsBDD.currentIdTest);
		assertEquals(1, TestsBDD.currentTest.getCategorie());
		assertEquals(sprint.getTypeName(), TestsBDD.currentTest.getTypeNom());
		assertEquals(sprint.getEnd(), TestsBDD.currentTest.getEnd());

		screen = openSession(home, 1);
		// For the eight-day-old session no activity starts at first: an alert with the time
		// interval message appears instead.
		screen.findViewById(R.id.nb_btn_next).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(XML.getString("testListTimeIntervalMessage"),
				((android.widget.TextView) alert.findViewById(R.id.textview_dialog_alert_message)).getText().toString());
		// After the alert is confirmed, the profile selector starts in run-selection mode, and the
		// chrono session is the current one.
		alert.findViewById(R.id.textview_dialog_alert_valid).performClick();
		it = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProfileSelector.class.getName(), it.getComponent().getClassName());
		assertEquals("SelectionForRun", it.getStringExtra("typeProfil"));
		assertEquals(chrono.getId(), TestSessionsBDD.currentIdTest);

		// a manual chrono session cannot be resumed
		screen = openSession(home, 2);
		// A stopwatch session hides the resume button.
		assertEquals(View.GONE, screen.findViewById(R.id.nb_btn_next).getVisibility());
	}

	/**
	 * Builds the reply that the profile selector is expected to return. It holds the chosen
	 * profile id as a string under "result", and the id of the moved result or passage under the
	 * given key.
	 */
	private static Intent chosen(int idProfile, String key, int id) {
		Intent data = new Intent();
		data.putExtra("result", String.valueOf(idProfile));
		data.putExtra(key, id);
		return data;
	}

	@Test
	public void reassigningAResultMergesItIntoTheAthletesOwnOrMovesItWhole() {
		FitTests home = home();
		int ann = profile("Ann"), bob = profile("Bob"), cid = profile("Cid");
		// Chrono session: the first athlete has two passages, the second athlete has one.
		TestSessions t = session(3, "Chrono", System.currentTimeMillis());
		Result ra = result(t, ann, 2);
		value(ra, 1, 12.5, 0);
		value(ra, 2, 12.0, 0);
		Result rb = result(t, bob, 1);
		int moved = value(rb, 1, 11.0, 0);

		TPResultsListViewController screen = openSession(home, 0);
		ListView lv = screen.findViewById(R.id.lv_results);
		// The second row's reassign icon asks for a profile through startActivityForResult,
		// passing "selectionForResult" and that row's result id.
		rows(lv).get(1).findViewById(R.id.iv_results_item).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ProfileSelector.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals("selectionForResult", asked.intent.getStringExtra("typeProfil"));
		assertEquals(rb.getId(), asked.intent.getIntExtra("idResult", 0));

		// Bob's result goes to Ann, who already has one: one result with three passages
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, chosen(ann, "idResult", rb.getId()));
		// Merging removes the second athlete's result. Its passage becomes passage 3 of the first
		// athlete's result, after that result's two passages, and the session's participant count
		// drops to 1.
		assertNull(ResultBDD.getResultWithID(rb.getId()));
		assertEquals(3, ResultBDD.getResultWithID(ra.getId()).getNbPassage());
		assertEquals(ra.getId(), ResultValuesBDD.getResultValuesWithID(moved).getResultId());
		assertEquals(3, ResultValuesBDD.getResultValuesWithID(moved).getPassageId());
		assertEquals(1, TestSessionsBDD.getTestSessionWithID(String.valueOf(t.getId())).getNbParticipants());
		ArrayList<View> rows = rows(lv);
		assertEquals(1, rows.size());
		assertEquals("3", text(rows.get(0), R.id.tv_results_item_nb_result_values));
		// The value is printed with three decimals: 12.5 gives 12.500 in a dot locale.
		assertEquals(String.format("%.3f", 12.5), text(rows.get(0), R.id.tv_results_item_value1));

		// to an athlete without a result here, the whole result changes hands
		rows.get(0).findViewById(R.id.iv_results_item).performClick();
		// The third athlete has no result in this session, so the result itself changes profile
		// and keeps its three passages.
		asked = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, chosen(cid, "idResult", ra.getId()));
		assertEquals(cid, ResultBDD.getResultWithID(ra.getId()).getIdProfile());
		assertEquals(3, ResultBDD.getResultWithID(ra.getId()).getNbPassage());

		// given back to its own athlete, the result stays whole
		rows(lv).get(0).findViewById(R.id.iv_results_item).performClick();
		asked = shadowOf(screen).getNextStartedActivityForResult();
		// Picking the profile that already owns the result leaves its passages and the single row
		// as they were.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, chosen(cid, "idResult", ra.getId()));
		assertEquals(3, ResultBDD.getResultWithID(ra.getId()).getNbPassage());
		assertEquals(3, ResultValuesBDD.getResultValuesWithIDResult(ra.getId()).size());
		assertEquals(1, rows(lv).size());
	}

	/**
	 * Landscape at 640x360 dp, so the close control is checked with the phone turned.
	 */
	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	public void anAthletesPassagesShowTheirSplitsAndEditModeDeletesTheCheckedOnes() {
		FitTests home = home();
		int ann = profile("Ann");
		TestSessions t = session(1, "Sprint", System.currentTimeMillis());
		Result ra = result(t, ann, 3);
		// Five split times: t0 0 and t10 1.75. The row shows "-" for t0 and "T10 : 1.75" for t10.
		value(ra, 1, 5.0, 8.0, 0, 1.75, 0, 0, 0);
		value(ra, 2, 4.0, 9.0);
		error(ra, 3);

		TPResultsListViewController screen = openSession(home, 0);
		ListView lv = screen.findViewById(R.id.lv_results);
		rows(lv);
		shadowOf(lv).performItemClick(0);
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details instanceof DResultsDetailles);
		ListView passages = details.findViewById(R.id.lv_results_details_player);
		ArrayList<View> rows = rows(passages);
		// Three rows: the two good passages and the error.
		assertEquals(3, rows.size());
		assertEquals("1", text(rows.get(0), R.id.tv_results_details_passageId));
		assertEquals(f1(8.0 * 3.6), text(rows.get(0), R.id.tv_results_details_item_value1));
		assertEquals(f1(5.0), text(rows.get(0), R.id.tv_results_details_item_value2));
		assertEquals("-", text(rows.get(0), R.id.textview_t0));
		assertEquals("T10 : " + String.format("%.2f", 1.75), text(rows.get(0), R.id.textview_t10));
		android.widget.TextView failed = rows.get(2).findViewById(R.id.tv_results_details_item_value1);
		assertEquals(XML.getString("result_Error"), failed.getText().toString());
		// The failed passage shows the error string in red.
		assertEquals(Color.RED, failed.getCurrentTextColor());
		// Close in sight with the phone turned
		ShadowLooper.idleMainLooper();
		// The main looper has been idled, so layout is done before TestScreens.inSight checks the
		// close control.
		assertTrue(TestScreens.inSight(details.findViewById(R.id.vimagetext_results_details_close)));

		details.findViewById(R.id.textview_dialog_results_update).performClick();
		rows = rows(passages);
		// Edit mode shows a check mark on each good passage row.
		assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.imageview_table_tests_view_check_delete).getVisibility());
		rows.get(1).findViewById(R.id.imageview_table_tests_view_check_delete).performClick();
		rows.get(2).findViewById(R.id.imageview_table_tests_view_check_delete).performClick();
		// The second click on the update control deletes the checked passages 2 and 3.
		details.findViewById(R.id.textview_dialog_results_update).performClick();

		assertEquals(1, ResultValuesBDD.getResultValuesWithIDResult(ra.getId()).size());
		// The result's passage count follows the deletions down to 1.
		assertEquals(1, ResultBDD.getResultWithID(ra.getId()).getNbPassage());
		assertEquals(1, rows(passages).size());
		// the session's list shows what is left: the deleted passage's best speed is gone
		View row = rows(lv).get(0);
		assertEquals("1", text(row, R.id.tv_results_item_nb_result_values));
		// Before the delete, passage 2's value2 of 9.0 gave a best of 32.4. Only 8.0 is left now,
		// so the best is 28.8.
		assertEquals(f1(8.0 * 3.6), text(row, R.id.tv_results_item_value1));
	}

	@Test
	public void aPassageMovesToAnotherAthleteAsTheirNextPassageOrTheirFirstResult() {
		FitTests home = home();
		int ann = profile("Ann"), bob = profile("Bob"), cid = profile("Cid");
		// Stopwatch session: the first athlete has 83450 and 90000, the second athlete has 70000.
		TestSessions t = session(4, "Stopwatch", System.currentTimeMillis());
		Result ra = result(t, ann, 2);
		int first = value(ra, 1, 83450, 0);
		int second = value(ra, 2, 90000, 0);
		Result rb = result(t, bob, 1);
		value(rb, 1, 70000, 0);

		TPResultsListViewController screen = openSession(home, 0);
		ListView lv = screen.findViewById(R.id.lv_results);
		// 90000 is shown as minutes : seconds : hundredths, 01 : 30 : 00. In the dialog, 83450 is
		// shown as 01 : 23 : 45.
		assertEquals(" 01 : 30 : 00", text(rows(lv).get(0), R.id.tv_results_item_value1));
		shadowOf(lv).performItemClick(0);
		Dialog details = ShadowDialog.getLatestDialog();
		ListView passages = details.findViewById(R.id.lv_results_details_player);
		assertEquals(" 01 : 23 : 45", text(rows(passages).get(0), R.id.textview_value1));

		// A passage row's reassign icon asks with request code 2 and passes the passage id under
		// "idResultValues".
		rows(passages).get(1).findViewById(R.id.iv_results_item).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(2, asked.requestCode);
		assertEquals("selectionForResult", asked.intent.getStringExtra("typeProfil"));
		assertEquals(second, asked.intent.getIntExtra("idResultValues", 0));
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, chosen(bob, "idResultValues", second));

		ResultValues moved = ResultValuesBDD.getResultValuesWithID(second);
		// The moved passage becomes the second athlete's passage 2. The counts become 2 for the
		// second athlete and 1 for the first.
		assertEquals(rb.getId(), moved.getResultId());
		assertEquals(2, moved.getPassageId());
		assertEquals(2, ResultBDD.getResultWithID(rb.getId()).getNbPassage());
		assertEquals(1, ResultBDD.getResultWithID(ra.getId()).getNbPassage());
		assertEquals(1, rows(passages).size());

		// Ann's last passage goes to Cid, who has no result: Ann's result goes, Cid's is made
		rows(passages).get(0).findViewById(R.id.iv_results_item).performClick();
		asked = shadowOf(screen).getNextStartedActivityForResult();
		// The first athlete's last passage goes to the third athlete. The first athlete's result
		// is deleted and a new one-passage result is made for the third, so the session keeps 2
		// participants.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, chosen(cid, "idResultValues", first));
		assertNull(ResultBDD.getResultWithID(ra.getId()));
		Result rc = ResultBDD.getResultWithID(ResultValuesBDD.getResultValuesWithID(first).getResultId());
		assertEquals(cid, rc.getIdProfile());
		assertEquals(1, rc.getNbPassage());
		assertEquals(2, TestSessionsBDD.getTestSessionWithID(String.valueOf(t.getId())).getNbParticipants());
		ArrayList<View> rows = rows(lv);
		assertEquals(2, rows.size());
		// Participant numbers read 1 and 2, with no gap left by the deleted result.
		assertEquals("1", text(rows.get(0), R.id.tv_results_id_participant));
		assertEquals("2", text(rows.get(1), R.id.tv_results_id_participant));
	}

	@Test
	public void cellsShowTheirConeCountAndEachPassagesConeTimes() {
		FitTests home = home();
		int ann = profile("Ann");
		// Cells session: passage 1 has three cells, passage 2 has one.
		TestSessions t = session(2, "Cells", System.currentTimeMillis());
		Result r = result(t, ann, 2);
		int rv = value(r, 1, 7.5, 0);
		cell(rv, 1, 1.2f);
		cell(rv, 2, 2.5f);
		cell(rv, 3, 3.75f);
		cell(value(r, 2, 6.0, 0), 1, 1.1f);

		TPResultsListViewController screen = openSession(home, 0);
		ListView lv = screen.findViewById(R.id.lv_results);
		// The list row shows 3 as its cell count.
		assertEquals("3", text(rows(lv).get(0), R.id.tv_results_item_value1));
		shadowOf(lv).performItemClick(0);
		ArrayList<View> rows = rows((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_results_details_player));
		assertEquals(2, rows.size());
		assertEquals(f1(7.5), text(rows.get(0), R.id.textview_value1));
		ViewGroup cones = rows.get(0).findViewById(R.id.linearlayout_values);
		// two columns: cones 1 and 2, then cone 3 and a blank
		assertEquals(2, cones.getChildCount());
		String[] shown = { "Cellule 1 : " + String.format("%.2f", 1.2f), "Cellule 2 : " + String.format("%.2f", 2.5f),
				"Cellule 3 : " + String.format("%.2f", 3.75f), " " };
		// Cell i sits in column i / 2, slot i % 2. So i = 2 (cell 3) is column 1, slot 0, and i =
		// 3 is the blank filler in column 1, slot 1.
		for (int i = 0; i < 4; i++)
			assertEquals(shown[i], ((android.widget.TextView) ((ViewGroup) cones.getChildAt(i / 2)).getChildAt(i % 2)).getText().toString());
	}
}
