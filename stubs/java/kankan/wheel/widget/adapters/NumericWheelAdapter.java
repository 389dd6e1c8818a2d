/*
 * Stand-in for android-wheel's kankan.wheel.widget.adapters.NumericWheelAdapter (no registry
 * serves android-wheel): a wheel adapter over the whole numbers minValue..maxValue, item 0 being
 * minValue. Used by controllers.profile.ProfileAddEdit (its day and year wheels).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return Integer.toString(minValue + index);
	}

	@Override
	public int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}
}
