/*
 * Reaches a sprint measure the way a user does, without seeding the screen: from the sprint list's
 * first row through the start button and a tutorial screen, to pinning cones on the phone camera's
 * picture, choosing the athlete in a grid, and the Sprint screen. Each screen is built from the
 * intent the previous one started, so the Sprint screen reads the chosen test, the six cones and
 * the athlete id exactly as those earlier screens stored them. The landscape size qualifier gives
 * PinView a real width and height to draw into and to map touches through.
 */
package com.jalsalio.lloyd.fittests.run;

import static com.jalsalio.lloyd.fittests.run.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jalsalio.lloyd.fittests.run.controllers.tests.TestRunSetPlots;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.Sprint;
import com.jalsalio.lloyd.tools.zoom.PinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A sprint measure reached as the user reaches it: home, Tests, sprint, a test, the cones, the athlete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TestScreenFromHomeTest extends TestScreens {

	@Test
	public void sprintFromHomeThroughConesAndAthleteToItsStoredResult() throws Exception {
		int ana = athlete("Ana");
		Activity start = Screens.row(Screens.list(R.id.vimagetext_sprint), 0);
		start.findViewById(R.id.vimagetext_test_start_depart).performClick();
		Activity tuto = Screens.next(start);
		tuto.findViewById(R.id.nb_btn_next).performClick();
		TestRunSetPlots plots = (TestRunSetPlots) Screens.next(tuto);
		// Idling runs the layout and the posted work the cone screen queued when it started,
		// before its buttons are used.
		ShadowLooper.idleMainLooper();

		// the photo from the phone camera, then six cones on it
		plots.findViewById(R.id.vimagetext_set_plot_validation).performClick();
		PinView pin = plots.findViewById(R.id.imageView);
		Bitmap drawn = Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888);
		// Polls for at most 250 passes of 20 ms, about 5 s. Each pass runs the main looper and
		// draws the view into an offscreen bitmap, which gives the view's drawing work its turn.
		// If the image is still not ready after 5 s, the loop just ends.
		for (int i = 0; i < 250 && !pin.isImageReady(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			pin.draw(new Canvas(drawn));
		}
		for (int i = 0; i < 6; i++) {
			// The cones are tapped on the picture at x = 60, 160, …, 560 and y = 300, then mapped
			// to view coordinates. Each tap gets its own down time, one second after the previous
			// tap, and lifts 50 ms later.
			PointF v = pin.sourceToViewCoord(60 + 100 * i, 300);
			long t = SystemClock.uptimeMillis() + 1000 * (i + 1);
			pin.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.x, v.y, 0));
			pin.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.x, v.y, 0));
		}
		plots.findViewById(R.id.nb_btn_next).performClick();

		Activity selector = Screens.next(plots);
		ShadowLooper.idleMainLooper();
		GridView athletes = null;
		ViewGroup container = selector.findViewById(R.id.linear_layout_profils_selector_container_profils);
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i) instanceof GridView)
				athletes = (GridView) container.getChildAt(i);
		// getTag returns an Object, so the athlete id is boxed before equals. If no cell carries
		// Ana's id, nothing is clicked and the open below fails on its intent.
		for (int i = 0; i < athletes.getChildCount(); i++)
			if (Integer.valueOf(ana).equals(athletes.getChildAt(i).getTag()))
				athletes.performItemClick(athletes.getChildAt(i), i, 0);
		Sprint screen = open(Sprint.class, shadowOf(selector).getNextStartedActivity());
		assertEquals(ana, screen.currentResult.getIdProfile());
		// The end "10" comes from the test behind the list's first row, not from chooseTest.
		assertEquals("10", screen.currentTest.getEnd());
		assertTrue(inSight(screen.relativelayout_cmj_depart));

		startMeasure(screen);
		stopAfter(screen, 3000);
		String result = String.valueOf(screen.currentResult.getId());
		// count returns the first column of the first row, so this asserts that the analysis row's
		// status is 2.
		assertEquals(2, count("SELECT status FROM traitement_background WHERE idResult = ?", result));
		assertEquals(6, count("SELECT count(*) FROM plot_algo"));
		double t10 = number("SELECT t_10 FROM result_values WHERE resultId = ?", result);
		assertTrue(t10 > 0);
		assertTrue(screen.relativelayout_cmj_informations_test_mesure.findViewById(R.id.textview_t10) != null);
	}
}
