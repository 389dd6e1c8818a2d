/*
 * Runs one HTTP job against the external camera per instance, as an AsyncTask that each
 * constructor starts as soon as it has stored its arguments. For the two download actions,
 * doInBackground copies the file at fileUrl into a picture or movie folder on external storage and
 * publishes integer percentages while it copies. For every other action it sends one or more GET
 * requests built on the camera's CGI command URL, retrying only CONNEXION, and treats "no
 * exception" as success. Each path returns an Object array {valid, action[, path]}, and
 * onPostExecute, on the main thread, turns it into ExternCamera callbacks and updates the camera's
 * isInit flag.
 */
package com.jalsalio.lloyd.fittests.run.controllers.camera;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.jalsalio.lloyd.tools.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 *  
 * Thread pour les communications et les taches avec le caméra extern
 *
 */
public class TCameraManagerExtern extends AsyncTask<Integer, Integer, Object> {

	public static final String tag="TCameraManagerExtern";

	private ExternCamera camera;
		
	/**
	 * The action this instance runs; it is the same value passed to the executor, so
	 * onProgressUpdate can branch on it without seeing the parameters.
	 */
	private int currentAction;
	private int actionAfterConnexion=-1;
	
	private boolean http=false;
	
	private String fileUrl="";
	
	public static final int CONNEXION=0;
	public static final int DECONNEXION = 1;
	public static final int START_RECORD=3;
	public static final int STOP_RECORD=4;

	public static final int START_STREAM=5;
	
	public static final int TAKE_PICTURE=2;
	public static final int DOWNLOAD_PICTURE_FILE=6;
	public static final int DOWNLOAD_MOVIE_FILE=7;
	public static final int CONFIGURATION=8;

	private static final String A_TAKE_PICTURE="TAKE_PHOTO";
	private static final String A_CONNECT="SESSION_START";
	private static final String A_DECONNECT="SESSION_STOP";
	private static final String A_START_RECORD="START_RECORD";
	private static final String A_RESTORE_VIEW="RESTORE_VIEW";
	
	/**
	 * Built once per instance from the camera address when the task is created; each command name
	 * is appended to it, e.g. A_CONNECT gives ".../cgi-bin/cgi?CMD=SESSION_START".
	 */
	private final String URL="http://" + ExternCamera.getAdresseCamera() + "/cgi-bin/cgi?CMD=";
	
	
	private static Handler mHandler = new Handler(Looper.getMainLooper());;
	
	/**
	 * Every constructor starts the task itself, so fields must be assigned before
	 * executeOnExecutor, and construction must happen on the UI thread as AsyncTask requires; each
	 * instance runs only once.
	 */
	public TCameraManagerExtern(ExternCamera _camera, final int action){
		currentAction = action;
		camera = _camera;
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
	}
	public TCameraManagerExtern(ExternCamera _camera, final int action,final int _actionAfterConnexion){
		currentAction = action;
		this.actionAfterConnexion=_actionAfterConnexion;
		camera = _camera;
		
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
	}
	public TCameraManagerExtern(ExternCamera _camera, final int action,final int _actionAfterConnexion, final String _fileUrl){
		currentAction = action;
		this.actionAfterConnexion=_actionAfterConnexion;
		// The URL is set before execute because doInBackground reads it on another thread.
		this.fileUrl=_fileUrl;
		camera = _camera;
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
	}
	public TCameraManagerExtern(ExternCamera _camera, final int action,final String _fileUrl){
		currentAction = action;
		this.fileUrl=_fileUrl;
		camera = _camera;
		
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
	}
	public TCameraManagerExtern(ExternCamera _camera, final int action,final boolean _http,final int _actionAfterConnexion,final String _fileUrl){
		currentAction = action;
		this.actionAfterConnexion=_actionAfterConnexion;
		this.fileUrl=_fileUrl;
		camera = _camera;
		this.http=_http;
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	
	

	@Override
	protected Object doInBackground(final Integer... values) {
		
		// Counts attempts in the command loop; only CONNEXION ever increments it.
		int essai = 0;
		
		
		// The single action passed by the constructor's executeOnExecutor call.
		final int taskValue = values[0];
		if (taskValue==DOWNLOAD_PICTURE_FILE || taskValue ==DOWNLOAD_MOVIE_FILE){
			
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection conection = null;
			File directory = null;
			String filepath = null;
			File fichier;


			try { 
					
				final URL url = new URL(fileUrl);

				// This system property applies process-wide to HttpURLConnection, turning off
				// connection reuse for later requests too.
				System.setProperty("http.keepAlive", "false");

				// connection to downloadfile
				conection = (HttpURLConnection) url
						.openConnection();
				// Connect may take up to 10 s; each read may block up to 60 s before throwing,
				// which the catch below turns into a failure result.
				conection.setConnectTimeout(10000);
				conection.setReadTimeout(60000);
				conection.setDoOutput(false);
				conection.setDoInput(true);
				conection.connect();

				final File sdCard = Environment.getExternalStorageDirectory();

				if (taskValue ==DOWNLOAD_PICTURE_FILE) {
					//extern/FITTESTS/RUN/PICTURES
					directory = new File(sdCard.getAbsolutePath()
							+ "/FITTESTS/RUN/PICTURES/");
				} else {
					//extern/FITTESTS/RUN/MOVIES
					directory = new File(sdCard.getAbsolutePath()
							+ "/FITTESTS/RUN/MOVIES/");
				}
				// creating
				directory.mkdirs();

				// path to file
				if (taskValue == DOWNLOAD_PICTURE_FILE) {
					// The file is named after the current time in milliseconds, so each download
					// gets a new name instead of overwriting an earlier one.
					filepath = directory.getAbsolutePath() + "/"
							+ System.currentTimeMillis() + ".JPG";
				} else {
					filepath = directory.getAbsolutePath() + "/"
							+ System.currentTimeMillis() + ".mp4";
				}

				fichier = new File(filepath);
				fichier.createNewFile();

				// getting file length
				final int lenghtOfFile = conection.getContentLength();

				input = new BufferedInputStream(url.openStream(), 8192);

				output = new FileOutputStream(filepath);

				final byte data[] = new byte[1024];

				long total = 0;
				int count;

				// Holds the last published percentage so progress is published only when the
				// integer value changes; e.g. with a length of 2048, the two 1024-byte chunks
				// publish 50 then 100.
				int pourcentage = 0;

				while ((count = input.read(data)) != -1) {
					total += count;

					// publishing the progress....
					// After this onProgressUpdate will be called
					// With no length (-1) or a zero length, no progress is published.
					if (lenghtOfFile > 0 && pourcentage != (int) (total * 100 / lenghtOfFile)) {
						pourcentage = (int) (total * 100 / lenghtOfFile);
						// total is a long, so total * 100 cannot overflow for files of several
						// hundred megabytes.
						this.publishProgress((int) (total * 100 / lenghtOfFile));
					}

					// writing data to file
					output.write(data, 0, count);
				}

				// disconnect to request
				conection.disconnect();

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

				Tools.Log("File dl ?");

			} catch (final Exception e) {
				// Any failure closes whatever was opened and yields {false, action}, which
				// onPostExecute reports through the download-finished callback.
				Tools.Log(e.getMessage());
				try {
					if (output != null) output.close();
					if (input != null) input.close();
					if (conection != null) conection.disconnect();
				} catch (final IOException e1) {
					e1.printStackTrace();
				}

				return new Object[]{false,taskValue};
			}
			// The path at index 2 is read only on success, by the DOWNLOAD cases in onPostExecute.
			return new Object[]{true,taskValue,filepath};
		 
		}else {

			//essai pour le connect
			while(essai<5){

				boolean erreur = false;

				boolean valid =false;

				try {

					final int timeoutConnection = 10000;
					final int timeoutSocket = 10000;
					String request;

					// On redefini les timeout
					final HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);
					// A new client per attempt, with 10 s connect and socket timeouts.
					final DefaultHttpClient httpclient = new DefaultHttpClient(
							httpParameters);

					// Zero retries inside the client, so every retry comes from the outer loop
					// with its 2 s pause.
					httpclient
					.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
							0, false));

					// Responses are not read, so an HTTP error status still counts as success;
					// START_STREAM matches no case and is reported valid without any request.
					switch (taskValue) {
					case CONNEXION:
						request =URL+A_CONNECT;
						final HttpGet httpGet = new HttpGet(request);
						httpclient.execute(httpGet);
						break;
					case DECONNEXION:

						request =URL+A_DECONNECT;
						final HttpGet httpGet6 = new HttpGet(request);
						httpclient.execute(httpGet6);

						break;
					case TAKE_PICTURE:

						Tools.Log("TAKE_PICTURE");

						request =URL+A_TAKE_PICTURE;
						final HttpGet httpGet2 = new HttpGet(request);
						httpclient.execute(httpGet2);

						break;

					case START_RECORD:

						request =URL+A_START_RECORD;
						final HttpGet httpGet3 = new HttpGet(request);
						httpclient.execute(httpGet3);


						break;

					case STOP_RECORD:

						request =URL+A_RESTORE_VIEW;
						final HttpGet httpGet4 = new HttpGet(request);
						httpclient.execute(httpGet4);

						break;
						
						
					// Three GETs in order on one client; if any throws, the rest are skipped and
					// the whole action fails.
					case CONFIGURATION:
					    request =URL+"CAM_SETTINGS";
						HttpGet httpGet8 = new HttpGet(request);
						httpclient.execute(httpGet8);

						// video+resolution(1280x960 30P 4:3)
					    request = "http://" + ExternCamera.getAdresseCamera() + "/cgi-bin/cgi?"
					    + "video+resolutionSETPARAM=1280x960+30P+4%3A3%3D";
					    final HttpGet httpGet9 = new HttpGet(request);
					    httpclient.execute(httpGet9);

						request ="http://" + ExternCamera.getAdresseCamera() + "/cgi-bin/cgi?CMD=BACKTOCMD";
						HttpGet httpGet10 = new HttpGet(request);
						httpclient.execute(httpGet10);

						break;
						

					}

					Tools.Log("FINISH");

					valid=true;

				} catch (final ClientProtocolException e) {
					valid=false;
					erreur = true;
					Tools.Log("ClientProtocolException");
				} catch (final ConnectTimeoutException e) {
					erreur = true;
					valid=false;
					Tools.Log("ConnectTimeoutException");
				} catch (final SocketTimeoutException e) {
					erreur = true;
					valid=false;
					Tools.Log("SocketTimeoutException");
				} catch (final IOException e) {
					erreur = true;
					valid=false;
					Tools.Log("IOException : "+e.getMessage());
				}
				
				// For CONNEXION an exception leads to a 2 s sleep and another attempt; an
				// unreachable camera costs five attempts, each bounded by the 10 s connect
				// timeout.
				if (taskValue != CONNEXION || !erreur) {
					
					return new Object[]{valid,taskValue};
					
				}else{
					
					essai++;
					try {
						Thread.sleep(2000);
					} catch (final InterruptedException e) {
						e.printStackTrace();
					}
				}

			}//fin des 5 essais

			// Reached only after five failed connection attempts.
			return new Object[]{false,taskValue};

		}//fin du else

	}

	@Override
	protected void onProgressUpdate(final Integer... progress) {

		if (currentAction==DOWNLOAD_PICTURE_FILE)
			this.camera.onProgressDownloadPicture(progress[0]);
		else if (currentAction==DOWNLOAD_MOVIE_FILE)
			this.camera.onProgressDownloadMovie(progress[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);


		// Layout is {Boolean valid, Integer action, optional String path}.
		final Object[] objs = (Object[]) result;
		Boolean valid = (Boolean)objs[0];
		final int taskValue = ((Integer)objs[1]).intValue();



		if(valid){
			switch(taskValue){

			case CONNEXION:
				Tools.Log("Connexion r\u00e9ussi");
				// isInit is set before the callback, so the callback already sees the camera as
				// initialised.
				this.camera.isInit= true;

				this.camera.onCameraIsInit(true);

				break;

			case DECONNEXION:
				Tools.Log("DECONNEXION r\u00e9ussi");
				this.camera.isInit= false;
				break;

			case START_STREAM:
				//don't need
				break;

			case TAKE_PICTURE:

				this.camera.onPictureTake();

				Tools.Log("Photo r\u00e9ussi");
				break;

			case START_RECORD:
				this.camera.onMovieStartRecord();
				break;
			case STOP_RECORD:
				Tools.Log("STOP_RECORD");
				this.camera.onMovieStopRecord();
				break;

			case DOWNLOAD_PICTURE_FILE:

				final String pathPicture = (String)objs[2];
				this.camera.onGetPicturePath(pathPicture);
				this.camera.onDownloadPictureFinish(true);

				break;

			case DOWNLOAD_MOVIE_FILE:

				final String pathMovie = (String)objs[2];
				this.camera.onGetMoviePath(pathMovie);
				this.camera.onDownloadMovieFinish(true);

				break;
				
			case CONFIGURATION:
				
				this.camera.onConfigurationFinish(true);
				
			break;
				
			}
		}else{

			Tools.Log("Connexion echec");

			// Every failed action clears isInit, including a failed picture or download;
			// START_RECORD, STOP_RECORD, DECONNEXION and START_STREAM failures call nothing else.
			this.camera.isInit= false;
			switch(taskValue){

			case CONNEXION:

				this.camera.onCameraIsInit(false);

				break;
			case DECONNEXION:
				break;

			case START_STREAM:
				//don't need
				break;
			case TAKE_PICTURE:
				this.camera.onTakePictureFinish(false);
				break;

			case DOWNLOAD_PICTURE_FILE:
				this.camera.onDownloadPictureFinish(false);
				break;

			case DOWNLOAD_MOVIE_FILE:
				this.camera.onDownloadMovieFinish(false);
				break;
				
			case CONFIGURATION:
				
				this.camera.onConfigurationFinish(false);
				
			break;
				

			}

		}

	}


}
