package com.jalsalio.lloyd.fittests.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalsalio.lloyd.fittests.run.controllers.camera_native.CameraPreview;
import com.jalsalio.lloyd.fittests.run.controllers.help.TPTutoViewController;
import com.jalsalio.lloyd.fittests.run.controllers.tests.RunStart;
import com.jalsalio.lloyd.fittests.run.controllers.tests.RunTestsList;
import com.jalsalio.lloyd.fittests.run.controllers.tests.TestRunSetPlots;
import com.jalsalio.lloyd.fittests.run.models.CurrentTest;
import com.jalsalio.lloyd.tools.zoom.PinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ConesTest {

	private static Activity next(Activity from) {
		Intent it = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The app from its launcher to the test list of a category's tile. */
	static Activity list(int tile) {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity demo = Robolectric.buildActivity(TPTutoViewController.class, launch).setup().get();
		demo.findViewById(R.id.nb_btn_next).performClick();
		Activity home = next(demo);
		home.findViewById(R.id.vimagetext_tests).performClick();
		Activity categories = next(home);
		categories.findViewById(tile).performClick();
		Activity tuto = next(categories);
		tuto.findViewById(R.id.nb_btn_next).performClick();
		return next(tuto);
	}

	/** The sprint 0-10 m test's TestRunSetPlots, reached from its list as the app goes. */
	private static TestRunSetPlots openSprint() {
		Activity tests = list(R.id.vimagetext_sprint);
		ListView lv = tests.findViewById(R.id.listview_tests);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Activity start = next(tests);
		start.findViewById(R.id.vimagetext_test_start_depart).performClick();
		Activity tuto = next(start);
		tuto.findViewById(R.id.nb_btn_next).performClick();
		return (TestRunSetPlots) next(tuto);
	}

	private static void waitReady(PinView pin) throws InterruptedException {
		Bitmap screen = Bitmap.createBitmap(Math.max(1, pin.getWidth()), Math.max(1, pin.getHeight()), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 200 && !pin.isImageReady(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			pin.draw(new Canvas(screen));
		}
		assertTrue("photo shown", pin.isImageReady());
	}

	private static long time = 0;

	private static void tap(View v, float x, float y) {
		time += 1000;
		long t = SystemClock.uptimeMillis() + time;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void sprintPhotoFromThePhoneCameraAndSixCones() throws Exception {
		TestRunSetPlots plots = openSprint();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup preview = plots.findViewById(R.id.camera_preview);
		assertEquals(1, preview.getChildCount());
		assertTrue(preview.getChildAt(0) instanceof CameraPreview);

		plots.findViewById(R.id.vimagetext_set_plot_validation).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File[] images = new File(android.os.Environment.getExternalStorageDirectory(), "FITTESTS/Run/Images").listFiles();
		assertEquals(1, images.length);
		android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(images[0].getPath(), o);
		assertEquals(640, o.outWidth);
		assertEquals(480, o.outHeight);

		PinView pin = plots.findViewById(R.id.imageView);
		waitReady(pin);
		for (int i = 0; i < 7; i++)
			tap(pin, pin.getWidth() / 2 + (i % 2) * 40, pin.getHeight() / 2);
		plots.findViewById(R.id.nb_btn_next).performClick();
		assertEquals(6, CurrentTest.plots.size());
	}
}
