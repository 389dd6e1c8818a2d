/*
 * Exercises TestRunSetPlots, where cones are placed for a test: a test's start screen and tutorial
 * lead to it, the camera preview shows guide markers at the distances of a sprint, and the
 * validation button takes a photo. The photo is saved as a JPEG and shown in a PinView, where taps
 * on the picture pin cones that are counted, undone from the footer and handed on to
 * ProfileSelector through CurrentTest.plots. The cells category has no guides and takes between
 * one and ten cones.
 */
package com.jalsalio.lloyd.fittests.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.controllers.camera_native.CameraPreview;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileSelector;
import com.jalsalio.lloyd.fittests.run.controllers.tests.RunTestsList;
import com.jalsalio.lloyd.fittests.run.controllers.tests.TestRunSetPlots;
import com.jalsalio.lloyd.fittests.run.models.CurrentTest;
import com.jalsalio.lloyd.fittests.run.models.Plot;
import com.jalsalio.lloyd.tools.ScreenSize;
import com.jalsalio.lloyd.tools.zoom.PinView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Every test runs with a landscape screen of 640 by 360 dp, so the sizes the view positions are
 * checked against come from that configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ConesTest {

	/** The tests made here go: the database outlives a test (DatabaseSQLite is a singleton). */
	@After
	public void dropCustomTests() {
		// Only rows whose editable column is "1" are deleted, so the built-in tests remain for the
		// next test.
		App.bdd.delete("tests", "editable = ?", new String[] { "1" });
	}

	/** A test of the list, started past its tutorial. */
	private static TestRunSetPlots plotsOf(Activity list, int row) {
		// The start screen, then its tutorial's next button, must lead to TestRunSetPlots; any
		// other screen throws ClassCastException, and the looper is idled so that the new screen's
		// queued work has run.
		Activity start = Screens.row(list, row);
		start.findViewById(R.id.vimagetext_test_start_depart).performClick();
		Activity tuto = Screens.next(start);
		tuto.findViewById(R.id.nb_btn_next).performClick();
		TestRunSetPlots plots = (TestRunSetPlots) Screens.next(tuto);
		ShadowLooper.idleMainLooper();
		return plots;
	}

	/** The validation button takes the photo; PinView shows it once drawn. */
	private static PinView photo(TestRunSetPlots plots) throws InterruptedException {
		plots.findViewById(R.id.vimagetext_set_plot_validation).performClick();
		ShadowLooper.idleMainLooper();
		PinView pin = plots.findViewById(R.id.imageView);
		// Bitmap.createBitmap throws on a zero width or height, so the PinView must be laid out by
		// now.
		Bitmap screen = Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888);
		// Each round sleeps, idles the looper and draws the view into an offscreen bitmap, since
		// the image becomes ready only once drawn; 250 rounds of 20 ms bound the wait at about 5
		// seconds.
		for (int i = 0; i < 250 && !pin.isImageReady(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			pin.draw(new Canvas(screen));
		}
		assertTrue("photo shown", pin.isImageReady());
		return pin;
	}

	/**
	 * Each tap is placed a second later than the one before, so taps never share an event time;
	 * the value stays between tests.
	 */
	private static long time = 0;

	/** A tap at a point of the view. */
	private static void tapView(View v, float x, float y) {
		time += 1000;
		long t = SystemClock.uptimeMillis() + time;
		// A down and an up at the same point 50 ms apart, with no meta keys, make a single tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A tap on a point of the photo. */
	private static void tap(PinView pin, float x, float y) {
		// Converts a point of the photo into the view's coordinates, so taps land on the same
		// picture pixel whatever the scale.
		PointF v = pin.sourceToViewCoord(x, y);
		tapView(pin, v.x, v.y);
	}

	private static String counter(Activity plots) {
		// The counter is the second child of the first row of the plot layout and reads
		// "placed/maximum", such as "0/6".
		ViewGroup row = (ViewGroup) ((ViewGroup) plots.findViewById(R.id.relativelayout_test_run_set_plot)).getChildAt(0);
		return ((TextView) row.getChildAt(1)).getText().toString();
	}

	private static void undo(Activity plots, int times) {
		// Each click on the footer's info text takes back one cone.
		for (int i = 0; i < times; i++)
			plots.findViewById(R.id.footer_application_texte_info).performClick();
	}

	@Test
	public void sprintGuidesThenAPhotoFromThePhoneCameraAndSixCones() throws Exception {
		// Row 1 of the sprint list is the built-in 0-20 m sprint.
		TestRunSetPlots plots = plotsOf(Screens.list(R.id.vimagetext_sprint), 1);
		ViewGroup preview = plots.findViewById(R.id.camera_preview);
		assertEquals(1, preview.getChildCount());
		assertTrue(preview.getChildAt(0) instanceof CameraPreview);

		// the start, middle and end guides of 0-20 m where libFitTests puts them on the preview
		double[] zone = plots.computeConesZone(20, 0);
		ViewGroup guides = plots.findViewById(R.id.testSV);
		// The guides sit on a 4:3 preview: its width is its height times 640 / 480, and each
		// marker is 40 dp wide, converted to pixels.
		int height = (int) ScreenSize.h_height();
		int width = (int) (height * 640 / 480.0);
		int size = (int) (40 * Resources.getSystem().getDisplayMetrics().density);
		String[] labels = { "0m", "10m", "20m" };
		assertEquals(4, guides.getChildCount());
		for (int i = 0; i < 3; i++) {
			ViewGroup guide = (ViewGroup) guides.getChildAt(i + 1);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) guide.getLayoutParams();
			// Expected margins are the zone fraction times the preview size, less half a marker;
			// with a width of 400 px, a fraction of 0.5 and a 60 px marker this gives 200 - 30 =
			// 170. All three guides share the y of zone[1].
			assertEquals((int) (zone[2 * i] * width - size / 2), lp.leftMargin);
			assertEquals((int) (zone[1] * height - size / 2), lp.topMargin);
			assertEquals(labels[i], ((TextView) guide.getChildAt(1)).getText().toString());
		}

		PinView pin = photo(plots);
		// The photo is the only file in the images folder, starts with the JPEG start marker
		// 0xFFD8, and measures 640 by 480; inJustDecodeBounds reads only the size.
		File[] images = new File(Environment.getExternalStorageDirectory(), "FITTESTS/Run/Images").listFiles();
		assertEquals(1, images.length);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(images[0].getPath(), o);
		byte[] jpeg = java.nio.file.Files.readAllBytes(images[0].toPath());
		assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
		assertEquals(640, o.outWidth);
		assertEquals(480, o.outHeight);
		// Taking the photo removes the guides and starts the count at zero of six.
		assertEquals(0, guides.getChildCount());
		assertEquals("0/6", counter(plots));
		// the footer's help now tells how to pin the cones
		plots.findViewById(R.id.footer_application_help).performClick();
		Activity help = Screens.next(plots);
		assertEquals("Pin the cones", ((TextView) help.findViewById(R.id.nb_tv_title)).getText().toString());
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((android.widget.ListView) help.findViewById(R.id.hv_list_view)).getAdapter().getCount());

		// Seven taps from x = 60 to x = 540 in steps of 80 stop at six cones; the seventh is not
		// counted.
		for (int i = 0; i < 7; i++)
			tap(pin, 60 + 80 * i, 300);
		assertEquals("6/6", counter(plots));
		undo(plots, 1);
		assertEquals("5/6", counter(plots));
		// With five cones the next button starts nothing.
		plots.findViewById(R.id.nb_btn_next).performClick();
		assertNull(shadowOf(plots).peekNextStartedActivity());

		// The sixth cone, at (600, 400) of the photo, lets next open ProfileSelector; the stored
		// plot holds those photo coordinates within one pixel.
		tap(pin, 600, 400);
		plots.findViewById(R.id.nb_btn_next).performClick();
		Intent selector = shadowOf(plots).getNextStartedActivity();
		assertEquals(ProfileSelector.class.getName(), selector.getComponent().getClassName());
		assertEquals("SelectionForRun", selector.getStringExtra("typeProfil"));
		assertEquals(6, CurrentTest.plots.size());
		Plot last = CurrentTest.plots.get(5);
		assertEquals(600, last.photoGX, 1);
		assertEquals(400, last.photoGY, 1);
	}

	@Test
	public void aPhotoThatCannotBeWrittenIsNotShownForPinning() throws Exception {
		TestRunSetPlots plots = plotsOf(Screens.list(R.id.vimagetext_sprint), 1);
		File run = new File(Environment.getExternalStorageDirectory(), "FITTESTS/Run");
		// The non-short-circuit or is true whether the folder is created now or was there already.
		assertTrue(run.mkdirs() | run.isDirectory());
		// a file where the photos' folder goes
		assertTrue(new File(run, "Images").createNewFile());
		plots.findViewById(R.id.vimagetext_set_plot_validation).performClick();
		ShadowLooper.idleMainLooper();
		// The four guide children are still there, so the screen stays on the preview rather than
		// moving on to pinning.
		assertEquals(4, ((ViewGroup) plots.findViewById(R.id.testSV)).getChildCount());
	}

	@Test
	public void cellsTakeOneToTenConesAndUndoKeepsNextWhileOneIsLeft() throws Exception {
		// cells have no tile: their list is reached as the code starts it, with category 2
		Activity list = Screens.start(new Intent(RuntimeEnvironment.getApplication(), RunTestsList.class)
				.putExtra("categorie", 2));
		list.findViewById(R.id.imageview_test_list_add_test).performClick();
		Activity add = Screens.next(list);
		((EditText) add.findViewById(R.id.edittext_test_addEdit_nom)).setText("Cells");
		add.findViewById(R.id.vimagetext_test_addEdit_enregistrer).performClick();
		// Row 0 of the restarted list is the cells test just saved; its guide layout holds a
		// single child and no distance markers.
		TestRunSetPlots plots = plotsOf(Screens.start(list.getIntent()), 0);
		assertEquals(1, ((ViewGroup) plots.findViewById(R.id.testSV)).getChildCount());

		PinView pin = photo(plots);
		// outside the picture
		tapView(pin, 1, 1);
		// A tap outside the picture places no cone.
		assertEquals("0/10", counter(plots));
		// Eleven taps from x = 30 to x = 580 in steps of 55 stop at ten cones.
		for (int i = 0; i < 11; i++)
			tap(pin, 30 + 55 * i, 240);
		assertEquals("10/10", counter(plots));

		// Eight undos from ten leave two, and two cones are enough for next to open
		// ProfileSelector with two plots.
		undo(plots, 8);
		assertEquals("2/10", counter(plots));
		plots.findViewById(R.id.nb_btn_next).performClick();
		assertEquals(ProfileSelector.class.getName(),
				shadowOf(plots).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, CurrentTest.plots.size());

		// Three undos from two stop at zero, and next then starts nothing; peek leaves the
		// started-activity queue as it is.
		undo(plots, 3);
		assertEquals("0/10", counter(plots));
		plots.findViewById(R.id.nb_btn_next).performClick();
		assertNull(shadowOf(plots).peekNextStartedActivity());
	}
}
