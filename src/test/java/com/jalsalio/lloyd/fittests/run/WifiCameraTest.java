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
import com.jalsalio.lloyd.fittests.run.controllers.camera.TTelnet;
import com.jalsalio.lloyd.fittests.run.controllers.home.FitTests;
import com.jalsalio.lloyd.fittests.run.controllers.wifi.VWifiChooser;
import com.jalsalio.lloyd.fittests.run.host.CameraWifi;
import com.jalsalio.lloyd.fittests.run.host.ShadowCameraWifiManager;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** The Wi-Fi camera layer (ExternCamera and its channels) against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class WifiCameraTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	StandInCamera standIn;
	ExternCamera camera;
	FitTests activity;
	Events events = new Events();
	/**
	 * Written on the stream's thread by the frame callback and read on the test thread, hence
	 * volatile.
	 */
	volatile Bitmap frame;

	@Before
	public void startCamera() throws Exception {
		// The two one-byte files give the camera's clearing step something to delete; the first
		// test expects deleteProgress 0, 1 and 2 with them present.
		File media = tmp.newFolder("100MEDIA");
		Files.write(new File(media, "FILE0001.JPG").toPath(), new byte[] { 1 });
		Files.write(new File(media, "FILE0002.mp4").toPath(), new byte[] { 2 });
		standIn = new StandInCamera(CameraWifi.ADDRESS, media);
		standIn.start();
		// The activity is set up before App.camera is read. The listener and the frame callback
		// are then set on that shared camera.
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
		// The test's own server sockets are closed last. Closing each one makes its accept()
		// throw, which ends its serving thread.
		standIn.stop();
		stopLivePicture(camera.stream);
		for (ServerSocket s : others)
			s.close();
	}

	static void address(String a) {
		App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE).edit().putString("cameraAdresse", a).commit();
	}

	interface Serve {
		void serve(Socket s) throws Exception;
	}

	final List<ServerSocket> others = new ArrayList<ServerSocket>();

	/** Another camera at 127.0.0.4, answering on port alone as serve does; the camera address points at it. */
	void other(int port, final Serve serve) throws Exception {
		final ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.4"));
		others.add(server);
		// Serves one connection at a time. Any exception from serve, or from closing the client,
		// ends only that connection. The loop stops once the server socket is closed.
		Thread t = new Thread(() -> {
			while (!server.isClosed())
				try (Socket s = server.accept()) {
					serve.serve(s);
				} catch (Exception e) {
					// the client or the test closed
				}
		});
		// A daemon thread, so a server left blocked in accept() cannot keep the JVM running.
		t.setDaemon(true);
		t.start();
		address("127.0.0.4");
	}

	/** The client's text up to and including end; null at the end of the stream. */
	static String read(InputStream in, String end) throws IOException {
		StringBuilder b = new StringBuilder();
		// Each byte is cast straight to a char, so only single-byte text compares correctly. For
		// example, with end "\r\n\r\n" the whole request head is returned once its blank line
		// arrives. If the stream ends first, the method returns null even when some text was read.
		for (int c; (c = in.read()) != -1;)
			if (b.append((char) c).toString().endsWith(end))
				return b.toString();
		return null;
	}

	/**
	 * Ends the live picture as leaving the app would. An opening still under way would bind the
	 * picture's port after the close and keep it from the next test: it is let end first.
	 */
	static void stopLivePicture(StreamRTSP stream) throws Exception {
		// Waits at most 500 passes of 20 ms, 10 s in all, then closes regardless.
		for (int i = 0; i < 500 && opening(stream); i++)
			Thread.sleep(20);
		stream.closeStreaming();
	}

	/** The stream's thread runs its opening and is not yet receiving pictures. */
	static boolean opening(StreamRTSP stream) {
		// Reads the stream thread's stack. The method returns false as soon as it finds
		// DatagramSocket.receive anywhere in the stack. Otherwise it returns true if any frame
		// belongs to a nested class of StreamRTSP (names with "$"). A thread that has ended has an
		// empty stack and gives false.
		boolean run = false;
		for (StackTraceElement e : stream.getStackTrace()) {
			if (e.getClassName().equals(DatagramSocket.class.getName()) && e.getMethodName().equals("receive"))
				return false;
			run |= e.getClassName().startsWith(StreamRTSP.class.getName() + "$");
		}
		return run;
	}

	static void waitFor(String what, long ms, Callable<Boolean> done) throws Exception {
		// The condition runs on the test thread. Once the deadline has passed, fail throws
		// AssertionError and ends the test. The last idle runs callbacks posted by the time the
		// condition came true.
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
		// Waiting for either success or a camera failure lets a failing connection return early
		// instead of running out the full 30 s.
		waitFor("the connection", 30000, () -> events.has("parametrage true") || events.has("camera false"));
	}

	@Test
	public void connectsJoinsTheCameraNetworkClearsItsFilesAndShowsTheLivePicture() throws Exception {
		connect();
		// Compares the whole list in order, so any extra, missing or reordered callback fails the
		// test.
		assertEquals(List.of("initWifi", "initWifi", "initWifiFinish true", "wifi true", "camera true",
				"deleteProgress 0", "deleteProgress 1", "deleteProgress 2", "delete true", "parametrage true"), events.list);
		assertTrue(camera.cameraIsReady());
		WifiManager wifi = (WifiManager) App.c.getSystemService(Context.WIFI_SERVICE);
		assertTrue(wifi.getConnectionInfo().getSSID().contains(CameraWifi.CAMERA));
		assertEquals(0, standIn.getMedia().list().length);
		// Connecting writes these two settings to the camera.
		assertEquals("1280x960 30P 4:3", standIn.settings.get("video resolution"));
		assertEquals("rtsp", standIn.settings.get("stream type"));

		waitFor("a live picture", 5000, () -> frame != null);
		assertEquals(432, frame.getWidth());
		assertEquals(240, frame.getHeight());
		int pixel = frame.getPixel(200, 100);
		// Each of the checked colour channels must be within 7 of its expected value; the pixel's
		// hex is the failure message.
		assertTrue(Integer.toHexString(pixel), Math.abs(Color.green(pixel) - 0x9a) < 8 && Math.abs(Color.red(pixel) - 0x4c) < 8);
	}

	@Test
	public void aPhotoIsTakenDownloadedWithProgressAndClearedFromTheCamera() throws Exception {
		connect();
		events.list.clear();
		// Events continues the chain as a screen would: onPictureTake asks for the last picture
		// file, and its name and path arrive through onGetPictureFileName and onGetPicturePath.
		camera.takePicture();
		waitFor("the photo's download", 20000, () -> events.has("download true") || events.has("download false"));
		String url = "http://" + CameraWifi.ADDRESS + "/DCIM/100MEDIA/FILE0003.JPG";
		assertTrue(events.list.toString(), events.has("pictureName " + url + " true"));
		assertTrue(events.list.toString(), events.has("pictureProgress 100"));
		// events.path was set by onGetPicturePath before the download finished.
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
		// onMovieStopRecord asks for the last movie file. onGetMovieFileName then starts
		// downloadMovie when it succeeds, and onGetMoviePath sets events.path.
		camera.startRecording();
		waitFor("the record's start", 5000, () -> events.has("movieStart"));
		Thread.sleep(1500);
		camera.stopRecording();
		waitFor("the movie's download", 20000, () -> events.has("download true") || events.has("download false"));
		assertTrue(events.list.toString(), events.has("movieProgress 100"));
		String movie = new String(Files.readAllBytes(new File(events.path).toPath())).trim();
		assertTrue(movie, movie.startsWith("duration_ms="));
		// The downloaded movie here is the text "duration_ms=" followed by a number. The 1.5 s
		// sleep sets the lower bound, and 10 s allows for slow stops.
		long ms = Long.parseLong(movie.substring("duration_ms=".length()));
		assertTrue(movie, ms >= 1500 && ms < 10000);
	}

	@Test
	public void aCameraThatDoesNotAnswerGetsTheRetryDialogAndRetryConnects() throws Exception {
		App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE).edit().putString("cameraAdresse", "127.0.0.3").commit();
		connect();
		assertTrue(events.has("camera false"));
		// After a failed connection the camera is neither initialised nor still connecting.
		assertFalse(camera.isInit || camera.isInConnexion);

		// With the camera not ready, takePicture shows the retry alert at once; the test checks it
		// with no wait.
		camera.takePicture();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert instanceof AlertConnexionCamera);
		assertTrue(alert.isShowing());
		assertEquals(App.c.getString(R.string.camera_errorConnexionTitle),
				((TextView) alert.findViewById(R.id.textview_dialog_alert_title)).getText().toString());

		App.c.getSharedPreferences("parametrage", Context.MODE_PRIVATE).edit().putString("cameraAdresse", CameraWifi.ADDRESS).commit();
		events.list.clear();
		// Retry starts a new connection with the restored address. connected() waits for its
		// outcome, and the alert must be dismissed by then.
		alert.findViewById(R.id.textview_dialog_alert_valid).performClick();
		connected();
		assertTrue(events.list.toString(), events.has("parametrage true"));
		assertFalse(alert.isShowing());
	}

	@Test
	public void twoCamerasInRangeAreOfferedAndThePickedOneIsJoined() throws Exception {
		// showNetworks gives levels of -40 - 10 × index, so HomeBox is -40, ActionCam-4F2A is -50
		// and ActionCam-77B0 is -60. The chooser lists 2 entries, leaving the home network out,
		// and row 1 reads "ActionCam-77B0 (-60)".
		CameraWifi.showNetworks(App.c, CameraWifi.HOME, CameraWifi.CAMERA, "ActionCam-77B0");
		camera.initCamera();
		waitFor("the camera chooser", 10000, () -> ShadowDialog.getLatestDialog() instanceof VWifiChooser);
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView list = chooser.findViewById(R.id.listview_wifi);
		assertEquals(2, list.getAdapter().getCount());
		TextView second = (TextView) list.getAdapter().getView(1, null, list);
		assertEquals("ActionCam-77B0 (-60)", second.getText().toString());
		// The click passes position 1 and id 1 for the second row.
		list.performItemClick(second, 1, 1);
		connected();
		assertTrue(events.has("parametrage true"));
		WifiManager wifi = (WifiManager) App.c.getSystemService(Context.WIFI_SERVICE);
		assertTrue(wifi.getConnectionInfo().getSSID().contains("ActionCam-77B0"));
	}

	@Test
	public void theControlChannelStopsWhetherItConnectedOrNotAndStartsAgain() throws Exception {
		// the camera could not be reached: stopping finds no connection to close
		address("127.0.0.3");
		// Only the control channel is driven here. Connecting to the unreachable address reports
		// camera false, and stopping afterwards must cope with no open connection.
		camera.cameraControl.startTelnetClient();
		waitFor("the failed connection", 15000, () -> events.has("camera false"));
		camera.cameraControl.stopTelnetClient();
		address(CameraWifi.ADDRESS);
		events.list.clear();
		camera.cameraControl.startTelnetClient();
		connected();
		assertTrue(events.list.toString(), events.has("parametrage true"));

		// a command, then the stop at once: the command's session stop comes after the close
		events.list.clear();
		// The record command is sent and the channel stopped straight away. movieStart must still
		// arrive, and the channel must connect again afterwards.
		camera.cameraControl.startRecord();
		camera.cameraControl.stopTelnetClient();
		waitFor("the record's start", 5000, () -> events.has("movieStart"));
		camera.cameraControl.startTelnetClient();
		connected();
		assertTrue(events.list.toString(), events.has("camera true"));
	}

	@Test
	public void theLivePictureClosedStaysQuietAndOpensAgain() throws Exception {
		connect();
		waitFor("a live picture", 5000, () -> frame != null);
		camera.stream.closeStreaming();
		long end = System.currentTimeMillis() + 6500;
		// The main looper is idled every 50 ms for 6.5 s, so any lost-camera callback or dialog
		// posted during that time would have run before the checks.
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// past the keep-alive's 5 s: no camera lost
		assertTrue(camera.cameraIsReady());
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertConnexionCamera);

		frame = null;
		// Opening after a close must give pictures again.
		camera.stream.openStreaming();
		waitFor("the live picture again", 5000, () -> frame != null);
	}

	@Test
	public void aCameraThatDropsTheLivePictureConnectionGetsTheRetryDialog() throws Exception {
		// serve returns at once, so try-with-resources closes each accepted connection
		// immediately. other() also points the camera address at 127.0.0.4.
		other(554, s -> {});
		camera.stream.openStreaming();
		waitFor("the retry dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof AlertConnexionCamera);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A dropped live-picture connection leaves the camera not initialised, as well as showing
		// the retry dialog.
		assertFalse(camera.isInit);
	}

	/** RTP to the live picture's port: SPS and PPS, or a picture w x h of one colour as one FU-A NAL. */
	static void rtp(DatagramSocket socket, int w, int h, int bgr) throws IOException {
		List<byte[]> payloads = new ArrayList<byte[]>();
		// A width of 0 means the call sends the two fixed parameter payloads instead of a picture.
		if (w == 0) {
			payloads.add(new byte[] { 0x67, 0x42, 0x00, 0x1e });
			payloads.add(new byte[] { 0x68, (byte) 0xce, 0x38, (byte) 0x80 });
		} else {
			// The picture is 'P', the width and the height, each as a single byte (so values above
			// 255 wrap), then three colour bytes per pixel.
			byte[] picture = new byte[3 + w * h * 3];
			picture[0] = 'P';
			picture[1] = (byte) w;
			picture[2] = (byte) h;
			for (int i = 3; i < picture.length; i++)
				picture[i] = (byte) (bgr >> (8 * (2 - i % 3)));
			// The picture is split into fragments of up to 1400 bytes. An 8x8 picture is 3 + 192 =
			// 195 bytes, one fragment. A 110x110 picture is 3 + 36300 = 36303 bytes, 26 fragments,
			// the last holding 1303.
			for (int at = 0; at < picture.length; at += 1400) {
				int n = Math.min(1400, picture.length - at);
				byte[] p = new byte[n + 2];
				p[0] = 0x7c;
				// 0x80 is set only on the first fragment and 0x40 only on the last. A
				// single-fragment picture gets both, 0x80 | 0x40 | 5 = 0xC5.
				p[1] = (byte) ((at == 0 ? 0x80 : 0) | (at + n == picture.length ? 0x40 : 0) | 5);
				System.arraycopy(picture, at, p, 2, n);
				payloads.add(p);
			}
		}
		for (byte[] p : payloads) {
			// A 12-byte header comes first. Only its first two bytes are set; the sequence number,
			// timestamp and source fields stay zero in every packet.
			byte[] packet = new byte[12 + p.length];
			packet[0] = (byte) 0x80;
			packet[1] = 96;
			System.arraycopy(p, 0, packet, 12, p.length);
			// The packets go to loopback port 58230, whatever address the camera setting holds.
			socket.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), 58230));
		}
	}

	@Test
	public void aLivePictureTooBigForTheDecoderIsDropped() throws Exception {
		// Answers every request head with the same 200 OK reply, with CSeq 1 and Session 7, until
		// the client closes.
		other(554, s -> {
			while (read(s.getInputStream(), "\r\n\r\n") != null)
				s.getOutputStream().write("RTSP/1.0 200 OK\r\nCSeq: 1\r\nSession: 7\r\n\r\n".getBytes());
		});
		final List<Integer> shown = Collections.synchronizedList(new ArrayList<Integer>());
		// Replaces the frame callback from @Before. It records the pixel at (200, 100) of each
		// decoded picture, in a synchronized list because it is written on the stream's thread.
		camera.stream.setOnCameraGetFrame(data -> shown.add(data.getPixel(200, 100)));
		camera.stream.openStreaming();
		DatagramSocket socket = new DatagramSocket();
		int green = 0x3f9a4c, blue = 0xc03020;
		long end = System.currentTimeMillis() + 5000;
		// Parameters and a green picture are sent every 100 ms until one picture is shown or 5 s
		// pass.
		while (shown.isEmpty() && System.currentTimeMillis() < end) {
			rtp(socket, 0, 0, 0);
			rtp(socket, 8, 8, green);
			Thread.sleep(100);
		}
		// The 300 ms pause lets pictures still in flight from the priming loop be counted in
		// before.
		Thread.sleep(300);
		int before = shown.size();
		assertTrue(before > 0);
		// 110 x 110 pictures are over the decoder's 30000 bytes
		rtp(socket, 110, 110, 0x2020c0);
		rtp(socket, 8, 8, blue);
		// The wait separates the blue picture from the green ones by the blue channel of the
		// recorded pixel.
		waitFor("the next picture", 5000, () -> shown.size() > before && Color.blue(shown.get(shown.size() - 1)) > 0x80);
		// Exactly one new picture appears, the blue one, so the 36303-byte picture produced
		// nothing and did not block the next one.
		assertEquals(1, shown.size() - before);
		socket.close();
	}

	@Test
	public void aShellReplyCutByTheCameraFailsTheFileList() throws Exception {
		// Plays a shell: it sends a login prompt, reads one line, sends a "# " prompt and reads
		// the command. SO_LINGER with 0 makes the close that follows reset the connection, cutting
		// the reply.
		other(23, s -> {
			OutputStream out = s.getOutputStream();
			out.write("login: ".getBytes());
			read(s.getInputStream(), "\n");
			out.write("# ".getBytes());
			read(s.getInputStream(), "\n");
			s.setSoLinger(true, 0);
		});
		// A file-list session is started directly, without initCamera. The cut reply must be
		// reported as delete false.
		new TTelnet(camera, TTelnet.FILES_LIST, true);
		waitFor("the list's end", 10000, () -> events.has("delete false") || events.has("delete true"));
		assertTrue(events.list.toString(), events.has("delete false"));
	}

	@Test
	public void theNewestPhotoIsFoundAmongManyFiles() throws Exception {
		connect();
		events.list.clear();
		// a long listing, well over 5000 characters, of older files
		for (int i = 100; i < 180; i++) {
			File old = new File(standIn.getMedia(), "FILE0" + i + ".JPG");
			Files.write(old.toPath(), new byte[] { 1 });
			old.setLastModified(System.currentTimeMillis() - 3600000);
		}
		// The 80 older files, FILE0100 to FILE0179, all sort after FILE0003 by name and are dated
		// an hour back. Expecting FILE0003.JPG therefore shows the pick does not take the highest
		// name.
		camera.takePicture();
		waitFor("the photo's download", 20000, () -> events.has("download true") || events.has("download false"));
		assertTrue(events.list.toString(), events.has("pictureName http://" + CameraWifi.ADDRESS + "/DCIM/100MEDIA/FILE0003.JPG true"));
	}

	@Test
	@Config(shadows = ShadowCameraWifiManager.Home.class)
	public void joiningTheCameraFromTheHomeNetworkLeavesTheScreenFree() throws Exception {
		final Thread main = Thread.currentThread();
		final AtomicBoolean waitedOnScreen = new AtomicBoolean();
		// Samples the main thread's stack every 20 ms. The stack is read from the innermost frame
		// outward, so the flag is set when a sleep frame lies below onReceiveWifiInfo, that is,
		// when the main thread sleeps inside that callback.
		Thread watch = new Thread(() -> {
			while (!Thread.interrupted()) {
				boolean sleeping = false;
				for (StackTraceElement e : main.getStackTrace()) {
					sleeping |= e.getMethodName().startsWith("sleep");
					if (sleeping && e.getMethodName().equals("onReceiveWifiInfo"))
						waitedOnScreen.set(true);
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watch.start();
		connect();
		// Ends the watcher once connect() has finished, whether it succeeded or not.
		watch.interrupt();
		assertTrue(events.list.toString(), events.has("parametrage true"));
		assertFalse("the main thread waited for the home network to go", waitedOnScreen.get());
	}

	/** What a screen does with the camera's news: names them, and goes on as TestRunSetPlots and the run screens do. */
	class Events implements OnInformationCameraListener {
		/**
		 * Synchronized, since callbacks come from the camera's threads as well as the main looper
		 * while the test thread reads the list.
		 */
		final List<String> list = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Set by the picture or movie path callback on another thread and read by the test, hence
		 * volatile.
		 */
		volatile String path;

		boolean has(String e) {
			return list.contains(e);
		}

		public void onDownloadFileFinish(boolean success) { list.add("download " + success); }
		public void onGetPictureFileName(String filename, boolean success) { list.add("pictureName " + filename + " " + success); }
		public void onGetPicturePath(String p) { path = p; }
		/**
		 * Only a successful name starts the movie's download. A failure is not recorded, so a test
		 * waiting for "download ..." would time out.
		 */
		public void onGetMovieFileName(String filename, boolean success) {
			if (success)
				camera.downloadMovie(filename);
		}
		public void onGetMoviePath(String p) { path = p; }
		public void onWifiConnexionFinish(boolean success) { list.add("wifi " + success); }
		public void onParametrageFinish(boolean success) { list.add("parametrage " + success); }
		public void onDeleteFilesFinish(boolean success) { list.add("delete " + success); }
		public void onConnexionCameraFinish(boolean success) { list.add("camera " + success); }
		/**
		 * Picture taken: asks for the newest picture file, which leads to onGetPictureFileName and
		 * then the download.
		 */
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
		/**
		 * Recording stopped: asks for the newest movie file, which leads to onGetMovieFileName.
		 */
		public void onMovieStopRecord() { camera.getLastFileMovie(); }
		public void onRecordFailStart() {}
		public void onRecordFailStop() {}
	}
}
