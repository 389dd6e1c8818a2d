/*
 * Drives a Sprint screen opened for one athlete through its controls other than the measure
 * itself: adding a second athlete through ProfileSelector's result, moving between athletes,
 * renaming the session in place, replacing the cones and finishing. Each action is checked either
 * in the SQLite tables through TestScreens' count or in the intents that Robolectric's
 * ShadowActivity records. Because the shadow hands back started intents newest first, the last
 * three checks read the results list, then the sessions, then home, in that order.
 */
package com.jalsalio.lloyd.fittests.run;

import static com.jalsalio.lloyd.fittests.run.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jalsalio.lloyd.fittests.run.controllers.home.FitTests;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileSelector;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.TPResultsListViewController;
import com.jalsalio.lloyd.fittests.run.controllers.results.liste.TPTableTestsViewController;
import com.jalsalio.lloyd.fittests.run.controllers.tests.TestRunSetPlots;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.Sprint;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The test screen's own actions, around the measures. */
@RunWith(RobolectricTestRunner.class)
public class TestScreenActionsTest extends TestScreens {

	@Test
	public void athletesAreAddedAndSwitchedTheSessionRenamedConesReplacedAndFinishedToTheResults() throws Exception {
		int ana = athlete("Ana");
		int ben = athlete("Ben");
		// Start "0" and end "20" give the sprint its two distances; chooseTest also clears any
		// session to resume, so opening the screen creates a new session.
		chooseTest("Sprint 0-20", 1, "0", "20");
		// Six cones go into CurrentTest.plots, where the Sprint screen reads them as if
		// TestRunSetPlots had stored them.
		cones(6);
		ActivityController<Sprint> controller = open(Sprint.class, ana);
		Sprint screen = controller.get();
		ShadowActivity shadow = shadowOf(screen);
		// The session id is kept as a string because count's arguments and getTestSessionWithID
		// both take strings.
		String session = String.valueOf(screen.currentTest.getId());

		screen.findViewById(R.id.imageview_cmj_ajout_result).performClick();
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(ProfileSelector.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals("selectionForResult", pick.intent.getStringExtra("typeProfil"));
		// The result carries the profile id as a string under "result". Adding Ben must create a
		// second results row and raise the session's nbParticipants from 1 to 2.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result", String.valueOf(ben)));
		assertEquals("Ben", screen.textview_cmj_player_name.getText().toString());
		assertEquals(2, count("SELECT count(*) FROM results WHERE idTest = ?", session));
		assertEquals(2, count("SELECT nbParticipants FROM test_sessions WHERE id = ?", session));

		// back on the screen, previous and next go round the two athletes
		controller.pause().stop().restart().start().resume();
		// After the lifecycle round trip, Ben, the athlete added last, is current. With two
		// athletes, next leads to Ana and previous leads back to Ben.
		screen.findViewById(R.id.imageview_cmj_suivant).performClick();
		assertEquals("Ana", screen.textview_cmj_player_name.getText().toString());
		screen.findViewById(R.id.imageview_cmj_precedent).performClick();
		assertEquals("Ben", screen.textview_cmj_player_name.getText().toString());

		// Tapping the title shows the edit field. Tapping the background afterwards is what
		// commits the new name, both to test_sessions and to the title view.
		screen.findViewById(R.id.textview_cmj_test_title).performClick();
		assertTrue(shown(screen.edittext_cmj_test_title_edit));
		((EditText) screen.edittext_cmj_test_title_edit).setText("Morning sprints");
		screen.findViewById(R.id.relativelayout_background).performClick();
		assertEquals("Morning sprints", TestSessionsBDD.getTestSessionWithID(session).getName());
		assertEquals("Morning sprints", screen.textview_cmj_test_title.getText().toString());

		screen.findViewById(R.id.vimagetext_replacePlots).performClick();
		assertEquals(TestRunSetPlots.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// home, the sessions, then this session's results on top (the last started comes first)
		screen.findViewById(R.id.relativelayout_cmj_fin).performClick();
		// The results list must carry this session's id, so that it opens on the measures just
		// taken.
		Intent results = shadow.getNextStartedActivity();
		assertEquals(TPResultsListViewController.class.getName(), results.getComponent().getClassName());
		assertEquals(session, results.getStringExtra("idTest"));
		assertEquals(TPTableTestsViewController.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertEquals(FitTests.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
