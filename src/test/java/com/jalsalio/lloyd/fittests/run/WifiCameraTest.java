package com.jalsalio.lloyd.fittests.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.controllers.camera.ExternCamera;
import com.jalsalio.lloyd.fittests.run.controllers.camera.OnInformationCameraListener;
import com.jalsalio.lloyd.fittests.run.controllers.camera.StreamRTSP;
import com.jalsalio.lloyd.fittests.run.controllers.home.FitTests;
import com.jalsalio.lloyd.fittests.run.controllers.wifi.VWifiChooser;
import com.jalsalio.lloyd.fittests.run.host.CameraWifi;
import com.jalsalio.lloyd.standin.camera.StandInCamera;
import com.jalsalio.lloyd.tools.AlertConnexionCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

/** The Wi-Fi camera layer (ExternCamera and its channels) against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class WifiCameraTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	StandInCamera standIn;
	ExternCamera camera;
	FitTests activity;
	Events events = new Events();
	volatile Bitmap frame;

	@Before
	public void startCamera() throws Exception {
		File media = tmp.newFolder("100MEDIA");
		Files.write(new File(media, "FILE0001.JPG").toPath(), new byte[] { 1 });
		Files.write(new File(media, "FILE0002.mp4").toPath(), new byte[] { 2 });
		standIn = new StandInCamera(CameraWifi.ADDRESS, media);
		standIn.start();
		activity = Robolectric.buildActivity(FitTests.class).setup().get();
		camera = App.camera;
		camera.setOnInformationCameraListener(events);
		camera.stream.setOnCameraGetFrame(new StreamRTSP.OnCameraGetFrame() {
			public void onCameraGetFrame(Bitmap data) {
				frame = data;
			}
		});
	}

	@After
	public void stopCamera() throws Exception {
		stopLivePicture(camera.stream);
		standIn.stop();
	}

	/** Ends the live picture as leaving the app would, without its keep-alive reporting a lost camera. */
	static void stopLivePicture(StreamRTSP stream) throws Exception {
		Field cancelled = StreamRTSP.class.getDeclaredField("timerIsCancel");
		cancelled.setAccessible(true);
		cancelled.set(stream, true);
		Field timer = StreamRTSP.class.getDeclaredField("timer_sendRequestForPreview");
		timer.setAccessible(true);
		if (timer.get(stream) != null)
			((Timer) timer.get(stream)).cancel();
		stream.closeStreaming();
	}

	static void waitFor(String what, long ms, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	void connect() throws Exception {
		camera.initCamera();
		connected();
	}

	void connected() throws Exception {
		waitFor("the connection", 30000, () -> events.has("parametrage true") || events.has("camera false"));
	}

	@Test
	public void connectsJoinsTheCameraNetworkClearsItsFilesAndShowsTheLivePicture() throws Exception {
		connect();
		assertEquals(List.of("initWifi", "initWifi", "initWifiFinish true", "wifi true", "camera true",
				"deleteProgress 0", "deleteProgress 1", "deleteProgress 2", "delete true", "parametrage true"), events.list);
		assertTrue(camera.cameraIsReady());
		WifiManager wifi = (WifiManager) App.c.getSystemService(Context.WIFI_SERVICE);
		assertTrue(wifi.getConnectionInfo().getSSID().contains(CameraWifi.CAMERA));
		assertEquals(0, standIn.getMedia().list().length);
		assertEquals("1280x960 30P 4:3", standIn.settings.get("video resolution"));
		assertEquals("rtsp", standIn.settings.get("stream type"));

		waitFor("a live picture", 5000, () -> frame != null);
		assertEquals(432, frame.getWidth());
		assertEquals(240, frame.getHeight());
		int pixel = frame.getPixel(200, 100);
		assertTrue(Integer.toHexString(pixel), Math.abs(Color.green(pixel) - 0x9a) < 8 && Math.abs(Color.red(pixel) - 0x4c) < 8);
	}

	@Test
	public void aPhotoIsTakenDownloadedWithProgressAndClearedFromTheCamera() throws Exception {
		connect();
		events.list.clear();
		camera.takePicture();
		waitFor("the photo's download", 20000, () -> events.has("download true") || events.has("download false"));
		String url = "http://" + CameraWifi.ADDRESS + "/DCIM/100MEDIA/FILE0003.JPG";
		assertTrue(events.list.toString(), events.has("pictureName " + url + " true"));
		assertTrue(events.list.toString(), events.has("pictureProgress 100"));
		byte[] photo = Files.readAllBytes(new File(events.path).toPath());
		assertTrue(photo.length > 100);
		assertEquals((byte) 0xff, photo[0]);
		assertEquals((byte) 0xd8, photo[1]);
		waitFor("the camera's files cleared", 10000, () -> standIn.getMedia().list().length == 0);
	}

	@Test
	public void aMovieIsRecordedForItsLengthAndDownloaded() throws Exception {
		connect();
		events.list.clear();
		camera.startRecording();
		waitFor("the record's start", 5000, () -> events.has("movieStart"));
		Thread.sleep(1500);
		camera.stopRecording();
		waitFor("the movie's download", 20000, () -> events.has("download true") || events.has("download false"));
		assertTrue(events.list.toString(), events.has("movieProgress 100"));
		String movie = new String(Files.readAllBytes(new File(events.path).toPath())).trim();
		assertTrue(movie, movie.startsWith("duration_ms="));
		long ms = Long.parseLong(movie.substring("duration_ms=".length()));
		assertTrue(movie, ms >= 1500 && ms < 10000);
	}

	@Test
	public void aCameraThatDoesNotAnswerGetsTheRetryDialogAndRetryConnects() throws Exception {
		App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE).edit().putString("cameraAdresse", "127.0.0.3").commit();
		connect();
		assertTrue(events.has("camera false"));
		assertFalse(camera.isInit || camera.isInConnexion);

		camera.takePicture();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert instanceof AlertConnexionCamera);
		assertTrue(alert.isShowing());
		assertEquals(App.c.getString(R.string.camera_errorConnexionTitle),
				((TextView) alert.findViewById(R.id.textview_dialog_alert_title)).getText().toString());

		App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE).edit().putString("cameraAdresse", CameraWifi.ADDRESS).commit();
		events.list.clear();
		alert.findViewById(R.id.textview_dialog_alert_valid).performClick();
		connected();
		assertTrue(events.list.toString(), events.has("parametrage true"));
		assertFalse(alert.isShowing());
	}

	@Test
	public void twoCamerasInRangeAreOfferedAndThePickedOneIsJoined() throws Exception {
		CameraWifi.showNetworks(App.c, CameraWifi.HOME, CameraWifi.CAMERA, "ActionCam-77B0");
		camera.initCamera();
		waitFor("the camera chooser", 10000, () -> ShadowDialog.getLatestDialog() instanceof VWifiChooser);
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView list = chooser.findViewById(R.id.listview_wifi);
		assertEquals(2, list.getAdapter().getCount());
		TextView second = (TextView) list.getAdapter().getView(1, null, list);
		assertEquals("ActionCam-77B0 (-60)", second.getText().toString());
		list.performItemClick(second, 1, 1);
		connected();
		assertTrue(events.has("parametrage true"));
		WifiManager wifi = (WifiManager) App.c.getSystemService(Context.WIFI_SERVICE);
		assertTrue(wifi.getConnectionInfo().getSSID().contains("ActionCam-77B0"));
	}

	/** What a screen does with the camera's news: names them, and goes on as TestRunSetPlots and the run screens do. */
	class Events implements OnInformationCameraListener {
		final List<String> list = Collections.synchronizedList(new ArrayList<String>());
		volatile String path;

		boolean has(String e) {
			return list.contains(e);
		}

		public void onDownloadFileFinish(boolean success) { list.add("download " + success); }
		public void onGetPictureFileName(String filename, boolean success) { list.add("pictureName " + filename + " " + success); }
		public void onGetPicturePath(String p) { path = p; }
		public void onGetMovieFileName(String filename, boolean success) {
			if (success)
				camera.downloadMovie(filename);
		}
		public void onGetMoviePath(String p) { path = p; }
		public void onWifiConnexionFinish(boolean success) { list.add("wifi " + success); }
		public void onParametrageFinish(boolean success) { list.add("parametrage " + success); }
		public void onDeleteFilesFinish(boolean success) { list.add("delete " + success); }
		public void onConnexionCameraFinish(boolean success) { list.add("camera " + success); }
		public void onPictureTake() { camera.getLastFilePicture(); }
		public void onProgressDeleteFiles(int percent) { list.add("deleteProgress " + percent); }
		public void onInitWifi() { list.add("initWifi"); }
		public void onInitWifiFinish(boolean success) { list.add("initWifiFinish " + success); }
		public void onPreviewStop() {}
		public void onGetFilesList(ArrayList<String> filesList) {}
		public void onProgressDownloadPicture(int percent) { list.add("pictureProgress " + percent); }
		public void onProgressDownloadMovie(int percent) { list.add("movieProgress " + percent); }
		public void onGetPourcentageSDCard(String pourcentage, boolean success) {}
		public void onMovieStartRecord() { list.add("movieStart"); }
		public void onMovieStopRecord() { camera.getLastFileMovie(); }
		public void onRecordFailStart() {}
		public void onRecordFailStop() {}
	}
}
