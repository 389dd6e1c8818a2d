package com.jalsalio.lloyd.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;

/**
 * TextView that shrinks its text size until the text fits its width, down to minTextSize
 * (attribute of the layout, 10sp by default). The size of the layout is the largest one used.
 */
public class AutoScaleTextView extends TextView {

	private Paint textPaint;

	private float preferredTextSize;
	private float minTextSize;

	public AutoScaleTextView(Context context) {
		this(context, null);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.autoScaleTextViewStyle);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		textPaint = new Paint();
		preferredTextSize = getTextSize();

		float defaultMin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				context.getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
		minTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize, defaultMin);
		a.recycle();
	}

	/**
	 * Sets the text size for the text to fit the given width of the view.
	 */
	private void refitText(String text, int viewWidth) {
		// Called by TextView's constructor before this class's fields are set
		if (viewWidth <= 0 || textPaint == null) return;

		int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
		float size = preferredTextSize;

		textPaint.set(getPaint());
		textPaint.setTextSize(size);
		while (size > minTextSize && textPaint.measureText(text) > availableWidth) {
			size = Math.max(size - 1, minTextSize);
			textPaint.setTextSize(size);
		}

		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
