/*
 * Stand-in for the Wi-Fi action camera (a device that can't be had here), used by the app's
 * ExternCamera, CameraControl, TTelnet, TCameraManagerExtern and StreamRTSP (they reach it at the
 * "parametrage"/cameraAdresse setting), by the tests and by the start command. It listens on one
 * address of this machine (a loopback address such as 127.0.0.2) and keeps its files in a media
 * folder of this machine, seen by its clients as /tmp/fuse_a/DCIM/100MEDIA/:
 * - control, TCP 7878: flat JSON-like messages read up to their '}', one flat reply each
 *   (1 session start with its token, 2 session stop, 3/4 start/stop record, 5 photo, 6 a setting,
 *   8/12/13 mode changes). A photo adds FILEnnnn.JPG (a plain picture); a stopped record adds
 *   FILEnnnn.mp4 in the plain movie format that the analysis stand-in reads (a line
 *   "duration_ms=<N>", the time between start and stop).
 * - shell, TCP 23: "login: ", any user, prompt "#"; ls (| cat), ls -lrt, rm and df on the folder.
 * - HTTP, TCP 80: GET/POST/HEAD of /DCIM/100MEDIA/<name> serves that file.
 * - RTSP, TCP 554: DESCRIBE, SETUP (gives the session), PLAY/GET_PARAMETER/TEARDOWN of that
 *   session; after PLAY, RTP over UDP to the client's port: SPS, PPS, then the picture NAL as FU-A
 *   fragments, five pictures a second. The picture NAL carries the plain picture format of the
 *   decoder stand-in (stubs/native/fittests.c): 'P', width, height, then width*height*3 BGR bytes.
 * Run alone: java com.jalsalio.lloyd.standin.camera.StandInCamera [address [media folder]]
 * (ports 23, 80 and 554 need root).
 */
package com.jalsalio.lloyd.standin.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInCamera {

	/** The folder as the camera's shell names it. */
	public static final String CAMERA_FOLDER = "/tmp/fuse_a/DCIM/100MEDIA/";
	/** Size of the live picture sent in each RTP frame (the app shows it at 432x240, ratio 1.8). */
	static final int LIVE_WIDTH = 72, LIVE_HEIGHT = 40;
	static final int FRAME_INTERVAL_MS = 200;
	static final int RTP_CLOCK_HZ = 90000;
	/** RTP payload bytes per FU-A packet, so that a datagram stays under 1500 bytes. */
	static final int FU_A_CHUNK = 1400;

	private final InetAddress address;
	private final File media;
	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
	private final List<Socket> clients = new ArrayList<Socket>();
	private volatile boolean running;

	private int nextToken = 1;
	private int nextFile = 1;
	private long recordStart = -1;
	private int nextSession = 0x2a1b3c;
	/** The settings that the control channel set (type -> value). */
	public final Map<String, String> settings = new HashMap<String, String>();

	public StandInCamera(String address, File media) throws IOException {
		this.address = InetAddress.getByName(address);
		this.media = media;
		media.mkdirs();
		for (String name : list())
			nextFile = Math.max(nextFile, number(name) + 1);
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		String address = args.length > 0 ? args[0] : "127.0.0.2";
		File media = new File(args.length > 1 ? args[1] : "target/standin-camera/100MEDIA");
		new StandInCamera(address, media).start();
		System.out.println("Stand-in camera on " + address + " (7878, 23, 80, 554), media in " + media.getAbsolutePath());
		// serves until the process is stopped
		Thread.currentThread().join();
	}

	public File getMedia() {
		return media;
	}

	public synchronized void start() throws IOException {
		running = true;
		listen(7878, new Service() { public void serve(Socket s) throws IOException { control(s); } });
		listen(23, new Service() { public void serve(Socket s) throws IOException { shell(s); } });
		listen(80, new Service() { public void serve(Socket s) throws IOException { http(s); } });
		listen(554, new Service() { public void serve(Socket s) throws IOException { rtsp(s); } });
	}

	/** Closes the listening ports and every open connection (the live picture stops with its RTSP connection). */
	public synchronized void stop() {
		running = false;
		for (ServerSocket s : servers)
			close(s);
		servers.clear();
		synchronized (clients) {
			for (Socket s : clients)
				close(s);
			clients.clear();
		}
	}

	interface Service {
		void serve(Socket s) throws IOException;
	}

	private void listen(int port, final Service service) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address, port));
		servers.add(server);
		thread("standin-camera-" + port, new Runnable() {
			public void run() {
				while (running) {
					final Socket s;
					try {
						s = server.accept();
					} catch (IOException e) {
						return;
					}
					synchronized (clients) {
						clients.add(s);
					}
					thread("standin-camera-client-" + port, new Runnable() {
						public void run() {
							try {
								service.serve(s);
							} catch (IOException e) {
								// the client went away
							} finally {
								close(s);
								synchronized (clients) {
									clients.remove(s);
								}
							}
						}
					});
				}
			}
		});
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	// ---------------------------------------------------------------- media folder

	/** The folder's FILE names, by name. */
	synchronized List<String> list() {
		String[] names = media.list();
		List<String> files = new ArrayList<String>();
		if (names != null)
			for (String n : names)
				if (n.startsWith("FILE"))
					files.add(n);
		java.util.Collections.sort(files);
		return files;
	}

	private static int number(String name) {
		Matcher m = Pattern.compile("FILE(\\d+)").matcher(name);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	private synchronized File newFile(String extension) {
		return new File(media, String.format(Locale.US, "FILE%04d%s", nextFile++, extension));
	}

	/** A photo: a plain 640x480 picture of the field, as JPG. */
	synchronized File takePhoto() throws IOException {
		BufferedImage picture = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(new Color(0x4c, 0x9a, 0x3f));
		g.fillRect(0, 0, 640, 480);
		g.dispose();
		File f = newFile(".JPG");
		ImageIO.write(picture, "jpg", f);
		return f;
	}

	synchronized boolean startRecord() {
		if (recordStart >= 0)
			return false;
		recordStart = System.currentTimeMillis();
		return true;
	}

	/** Ends the record: FILEnnnn.mp4 holding how long it ran; null when no record was running. */
	synchronized File stopRecord() throws IOException {
		if (recordStart < 0)
			return null;
		long duration = System.currentTimeMillis() - recordStart;
		recordStart = -1;
		File f = newFile(".mp4");
		Files.write(f.toPath(), ("duration_ms=" + duration + "\n").getBytes(StandardCharsets.US_ASCII));
		return f;
	}

	// ---------------------------------------------------------------- control, 7878

	private static final Pattern MSG_ID = Pattern.compile("'?msg_id'?\\s*:\\s*(\\d+)");
	private static final Pattern TYPE = Pattern.compile("'type'\\s*:\\s*'([^']*)'");
	private static final Pattern PARAM = Pattern.compile("'param'\\s*:\\s*'([^']*)'");

	private void control(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		StringBuilder message = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			message.append((char) c);
			if (c != '}')
				continue;
			String reply = answer(message.toString());
			message.setLength(0);
			out.write(reply.getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
	}

	/** The reply to one control message: one flat object. */
	String answer(String message) throws IOException {
		Matcher id = MSG_ID.matcher(message);
		if (!id.find())
			return "{\"rval\":-9,\"msg_id\":0}";
		int msg = Integer.parseInt(id.group(1));
		int rval = 0;
		switch (msg) {
		case 1:
			int token;
			synchronized (this) {
				token = nextToken++;
			}
			return "{\"rval\":0,\"msg_id\":1,\"param_size\":1,\"param\":[" + token + "]}";
		case 3:
			rval = startRecord() ? 0 : -1;
			break;
		case 4:
			rval = stopRecord() != null ? 0 : -1;
			break;
		case 5:
			takePhoto();
			break;
		case 6:
			Matcher type = TYPE.matcher(message), param = PARAM.matcher(message);
			if (type.find() && param.find()) {
				synchronized (settings) {
					settings.put(type.group(1), param.group(1));
				}
			} else
				rval = -1;
			break;
		case 2: case 8: case 12: case 13:
			break;
		default:
			rval = -1;
		}
		return "{\"rval\":" + rval + ",\"msg_id\":" + msg + "}";
	}

	// ---------------------------------------------------------------- shell, 23

	private void shell(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		send(out, "ActionCam stand-in\r\nlogin: ");
		if (readLine(in) == null)
			return;
		send(out, "#");
		String line;
		while ((line = readLine(in)) != null) {
			line = line.trim();
			if (line.equals("exit"))
				return;
			send(out, command(line) + "#");
		}
	}

	/** The output of one shell command on the media folder (it holds no '#', the prompt). */
	String command(String line) {
		StringBuilder out = new StringBuilder();
		if (line.startsWith("ls -lrt")) {
			List<File> files = new ArrayList<File>();
			for (String n : list())
				files.add(new File(media, n));
			java.util.Collections.sort(files, new java.util.Comparator<File>() {
				public int compare(File a, File b) {
					int byTime = Long.compare(a.lastModified(), b.lastModified());
					return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
				}
			});
			SimpleDateFormat date = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
			for (File f : files)
				out.append(String.format(Locale.US, "-rw-r--r--    1 root     root     %9d %s %s\n",
						f.length(), date.format(new Date(f.lastModified())), f.getName()));
		} else if (line.startsWith("ls")) {
			for (String n : list())
				out.append(n).append('\n');
		} else if (line.startsWith("rm ")) {
			String path = line.substring(3).trim();
			File f = new File(media, new File(path).getName());
			if (!path.startsWith(CAMERA_FOLDER) || !f.delete())
				out.append("rm: can't remove '").append(path).append("': No such file or directory\n");
		} else if (line.equals("df")) {
			long total = media.getTotalSpace() / 1024, free = media.getUsableSpace() / 1024;
			long used = total - free;
			out.append("Filesystem           1K-blocks      Used Available Use% Mounted on\n");
			out.append(String.format(Locale.US, "/dev/mmcblk0p1       %9d %9d %9d %3d%% /tmp/fuse_d\n",
					total, used, free, total == 0 ? 0 : used * 100 / total));
		} else if (line.length() > 0) {
			out.append("sh: ").append(line.split(" ")[0]).append(": not found\n");
		}
		return out.toString();
	}

	/** One line from a telnet client (its CR, NUL and LF removed); null at the end. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n')
				return line.toString();
			if (c != '\r' && c != 0)
				line.append((char) c);
		}
		return line.length() > 0 ? line.toString() : null;
	}

	private static void send(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	// ---------------------------------------------------------------- HTTP, 80

	private void http(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		String request = readLine(in);
		if (request == null)
			return;
		int bodyLength = 0;
		String header;
		while ((header = readLine(in)) != null && header.length() > 0)
			if (header.toLowerCase(Locale.US).startsWith("content-length:"))
				bodyLength = Integer.parseInt(header.substring(15).trim());
		for (int i = 0; i < bodyLength && in.read() != -1; i++)
			;
		String[] parts = request.split(" ");
		String prefix = "/DCIM/100MEDIA/";
		File f = parts.length > 1 && parts[1].startsWith(prefix) ? new File(media, new File(parts[1]).getName()) : null;
		OutputStream out = s.getOutputStream();
		if (f == null || !f.isFile()) {
			send(out, "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
			return;
		}
		byte[] body = Files.readAllBytes(f.toPath());
		send(out, "HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n");
		if (!parts[0].equals("HEAD"))
			out.write(body);
		out.flush();
	}

	// ---------------------------------------------------------------- RTSP, 554 and RTP

	private void rtsp(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		String session;
		synchronized (this) {
			session = Integer.toString(nextSession++);
		}
		int clientPort = -1;
		LivePicture live = null;
		try {
			String request;
			while ((request = readRequest(in)) != null) {
				String method = request.split(" ")[0];
				String cseq = header(request, "CSeq");
				String given = header(request, "Session");
				String reply;
				if (method.equals("DESCRIBE")) {
					String sdp = "v=0\r\no=- 0 0 IN IP4 " + address.getHostAddress() + "\r\ns=live\r\nt=0 0\r\n"
							+ "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=control:track1\r\n";
					reply = "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nContent-Type: application/sdp\r\nContent-Length: "
							+ sdp.length() + "\r\n\r\n" + sdp;
				} else if (method.equals("SETUP")) {
					Matcher port = Pattern.compile("client_port=(\\d+)").matcher(request);
					if (port.find()) {
						clientPort = Integer.parseInt(port.group(1));
						reply = "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nTransport: RTP/AVP;unicast;client_port="
								+ clientPort + "-" + (clientPort + 1) + "\r\nSession: " + session + "\r\n\r\n";
					} else
						reply = "RTSP/1.0 461 Unsupported Transport\r\nCSeq: " + cseq + "\r\n\r\n";
				} else if (!session.equals(given) || clientPort < 0) {
					reply = "RTSP/1.0 454 Session Not Found\r\nCSeq: " + cseq + "\r\n\r\n";
				} else {
					if (method.equals("PLAY") && live == null) {
						live = new LivePicture(s.getInetAddress(), clientPort);
						thread("standin-camera-rtp", live);
					} else if (method.equals("TEARDOWN") && live != null) {
						live.stop = true;
						live = null;
					}
					reply = "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nSession: " + session + "\r\n\r\n";
				}
				send(out, reply);
			}
		} finally {
			if (live != null)
				live.stop = true;
		}
	}

	/** One RTSP request (up to its empty line); null at the end. */
	private static String readRequest(InputStream in) throws IOException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			request.write(c);
			String text = request.toString("ISO-8859-1");
			if (text.endsWith("\r\n\r\n") || text.endsWith("\n\n"))
				return text;
		}
		return null;
	}

	private static String header(String request, String name) {
		Matcher m = Pattern.compile("(?m)^" + name + ":[ \\t]*([^\\r\\n]*)").matcher(request);
		return m.find() ? m.group(1).trim() : null;
	}

	/** Sends the live picture over RTP until stopped. */
	class LivePicture implements Runnable {
		final InetAddress client;
		final int port;
		volatile boolean stop;
		int sequence;
		long timestamp;

		LivePicture(InetAddress client, int port) {
			this.client = client;
			this.port = port;
		}

		public void run() {
			DatagramSocket socket = null;
			try {
				socket = new DatagramSocket(new InetSocketAddress(address, 0));
				byte[] sps = { 0x67, 0x42, 0x00, 0x1e };
				byte[] pps = { 0x68, (byte) 0xce, 0x38, (byte) 0x80 };
				while (!stop && running) {
					send(socket, sps, false);
					send(socket, pps, false);
					byte[] picture = picture();
					// FU-A: indicator (F 0, NRI of an IDR picture, type 28), header (S, E, type 5)
					for (int at = 0; at < picture.length; at += FU_A_CHUNK) {
						int n = Math.min(FU_A_CHUNK, picture.length - at);
						boolean last = at + n == picture.length;
						byte[] payload = new byte[n + 2];
						payload[0] = (byte) (0x60 | 28);
						payload[1] = (byte) ((at == 0 ? 0x80 : 0) | (last ? 0x40 : 0) | 5);
						System.arraycopy(picture, at, payload, 2, n);
						send(socket, payload, last);
					}
					timestamp += RTP_CLOCK_HZ * FRAME_INTERVAL_MS / 1000;
					Thread.sleep(FRAME_INTERVAL_MS);
				}
			} catch (IOException e) {
				// the client is gone
			} catch (InterruptedException e) {
				// stopped
			} finally {
				if (socket != null)
					socket.close();
			}
		}

		/** The picture NAL's payload (after its header byte): 'P', width, height, BGR rows. */
		byte[] picture() {
			byte[] p = new byte[3 + LIVE_WIDTH * LIVE_HEIGHT * 3];
			p[0] = 'P';
			p[1] = (byte) LIVE_WIDTH;
			p[2] = (byte) LIVE_HEIGHT;
			for (int i = 3; i < p.length; i += 3) {
				p[i] = 0x3f;
				p[i + 1] = (byte) 0x9a;
				p[i + 2] = 0x4c;
			}
			return p;
		}

		private void send(DatagramSocket socket, byte[] payload, boolean marker) throws IOException {
			byte[] packet = new byte[12 + payload.length];
			packet[0] = (byte) 0x80;
			packet[1] = (byte) ((marker ? 0x80 : 0) | 96);
			packet[2] = (byte) (sequence >> 8);
			packet[3] = (byte) sequence;
			sequence = (sequence + 1) & 0xffff;
			for (int i = 0; i < 4; i++)
				packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
			packet[8] = 0x53;
			packet[9] = 0x49;
			packet[10] = 0x43;
			packet[11] = 0x41;
			System.arraycopy(payload, 0, packet, 12, payload.length);
			socket.send(new DatagramPacket(packet, packet.length, client, port));
		}
	}
}
