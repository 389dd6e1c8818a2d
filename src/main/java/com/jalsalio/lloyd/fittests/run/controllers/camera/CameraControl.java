/*
 * Controls an external camera over a telnet connection, doing all network work on its own
 * HandlerThread. startTelnetClient has to run first: it creates the connection and streams and
 * sends the initial setup. Each command then posts a runnable to the worker thread. That runnable
 * opens a session through connexion, which reads a fresh token, and writes JSON lines stamped with
 * that token. After each line it reads the reply up to the "}" prompt, and it queues deconnexion
 * when done. Results reach App.camera through runnables posted to the main looper. The connection
 * fields and token are used only from the worker thread by these commands, and stopTelnetClient
 * closes them.
 */
package com.jalsalio.lloyd.fittests.run.controllers.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.apache.commons.net.telnet.TelnetClient;
import org.json.JSONObject;

public class CameraControl extends HandlerThread {

    private TelnetClient telnet;
    private InputStream  in;
    private PrintStream  out;
    /**
     * Every reply is read up to and including this character.
     */
    private String       prompt = "}";

    /**
     * -1 until connexion parses a reply; every command overwrites it with the token from its own
     * session.
     */
    private int token           = -1;

    Handler              uiHandler;
    Handler              mHandler;

    public CameraControl() {
        super("TelnetThread");
        // The thread must be started before getLooper, which returns null for an unstarted thread
        // and otherwise waits until the looper exists.
        start();

        uiHandler = new Handler(Looper.getMainLooper());
        mHandler = new Handler(getLooper());
    }

    public void startTelnetClient() {

        // Runs on the worker thread, so the blocking connect and reads stay off the main thread.
        mHandler.post(new Runnable() {
            public void run() {

                telnet = new TelnetClient();
                // Connecting gives up after 10000 ms and throws, which lands in the catch below
                // and reports false.
                telnet.setConnectTimeout(10000);
                try {

                    telnet.connect(ExternCamera.getAdresseCamera(), 7878);

                    in = telnet.getInputStream();
                    out = new PrintStream(telnet.getOutputStream());

                    // On a successful session this sends four commands in a fixed order, including
                    // setting the stream type to rtsp and photo quality to S.Fine, and logs each
                    // reply.
                    if (connexion()) {

                        out.println("{ 'msg_id': 13, 'param_size': 0, 'token': " + token + " }");

                        out.flush();
                        Tools.Log(readUntil(prompt));

                        out.println("{ 'msg_id': 6, 'type': 'stream type', 'param': 'rtsp', 'param_size': 4, 'token': " + token + " }");

                        out.flush();
                        Tools.Log(readUntil(prompt));
                        
                        out.println("{ 'msg_id': 6, 'type': 'photo quality', 'param': 'S.Fine', 'param_size': 6, 'token': " + token + " }");

                        out.flush();
                        Tools.Log(readUntil(prompt));
                        
                        out.println("{ 'msg_id': 12, 'param_size': 0, 'token': " + token + " }");

                        out.flush();
                        Tools.Log(readUntil(prompt));

                        // Only queued, so message 2 goes out after this runnable returns;
                        // openStreaming below therefore runs on this thread before it.
                        deconnexion();

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                App.camera.onCameraIsInit(true);
                            }
                        });

                        // Runs while onCameraIsInit(true) is still pending on the main thread, so
                        // the two may happen in either order.
                        App.camera.stream.openStreaming();

                    } else {
                        // connexion catches its own errors and returns false, so this branch
                        // handles a failed handshake and the catch below handles connect and
                        // stream errors.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                App.camera.onCameraIsInit(false);
                            }
                        });
                    }

                } catch (Exception e) {
                    Tools.Log("-" + e.getMessage());
                    e.printStackTrace();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            App.camera.onCameraIsInit(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * The availability and connection checks are only logged; the result depends only on parsing
     * the reply.
     */
    public boolean connexion() {

        boolean connexionOk = false;

        if (telnet.isAvailable()) {
            Tools.Log("telnet.isAvailable()");
        } else {
            Tools.Log("telnet.isAvailable() False");
        }

        if (telnet.isConnected()) {
            Tools.Log("telnet.isConnected()");
        } else {
            Tools.Log("telnet.isConnected() False");
        }

        try {
            // Connexion a la camera
            out.println("{ 'msg_id': 1,  'param_size': 0}");

            // Sending Connection Info to Camera
            out.flush();

            // Reading the Answer from the camera
            String resultat = readUntil(prompt);
            Tools.Log("Result :  " + resultat);

            // Keeps the first "{" through the first "}"; for example "ok{...}" becomes "{...}". If
            // readUntil returned "Error", indexOf("{") is -1 and substring throws; if it returned
            // null, this throws too. Either way the catch returns false and token is left
            // unchanged.
            resultat = resultat.substring(resultat.indexOf("{"), resultat.indexOf("}") + 1);

            JSONObject debutObject = new JSONObject(resultat);

            Tools.Log("rval :  " + debutObject.getString("rval"));
            Tools.Log("param_size :  " + debutObject.getString("param_size"));
            
            // token is taken from the first element of the "param" array. A reply missing rval,
            // param_size or param throws before this point, so the method returns false.
            token = debutObject.getJSONArray("param").getInt(0);
            Tools.Log("token = " + token);

            connexionOk = true;

        } catch (Exception e) {
            Tools.Log("-" + e.getMessage());
            e.printStackTrace();
        }

        return connexionOk;
    }

    // Reading the Answer from the camera
    public String readUntil(String pattern) {

        try {
            // Only when the last character of pattern arrives does the code check the whole
            // buffer; with "}" that is every closing brace, so it returns the text through the
            // first "}".
            char lastChar = pattern.charAt(pattern.length() - 1);
            StringBuffer sb = new StringBuffer();
            // Each byte is cast to a char separately, so multi-byte text is not decoded.
            char ch = (char) in.read();
            while (true) {
                sb.append(ch);
                // End of stream
                if (ch == (char) -1)
                    return "Error";
                if (ch == lastChar) {
                    if (sb.toString().endsWith(pattern)) {
                        return sb.toString();
                    }
                }
                ch = (char) in.read();
            }
        } catch (Exception e) {
            Tools.Log("Exception : " + e.getMessage());
        }
        return null;
    }

    public void startRecord() {
        mHandler.post(new Runnable() {
            public void run() {
                // Nothing is posted to the main thread when connexion fails.
                if (connexion()) {

                    out.println("{ 'msg_id': 3,  'param_size': 0, 'token': " + token + " }");

                    out.flush();
                    Tools.Log(readUntil(prompt));

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted after the reply has been read, so the callback follows the
                            // camera's answer.
                            App.camera.onMovieStartRecord();
                        }
                    });

                    deconnexion();
                }
            }
        });
    }

    public void stopRecord() {

        mHandler.post(new Runnable() {
            public void run() {

                // As with startRecord, a failed connexion posts no callback.
                if (connexion()) {

                    out.println("{ 'msg_id': 4,  'param_size': 0, 'token': " + token + " }");

                    out.flush();
                    Tools.Log("test" + readUntil(prompt));
                    deconnexion();

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            App.camera.onMovieStopRecord();
                        }
                    });

                }
            }
        });
    }

    public void takePicture() {

        mHandler.post(new Runnable() {
            public void run() {

                // Unlike the record commands, this reports false to the main thread when the
                // session cannot be opened.
                if (connexion()) {

                    out.println("{ 'msg_id': 5,  'param_size': 0, 'token': " + token + " }");

                    out.flush();
                    Tools.Log(readUntil(prompt));

                    deconnexion();

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            App.camera.onTakePictureFinish(true);
                        }
                    });

                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            App.camera.onTakePictureFinish(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets the stream type to mjpg and turns streaming on. It posts no callback on success or
     * failure.
     */
    public void setMJPG() {
        mHandler.post(new Runnable() {
            public void run() {

                if (connexion()) {

                    // CHANGEMENT MJPEG

                    out.println("{ 'msg_id': 13, 'param_size': 0, 'token': " + token + " }");

                    out.flush();
                    Tools.Log(readUntil(prompt));

                    // param_size equals the character count of param: "mjpg" is 4 and "on" is 2,
                    // so changing a param string means updating its size.
                    out.println("{ 'msg_id': 6, 'type': 'stream type', 'param': 'mjpg', 'param_size': 4, 'token': " + token + " }");

                    out.flush();
                    Tools.Log(readUntil(prompt));

                    out.println("{ 'msg_id': 6, 'type': 'streaming', 'param': 'on', 'param_size': 2, 'token': " + token + " }");

                    out.flush();
                    Tools.Log(readUntil(prompt));

                    out.println("{ 'msg_id': 12, 'param_size': 0, 'token': " + token + " }");

                    out.flush();
                    Tools.Log(readUntil(prompt));

                    deconnexion();
                }
            }
        });
    }

    /**
     * Sets the stream type to 'none' and posts no callback either way.
     */
    public void setRTSP() {
        mHandler.post(new Runnable() {
            public void run() {

                if (connexion()) {

                    // CHANGEMENT NONE

                    out.println("{ 'msg_id': 13, 'param_size': 0, 'token': " + token + " }");

                    out.flush();
                    Tools.Log(readUntil(prompt));

                    out.println("{ 'msg_id': 6, 'type': 'stream type', 'param': 'none', 'param_size': 4, 'token': " + token + " }");

                    out.flush();
                    Tools.Log(readUntil(prompt));

                    deconnexion();
                }
            }
        });
    }

    public void set30FPS() {
        mHandler.post(new Runnable() {
            public void run() {

                if (connexion()) {

                    // Changement de mode continu
                    out.println("{ 'msg_id': 13,  'param_size': 0, 'token': " + token + " }");
                    out.flush();
                    Tools.Log(readUntil(prompt)); // VERIFIER LE STATUS

                    out.println("{ 'msg_id': 8,  'param_size': 0, 'token': " + token + " }");
                    out.flush();
                    Tools.Log(readUntil(prompt)); // VERIFIER LE STATUS

                    // param_size 16 is the length of "1280x960 30P 4:3": 8 for the resolution, 1
                    // space, 3 for 30P, 1 space and 3 for 4:3.
                    out.println("{'msg_id':6, 'token': " + token + ",'type':'video resolution','param':'1280x960 30P 4:3','param_size':16}");
                    out.flush();
                    Tools.Log(readUntil(prompt)); // VERIFIER LE STATUS

                    out.println("{ 'msg_id': 12, 'param_size': 0, 'token': " + token + " }");
                    out.flush();
                    Tools.Log(readUntil(prompt)); // VERIFIER LE STATUS

                    deconnexion();

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted after the four replies have been read; deconnexion is still
                            // only queued at this point.
                            App.camera.onConfigurationFinish(true);
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            App.camera.onConfigurationFinish(false);
                        }
                    });
                }
            }
        });
    }

    public void set60FPS() {
        mHandler.post(new Runnable() {
            public void run() {

                if (connexion()) {

                // Changement de mode continu
                out.println("{ 'msg_id': 13,  'param_size': 0, 'token': " + token + " }");

                out.flush();
                Tools.Log(readUntil(prompt)); // VERIFIER LE STATUS

                out.println("{ 'msg_id': 8,  'param_size': 0, 'token': " + token + " }");

                out.flush();
                Tools.Log(readUntil(prompt)); // VERIFIER LE STATUS

                // param_size 17 is the length of "1280x720 60P 16:9", one more than the 30P string
                // because of "16:9".
                out.println("{'msg_id':6, 'token': " + token + ",'type':'video resolution','param':'1280x720 60P 16:9','param_size':17}");

                out.flush();
                Tools.Log(readUntil(prompt)); // VERIFIER LE STATUS

                out.println("{ 'msg_id': 12, 'param_size': 0, 'token': " + token + " }");

                out.flush();
                Tools.Log(readUntil(prompt)); // VERIFIER LE STATUS

                deconnexion();

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        App.camera.onConfigurationFinish(true);
                    }
                });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            App.camera.onConfigurationFinish(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posted to this same thread, so when called from a queued command it runs only after that
     * command returns. It waits 300 ms, sends msg 2, and discards the reply. It sends nothing when
     * stopTelnetClient has closed the connection in between.
     */
    public void deconnexion() {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (out == null)
                    return;

                out.println("{ 'msg_id': 2,  'param_size': 0, 'token': " + token + " }");

                out.flush();
                // The reply is read so that the next command's readUntil starts at its own reply
                // instead of this one.
                readUntil(prompt);

            }
        });
    }

    /**
     * Queued behind any pending commands. Does nothing when no connection was opened. An
     * IOException from one close skips the remaining steps, so later fields stay set.
     */
    public void stopTelnetClient() {

        mHandler.post(new Runnable() {
            public void run() {
                if (out == null)
                    return;
                try {
                    // Setting out to null first makes a later deconnexion or stopTelnetClient
                    // return early.
                    out.close();
                    out = null;
                    in.close();
                    in = null;
                    telnet.disconnect();
                    telnet = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
