/*
 * Runs one shell job on the external camera over telnet per instance, as an AsyncTask that each
 * constructor starts at once. Each job opens a new session with connexion, sends a single command
 * through sendCommand, reads the reply up to the "#" prompt with readUntil, filters the reply's
 * lines and disconnects. The in, out and telnet fields are shared by these helpers and are set
 * only by connexion, so every helper assumes a successful connexion first. Results are arrays
 * {action, valid[, data]}; onPostExecute, on the main thread, passes them to ExternCamera
 * callbacks, and isInit picks the initialisation callbacks over the ordinary ones.
 */
package com.jalsalio.lloyd.fittests.run.controllers.camera;

import android.os.AsyncTask;

import com.jalsalio.lloyd.tools.Tools;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * 
 * Thread pour les communications et les taches avec le telnet
 *
 */
public class TTelnet extends AsyncTask<Integer, Integer, Object> {

	public static final String tag="TTelnet";
	private InputStream in ;
	private PrintStream out;
	private TelnetClient telnet;
	
	private ExternCamera camera;
	/**
	 * File names to remove in DELETE_ALL_FILES; it defaults to empty, in which case nothing is
	 * deleted.
	 */
	private ArrayList<String> filesList = new ArrayList<String>();

	/**
	 * Chooses between the init-time callbacks and the ordinary ones in onPostExecute.
	 */
	private boolean isInit=false;
	/**
	 * readUntil returns as soon as the text read ends with this string.
	 */
	private String prompt="#";
	
	public static final int FILES_LIST=0;
	public static final int DELETE_ALL_FILES=1;
	public static final int LAST_PICTURE=2;
	public static final int LAST_MOVIE=3;
	public static final int SD_CARD_INFORMATION=4;
	
   

	
	/**
	 * Fields are set before executeOnExecutor because the job may start reading them at once on a
	 * pool thread.
	 */
	public TTelnet(ExternCamera _camera, final int action){
		camera = _camera;
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
	}
	
	public TTelnet(ExternCamera _camera, final int action,final ArrayList<String> _filesList){
		filesList = _filesList;
		camera = _camera;
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
	}
	
	public TTelnet(ExternCamera _camera, final int action,final ArrayList<String> _filesList, final boolean _isInit){
		this.isInit=_isInit;
		filesList = _filesList;
		camera = _camera;
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
	}
	
	public TTelnet(ExternCamera _camera, final int action, final boolean _isInit){
		this.isInit=_isInit;
		camera = _camera;
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
	}

	
	/**
	 * Connects to port 23, waits for "login: ", sends the user name, then waits for the shell
	 * prompt. Returns true only if none of these steps threw and both waits got their text.
	 */
	private boolean connexion(){
		
		boolean connexion = false;
		
		Tools.Log("Connexion");
		try {
			//Connection au telnet
			telnet = new TelnetClient();
			telnet.setConnectTimeout(10000);
			// The same 10 s for each read, so a silent camera fails the task instead of hanging it.
			telnet.setDefaultTimeout(10000);
			// Any exception here leaves connexion false, so callers return a failure result
			// without using in or out.
			try {
				telnet.connect(ExternCamera.getAdresseCamera(), 23);
					
					in = telnet.getInputStream();
					out = new PrintStream(telnet.getOutputStream());
					
					String login = this.readUntil( "login: " );
					this.write("root");
					
					// The && short-circuit skips waiting for the prompt when the login text never
					// came.
					connexion = login != null && this.readUntil( prompt ) != null;
					
					
							
			} catch (Exception e) {
				
				Tools.Log(e.getMessage());
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			Tools.Log(e.getMessage());
			e.printStackTrace();
		}
		return connexion;
	}
	

	/**
	 * Reads byte by byte and casts each byte to a char, with no charset decoding. Returns when the
	 * text ends with the pattern, and returns null at the end of the stream or on exception. The
	 * pattern must be non-empty.
	 */
	public String readUntil(final String pattern) {
		try {
			// The whole buffer is compared with the pattern only when the current char matches its
			// last char, which avoids building a string for every byte.
			char lastChar = pattern.charAt(pattern.length() - 1);
			StringBuffer sb = new StringBuffer();
			char ch = (char) in.read();
			while (true) {
				sb.append(ch);
				if (ch == lastChar) {
					if (sb.toString().endsWith(pattern)) {
						return sb.toString();
					}
				}
				if (ch == (char) -1) return null;
				ch = (char) in.read();
			}
		} catch (Exception e) {
			
			Tools.Log("Exception : "+e.getMessage());
			return null;
		}
	}

	/**
	 * PrintStream does not throw IOException, so the catch only sees runtime exceptions, such as
	 * out not being set yet.
	 */
	public  void write(final String value) {
		
		Tools.Log("write value :  "+value);
		
		try {
			// println adds the line terminator the shell needs to run the command, and flush
			// pushes it out at once.
			this.out.println(value);
		
			this.out.flush();

			Tools.Log(value);
		} catch (Exception e) {
			Tools.Log("Exception write : "+e.getMessage());
		}
	}

	/**
	 * Only writes the command and always returns null; callers read the reply themselves with
	 * readUntil.
	 */
	public  String sendCommand(final String command) {
		Tools.Log("start sendCommand");
		
		try {
			
			Tools.Log("avant write");
			
			this.write(command);
			
			Tools.Log("write(command);");
			
		} catch (Exception e) {
			
			Tools.Log(e.getMessage());
		}
		return null;
	}
	
	public void disconnect(){

		try {
			telnet.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private Object files_list(int taskValue){
		
		 ArrayList<String> files = new ArrayList<String>(); 
		
		if (this.connexion()){
			
			// Piping through cat makes ls print one name per line, since its output is then not a
			// terminal.
			this.sendCommand("ls /tmp/fuse_a/DCIM/100MEDIA/ | cat");
				
				
				// The reply holds the echoed command, the listing and the prompt, and it is split
				// only on "\n"; lines are kept if they contain "FILE".
				String reply=this.readUntil(this.prompt);
				if (reply==null){
					disconnect();
					// This failure array has no index 2; onPostExecute never reads it when valid
					// is false.
					return new Object[]{taskValue,false};
				}
				String lines[]=reply.split("\n");
				
				 
				for(String s:lines){
					if (s.contains("FILE")){
						
						
						files.add(s);
						Tools.Log("Fichier List :"+s);
					}
				}
				
				disconnect();
				
				return new Object[]{taskValue,true, files};
		}else{
			return new Object[]{taskValue,false, files};
		}
		
		
	}
	
	private Object delete_all_files(int taskValue){
		
		if (this.connexion()){
			
			// Progress goes 0, then 1, 2, 3 for a three-file list, one step per removal.
			this.publishProgress(0);
			
			int i=0;
			for(String s:filesList){
					
					this.sendCommand("rm /tmp/fuse_a/DCIM/100MEDIA/"+s);
					// Waiting for the prompt after each rm keeps the commands from overlapping;
					// the rm output is not checked, so the job reports success once it is
					// connected.
					this.readUntil(this.prompt);
					
					i++;
					this.publishProgress(i);
				}
			
			disconnect();
			return new Object[]{taskValue,true};
		}else{
			
			return new Object[]{taskValue,false};
		}
		
		
	}
	
	
	
	private Object get_last_picture(int taskValue){
		ArrayList<String> files = new ArrayList<String>(); 
		String filename = null;
		if (this.connexion()){
			
			// ls -lrt lists oldest first in long format, so the last matching line is the newest
			// file and its name sits at the end of the line.
			this.sendCommand("ls -lrt /tmp/fuse_a/DCIM/100MEDIA/");
				
				
				String reply=this.readUntil(this.prompt);
				if (reply==null){
					disconnect();
					return new Object[]{taskValue,false};
				}
				String lines[]=reply.split("\n");
				
				 
				for(String s:lines){
					if (s.contains("FILE") && s.contains(".JPG")){

						files.add(s);
						Tools.Log("Fichier List :"+s);
					}
				}
				
				if (files.size()>0) {
					
					String lastFileName = files.get(files.size()-1);
					
					int startName = lastFileName.indexOf("FILE");
					int endName = lastFileName.indexOf(".JPG");
		
					// Takes the name from "FILE" through ".JPG"; e.g. a line ending "FILE0012.JPG"
					// yields "FILE0012.JPG".
					filename = lastFileName.substring(startName,endName+4);
					Tools.Log("DL FILES PICTURE"+lastFileName);
					
	
				}
				
				
				
				
				disconnect();
				
				// When no JPG line matches, filename stays null but the result is still valid;
				// onPostExecute reports that null with a false flag.
				return new Object[]{taskValue,true, filename};
		}else{
			return new Object[]{taskValue,false};
		}
		
		
	}
	private Object get_last_movie(int taskValue){
		ArrayList<String> files = new ArrayList<String>(); 
		String filename = null;
		if (this.connexion()){
			
			this.sendCommand("ls -lrt /tmp/fuse_a/DCIM/100MEDIA/");
				
				
				String reply=this.readUntil(this.prompt);
				if (reply==null){
					disconnect();
					return new Object[]{taskValue,false};
				}
				String lines[]=reply.split("\n");
				
				 
				for(String s:lines){
					// Names containing "thm" are excluded, so only .mp4 entries without it count.
					if (s.contains("FILE") && s.contains(".mp4") && !s.contains("thm")){


						files.add(s);
						Tools.Log("Fichier List :"+s);
					}
				}
				

				if (files.size()>0) {
					
					String lastFileName = files.get(files.size()-1);
					
					int startName = lastFileName.indexOf("FILE");
					int endName = lastFileName.indexOf(".mp4");
		
					filename = lastFileName.substring(startName,endName+4);
					
					Tools.Log("DL FILES Movie"+lastFileName);
					
			
				}
				
				
				
				disconnect();
				
				return new Object[]{taskValue,true, filename};
		}else{
			return new Object[]{taskValue,false};
		}
		
		
	}
	private Object get_sd_card_information(int taskValue){
		ArrayList<String> sdLines = new ArrayList<String>(); 
		String pourcentage = null;
		if (this.connexion()){
			
			// df output is filtered to lines for /tmp/fuse_d, and the last such line is used.
			this.sendCommand("df");
				
				
				String reply=this.readUntil(this.prompt);
				if (reply==null){
					disconnect();
					return new Object[]{taskValue,false};
				}
				String lines[]=reply.split("\n");
				
				 
				for(String s:lines){
					if (s.contains("/tmp/fuse_d")){

						sdLines.add(s);
					
					}
				}
				

				if (sdLines.size()>0) {
					
					//TAKE THE LAST 
					String sdLine = sdLines.get(sdLines.size()-1);
					
					int endPercent = sdLine.indexOf("%")+1;
			
					// Takes the four characters ending at the first '%' and strips spaces, e.g. "
					// 50%" gives "50%"; the substring bounds need that '%' at index 3 or later.
					int startPercent = endPercent-4;
		
					pourcentage = sdLine.substring(startPercent,endPercent).replaceAll(" ", "");
					
			
				}
				
				
				disconnect();
				
				return new Object[]{taskValue,true, pourcentage};
		}else{
			return new Object[]{taskValue,false};
		}
		
		
		
	}

	
	@Override
	protected Object doInBackground(Integer... values) {
		
		Object o = null;
		
		final int taskValue = values[0];

		// Each branch runs the whole connect, command and disconnect sequence on this pool thread.
		switch (taskValue){
		
			case FILES_LIST: o = files_list(taskValue);  break;
		
			case DELETE_ALL_FILES: o = delete_all_files(taskValue); break;
			
			case LAST_PICTURE: o = get_last_picture(taskValue); break;
			case LAST_MOVIE: o = get_last_movie(taskValue); break;
			
			case SD_CARD_INFORMATION: o = get_sd_card_information(taskValue); break;
			
		
			
		}
		
		return o;
	}

	@Override
	protected void onProgressUpdate(final Integer... progress) {
		Tools.Log("onProgressUpdate");
		// Only delete_all_files publishes progress, so every value here counts deleted files.
		this.camera.onProgressDeleteFiles(progress[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);


		// The layout is {Integer action, Boolean valid, optional data}, the reverse of
		// TCameraManagerExtern's order.
		final Object[] objs = (Object[]) result;
		Boolean valid = (Boolean)objs[1];
		final int taskValue = ((Integer)objs[0]).intValue();



		if(valid){
			switch(taskValue){

			case LAST_PICTURE:
				
				String filenamePicture = (String)objs[2];
				
				// A connected session that found no match still reaches the callback, with the
				// false flag.
				if (filenamePicture==null){
					this.camera.onGetPictureFileName(filenamePicture,false);
				}else{
					this.camera.onGetPictureFileName(filenamePicture,true);
				}

				break;
			
			case LAST_MOVIE:
				
				String filenameMovie = (String)objs[2];
				
				if (filenameMovie==null){
					this.camera.onGetMovieFileName(filenameMovie,false);
				}else{
					this.camera.onGetMovieFileName(filenameMovie,true);
				}

				break;
				
				case SD_CARD_INFORMATION:
					
					String pourcentage = (String)objs[2];
					
					if (pourcentage==null){
						this.camera.onGetPourcentageSDCard(pourcentage,false);
					}else{
						this.camera.onGetPourcentageSDCard(pourcentage,true);
					}

				break;
			
			case FILES_LIST:

				Tools.Log("SUCCESS FILES_LIST");
				
				// The list built by files_list; each entry is a full reply line that contains
				// "FILE".
				ArrayList<String> values = (ArrayList<String>)objs[2];
				
				if (!isInit){
					this.camera.onGetFilesList(values);
				}else{
					this.camera.onGetFilesListInitFinish(values,true);
				}
				
				break;
			
			case DELETE_ALL_FILES: if (isInit) this.camera.onDeleteFilesInit(true); break;
				
				
			}
		}else{
			
			// Any failure clears the camera's isInit; LAST_MOVIE and SD_CARD_INFORMATION failures
			// call nothing else.
			this.camera.isInit=false;
			
			switch(taskValue){
				
			case FILES_LIST: if (isInit) this.camera.onGetFilesListInitFinish(null,false); break;
			case DELETE_ALL_FILES: if (isInit) this.camera.onDeleteFilesInit(false); break;
				
			case LAST_PICTURE: this.camera.onGetLastPictureFinish(false); break;
			
				
			}
		}
			

	}


}
