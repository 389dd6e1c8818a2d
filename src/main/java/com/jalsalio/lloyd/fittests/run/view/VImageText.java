/*
 * Inflates a layout holding an image and a text view into this RelativeLayout, then applies the
 * text, text size, colour, image and alignment read from the XML attributes. The public setters
 * afterwards change only the text or the image.
 */
package com.jalsalio.lloyd.fittests.run.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;

public class VImageText extends RelativeLayout{
	private View v;
	TextView tv;
	private ImageView img;
	
	public VImageText(Context context, AttributeSet attrs) {
		super(context, attrs);
		v = inflate(context, R.layout.v_button_image_text, this);
		img = (ImageView)v.findViewById(R.id.test);
		tv = (TextView)v.findViewById(R.id.textview);
		
		
		// Attributes are read by their position in the VImageText styleable, so indices 0 to 4
		// must match its declared order. The TypedArray is recycled in finally even if a read
		// throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VImageText, 0, 0);
		String text = null;
		Integer textColor = Color.BLACK;
		float textSize = 10;
		Integer ressouce = 0;
		Integer gravity = 0;
		try {
			text = a.getString(0);
			 textColor = a.getInteger(2, Color.BLACK);
			 textSize = a.getDimension(1, 10);
			 ressouce = a.getResourceId(3, 0);
			 gravity = a.getInteger(4, 0);
		}finally{
			a.recycle();
		}
		
		img.setImageResource(ressouce);
		tv.setText(text);
		// getDimension already returns pixels, so the size is applied as PX to avoid scaling it a
		// second time.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setTextColor(textColor);
		// Only gravity 1 right-aligns the text; 0, which is the default, or any other value
		// left-aligns it.
		if (gravity == 1){
			tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL );
		}else{
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL );
		}
		
	}
	
	
	public void setText(String string){
		tv.setText(string);
	}
	public void setText(int Ressource){
		tv.setText(Ressource);
	}
	public void setImageResource(int Ressouce){
		img.setImageResource(Ressouce);
	}
	
	
}
