/*
 * Walks the test catalogue with Robolectric, from the home screen's tests tile to the category
 * tiles, each tile's tutorial, the category's list of tests, a test's start screen and the
 * add/edit screen. Each step clicks a view, picks up the activity or intent that click produced,
 * and checks titles, extras, visibilities and row texts. Stored tests are read back through
 * TestsBDD to show that saving, editing and deleting reach the tests table. The category numbers
 * the intents carry are 1 for sprint and 3 for the auto chrono.
 */
package com.jalsalio.lloyd.fittests.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileSelector;
import com.jalsalio.lloyd.fittests.run.controllers.tests.RunAddEdit;
import com.jalsalio.lloyd.fittests.run.controllers.tests.RunTestsList;
import com.jalsalio.lloyd.fittests.run.controllers.tests.TestRunSetPlots;
import com.jalsalio.lloyd.fittests.run.models.Test;
import com.jalsalio.lloyd.fittests.run.models.TestsBDD;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The Robolectric runner lets every activity below be created, clicked and inspected on the JVM.
 * The intents that clicks start are then read from the shadows' started-activity queue.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	/** The tests made here go: the database outlives a test (DatabaseSQLite is a singleton). */
	@After
	public void dropCustomTests() {
		// Only rows whose editable column is "1" are deleted, so the seeded built-in tests remain
		// for the next test; the value is bound as a string argument.
		App.bdd.delete("tests", "editable = ?", new String[] { "1" });
	}

	/**
	 * Casts to TextView, which also covers EditText; an id naming another kind of view throws
	 * ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int helpItems(Activity tuto) {
		// The main looper is idled before the adapter is read, so anything the tutorial screen
		// queued on it has run when the count is taken.
		ShadowLooper.idleMainLooper();
		return ((ListView) tuto.findViewById(R.id.hv_list_view)).getAdapter().getCount();
	}

	@org.junit.Test
	public void eachTileShowsItsTutorialThenTheTestsOfItsCategory() {
		Activity home = Screens.home();
		home.findViewById(R.id.vimagetext_tests).performClick();
		Activity categories = Screens.next(home);
		// The four arrays are parallel and indexed by the tile's position; the loop runs over
		// tiles.length, so a shorter titles, items or builtIn array would throw
		// ArrayIndexOutOfBoundsException.
		int[] tiles = { R.id.vimagetext_sprint, R.id.vimagetext_chronoAuto, R.id.vimagetext_chronoManuel };
		String[] titles = { "Sprint", "Auto chrono", "Manual chrono" };
		// the page's items and the tutorial's footer; then the category's built-in tests, first
		int[] items = { 6, 7, 3 };
		String[][] builtIn = { { "Sprint 0-10 m : 0-10m", "Sprint 0-20 m : 0-20m", "Sprint 0-30 m : 0-30m" },
				{ "20 m there and back", "60 m" }, { "Stopwatch" } };
		// For i = 0 the sprint tile must open a tutorial titled "Sprint" with 6 items, then a
		// RunTestsList titled "Sprint" whose rows 0 to 2 are the three sprint distances.
		for (int i = 0; i < tiles.length; i++) {
			categories.findViewById(tiles[i]).performClick();
			Activity tuto = Screens.next(categories);
			assertEquals(titles[i], text(tuto, R.id.nb_tv_title));
			assertEquals(items[i], helpItems(tuto));
			tuto.findViewById(R.id.nb_btn_next).performClick();
			Activity list = Screens.next(tuto);
			assertEquals(RunTestsList.class, list.getClass());
			assertEquals(titles[i], text(list, R.id.nb_tv_title));
			// Only the first builtIn[i].length rows are compared, so rows after the built-in ones
			// are not checked.
			for (int k = 0; k < builtIn[i].length; k++)
				assertEquals(builtIn[i][k], Screens.rowText(list, k));
		}
	}

	@org.junit.Test
	public void dontShowAgainSkipsTheTutorialOfThatTileOnly() {
		Activity home = Screens.home();
		home.findViewById(R.id.vimagetext_tests).performClick();
		Activity categories = Screens.next(home);
		categories.findViewById(R.id.vimagetext_sprint).performClick();
		Activity tuto = Screens.next(categories);
		ListView items = tuto.findViewById(R.id.hv_list_view);
		ShadowLooper.idleMainLooper();
		// The footer is the adapter's last item; its view is built through getView and its delete
		// button clicked, which must start the sprint list directly.
		items.getAdapter().getView(items.getAdapter().getCount() - 1, null, items).findViewById(R.id.footer_hv_delete)
				.performClick();
		Intent list = shadowOf(tuto).getNextStartedActivity();
		assertEquals(RunTestsList.class.getName(), list.getComponent().getClassName());
		assertEquals(1, list.getIntExtra("categorie", 0));

		// The tutorial is started, and the list at once over it
		categories.findViewById(R.id.vimagetext_sprint).performClick();
		// Clicking the sprint tile again must now yield the list intent for category 1, showing
		// that the choice was kept.
		list = shadowOf(categories).getNextStartedActivity();
		assertEquals(RunTestsList.class.getName(), list.getComponent().getClassName());
		assertEquals(1, list.getIntExtra("categorie", 0));
		// The auto chrono tile must still open its own tutorial page, "chrono_auto", so the skip
		// applies only to the sprint tile.
		categories.findViewById(R.id.vimagetext_chronoAuto).performClick();
		assertEquals("chrono_auto", shadowOf(categories).getNextStartedActivity().getStringExtra("helpPage"));
	}

	@org.junit.Test
	public void theListAddsATestOrOpensOneThatStartsByItsCategory() {
		Activity list = Screens.list(R.id.vimagetext_sprint);
		list.findViewById(R.id.imageview_test_list_add_test).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(RunAddEdit.class.getName(), add.getComponent().getClassName());
		assertEquals(1, add.getIntExtra("categorie", 0));

		// Row 2 is the third built-in sprint, 0-30 m, so its start screen shows the start "0" and
		// the end "30".
		Activity start = Screens.row(list, 2);
		assertEquals("Sprint 0-30 m", text(start, R.id.textview_test_start_name));
		assertEquals("0", text(start, R.id.textview_test_start_debut));
		assertEquals("30", text(start, R.id.textview_test_start_fin));
		assertEquals(View.VISIBLE, start.findViewById(R.id.linearlayout_endRun).getVisibility());
		assertEquals(View.GONE, start.findViewById(R.id.textview_label_descriptionTest).getVisibility());
		// a built-in test can't be edited
		assertEquals(View.GONE, start.findViewById(R.id.nb_btn_next).getVisibility());
		// The first press goes to the "demoPlotSprint" tutorial, which carries TestRunSetPlots as
		// the screen to open after it.
		start.findViewById(R.id.vimagetext_test_start_depart).performClick();
		Intent tuto = shadowOf(start).getNextStartedActivity();
		assertEquals("demoPlotSprint", tuto.getStringExtra("helpPage"));
		assertEquals(TestRunSetPlots.class.getName(), tuto.getStringExtra("nextActivity"));
		// Writing true under the page's key in the "skipTuto" preferences makes the next press
		// open TestRunSetPlots at once; commit writes synchronously, so the click sees the value.
		start.getSharedPreferences("skipTuto", 0).edit().putBoolean("demoPlotSprint", true).commit();
		start.findViewById(R.id.vimagetext_test_start_depart).performClick();
		assertEquals(TestRunSetPlots.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		// The first auto chrono test shows a description instead of the start fields, and its
		// start goes through its own tutorial before the profile selection.
		start = Screens.row(Screens.list(R.id.vimagetext_chronoAuto), 0);
		assertEquals(View.GONE, start.findViewById(R.id.linearlayout_startRun).getVisibility());
		assertEquals("Run 20 m, turn round the cone and run back to the start line.",
				text(start, R.id.textview_descriptionTest));
		start.findViewById(R.id.vimagetext_test_start_depart).performClick();
		Activity chronoTuto = Screens.next(start);
		assertEquals("Set up the chrono", text(chronoTuto, R.id.nb_tv_title));
		chronoTuto.findViewById(R.id.nb_btn_next).performClick();
		Intent selector = shadowOf(chronoTuto).getNextStartedActivity();
		assertEquals(ProfileSelector.class.getName(), selector.getComponent().getClassName());
		assertEquals("SelectionForRun", selector.getStringExtra("typeProfil"));

		// The manual chrono skips any tutorial and asks ProfileSelector for a multiple selection.
		start = Screens.row(Screens.list(R.id.vimagetext_chronoManuel), 0);
		start.findViewById(R.id.vimagetext_test_start_depart).performClick();
		selector = shadowOf(start).getNextStartedActivity();
		assertEquals(ProfileSelector.class.getName(), selector.getComponent().getClassName());
		assertEquals("SelectionForRun", selector.getStringExtra("typeProfil"));
		assertTrue(selector.getBooleanExtra("multipleSelection", false));
	}

	/**
	 * The screen opened by the plus button is cast to RunAddEdit; any other screen would throw
	 * ClassCastException.
	 */
	private static RunAddEdit add(Activity list) {
		list.findViewById(R.id.imageview_test_list_add_test).performClick();
		return (RunAddEdit) Screens.next(list);
	}

	/**
	 * Sets the name and both seek bars; end goes to the size seek bar, whose progress the stored
	 * test reports as its end.
	 */
	private static void fill(Activity edit, String name, int start, int end) {
		((EditText) edit.findViewById(R.id.edittext_test_addEdit_nom)).setText(name);
		((SeekBar) edit.findViewById(R.id.seekbar_start)).setProgress(start);
		((SeekBar) edit.findViewById(R.id.seekbar_size)).setProgress(end);
	}

	@org.junit.Test
	public void aCustomSprintIsCreatedEditedAndDeleted() {
		Activity list = Screens.list(R.id.vimagetext_sprint);
		RunAddEdit add = add(list);
		// A new test's screen offers "Cancel" where an existing test's screen differs.
		assertEquals("Cancel", text(add, R.id.textview));
		fill(add, "Flying start", 10, 25);
		((EditText) add.findViewById(R.id.edittext_test_description)).setText("From a rolling start");
		add.findViewById(R.id.vimagetext_test_addEdit_enregistrer).performClick();
		assertTrue(add.isFinishing());

		// The list is restarted with its own intent so that it shows the test just saved; the
		// newest test is expected as the last row.
		list = Screens.start(list.getIntent());
		int last = ((ListView) list.findViewById(R.id.listview_tests)).getAdapter().getCount() - 1;
		// Row text is name, " : ", start, "-", end and "m", so 10 and 25 give "Flying start :
		// 10-25m".
		assertEquals("Flying start : 10-25m", Screens.rowText(list, last));
		Activity start = Screens.row(list, last);
		assertEquals("From a rolling start", text(start, R.id.textview_descriptionTest));
		// A custom test shows "Edit" on the button that built-in tests hide.
		assertEquals("Edit", text(start, R.id.nb_btn_next));
		start.findViewById(R.id.nb_btn_next).performClick();
		Activity edit = Screens.next(start);
		assertEquals("Flying start", text(edit, R.id.edittext_test_addEdit_nom));
		assertEquals(10, ((SeekBar) edit.findViewById(R.id.seekbar_start)).getProgress());
		assertEquals(25, ((SeekBar) edit.findViewById(R.id.seekbar_size)).getProgress());
		// keeping its own name is no duplicate
		((SeekBar) edit.findViewById(R.id.seekbar_size)).setProgress(30);
		edit.findViewById(R.id.nb_btn_next).performClick();
		assertTrue(edit.isFinishing());
		// The test is found again by name; its end is stored as the string "30" and its category
		// as 1, the sprint list it was added from.
		Test stored = TestsBDD.getTestWithTypeName("Flying start");
		assertEquals("30", stored.getEnd());
		assertEquals(1, stored.getCategorie());

		start.findViewById(R.id.nb_btn_next).performClick();
		// An ActivityController is used here instead of Screens.next so that the edit screen's
		// lifecycle can be driven step by step.
		ActivityController<RunAddEdit> editing = Robolectric.buildActivity(RunAddEdit.class,
				shadowOf(start).getNextStartedActivity()).setup();
		edit = editing.get();
		// leaving the screen a moment keeps what was typed
		((EditText) edit.findViewById(R.id.edittext_test_addEdit_nom)).setText("Flying");
		// Pausing, stopping and restarting the screen must not reload the stored name over the one
		// just typed.
		editing.pause().stop().restart().start().resume();
		assertEquals("Flying", text(edit, R.id.edittext_test_addEdit_nom));
		// Deleting returns to the sprint list and removes the row, so a lookup by the old id
		// yields null.
		edit.findViewById(R.id.vimagetext_test_addEdit_supprimer).performClick();
		Intent back = shadowOf(edit).getNextStartedActivity();
		assertEquals(RunTestsList.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("categorie", 0));
		assertNull(TestsBDD.getTestWithID(String.valueOf(stored.getId())));
	}

	@org.junit.Test
	public void aNameMustBeLettersNewAndASprintMustEndAfterItsStart() {
		RunAddEdit add = add(Screens.list(R.id.vimagetext_sprint));
		EditText name = add.findViewById(R.id.edittext_test_addEdit_nom);
		// The name field drops the whole text "Run 2", while letters, a space and an apostrophe
		// are kept.
		name.setText("Run 2");
		assertEquals("", name.getText().toString());
		name.setText("O'Neil run");
		assertEquals("O'Neil run", name.getText().toString());

		// The number of tests is taken before the refused saves, so the later comparison shows
		// that none of them wrote a row.
		ArrayList<Test> before = TestsBDD.getAllTests();
		// Each row holds a name, a start, an end and the alert title expected: an empty name, the
		// name of the built-in manual chrono test, an end equal to the start (20 and 20), and an
		// end before the start (20 and 10).
		Object[][] refused = { { "", 0, 30, "Missing name" }, { "Stopwatch", 0, 30, "Name already used" },
				{ "Rolling start", 20, 20, "Erreur portion de la course" },
				{ "Rolling start", 20, 10, "Erreur portion de la course" } };
		for (Object[] r : refused) {
			fill(add, (String) r[0], (Integer) r[1], (Integer) r[2]);
			add.findViewById(R.id.vimagetext_test_addEdit_enregistrer).performClick();
			assertEquals(r[3], Screens.alertTitle());
			assertFalse(add.isFinishing());
			// The alert is dismissed before the next try, so the next check reads the dialog that
			// try raised.
			ShadowDialog.getLatestDialog().dismiss();
		}
		assertEquals(before.size(), TestsBDD.getAllTests().size());

		// other categories have no distances to check
		RunAddEdit chrono = add(Screens.list(R.id.vimagetext_chronoAuto));
		assertEquals(View.GONE, chrono.findViewById(R.id.linearlayout_infoSprint).getVisibility());
		// An end of 10 after a start of 20 is accepted outside the sprint category, and the test
		// is stored with category 3.
		fill(chrono, "Shuttle", 20, 10);
		chrono.findViewById(R.id.vimagetext_test_addEdit_enregistrer).performClick();
		assertTrue(chrono.isFinishing());
		assertEquals(3, TestsBDD.getTestWithTypeName("Shuttle").getCategorie());
	}
}
