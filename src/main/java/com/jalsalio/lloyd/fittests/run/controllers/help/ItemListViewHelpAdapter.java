/*
 * Builds rows for the help list: each position's string in Ids is parsed to an id and looked up in
 * LoadHelp's shared item list. An item with _demo set gets the footer layout, whose delete and
 * save areas send their clicks to the owning activity. Any other item gets the row layout, with
 * its title, paragraph and image filled in, or removed when null. Images are sized to twice their
 * pixel size but capped at 95% of the activity's width and height, which the activity updates from
 * layout size events.
 */
package com.jalsalio.lloyd.fittests.run.controllers.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.tools.Alert;
import com.jalsalio.lloyd.tools.SimpleImageInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ItemListViewHelpAdapter extends ArrayAdapter<String>{
	private final Context context;
	private final String[] Ids;
	private final int rowResourceId;
	/**
	 * Receives footer clicks and supplies the width and height used to cap image size.
	 */
	private final DefaultActivity _activity;
	
	public ItemListViewHelpAdapter(Context context, int rowResourceId, String[] Ids, DefaultActivity activity) {
		super(context, rowResourceId, Ids);
		_activity = activity;
		this.context = context;
		this.Ids = Ids;
		this.rowResourceId = rowResourceId;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = null ;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Ids hold numeric strings, so position 0 with Ids[0] equal to "1" looks up item id 1.
		int id = Integer.parseInt(Ids[position]);
		
		// The tutorial's appended demo item is built with _demo set, so it renders as the footer
		// instead of a text row.
		if(LoadHelp.GetbyId(id)._demo != null)
		{
			rowView = inflater.inflate(R.layout.i_footer_help_view_controller, parent, false);
			RelativeLayout footer_hv_delete = (RelativeLayout)rowView.findViewById(R.id.footer_hv_delete);			
			RelativeLayout footer_hv_save = (RelativeLayout)rowView.findViewById(R.id.footer_hv_save);
			footer_hv_delete.setOnClickListener(_activity);
			footer_hv_save.setOnClickListener(_activity);
		}
		else
		{
			// A new row is inflated on every call and the passed-in view is not reused, so
			// children removed for one item never carry over to another.
			rowView = inflater.inflate(rowResourceId, parent, false);
			ViewGroup G = (ViewGroup) rowView;
				
				
				TextView hv_title = (TextView)G.findViewById(R.id.hv_title);
				TextView hv_paragraphe = (TextView)G.findViewById(R.id.hv_paragraphe);
				ImageView hv_image = (ImageView)G.findViewById(R.id.hv_image);
				
				// Removing the child rather than clearing its text lets the row collapse around
				// the missing part.
				if(LoadHelp.GetbyId(id)._title==null)
				{
					G.removeView(hv_title);
				}
				else
					hv_title.setText(LoadHelp.GetbyId(id)._title);
				
				if(LoadHelp.GetbyId(id)._paragraphe==null)
				{
					G.removeView(hv_paragraphe);
				}
				else
					hv_paragraphe.setText(LoadHelp.GetbyId(id)._paragraphe);
							
				if(LoadHelp.GetbyId(id)._image==null)
				{
					G.removeView(hv_image);
				}
				else
				{
					final String imagePath = LoadHelp.GetbyId(id)._image;
					
					int width;
					int height;
					
					SimpleImageInfo sii = new SimpleImageInfo(imagePath);
					// The ratio is width over height; below 1 the image is portrait, so height is
					// the limiting side.
					float ratio = (float)sii.getWidth() / sii.getHeight();	

					// Portrait example: a 200x400 image doubles to 800 high; with an activity
					// height of 600 the cap of 570 applies, so the row reserves 570 px.
					if(ratio<1.0f)
					{
						float newHeight = sii.getHeight() * 2.0f;
						
						if(newHeight>_activity.height * 0.95f)
							newHeight = _activity.height * 0.95f;
						
						height = (int) (newHeight);
						
						hv_image.getLayoutParams().height = height;
					}
					else
					{
						// Landscape example: 300x200 (ratio 1.5) doubles to 600 wide; with an
						// activity width of 500 it caps at 475, giving a height of 316.67, under
						// the 950 cap for height 1000, so the width stays 475 and the height 316.
						float newWidth = sii.getWidth() * 2.0f;
						
						if(newWidth>_activity.width * 0.95f)
							newWidth = _activity.width * 0.95f;
						
						float newHeight = newWidth / ratio;

						if(newHeight>_activity.height * 0.95f)
							newHeight = _activity.height * 0.95f;
						
						// Recomputing the width from the final height keeps the aspect ratio when
						// the height cap cut it.
						newWidth = newHeight * ratio;
						
						height = (int) (newHeight);
						width = (int) (newWidth);
						
						hv_image.getLayoutParams().height = height;
					}
				
					ImageLoader.getInstance().displayImage("assets://" + imagePath, hv_image, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view){  }
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// A failed load shows an alert naming the URI; the row keeps the
							// height set above.
							Alert  alert = new Alert(_activity,"Erreur chargement image",imageUri);
							alert.show();
						}		
						@Override
						public void onLoadingCancelled(String imageUri, View view) {  }
									
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
							
							int width;
							int height;
														
							// Repeats the sizing with the decoded bitmap's real pixels and also
							// sets the width, so the view matches the loaded image.
							float ratio = (float)loadedImage.getWidth() / loadedImage.getHeight();	

							if(ratio<1.0f)
							{
								float newHeight = loadedImage.getHeight() * 2.0f;
								
								if(newHeight>_activity.height * 0.95f)
									newHeight = _activity.height * 0.95f;
								float newWidth = newHeight * ratio;
								
								height = (int) (newHeight);
								width = (int) (newWidth);
								
								view.getLayoutParams().height = height;
								view.getLayoutParams().width = width;
							}
							else
							{
								float newWidth = loadedImage.getWidth() * 2.0f;
								
								if(newWidth>_activity.width * 0.95f)
									newWidth = _activity.width * 0.95f;
								
								float newHeight = newWidth / ratio;

								if(newHeight>_activity.height * 0.95f)
									newHeight = _activity.height * 0.95f;
								newWidth = newHeight * ratio;
								
								height = (int) (newHeight);
								width = (int) (newWidth);
								
								view.getLayoutParams().height = height;
								view.getLayoutParams().width = width;
							}
							
						}
					});
				}
			}
		
		return rowView;
	}
}
