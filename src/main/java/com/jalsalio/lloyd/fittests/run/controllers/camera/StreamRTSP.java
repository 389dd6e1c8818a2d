/*
 * Streams live H.264 video from a network camera into OpenCV frames. openStreaming runs on this
 * class's own background thread: it opens an RTSP control connection on TCP port 554, sends
 * DESCRIBE, SETUP and PLAY, then loops on UDP port 58230. In that loop it rebuilds SPS, PPS and
 * fragmented NAL units from the RTP packets into start-code-prefixed frames and hands them to the
 * native decoder, which was given frameMat's native address. A Timer sends GET_PARAMETER on the
 * same TCP socket every five seconds, sharing the request, buffer, response and CSEQ fields with
 * the handshake. The flags streamIsOpen and timerIsCancel let closeStreaming, the keep-alive and
 * the receive loop tell a deliberate stop from a lost camera, so only the lost camera raises an
 * alert on the main thread.
 */
package com.jalsalio.lloyd.fittests.run.controllers.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

import static com.jalsalio.lloyd.tools.Tools.Log;

/**
 * StreamRTSP est le coeur de la connexion WIFI entre la tablette et le WIFI
 * Pour récupérer le flux RTSP il passe par un socket.
 * il demande un flux au camera, l'ouvre interprete les données et appel le decodage c++ pour en extraire une image.
 *
 */
public class StreamRTSP extends HandlerThread {

    /**
     * Bound to this thread's looper, so each Runnable posted here runs after earlier ones,
     * including the receive loop, which holds the thread until its socket fails.
     */
    Handler mHandler;
    private Socket server;
    private InputStream is = null;
    private OutputStream os = null;
    private String resp;
    private int seqid = 1;
    /**
     * One 4096-byte buffer takes every RTSP reply, whether from the handshake or from the
     * keep-alive timer thread.
     */
    private byte[] buffer = new byte[4096];
    private int len = 0;
    private Timer timer_sendRequestForPreview;
    /**
     * Sequence number for requests after the handshake, which uses the fixed values 1, 2 and 3; it
     * starts at 4 and each later exchange increments it.
     */
    private int CSEQ = 4;
    /**
     * Taken from the SETUP reply and repeated in the Session header of every later request.
     */
    String idSession;

    //Decodage c++
    public static final int COLOR_FORMAT_YUV420 = 0;
    public static final int COLOR_FORMAT_RGB565LE = 1;
    public static final int COLOR_FORMAT_BGR32 = 2;
    /**
     * 240 rows by 432 columns with three 8-bit channels, the same size as the 432x240 bitmap,
     * which Utils.matToBitmap needs.
     */
    Mat frameMat = new Mat(240, 432, CvType.CV_8UC3);
    private Bitmap bitmap;

    /**
     * Receives one of the COLOR_FORMAT constants and the address of frameMat's native matrix.
     */
    public native void nativeInit(int colorFormat, long objMat);
    public native void nativeDestroy();
    public native long decodeFrameToDirectBuffer(ByteBuffer directBuf);
    public native boolean isFrameReady();
    public native int getWidth();
    public native int getHeight();
    public native int getOutputByteSize();
    public native void consumeNalUnitsFromDirectBuffer(ByteBuffer directBuf, int num_of_nal_units, long timeStamp);

    //Affichage et boutton ui
    Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once the handshake and UDP socket are ready; it stops a second openStreaming from
     * connecting again and gates closeStreaming.
     */
    private boolean streamIsOpen = false;
    /**
     * True when the timer was stopped on purpose or a failure was already handled, so a later
     * IOException raises no further alert.
     */
    private boolean timerIsCancel = false;
    private OnCameraGetFrame listener;

    /**
     * start() must come before getLooper(), which waits until the thread's looper exists;
     * otherwise the handler could not be built.
     */
    public StreamRTSP(){
        super("TelnetThread");
        start();
        mHandler = new Handler(getLooper());
    }

    public StreamRTSP.OnCameraGetFrame getListener() {
        return listener;
    }

    public void setOnCameraGetFrame(StreamRTSP.OnCameraGetFrame onCameraGetFrame) {
        listener =onCameraGetFrame;
    }

    /**
     * Interface listener
     */
    public interface OnCameraGetFrame {
        void onCameraGetFrame(Bitmap data);
    }

    /**
     * Cancelling the timer and closing both sockets ends the stream; openStreaming can run again
     * once streamIsOpen is false.
     */
    public void closeStreaming() throws IOException {
        if(streamIsOpen) {
            // The keep-alive stops first, so it does not take the closed sockets for a lost camera.
            timerIsCancel = true;
            timer_sendRequestForPreview.cancel();
            // Closing the UDP socket makes the blocked receive throw, which is the only way the
            // receive loop ends.
            dataSocket.close();
            server.close();
            streamIsOpen = false;
            Log("closeStreaming Finish");
        }
    }

    /**
     * Bound to the client port announced in SETUP; the camera sends RTP there.
     */
    private DatagramSocket dataSocket;
    /**
     * The most recent SPS and PPS payloads, each with its NAL header byte; a later one replaces
     * the earlier.
     */
    private byte[] SPSByte;
    private byte[] PPSByte;

    public void openStreaming() {
        // A new bitmap is made on each call, on the caller's thread, before the connection work is
        // queued.
        bitmap = Bitmap.createBitmap(432, 240, Bitmap.Config.RGB_565);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the stream thread, so a call queued while a stream is already running
                // does nothing.
                if(!streamIsOpen) {
                    timerIsCancel = false;
                    try {
                        server = new Socket(ExternCamera.getAdresseCamera(), 554);
                        is = server.getInputStream();
                        os = server.getOutputStream();
                        Log("Connected");
                        // The order is needed: SETUP yields the session id that PLAY and the
                        // keep-alive send.
                        rtsp_describe();
                        rtsp_setup();
                        rtsp_play();
                        // Must equal the first port of client_port=58230-58231 in the SETUP
                        // request.
                        int client_port = 58230;

                        // receive cuts any datagram longer than this array down to 1500 bytes, and
                        // p.getLength() gives the bytes kept.
                        byte[] message = new byte[1500];
                        DatagramPacket p = new DatagramPacket(message, message.length);


                        dataSocket = new DatagramSocket(client_port);

                        nativeInit(COLOR_FORMAT_BGR32, frameMat.nativeObj);
                        boolean isStart = false;

                        // Room for twenty 1500-byte packets; a rebuilt frame larger than this is
                        // dropped in the overflow handler below.
                        final int bufByteSize = 1500 * 20;
                        final ByteBuffer bbGlobal = ByteBuffer.allocateDirect(bufByteSize);

                        List<byte[]> videoData = new ArrayList<>();
                        boolean SPSisReceived = false;
                        boolean PPSisReceived = false;
                        boolean enteteIsSet = false;
                        // The keep-alive starts before the loop; its first request goes out 5000
                        // ms later.
                        sendRequestForPreview();
                        streamIsOpen = true;
                        while (true) {
                            dataSocket.receive(p);
                            // A packet of 12 bytes or fewer has only the fixed RTP header and no
                            // payload byte to read.
                            if (p.getLength() <= 12) {
                                continue;
                            }
                            //On verifie si c'est un fragment A
                            String NAL3 = HexToBinary(String.format("%02x", message[12])).substring(0, 3);
                            String fragment_type = HexToBinary(String.format("%02x", message[12])).substring(3, 8);

                            // Type 28 ("11100") marks a fragment; fragments are ignored until both
                            // SPS and PPS have been stored, and byte 13 must exist as the fragment
                            // header.
                            if (SPSisReceived && PPSisReceived && fragment_type.equals("11100") && p.getLength() >= 14) {
                                String start_bit = HexToBinary(String.format("%02x", message[13])).substring(0, 1);
                                String end_bit = HexToBinary(String.format("%02x", message[13])).substring(1, 2);
                                String NAL5 = HexToBinary(String.format("%02x", message[13])).substring(3, 8);

                                // The start bit begins a new unit and drops any partial one. For
                                // fragment header 0x85 ("10000101"), start is 1, end is 0 and NAL5
                                // is "00101"; with NAL3 "011" the rebuilt header is "01100101", or
                                // 0x65.
                                if (start_bit.endsWith("1")) {
                                    isStart = true;
                                    videoData.clear();
                                    Short.parseShort(NAL3 + NAL5, 2);
                                    // BigInteger.toByteArray gives one byte, here 0x65, when the
                                    // top bit is 0; with the top bit set it would add a leading
                                    // zero byte.
                                    byte[] idr_nal = new BigInteger(NAL3 + NAL5, 2).toByteArray();
                                    videoData.add(idr_nal);
                                }

                                //On stock les données
                                if (isStart) {
                                    // Fragment data begins after the 12-byte header, the indicator
                                    // byte and the fragment header byte, so 14 bytes are skipped.
                                    byte[] frameByte = new byte[p.getLength() - 14];
                                    int index = 0;
                                    for (int i = 14; i < p.getLength(); i++) {
                                        frameByte[index] = message[i];
                                        index++;
                                    }
                                    videoData.add(frameByte);
                                }

                                //End
                                if (end_bit.endsWith("1")) {
                                    isStart = false;
                                    byte[] separationByte = hexStringToByteArray(separation);
                                    // Each insert goes at index 0, so the list ends as start code,
                                    // SPS, start code, PPS, start code, then the unit. Later
                                    // frames get only the leading start code.
                                    if (!enteteIsSet) {
                                        videoData.add(0, separationByte);
                                        videoData.add(0, PPSByte);
                                        videoData.add(0, separationByte);
                                        videoData.add(0, SPSByte);
                                        videoData.add(0, separationByte);
                                        enteteIsSet = true;
                                    } else {
                                        videoData.add(0, separationByte);
                                    }

                                    // The pieces are joined into one array so they can be copied
                                    // into the direct buffer in a single put.
                                    int sizeFrame = 0;
                                    for (byte[] c : videoData)
                                        sizeFrame += c.length;

                                    byte[] completeFrame = new byte[sizeFrame];

                                    int indexCompleteFrame = 0;
                                    for (byte[] c : videoData)
                                        for (int i = 0; i < c.length; i++) {
                                            completeFrame[indexCompleteFrame] = c[i];
                                            indexCompleteFrame++;
                                        }

                                    // RTP header bytes 4 to 7 form a big-endian 32-bit timestamp;
                                    // a long keeps values at or above 0x80000000 positive, so
                                    // "80000000" parses as 2147483648.
                                    String timeStamp = String.format("%02x", message[4]) + String.format("%02x", message[5]) + String.format("%02x", message[6]) + String.format("%02x", message[7]);
                                    long ts = Long.parseLong(timeStamp, 16);

                                    // clear() resets the position to 0 for each frame, so each put
                                    // starts at the beginning.
                                    bbGlobal.clear();
                                    try {
                                        bbGlobal.put(completeFrame);
                                    } catch (BufferOverflowException e) {
                                        // The frame is dropped; the next one carries SPS and PPS again.
                                        if (bbGlobal != null) bbGlobal.clear();
                                        videoData.clear();
                                        enteteIsSet = false;
                                        continue;
                                    }
                                    // Hands the decoder the buffer, the frame's byte count and the
                                    // RTP timestamp.
                                    consumeNalUnitsFromDirectBuffer(bbGlobal, sizeFrame, ts);
                                    if (isFrameReady()) decodeFrameToDirectBuffer(null);
                                }
                            } else if (fragment_type.equals("00111")) { //SPS
                                // A whole SPS arrives in one packet, so everything after the
                                // 12-byte header is kept, including its NAL header byte; PPS below
                                // is handled the same way.
                                int SPSByteIndex = 0;
                                SPSByte = new byte[p.getLength() - 12];
                                for (int i = 12; i < p.getLength(); i++) {
                                    SPSByte[SPSByteIndex] = message[i];
                                    SPSByteIndex++;
                                }
                                SPSisReceived = true;
                            } else if (fragment_type.equals("01000")) { //PPS
                                int PPSByteIndex = 0;
                                PPSByte = new byte[p.getLength() - 12];
                                for (int i = 12; i < p.getLength(); i++) {
                                    PPSByte[PPSByteIndex] = message[i];
                                    PPSByteIndex++;
                                }
                                PPSisReceived = true;
                            }
                        }

                    } catch (UnknownHostException e2) {
                        e2.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        // Not closed by closeStreaming: the camera could not be reached or was lost.
                        if(!timerIsCancel) {
                            try {
                                if (server != null) server.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            // Alerts are shown on the main looper, since this code runs on the
                            // stream thread.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    App.camera.showAlertErreur();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Decodes through hexStringToByteArray to the four bytes 0, 0, 0, 1 that precede each NAL unit
     * in the frames passed to the decoder.
     */
    private final String separation = "00000001";


    /**
     * Turns one byte's hex text into eight binary digits. For "7c", BigInteger gives "1111100";
     * that is read as the decimal number 1111100 and zero-padded by %08d to "01111100".
     */
    String HexToBinary(String hex) {
        BigInteger bi = new BigInteger(hex, 16);

        String S = bi.toString(2);
        int inb = Integer.parseInt(S);
        S = String.format("%08d", inb);
        return S;
    }

    /**
     * Reads two hex digits per output byte, high nibble first; "00000001" gives {0, 0, 0, 1}. An
     * odd-length string would read one character past its end.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Listener appelé lors de la réception d'une image
     */
    public String onGetFrameCamera(double fps) throws IOException {
        // The same bitmap object is filled and handed on each time, so the listener sees its
        // pixels replaced by the next frame.
        Utils.matToBitmap(frameMat, bitmap);
        listener.onCameraGetFrame(bitmap);
        return "";
    }

    /**
     * Uses CSeq 1; the request text and the single reply read are only logged.
     */
    private void rtsp_describe() throws IOException {
        request = new String("DESCRIBE rtsp://" + ExternCamera.getAdresseCamera() + "/" + "live" + " RTSP/1.0\r\n" +
                "CSeq: " + 1 + "\r\n" +
                "\r\n");
        os.write(request.getBytes(), 0, request.length());
        Log("Sent: " + request);
        // One read takes the reply, up to 4096 bytes; a read that returns -1 or 0 leaves resp as
        // "empty".
        len = is.read(buffer, 0, buffer.length);
        if (len > 0)
            resp = new String(buffer, 0, len);
        else
            resp = "empty";

        Log("Received: " + resp);
    }

    /**
     * Uses the shared CSEQ and session id and increments CSEQ once the reply is read.
     */
    private void rtsp_pause() throws IOException {
        request = new String("DESCRIBE rtsp://" + ExternCamera.getAdresseCamera() + "/live RTSP/1.0\r\n" +
                "CSeq: " + CSEQ + "\r\n" +
                "Session: " + idSession + "\r\n" +
                "\r\n");
        os.write(request.getBytes(), 0, request.length());
        Log("Sent: " + request);
        len = is.read(buffer, 0, buffer.length);
        if (len > 0)
            resp = new String(buffer, 0, len);
        else
            resp = "empty";

        Log("Received: " + resp);
        CSEQ += 1;

    }

    /**
     * Sends TEARDOWN with the current session id; like the keep-alive, it advances the shared
     * CSEQ.
     */
    private void rtsp_teardown() throws IOException {
        request = new String("TEARDOWN rtsp://" + ExternCamera.getAdresseCamera() + "/live RTSP/1.0\r\n" +
                "CSeq: " + CSEQ + "\r\n" +
                "Session: " + idSession + "\r\n" +
                "\r\n");
        os.write(request.getBytes(), 0, request.length());
        Log("Sent: " + request);
        len = is.read(buffer, 0, buffer.length);
        if (len > 0)
            resp = new String(buffer, 0, len);
        else
            resp = "empty";

        Log("Received: " + resp);
        CSEQ += 1;
    }

    private void rtsp_setup() throws IOException {
        request = new String("SETUP rtsp://" + ExternCamera.getAdresseCamera() + "/live/track1 RTSP/1.0\r\n" +
                "CSeq: 2\r\n" +
                "Transport: RTP/AVP;unicast;client_port=58230-58231\r\n" +
                "\r\n");
        os.write(request.getBytes(), 0, request.length());
        Log("Sent: " + request);
        len = is.read(buffer, 0, buffer.length);
        if (len > 0)
            resp = new String(buffer, 0, len);
        else
            resp = "empty";

        Log("Received: " + resp);

        idSession = "";
        // A reply without a Session header makes openStreaming fail through its IOException
        // handler, which shows the camera alert.
        int indexSession = resp.indexOf("Session: ");
        if (indexSession < 0)
            throw new IOException("No session: " + resp);
        // The id runs from just after "Session: " to the next CRLF; "Session: 1A2B\r\n" gives
        // "1A2B".
        int lastRN = resp.indexOf("\r\n", indexSession);
        idSession = resp.substring(indexSession + "Session: ".length(), lastRN);


    }



    private void rtsp_play() throws IOException {
        // Uses CSeq 3 and asks for playback from time 0 with no end.
        request = new String("PLAY rtsp://" + ExternCamera.getAdresseCamera() + "/live/ RTSP/1.0\r\n" +
                "CSeq: 3\r\n" +
                "Session: " + idSession + "\r\n" +
                "Range: npt=0.00-\r\n" +
                "\r\n");
        os.write(request.getBytes(), 0, request.length());
        Log("Sent: " + request);
        len = is.read(buffer, 0, buffer.length);
        if (len > 0)
            resp = new String(buffer, 0, len);
        else
            resp = "empty";

        Log("Received: " + resp);
    }

    private String request;

    public void sendRequestForPreview() {
        Log("sendRequestForPreview");
        timerIsCancel = false;
        // A new Timer on each call; its task first runs after 5000 ms, then every 5000 ms on the
        // Timer's own thread.
        timer_sendRequestForPreview = new Timer();
        timer_sendRequestForPreview.schedule(new TimerTask() {
            @Override
            public void run() {
                request = new String("GET_PARAMETER rtsp://" + ExternCamera.getAdresseCamera() + "/live RTSP/1.0\r\n" +
                        "CSeq: " + CSEQ + "\r\n" +
                        "Session: " + idSession + "\r\n" +
                        "\r\n");
                try {
                    os.write(request.getBytes(), 0, request.length());
                    // The keep-alive reads its reply from the same stream as the handshake, one
                    // read each time.
                    len = is.read(buffer, 0, buffer.length);
                    if (len > 0)
                        resp = new String(buffer, 0, len);
                    else
                        resp = "empty";

                } catch (IOException e) {
                    Log("sendRequestForPreview Erreur");
                    // On the first failure, the camera's state flags are cleared, the alert is
                    // posted and closeStreaming is called. Closing the sockets then makes the
                    // receive loop throw, but it sees timerIsCancel already true and does not show
                    // a second alert.
                    if(!timerIsCancel) {
                        //cancel timer
                        timerIsCancel = true;
                        //cancel died camera
                        App.camera.isInit =false;
                        App.camera.isInConnexion=false;
                        timer_sendRequestForPreview.cancel();

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                App.camera.showAlertErreur();
                            }
                        });

                        try {
                            closeStreaming();
                        } catch (IOException  e1) {
                            Log("Echec streaming ? " + e1.getMessage());
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }

                }

                // Runs after a failed request too, so CSEQ goes up on every run of the task.
                CSEQ += 1;
            }
        }, 5000, 5000);
    }

}
