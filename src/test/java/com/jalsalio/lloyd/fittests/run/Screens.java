package com.jalsalio.lloyd.fittests.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.controllers.help.TPTutoViewController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Going from screen to screen as the app does: each one built from the intent the last fired. */
class Screens {

	static Activity start(Intent it) {
		try {
			return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Activity next(Activity from) {
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** The home screen, reached from the launcher's demo tutorial. */
	static Activity home() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity demo = Robolectric.buildActivity(TPTutoViewController.class, launch).setup().get();
		demo.findViewById(R.id.nb_btn_next).performClick();
		return next(demo);
	}

	/** Home, Tests, then a category's tile: the category's tutorial. */
	static Activity tutorial(int tile) {
		Activity home = home();
		home.findViewById(R.id.vimagetext_tests).performClick();
		Activity categories = next(home);
		categories.findViewById(tile).performClick();
		return next(categories);
	}

	/** The test list of a category's tile, past its tutorial. */
	static Activity list(int tile) {
		Activity tuto = tutorial(tile);
		tuto.findViewById(R.id.nb_btn_next).performClick();
		return next(tuto);
	}

	static Activity row(Activity list, int position) {
		ListView lv = list.findViewById(R.id.listview_tests);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return next(list);
	}

	static String rowText(Activity list, int position) {
		ListView lv = list.findViewById(R.id.listview_tests);
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.textview_type_name)).getText()
				.toString();
	}

	/** The title of the alert shown last, or null. */
	static String alertTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null
				: ((TextView) d.findViewById(R.id.textview_dialog_alert_title)).getText().toString();
	}
}
