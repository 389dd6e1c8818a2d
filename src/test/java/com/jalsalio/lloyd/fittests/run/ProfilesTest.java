/*
 * Robolectric tests of athlete profiles, covering the selector grid reached from home, the add and
 * edit form, the profile card and the content providers shared with the sister apps listed in
 * PhoneApps.SISTER_AUTHORITIES. Tests seed data straight into the App.bdd tables (profiles,
 * test_sessions, results, result_values, cellule) or through ProfileBDD. Each next screen is built
 * from the intent the previous one started, through next. await drives the main looper until work
 * the app finishes off the main thread shows up. Photos are written as files under the app's
 * "profile" directory, named by profile id.
 */
package com.jalsalio.lloyd.fittests.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.controllers.home.FitTests;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileActivity;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileAddEdit;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileSelector;
import com.jalsalio.lloyd.fittests.run.host.PhoneApps;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.tools.XML;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	// ---------------------------------------------------------------- jobs

	@Test
	public void profilesTileShowsTheAddTileAndEachProfileWithItsPhoto() throws Exception {
		// Anna gets a 30×20 photo file; Bob gets none, so his tile shows the placeholder.
		int anna = profile("Anna", "Lions");
		profile("Bob", "");
		photo(anna, 30, 20);

		ActivityController<ProfileSelector> list = profilesFromHome();
		GridView grid = grids(list.get()).get(0);
		// Three tiles: the add tile, then Anna, then Bob.
		assertEquals(3, grid.getChildCount());
		// The add tile is tagged with a String, not a profile id; cardOf relies on that to skip
		// it.
		assertEquals("P_ADD_PROFILE", grid.getChildAt(0).getTag());
		assertEquals(XML.getString("profileList_butAddProfile"), text(grid.getChildAt(0), R.id.grid_item_text));
		assertEquals("Anna", text(grid.getChildAt(1), R.id.grid_item_text));
		assertEquals("Bob", text(grid.getChildAt(2), R.id.grid_item_text));

		// Anna's photo comes through the image loader from "file:/" + its path
		ImageView annaPhoto = grid.getChildAt(1).findViewById(R.id.grid_item_image);
		// The photo loads off the main thread; the tile's drawable becomes a BitmapDrawable only
		// once it arrives.
		await(() -> annaPhoto.getDrawable() instanceof BitmapDrawable);
		// The decoded bitmap keeps the file's own 30-pixel width.
		assertEquals(30, ((BitmapDrawable) annaPhoto.getDrawable()).getBitmap().getWidth());
		// the photo tile keeps the add tile's size, its name in sight
		ShadowLooper.idleMainLooper();
		// Both heights are read only after the looper has run the layout that follows the photo
		// load.
		assertEquals(grid.getChildAt(0).getHeight(), grid.getChildAt(1).getHeight());
		assertTrue(TestScreens.inSight(grid.getChildAt(1).findViewById(R.id.grid_item_text)));
		ImageView bobPhoto = grid.getChildAt(2).findViewById(R.id.grid_item_image);
		// With no file, the tile keeps the square placeholder resource.
		assertEquals(R.drawable.profil_photo_carre, shadowOf(bobPhoto.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void folderButtonGroupsByTeamAndIsRemembered() throws Exception {
		profile("Anna", "Lions");
		// A team name with double quotes must survive as the grid's tag, character for character.
		profile("Bob", "Les \"As\"");
		profile("Carl", "Lions");

		ProfileSelector list = profilesFromHome().get();
		list.findViewById(R.id.footer_application_folder).performClick();
		ShadowLooper.idleMainLooper();
		// the "no team" grid comes first, even empty, then one grid per team
		ArrayList<GridView> grids = grids(list);
		assertEquals(3, grids.size());
		// The empty tag marks the no-team grid. Its one child is its add tile, since no profile
		// here lacks a team.
		assertEquals("", grids.get(0).getTag());
		assertEquals(1, grids.get(0).getChildCount());
		assertEquals("Les \"As\"", grids.get(1).getTag());
		// Child 0 of every grid is its add tile, so Bob sits at position 1.
		assertEquals("Bob", text(grids.get(1).getChildAt(1), R.id.grid_item_text));
		assertEquals("Lions", grids.get(2).getTag());
		// The add tile, Anna and Carl.
		assertEquals(3, grids.get(2).getChildCount());

		// a new list keeps the grouping; the folder button again ungroups
		ProfileSelector again = profilesFromHome().get();
		assertEquals(3, grids(again).size());
		again.findViewById(R.id.footer_application_folder).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, grids(again).size());
		// A third selector confirms that ungrouping is stored too.
		assertEquals(1, grids(profilesFromHome().get()).size());
	}

	@Test
	public void addFromATeamGridWithAGalleryPhotoStoresTheProfileAndSendsIt() throws Exception {
		profile("Anna", "Lions");
		ProfileSelector list = profilesFromHome().get();
		list.findViewById(R.id.footer_application_folder).performClick();
		ShadowLooper.idleMainLooper();
		// Index 0 is the no-team grid, so index 1 is Lions.
		GridView lions = grids(list).get(1);
		// Position 0 is the team grid's add tile; adding from it fills in that team.
		click(lions, 0);

		ProfileAddEdit add = next(list, ProfileAddEdit.class).get();
		assertEquals("Lions", field(add, R.id.edittext_add_edit_profile_team));
		// The delete button only applies to an existing profile and is hidden when adding.
		assertEquals(View.GONE, add.findViewById(R.id.vimagetext_add_edit_profile_delete_profile).getVisibility());
		// Typed in lower case; the stored name below is "Zoe Martin", with a capital first letter.
		type(add, R.id.edittext_add_edit_profile_first_lastname, "zoe Martin");
		type(add, R.id.edittext_add_edit_profile_size, "172.5");
		type(add, R.id.edittext_add_edit_profile_weight, "61");
		add.findViewById(R.id.radiobutton_profile_femme).performClick();
		add.findViewById(R.id.textview_add_edit_profile_date_naissance).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.linearlayout_profile_date).getVisibility());
		((WheelView) add.findViewById(R.id.year)).setCurrentItem(2001);
		((WheelView) add.findViewById(R.id.month)).setCurrentItem(0);
		((WheelView) add.findViewById(R.id.day)).setCurrentItem(30);
		// the 31st of January becomes the last day of February, whatever today's date
		((WheelView) add.findViewById(R.id.month)).setCurrentItem(1);
		// Wheel items are indexes: month 0 is January and day 30 is the 31st. Moving to February,
		// month 1, clamps the day to 28, since 2001 is not a leap year.
		assertEquals("28/02/2001", text(add.getWindow().getDecorView(), R.id.textview_add_edit_profile_date_naissance));

		add.findViewById(R.id.iv_take_picture).performClick();
		clickInDialog(R.id.tv_profil_add_edit_choose_picture);
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.png");
		picked.getParentFile().mkdirs();
		// A 400×300 PNG stands in for the gallery's photo.
		png(picked, 400, 300);
		// galleryPicks hands the file back to the form as if the gallery had returned it.
		PhoneApps.galleryPicks(add, picked);
		// the centre square of the picked image, made smaller
		Bitmap shown = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.iv_take_picture)).getDrawable()).getBitmap();
		// The 400×300 image is cut to its centre 300×300 square, then scaled below 300.
		assertEquals(shown.getWidth(), shown.getHeight());
		assertTrue(shown.getWidth() < 300);

		add.findViewById(R.id.nb_btn_next).performClick();
		// Saving ends with the form finishing, which may come after work off the main thread.
		await(add::isFinishing);

		// The query is an SQL condition on the stored, capitalised name.
		Profile zoe = ProfileBDD.getAllProfileWithCondition("name = 'Zoe Martin'").get(0);
		assertEquals("Lions", zoe.getTeam());
		assertEquals(172.5, zoe.getSize(), 0);
		assertEquals(61, zoe.getWeight(), 0);
		// The female radio button stores genre 1.
		assertEquals(1, zoe.getGenre());
		assertEquals("28/02/2001", zoe.getDateDeNaissance_toString());
		// The chosen photo is saved as <id>.jpg in the private "profile" directory.
		assertTrue(new File(add.getDir("profile", 0), zoe.getId() + ".jpg").length() > 0);
		// Every sister provider now holds the new athlete with the Lions team.
		for (String sister : PhoneApps.SISTER_AUTHORITIES)
			assertEquals("Lions", sisterAthlete(sister, "Zoe Martin").getAsString("team"));
	}

	@Test
	public void cardShowsTheDetailsAndTheLastResultOfEachTestType() throws Exception {
		// Born 20 years ago tomorrow, so the birthday is still to come this year.
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -20);
		birth.add(Calendar.DAY_OF_MONTH, 1);
		int anna = profile("Anna", "Lions");
		// The profile is changed in SQL, bypassing ProfileBDD. A size of 0 must show as "-" on the
		// card.
		App.bdd.execSQL("UPDATE profiles SET dateNaissance = ?, size = 0, weight = 58.5 WHERE id = ?",
				new Object[] { birth.getTimeInMillis(), anna });
		// One result per category 1 to 4, each in its own session and each with a distinct
		// participant number.
		result(anna, 1, "Sprint 0-20 m", 100, 5.2, 8.5);
		long cells = result(anna, 2, "Cells", 400, 0, 0);
		result(anna, 3, "60 m", 200, 7.891, 0);
		result(anna, 4, "Stopwatch", 300, 83450, 0);
		// The Cells result's result_values row is looked up, so the cellule rows below can point
		// to it.
		Cursor rv = App.bdd.rawQuery("SELECT id FROM result_values WHERE resultId = ?", new String[] { String.valueOf(cells) });
		rv.moveToFirst();
		// Passage times are plot × 1.5: 1.5, 3.0, 4.5 and 6.0.
		for (int plot = 1; plot <= 4; plot++) {
			ContentValues cell = new ContentValues();
			cell.put("idResultValues", rv.getInt(0));
			cell.put("numPlot", plot);
			cell.put("passageTime", plot * 1.5);
			App.bdd.insert("cellule", null, cell);
		}
		rv.close();

		ProfileSelector list = profilesFromHome().get();
		// In the ungrouped grid, position 0 is the add tile and 1 is Anna.
		click(grids(list).get(0), 1);
		ProfileActivity card = next(list, ProfileActivity.class).get();
		View root = card.getWindow().getDecorView();
		assertEquals("Anna", text(root, R.id.tv_profil_view_name));
		assertEquals(XML.getString("profileList_teamPrefix") + " : Lions", text(root, R.id.tv_profil_view_team));
		// 20 years ago tomorrow: 19 full years
		assertEquals("19 " + XML.getString("profileLblAge"), text(root, R.id.tv_profil_view_age));
		assertEquals("-", text(root, R.id.tv_profil_view_size));
		assertEquals("58.5 " + XML.getString("profileWeightUnit"), text(root, R.id.tv_profil_view_weight));
		assertEquals(R.drawable.profil_photo_carre, shadowOf(((ImageView) card.findViewById(R.id.iv_profil_view)).getDrawable()).getCreatedFromResId());

		ListView cards = card.findViewById(R.id.listview_tests);
		// The card fills its test list after posted work, so the looper is drained before
		// counting.
		ShadowLooper.idleMainLooper();
		// One card per stored test category.
		assertEquals(4, cards.getAdapter().getCount());
		View sprint = cards.getAdapter().getView(0, null, cards);
		assertEquals("Sprint 0-20 m", text(sprint, R.id.textview_testTitle));
		// VMax in km/h from the stored m/s, then AMax (a session from 0)
		assertEquals(String.format("%.1f", 30.6), text(sprint, R.id.textview_value1).split(" ")[0]);
		assertEquals(String.format("%.1f", 5.2), text(sprint, R.id.textview_value2).split(" ")[0]);
		// the cells' passage times, three a row
		LinearLayout rows = cards.getAdapter().getView(1, null, cards).findViewById(R.id.linearlayout_values);
		// Four cells at three a row need two rows.
		assertEquals(2, rows.getChildCount());
		// Cell 1's 1.5 is shown with two decimals.
		assertEquals("Cellule 1 : " + String.format("%.2f", 1.5), text(((LinearLayout) rows.getChildAt(0)).getChildAt(0)));
		assertEquals("Cellule 4 : " + String.format("%.2f", 6.0), text(((LinearLayout) rows.getChildAt(1)).getChildAt(0)));
		// The last row holds only cell 4; its third slot is filled with a single space.
		assertEquals(" ", text(((LinearLayout) rows.getChildAt(1)).getChildAt(2)));
		View chrono = cards.getAdapter().getView(2, null, cards);
		// The 60 m chrono shows its time with three decimals.
		assertEquals(String.format("%.3f", 7.891), text(chrono, R.id.textview_value1));
		// the manual chrono card reads its own descriptor: header and time as min : s : hundredths
		View manual = cards.getAdapter().getView(3, null, cards);
		assertEquals("Stopwatch", text(manual, R.id.textview_testTitle));
		assertEquals(XML.getString("chronoManuelHeaderResult"), text(manual, R.id.textview_nameValue1));
		// 83450 ms is 60000 + 23000 + 450, so 1 min, 23 s and 45 hundredths.
		assertEquals(" 01 : 23 : 45", text(manual, R.id.textview_value1));
	}

	@Test
	public void editFromTheCardWithACameraPhotoUpdatesTheProfileAndTheSisterApps() throws Exception {
		int anna = profile("Anna", "Lions");
		// Only the first sister holds Anna, so that is the only one where a rename can be checked.
		sisterInsert(PhoneApps.SISTER_AUTHORITIES[0], "Anna", "Lions");
		ProfileActivity card = cardOf(anna);
		card.findViewById(R.id.nb_btn_next).performClick();

		ProfileAddEdit edit = next(card, ProfileAddEdit.class).get();
		assertEquals("Anna", field(edit, R.id.edittext_add_edit_profile_first_lastname));
		// A stored size of 0 shows as "-" in the field, and saving it keeps 0, as checked below.
		assertEquals("-", field(edit, R.id.edittext_add_edit_profile_size));
		type(edit, R.id.edittext_add_edit_profile_first_lastname, "Annabel");
		type(edit, R.id.edittext_add_edit_profile_team, "tigers");
		edit.findViewById(R.id.iv_take_picture).performClick();
		clickInDialog(R.id.tv_profil_add_edit_take_picture);
		// cameraTakes returns the bitmap as if from the camera. The 160×120 picture is cut to its
		// centre 120×120 square.
		PhoneApps.cameraTakes(edit, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
		Bitmap shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.iv_take_picture)).getDrawable()).getBitmap();
		assertEquals(120, shown.getWidth());
		assertEquals(120, shown.getHeight());

		edit.findViewById(R.id.nb_btn_next).performClick();
		await(edit::isFinishing);

		Profile p = ProfileBDD.getProfileWithID(String.valueOf(anna));
		assertEquals("Annabel", p.getName());
		// The team typed as "tigers" is saved with a capital first letter.
		assertEquals("Tigers", p.getTeam());
		assertEquals(0, p.getSize(), 0);
		assertTrue(new File(edit.getDir("profile", 0), anna + ".jpg").length() > 0);
		// The sister's row is renamed, so nothing remains under the old name.
		assertNull(sisterAthlete(PhoneApps.SISTER_AUTHORITIES[0], "Anna"));
		assertEquals("Tigers", sisterAthlete(PhoneApps.SISTER_AUTHORITIES[0], "Annabel").getAsString("team"));
	}

	@Test
	public void anEditSavesAfterThePhoneIsTurned() throws Exception {
		int anna = profile("Anna", "Lions");
		ActivityController<ProfileAddEdit> edit = Robolectric.buildActivity(ProfileAddEdit.class,
				new Intent().putExtra("idProfil", String.valueOf(anna))).setup();
		type(edit.get(), R.id.edittext_add_edit_profile_weight, "64");
		// The qualifiers change before recreate, so the rebuilt form comes up in landscape.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
		edit.recreate();
		ShadowLooper.idleMainLooper();
		// The typed weight survives the rebuild without having been saved.
		assertEquals("64", field(edit.get(), R.id.edittext_add_edit_profile_weight));
		edit.get().findViewById(R.id.nb_btn_next).performClick();
		await(edit.get()::isFinishing);
		assertEquals(64, ProfileBDD.getProfileWithID(String.valueOf(anna)).getWeight(), 0);
	}

	@Test
	public void deleteRemovesTheProfileItsPhotoAndTheSisterCopiesAndKeepsItsResults() throws Exception {
		int anna = profile("Anna", "Lions");
		int bob = profile("Bob", "Lions");
		photo(anna, 30, 30);
		for (String sister : PhoneApps.SISTER_AUTHORITIES)
			sisterInsert(sister, "Anna", "Lions");
		long result = result(anna, 3, "60 m", 200, 7.891, 0);
		long bobResult = result(bob, 3, "60 m", 201, 8.0, 0);

		ProfileActivity card = cardOf(anna);
		card.findViewById(R.id.nb_btn_next).performClick();
		ProfileAddEdit edit = next(card, ProfileAddEdit.class).get();
		// Delete opens a confirmation dialog; the profile is removed only from its delete button.
		edit.findViewById(R.id.vimagetext_add_edit_profile_delete_profile).performClick();
		clickInDialog(R.id.tv_dialog_delete_profil_delete);

		// After deletion, the lookup returns a profile with no name rather than null.
		assertNull(ProfileBDD.getProfileWithID(String.valueOf(anna)).getName());
		assertFalse(new File(edit.getDir("profile", 0), anna + ".jpg").exists());
		for (String sister : PhoneApps.SISTER_AUTHORITIES)
			assertNull(sisterAthlete(sister, "Anna"));
		// Anna's result stays, with its athlete set to -1; Bob's result is untouched.
		assertEquals(-1, idProfileOfResult(result));
		assertEquals(bob, idProfileOfResult(bobResult));
		Intent back = shadowOf(edit).getNextStartedActivity();
		assertEquals(ProfileSelector.class.getName(), back.getComponent().getClassName());
		// Going back clears the card and form from the stack above the selector.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void firstLaunchImportsTheSisterAppsAthletesOnce() throws Exception {
		// A staged photo named by the sister's own id, 7, which the first sister insert below
		// refers to.
		File staged = new File(Environment.getExternalStorageDirectory(), "FITTESTS/Profiles/7.jpg");
		staged.getParentFile().mkdirs();
		png(staged, 50, 50);
		sisterInsert(PhoneApps.SISTER_AUTHORITIES[1], "Anna", "Lions", 7);
		sisterInsert(PhoneApps.SISTER_AUTHORITIES[2], "Anna", "Lions");
		sisterInsert(PhoneApps.SISTER_AUTHORITIES[3], "Bob", "");
		staged.delete();

		FitTests home = home();
		// Anna comes from two sisters but is imported once, and Bob once, so two profiles.
		assertEquals(2, ProfileBDD.getAllProfile().size());
		Profile anna = ProfileBDD.getAllProfileWithCondition("name = 'Anna'").get(0);
		assertEquals("Lions", anna.getTeam());
		// Anna's staged photo ends up under her new id in the private directory.
		assertTrue(new File(home.getDir("profile", 0), anna.getId() + ".jpg").length() > 0);

		sisterInsert(PhoneApps.SISTER_AUTHORITIES[0], "Carl", "");
		home();
		// A later launch does not import again, so Carl, added afterwards, is not taken in.
		assertEquals(2, ProfileBDD.getAllProfile().size());
	}

	@Test
	public void exportedProviderAnswersQueryInsertUpdateAndDelete() throws Exception {
		// The provider this app exports for its own athletes.
		Uri run = Uri.parse("content://com.jalsalio.lloyd.fittests.provider.run/athletes");
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		File staging = new File(Environment.getExternalStorageDirectory(), "FITTESTS/Profiles");
		staging.mkdirs();
		png(new File(staging, "12.jpg"), 40, 40);

		// insert: a sister app's athlete with its staged photo (under the sister's id 12)
		Uri added = resolver.insert(run, athlete(12, "Anna", "Lions"));
		int anna = Integer.parseInt(added.getLastPathSegment());
		assertEquals("Lions", ProfileBDD.getProfileWithID(String.valueOf(anna)).getTeam());
		File photo = new File(RuntimeEnvironment.getApplication().getDir("profile", 0), anna + ".jpg");
		assertTrue(photo.length() > 0);

		// query: every athlete, photos staged under this app's ids
		new File(staging, "12.jpg").delete();
		Cursor c = resolver.query(run, null, null, null, null);
		assertTrue(c.moveToFirst());
		// Column 0 is this app's id and column 1 the name.
		assertEquals(anna, c.getInt(0));
		assertEquals("Anna", c.getString(1));
		c.close();
		// The query stages each photo under this app's id, as a copy of the stored file.
		assertEquals(photo.length(), new File(staging, anna + ".jpg").length());

		// update: found by its old name
		ContentValues changed = athlete(12, "Annabel", "Tigers");
		changed.put("oldName", "Anna");
		// The selection is empty; the row is found through the "oldName" value and one row is
		// reported changed.
		assertEquals(1, resolver.update(run, changed, "", null));
		assertEquals("Tigers", ProfileBDD.getProfileWithID(String.valueOf(anna)).getTeam());

		// delete: by name; the photo goes and the results keep no athlete
		long res = result(anna, 3, "60 m", 200, 7.0, 0);
		// For delete, the selection string is the athlete's name.
		assertEquals(1, resolver.delete(run, "Annabel", null));
		assertEquals(0, ProfileBDD.getAllProfile().size());
		assertFalse(photo.exists());
		assertEquals(-1, idProfileOfResult(res));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void saveRefusesAnEmptyNameAndATakenOneButAnEditMayKeepItsName() throws Exception {
		int anna = profile("Anna", "");
		profile("Bob", "");

		// With no idProfil extra the form opens in add mode.
		ProfileAddEdit add = Robolectric.buildActivity(ProfileAddEdit.class).setup().get();
		add.findViewById(R.id.nb_btn_next).performClick();
		// An empty name is refused with its own alert before the duplicate check.
		assertAlert(XML.getString("erreurProfileName_title"));
		type(add, R.id.edittext_add_edit_profile_first_lastname, "Bob");
		add.findViewById(R.id.nb_btn_next).performClick();
		assertAlert(XML.getString("erreurProfileDoublon_title"));
		// After a refused save the form stays open.
		assertFalse(add.isFinishing());

		ProfileAddEdit edit = Robolectric.buildActivity(ProfileAddEdit.class,
				new Intent().putExtra("idProfil", String.valueOf(anna))).setup().get();
		// Taking another profile's name is refused when editing too.
		type(edit, R.id.edittext_add_edit_profile_first_lastname, "Bob");
		edit.findViewById(R.id.nb_btn_next).performClick();
		assertAlert(XML.getString("erreurProfileDoublon_title"));
		// Keeping its own name is not a duplicate, so this save goes through.
		type(edit, R.id.edittext_add_edit_profile_first_lastname, "Anna");
		type(edit, R.id.edittext_add_edit_profile_weight, "70");
		edit.findViewById(R.id.nb_btn_next).performClick();
		await(edit::isFinishing);
		assertEquals(70, ProfileBDD.getProfileWithID(String.valueOf(anna)).getWeight(), 0);
	}

	@Test
	public void aGalleryPickThatIsNotAnImageLeavesThePhotoAsItWas() throws Exception {
		ProfileAddEdit add = Robolectric.buildActivity(ProfileAddEdit.class).setup().get();
		add.findViewById(R.id.iv_take_picture).performClick();
		clickInDialog(R.id.tv_profil_add_edit_choose_picture);
		File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/run.mpg");
		clip.getParentFile().mkdirs();
		// An empty file with a video name stands in for a pick that is not an image.
		clip.createNewFile();
		PhoneApps.galleryPicks(add, clip);
		// The form keeps no path for a pick that cannot be read as an image.
		assertNull(add.currentPicturePath);
		ImageView photo = add.findViewById(R.id.iv_take_picture);
		// The take-picture placeholder stays in place.
		assertEquals(R.drawable.profil_take_picture, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void ageCountsFullYearsOnly() {
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -30);
		Profile p = new Profile();
		p.setDateDeNaissance(birth.getTimeInMillis());
		// The birthday is today, so 30 full years.
		assertEquals(30, p.getAge());
		birth.add(Calendar.DAY_OF_MONTH, 1);
		p.setDateDeNaissance(birth.getTimeInMillis());
		// One day later the birthday is tomorrow, so 29.
		assertEquals(29, p.getAge());
		birth.add(Calendar.MONTH, -2);
		p.setDateDeNaissance(birth.getTimeInMillis());
		// Two months earlier the birthday passed this year, so 30 again.
		assertEquals(30, p.getAge());
	}

	// ---------------------------------------------------------------- helpers

	private static FitTests home() {
		// Building home with setup runs its start-up, which is where the first-launch import takes
		// place.
		return Robolectric.buildActivity(FitTests.class, new Intent(RuntimeEnvironment.getApplication(), FitTests.class)).setup().get();
	}

	private static ActivityController<ProfileSelector> profilesFromHome() {
		FitTests home = home();
		// Clicks the profiles button on home, then builds the selector from the intent it started.
		home.findViewById(R.id.vimagetext_profil).performClick();
		return next(home, ProfileSelector.class);
	}

	/**
	 * Matches tiles by their Integer id tag; the add tile's String tag never matches. If no tile
	 * matches, nothing is started and next fails.
	 */
	private static ProfileActivity cardOf(int id) {
		ProfileSelector list = profilesFromHome().get();
		GridView grid = grids(list).get(0);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (Integer.valueOf(id).equals(grid.getChildAt(i).getTag()))
				click(grid, i);
		return next(list, ProfileActivity.class).get();
	}

	/** The activity that "from" started, built from the app's own intent. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// The screen is built from the very intent the app started, so it sees the same extras and
		// flags.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		// Idled after setup, so work posted during start-up is done before the caller reads the
		// screen.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/**
	 * Idles first so the grids exist. Only GridView children of the container are collected; other
	 * children are skipped.
	 */
	private static ArrayList<GridView> grids(Activity list) {
		ShadowLooper.idleMainLooper();
		LinearLayout container = list.findViewById(R.id.linear_layout_profils_selector_container_profils);
		ArrayList<GridView> grids = new ArrayList<GridView>();
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i) instanceof GridView)
				grids.add((GridView) container.getChildAt(i));
		return grids;
	}

	private static void click(GridView grid, int position) {
		// The id passed is 0, not a profile id; screens find profiles from the tile or its
		// position.
		grid.performItemClick(grid.getChildAt(position), position, 0);
	}

	private static void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checks the dialog is showing before the click and closed after it, so the choice really
		// closed it.
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
		assertFalse(dialog.isShowing());
	}

	private static void assertAlert(String title) {
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(title, text(alert.getWindow().getDecorView(), R.id.textview_dialog_alert_title));
		// Dismissing the alert leaves the form free for the next step.
		alert.dismiss();
	}

	private static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String field(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Runs the main looper until the condition holds: the app's background threads post to it. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds. Each round runs what background threads
		// posted to the main looper.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(condition.getAsBoolean());
	}

	private static int profile(String name, String team) {
		Profile p = new Profile();
		p.setName(name);
		p.setTeam(team);
		// insertProfile returns the new row id as a long; ids here fit in an int.
		return (int) ProfileBDD.insertProfile(p);
	}

	private static void photo(int id, int w, int h) throws Exception {
		// PNG content stored under the .jpg name the app reads.
		png(new File(RuntimeEnvironment.getApplication().getDir("profile", 0), id + ".jpg"), w, h);
	}

	private static void png(File f, int w, int h) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A session of the category with one result of the athlete and one measure. */
	private static long result(int idProfile, int categorie, String typeName, int idParticipant, double value1, double value2) {
		// One session of the given category with one participant and one passage, from "0" to
		// "20"; the card reads the AMax of a run from 0.
		ContentValues session = new ContentValues();
		session.put("type", 0);
		session.put("date", System.currentTimeMillis());
		session.put("name", typeName);
		session.put("nbParticipants", 1);
		session.put("nbPassages", 1);
		session.put("start", "0");
		session.put("end", "20");
		session.put("typeName", typeName);
		session.put("categorie", categorie);
		long idTest = App.bdd.insert("test_sessions", null, session);
		ContentValues result = new ContentValues();
		result.put("idTest", idTest);
		result.put("idProfile", idProfile);
		result.put("idParticipant", idParticipant);
		result.put("nbPassage", 1);
		// The result ties the session to the athlete under the given participant number.
		long idResult = App.bdd.insert("results", null, result);
		ContentValues value = new ContentValues();
		value.put("resultId", idResult);
		value.put("passageId", 1);
		value.put("value1", value1);
		value.put("value2", value2);
		value.put("value3", 0);
		value.put("error", 0);
		App.bdd.insert("result_values", null, value);
		// The result's id is returned, so a test can check later which athlete it points to.
		return idResult;
	}

	private static int idProfileOfResult(long idResult) {
		Cursor c = App.bdd.rawQuery("SELECT idProfile FROM results WHERE id = ?", new String[] { String.valueOf(idResult) });
		// Assumes the row exists; with no row, getInt throws.
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	/**
	 * Columns of one athlete as both this app's and the sister providers' insert and update calls
	 * take them.
	 */
	private static ContentValues athlete(int id, String name, String team) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("name", name);
		v.put("size", 180.0);
		v.put("team", team);
		v.put("weight", 75.0);
		v.put("dateNaissance", 0L);
		v.put("genre", 0);
		return v;
	}

	private static void sisterInsert(String authority, String name, String team) {
		// The sister's own id defaults to 999, which has no staged photo.
		sisterInsert(authority, name, team, 999);
	}

	private static void sisterInsert(String authority, String name, String team, int id) {
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Uri.parse("content://" + authority + "/athletes"), athlete(id, name, team));
	}

	/** The sister app's athlete of that name (columns as ManagerProvider reads them), or null. */
	private static ContentValues sisterAthlete(String authority, String name) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://" + authority + "/athletes"), null, null, null, null);
		assertNotNull(c);
		ContentValues found = null;
		// Every row is scanned; column 1 is the name and column 3 the team. A later row with the
		// same name replaces an earlier one, and null means none matched.
		while (c.moveToNext())
			if (c.getString(1).equals(name)) {
				found = new ContentValues();
				found.put("team", c.getString(3));
			}
		c.close();
		return found;
	}
}
