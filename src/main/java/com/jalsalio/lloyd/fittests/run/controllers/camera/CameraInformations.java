/*
 * Plain holder for the record, preview and picture sizes and ratios, the record frame rate, a
 * native-camera flag and a focal value; all start at zero or false.
 */
package com.jalsalio.lloyd.fittests.run.controllers.camera;

public class CameraInformations {
	public int widthRecord		 	= 0;
	public int heightRecord			= 0;
	public float ratioRecord		= 0;
	public int fpsRecord 			= 0;
	public boolean isNativeCamera  	= false;
	
	public int widthPreview			= 0;
	public int heightPreview 		= 0;
	public float ratioPreview 		= 0;
	
	public int widthPicture 		= 0;
	public int heightPicture 		= 0;
	public float ratioPicture 		= 0;
	
	public float focal				= 0;
 
}
