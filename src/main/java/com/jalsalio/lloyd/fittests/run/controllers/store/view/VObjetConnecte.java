/*
 * The store panel for a connected camera: a product image and a buy button that opens a web page.
 * The image height is set twice from the aspect ratio: first from the asset file's header before
 * loading, so the view is sized right away, and again from the decoded bitmap once the image
 * loader finishes. Both times the height is the width scaled by the ratio, capped at the screen
 * height. The width and height come from the fields of the hosting DefaultActivity.
 */
package com.jalsalio.lloyd.fittests.run.controllers.store.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.tools.SimpleImageInfo;
import com.jalsalio.lloyd.tools.XML;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class VObjetConnecte extends LinearLayout implements View.OnClickListener {
	
	private VImageText vimagetext_store_buyConnectObjet;
	
	private Context c;

	private ImageView imageview_fit_tests_camera;
	
	public VObjetConnecte(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		c = context;
		
		View v = inflate(context, R.layout.v_store_objet_connecte, this);
		
		vimagetext_store_buyConnectObjet = (VImageText) v.findViewById(R.id.vimagetext_store_buyConnectObjet);
		vimagetext_store_buyConnectObjet.setOnClickListener(this);
		
		imageview_fit_tests_camera = (ImageView) v.findViewById(R.id.imageview_fit_tests_camera);
		
		// Size the image view from the asset's ratio before the image is loaded
		SimpleImageInfo imageInfo = new SimpleImageInfo("action_cam.jpg");
		float ratio = (float) imageInfo.getWidth() / imageInfo.getHeight();
		// Example: a 1600x900 asset gives a ratio of about 1.778. With width 1080 that is 607.5,
		// so the height becomes min(607.5, 1920) = 607 px on a 1920-high screen. The values are
		// whatever the activity holds at construction time.
		imageview_fit_tests_camera.getLayoutParams().height = (int) Math.min(((DefaultActivity) c).width / ratio, ((DefaultActivity) c).height);
		
		// The callback runs when loading finishes, so it picks up the activity's width and height
		// as they are at that later moment.
		ImageLoader.getInstance().displayImage("assets://action_cam.jpg", imageview_fit_tests_camera, new ImageLoadingListener() {
         
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
             
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }
             
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            	
            	float ratio = (float) loadedImage.getWidth() / loadedImage.getHeight();
        		// Same formula as in the constructor, but using the decoded bitmap's size rather
        		// than the file header.
        		view.getLayoutParams().height = (int) Math.min(((DefaultActivity) c).width / ratio, ((DefaultActivity) c).height);
            }
 
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
		
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
			case R.id.vimagetext_store_buyConnectObjet:{
				
				String url = XML.getString("http://shop.example/camera.html");
			
				// Opens the resolved address in whichever app handles ACTION_VIEW for it.
				Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setData(Uri.parse(url));
		        
		        ((Activity) c).startActivity(i);
				
			}
			break;
					
		}
	}
}
