/*
 * Robolectric tests of the help screen. For a page it shows the page's title string and one list
 * row per item, each with a title and a paragraph, plus an image view only when the item has an
 * image. A page is chosen either by a screen's help button or by the "pageName" and "helpPage"
 * intent extras. Strings are looked up under keys built as help_<page>_…, so a page whose key or
 * item count is out of step with its strings fails here.
 */
package com.jalsalio.lloyd.fittests.run;

import static com.jalsalio.lloyd.fittests.run.StoreTest.home;
import static com.jalsalio.lloyd.fittests.run.StoreTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.controllers.help.ItemListViewHelp;
import com.jalsalio.lloyd.fittests.run.controllers.help.LoadHelp;
import com.jalsalio.lloyd.fittests.run.controllers.help.TPHelpViewController;
import com.jalsalio.lloyd.fittests.run.controllers.parametrage.Parametrage;
import com.jalsalio.lloyd.tools.XML;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: a screen's help button opens its page with the title and items of its strings.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

	private static View row(Activity help, int position) {
		ListView list = help.findViewById(R.id.hv_list_view);
		// With a null convertView the adapter inflates a new row on every call, so each row is
		// checked as the adapter builds it, without laying out the list.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void theSettingsHelpButtonShowsTheParameterPage() {
		// The settings screen is reached from home through its footer button, and help from the
		// settings footer, as a user would go.
		Activity settings = open(home(), R.id.footer_application_parametrage, Parametrage.class);
		Activity help = open(settings, R.id.footer_application_help, TPHelpViewController.class);
		assertEquals(XML.getString("help_parameter_title"), ((TextView) help.findViewById(R.id.nb_tv_title)).getText().toString());
		ListView list = help.findViewById(R.id.hv_list_view);
		// Four items for the parameter page; the loop reads keys p1_i1 to p1_i4.
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View row = row(help, i);
			// For i = 0 the keys are help_parameter_p1_i1_title and help_parameter_p1_i1_text.
			assertEquals(XML.getString("help_parameter_p1_i" + (i + 1) + "_title"), ((TextView) row.findViewById(R.id.hv_title)).getText().toString());
			assertEquals(XML.getString("help_parameter_p1_i" + (i + 1) + "_text"), ((TextView) row.findViewById(R.id.hv_paragraphe)).getText().toString());
			// no image string: the row drops its image view
			assertNull(row.findViewById(R.id.hv_image));
		}
	}

	@Test
	public void theCameraPageShowsItsImagesAndRowsWithoutOneDropTheImage() {
		// as AlertConnexionCamera's help button opens it
		Intent it = new Intent(App.c, TPHelpViewController.class).putExtra("pageName", "tests").putExtra("helpPage", "camera");
		// setup runs create, start and resume, so the list is filled before the count is read.
		Activity help = Robolectric.buildActivity(TPHelpViewController.class, it).setup().get();
		assertEquals(5, ((ListView) help.findViewById(R.id.hv_list_view)).getAdapter().getCount());
		assertNotNull(row(help, 0).findViewById(R.id.hv_image));
		// R's key for item 3's image lacks an underscore, so that row has none
		assertNull(row(help, 2).findViewById(R.id.hv_image));
	}

	@Test
	public void everyPageTheScreensOpenHasATitleAndAllItsItems() throws Exception {
		for (String page : new String[] { "parameter", "profil", "editProfil", "personnalResultDetail", "userList",
				"selectProfil", "support", "testDetail", "camera", "run" }) {
			// Fails when the lookup hands back the key itself instead of a title text.
			assertNotEquals(page, "help_" + page + "_title", XML.getString("help_" + page + "_title"));
			// LoadHelp fills the static ItemsHelp list, which is read right after for this page,
			// so the load must come before the reads.
			LoadHelp.LoadHelp(App.c, page, false);
			// The item count must match the number stored in help_<page>_p1_nbItem. A non-numeric
			// string throws NumberFormatException.
			assertEquals(page, Integer.parseInt(XML.getString("help_" + page + "_p1_nbItem")), LoadHelp.ItemsHelp.size());
			for (ItemListViewHelp item : LoadHelp.ItemsHelp) {
				assertNotNull(page, item._title);
				assertNotNull(page, item._paragraphe);
				// Opening and closing the asset proves the image path exists; a missing file
				// throws an IOException and fails the test.
				if (item._image != null)
					App.c.getAssets().open(item._image).close();
			}
		}
	}
}
