/*
 * Robolectric tests of the history screen for one measure of one athlete, chosen by the "idProfil"
 * and "valueTest" intent extras. The list holds a figures row, a graph row, then one row per
 * session with that athlete's value. Clicking a session row opens a dialog of its passages.
 * Sessions are stored and then given a type through sprint, because the type decides whether a run
 * belongs to the speed history. Speeds are stored in m/s and shown in km/h, so expected texts are
 * built as value × 3.6 to one decimal.
 */
package com.jalsalio.lloyd.fittests.run;

import static com.jalsalio.lloyd.fittests.run.ResultsData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileDetailValue;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.DResultsDetailles;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.tools.XML;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ProfileDetailValueTest {

	/**
	 * session stores the row first. setType and updateTestSessions then write the type back, since
	 * the stored type is what the screen filters on.
	 */
	private static TestSessions sprint(int type, long date) {
		TestSessions t = session(1, "Sprint " + type, date);
		t.setType(type);
		TestSessionsBDD.updateTestSessions(t);
		return t;
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void anAthletesSprintSpeedHistoryHasItsFiguresGraphAndReadOnlyPassages() {
		home();
		long now = System.currentTimeMillis();
		int ann = profile("Ann"), bob = profile("Bob");
		// Ann's speeds are 8.0 in the older session and 9.0 in the newer one, whose passage 2 is
		// an error. Bob's 10.0 belongs to another athlete and must not appear.
		TestSessions older = sprint(23, now - 2 * DAY);
		value(result(older, ann, 1), 1, 5.0, 8.0);
		value(result(older, bob, 1), 1, 5.0, 10.0);
		TestSessions newer = sprint(22, now - DAY);
		Result last = result(newer, ann, 2);
		value(last, 1, 4.0, 9.0);
		error(last, 2);
		// acceleration-only runs are not part of the speed history
		value(result(sprint(21, now), ann, 1), 1, 7.0, 11.0);

		Intent it = new Intent(RuntimeEnvironment.getApplication(), ProfileDetailValue.class);
		it.putExtra("idProfil", String.valueOf(ann));
		it.putExtra("valueTest", "value_1_run");
		// setup runs the full create-start-resume cycle, so the list is filled before rows are
		// read.
		ProfileDetailValue screen = Robolectric.buildActivity(ProfileDetailValue.class, it).setup().get();
		assertEquals(XML.getString("RunVMax"), ((TextView) screen.findViewById(R.id.nb_tv_title)).getText().toString());

		String unit = " " + XML.getString("RunVMaxKMHUnit");
		ListView lv = screen.findViewById(R.id.listview_profil_detail);
		ArrayList<View> rows = rows(lv);
		// Four rows: figures, graph, the newer session, then the older one.
		assertEquals(4, rows.size());
		// 9.0 m/s is the best value, shown as 32.4 km/h.
		assertEquals(String.format("%.1f", 9.0 * 3.6) + unit, text(rows.get(0), R.id.textview_profile_view_header_1_maximum_value));
		// The mean of Ann's 9.0 and 8.0 is 8.5, that is 30.6 km/h. Bob's 10.0, the error passage
		// and the type 21 run's 11.0 are left out of it.
		assertEquals(String.format("%.1f", 8.5 * 3.6) + unit, text(rows.get(0), R.id.textview_profile_view_header_1_moyenne_value));
		assertEquals(String.format("%.1f", 9.0 * 3.6) + unit, text(rows.get(0), R.id.textview_profile_view_header_1_minimum_value));
		ViewGroup graph = rows.get(1).findViewById(R.id.linearlayout_profile_detail_graph);
		assertTrue(graph.getChildAt(0) instanceof GraphicalView);
		DateFormat df = DateFormat.getDateInstance();
		// Session rows start with the newest, dated one day back.
		assertEquals(df.format(new Date(now - DAY)), text(rows.get(2), R.id.textview_profile_detail_date));
		assertEquals(String.format("%.1f", 9.0 * 3.6) + unit, text(rows.get(2), R.id.textview_profile_detail_value_for_date));
		assertEquals(String.format("%.1f", 8.0 * 3.6) + unit, text(rows.get(3), R.id.textview_profile_detail_value_for_date));

		// the passages dialog, with the phone turned
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
		shadowOf(lv).performItemClick(2);
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details instanceof DResultsDetailles);
		ArrayList<View> passages = rows((ListView) details.findViewById(R.id.lv_results_details_player));
		// Only one passage row: the error on passage 2 gets none.
		assertEquals(1, passages.size());
		assertEquals(df.format(new Date(now - DAY)), text(passages.get(0), R.id.textview_profile_detail_date));
		assertEquals(String.format("%.1f", 9.0 * 3.6) + unit, text(passages.get(0), R.id.textview_profile_detail_value_for_date));
		// Passage rows hide their next-screen arrow, so they are read only.
		assertEquals(View.GONE, passages.get(0).findViewById(R.id.imageview_nextActivity).getVisibility());
		// Draining the looper lets the dialog finish its layout before the close button is checked
		// as on screen.
		ShadowLooper.idleMainLooper();
		assertTrue(TestScreens.inSight(details.findViewById(R.id.vimagetext_results_details_close)));
	}

	@Test
	public void aJumpValueOpensWithNoResultRows() {
		home();
		int ann = profile("Ann");
		value(result(sprint(22, System.currentTimeMillis()), ann, 1), 1, 4.0, 9.0);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ProfileDetailValue.class);
		it.putExtra("idProfil", String.valueOf(ann));
		it.putExtra("valueTest", "value_1_cmj");
		ProfileDetailValue screen = Robolectric.buildActivity(ProfileDetailValue.class, it).setup().get();
		ArrayList<View> rows = rows((ListView) screen.findViewById(R.id.listview_profil_detail));
		// Only the figures and graph rows: the stored sprint result has no value for this jump
		// measure. The graph is still drawn with no data.
		assertEquals(2, rows.size());
		assertTrue(((ViewGroup) rows.get(1).findViewById(R.id.linearlayout_profile_detail_graph)).getChildAt(0) instanceof GraphicalView);
	}
}
