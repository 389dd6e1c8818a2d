/*
 * Drives the app's screens under Robolectric, in a 640x360 landscape layout, with a StandInCamera
 * serving the Wi-Fi camera address, and checks what the user sees. Each test first ticks the
 * camera box in the settings, as a user would. It then walks to a screen, either the sprint cones
 * screen or the auto-chrono run screen. It polls with WifiCameraTest.waitFor, which idles the main
 * looper between checks so that callbacks posted from the camera's threads reach the views. The
 * camera's media folder is new for each test, and each test ends by waiting until that folder is
 * empty.
 */
package com.jalsalio.lloyd.fittests.run;

import static com.jalsalio.lloyd.fittests.run.WifiCameraTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.controllers.tests.TestRunSetPlots;
import com.jalsalio.lloyd.fittests.run.controllers.tests.type.ChronoAuto;
import com.jalsalio.lloyd.fittests.run.host.CameraWifi;
import com.jalsalio.lloyd.standin.camera.StandInCamera;
import com.jalsalio.lloyd.tools.AlertConnexionCamera;
import com.jalsalio.lloyd.tools.zoom.PinView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The Wi-Fi camera on the app's screens, switched on in the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class WifiCameraScreensTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so every test's camera
	 * starts with an empty media folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	StandInCamera standIn;

	@Before
	public void startCamera() throws Exception {
		// The camera serves and deletes files in this folder, and the tests read getMedia() from
		// it to check that it was cleared.
		standIn = new StandInCamera(CameraWifi.ADDRESS, tmp.newFolder("100MEDIA"));
		standIn.start();
	}

	@After
	public void stopCamera() throws Exception {
		// Teardown runs in this order: the screens close first, then the camera stops, then the
		// live picture ends. stopLivePicture waits for any stream opening still under way, so the
		// picture's port is not bound again after the close.
		TestScreens.close();
		standIn.stop();
		// App.camera is shared application state, so its stream outlives the test's activities and
		// has to be closed here.
		WifiCameraTest.stopLivePicture(App.camera.stream);
	}

	/** Home, settings: the Wi-Fi camera box ticked, as a user does. */
	static void wifiCameraOn() {
		// Screens.next returns the activity started by the click on the previous one. setChecked
		// runs the box's checked-change listener, as a tap would.
		Activity home = Screens.home();
		home.findViewById(R.id.footer_application_parametrage).performClick();
		Activity settings = Screens.next(home);
		((CheckBox) settings.findViewById(R.id.checkbox_parametrage_cameraExterne)).setChecked(true);
	}

	/** The sprint list's test at row, past its start screen and tutorial: the cones screen. */
	static TestRunSetPlots cones(int row) {
		// The row picks the test in the sprint list. Two clicks and two Screens.next calls lead
		// past the start screen and the tutorial. The cast throws ClassCastException if the
		// tutorial opens anything other than TestRunSetPlots.
		Activity start = Screens.row(Screens.list(R.id.vimagetext_sprint), row);
		start.findViewById(R.id.vimagetext_test_start_depart).performClick();
		Activity tuto = Screens.next(start);
		tuto.findViewById(R.id.nb_btn_next).performClick();
		return (TestRunSetPlots) Screens.next(tuto);
	}

	/**
	 * Assumes the view with this id is a TextView. If no view has the id, findViewById returns
	 * null and the call throws NullPointerException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void conesPhotoFromTheWifiCameraAfterARetry() throws Exception {
		App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE).edit().putString("cameraAdresse", "127.0.0.3").commit();
		wifiCameraOn();
		final TestRunSetPlots plots = cones(1);
		final View steps = plots.findViewById(R.id.relativelayout_connexion_camera);
		assertEquals(View.VISIBLE, steps.getVisibility());

		// nothing answers at that address: step 3 fails, the steps hide, the retry alert shows
		waitFor("the camera step's error", 15000, () -> text(plots, R.id.textview_connexionCamera).equals("Error"));
		// The Wi-Fi steps pass and the failure is reported at step 3 of 5.
		assertEquals("Step 3/5", text(plots, R.id.textview_camera_etape));
		waitFor("the retry alert", 5000, () -> ShadowDialog.getLatestDialog() instanceof AlertConnexionCamera);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, steps.getVisibility());
		assertEquals("Retry", ((TextView) alert.findViewById(R.id.textview_dialog_alert_valid)).getText().toString());

		// The working address is restored before the Retry click, so the second attempt reaches
		// the camera.
		App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE).edit().putString("cameraAdresse", CameraWifi.ADDRESS).commit();
		alert.findViewById(R.id.textview_dialog_alert_valid).performClick();
		// The 30 s budget covers every remaining step: joining Wi-Fi, connecting to the camera,
		// deleting its files and setting it up.
		waitFor("the last step", 30000, () -> text(plots, R.id.textview_parametrage).equals("OK"));
		assertEquals("Step 5/5", text(plots, R.id.textview_camera_etape));
		for (int id : new int[] { R.id.textview_wifi_state, R.id.textview_connexionWifi, R.id.textview_connexionCamera, R.id.textview_deleteFiles })
			assertEquals("OK", text(plots, id));
		waitFor("the steps hidden", 5000, () -> steps.getVisibility() == View.GONE);

		final ImageView stream = plots.findViewById(R.id.imageview_stream);
		waitFor("the live picture", 5000, () -> stream.getDrawable() instanceof BitmapDrawable);
		// The decoded live picture is 432 pixels wide, the same width WifiCameraTest checks on the
		// raw frame.
		assertEquals(432, ((BitmapDrawable) stream.getDrawable()).getBitmap().getWidth());

		// Validating hides the live picture and starts the photo's download, which reports into
		// the progress panel.
		plots.findViewById(R.id.vimagetext_set_plot_validation).performClick();
		assertEquals(View.GONE, stream.getVisibility());
		final TextView progress = plots.findViewById(R.id.textview_progressDownload);
		waitFor("the photo's download", 20000, () -> progress.getText().toString().equals("Done"));
		assertEquals(View.VISIBLE, plots.findViewById(R.id.VProgressDownload).getVisibility());
		assertEquals("Downloading the photo", text(plots, R.id.textview_downloadTitle));
		assertEquals(100, ((SeekBar) plots.findViewById(R.id.seekbar_progressDownload)).getProgress());

		File[] photos = new File(Environment.getExternalStorageDirectory(), "FITTESTS/RUN/PICTURES").listFiles();
		assertEquals(1, photos.length);
		byte[] jpeg = Files.readAllBytes(photos[0].toPath());
		// The first two bytes are joined big-endian. Each byte is masked with 0xFF so the signed
		// byte does not sign-extend; for example, bytes FF and D8 give 0xFF00 | 0xD8 = 0xFFD8.
		assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
		PinView pin = plots.findViewById(R.id.imageView);
		Bitmap screen = Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888);
		// The loop allows up to 250 passes of 20 ms, about 5 s. Each pass idles the main looper
		// and draws the view into an off-screen bitmap of its own size, so any work the view does
		// when drawn can run before isImageReady is checked again.
		for (int i = 0; i < 250 && !pin.isImageReady(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			pin.draw(new Canvas(screen));
		}
		assertTrue("photo shown", pin.isImageReady());
		// The pinned image reports a width of 640, unlike the 432 of the live picture.
		assertEquals(640, pin.getSWidth());
		// the photo is pinned on; the camera is cleared for the run's movie
		waitFor("the camera's files cleared", 10000, () -> standIn.getMedia().list().length == 0);
	}

	@Test
	public void anAutoChronoRunFilmedByTheWifiCameraIsDownloadedAnalysedAndStored() throws Exception {
		// Starts from reset app data, so the athlete and the chosen test are the only ones
		// present.
		TestScreens.reset();
		wifiCameraOn();
		int ana = TestScreens.athlete("Ana");
		TestScreens.chooseTest("Shuttle 20 m", 3, null, null);
		final ChronoAuto screen = TestScreens.open(ChronoAuto.class, ana).get();
		// The run screen connects the camera by itself when it opens, so the test only waits for
		// cameraIsReady.
		waitFor("the camera", 30000, () -> App.camera.cameraIsReady());
		final ImageView stream = screen.findViewById(R.id.imageview_stream);
		waitFor("the live picture", 5000, () -> stream.getDrawable() instanceof BitmapDrawable);
		assertEquals(240, ((BitmapDrawable) stream.getDrawable()).getBitmap().getHeight());

		TestScreens.startMeasure(screen);
		// The measure lasts about 2.6 s, longer than the 2 s offset of the go beep, so the run
		// time derived from the movie comes out positive.
		Thread.sleep(2600);
		screen.findViewById(R.id.relativelayout_cmj_stop_test).performClick();
		// Waits until exactly one traitement_background row has status 2. The query that follows
		// reads that table's first row.
		waitFor("the movie analysed", 30000, () -> TestScreens.count("SELECT count(*) FROM traitement_background WHERE status = 2") == 1);
		assertEquals("Downloading the movie", text(screen, R.id.textview_downloadTitle));

		Cursor c = App.bdd.rawQuery("SELECT pathMovie, idResultValues FROM traitement_background", null);
		c.moveToFirst();
		String movie = c.getString(0);
		int idValues = c.getInt(1);
		c.close();
		assertTrue(movie, movie.startsWith(new File(Environment.getExternalStorageDirectory(), "FITTESTS/RUN/MOVIES/").getPath()));
		// the camera recorded from the start to the stop of the measure; the go beep is 2 s into it
		double seconds = TestScreens.movieSeconds(movie);
		// For example, the 2.6 s sleep plus the start and stop delays gives a movie of about 2.6
		// to 3 s. The bounds accept anything between 2.0 and 4.5 s.
		assertTrue(movie, seconds > 2.0 && seconds < 4.5);
		double time = TestScreens.number("SELECT value1 FROM result_values WHERE id = ?", String.valueOf(idValues));
		// The stored time is the movie length minus the 2 s lead, within 1 ms. For example, a 2.85
		// s movie gives 0.850.
		assertEquals(seconds - 2.0, time, 0.001);
		// The result row appears in the layout asynchronously, so the test waits for the value
		// view to exist before reading it.
		waitFor("the shown time", 5000, () -> screen.relativelayout_cmj_informations_test_mesure.findViewById(R.id.tv_results_details_item_value1) != null);
		TextView shown = screen.relativelayout_cmj_informations_test_mesure.findViewById(R.id.tv_results_details_item_value1);
		// The screen shows the stored value with three decimals, formatted in the default locale
		// as String.format does.
		assertEquals(String.format("%.3f", time), shown.getText().toString());
		waitFor("the camera's files cleared", 10000, () -> standIn.getMedia().list().length == 0);
	}
}
