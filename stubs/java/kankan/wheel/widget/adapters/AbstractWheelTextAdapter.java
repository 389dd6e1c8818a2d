/*
 * Stand-in for android-wheel's text adapter base (no registry serves android-wheel): shows each
 * item as a TextView. Base of ArrayWheelAdapter and NumericWheelAdapter, which
 * controllers.profile.ProfileAddEdit subclasses (setTextSize, configureTextView, getItem).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	private static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;

	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Text of item index.
	 */
	protected abstract CharSequence getItemText(int index);

	/**
	 * Text size of the items, in sp.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Gives an item's TextView its look; subclasses may change it further.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setSingleLine(true);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				context.getResources().getDisplayMetrics());
		view.setPadding(padding, padding, padding, padding);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = (cachedView instanceof TextView) ? (TextView) cachedView : new TextView(context);
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}
}
