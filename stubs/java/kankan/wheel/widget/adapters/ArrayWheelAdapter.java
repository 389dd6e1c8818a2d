/*
 * Stand-in for android-wheel's kankan.wheel.widget.adapters.ArrayWheelAdapter (no registry
 * serves android-wheel): a wheel adapter over an array. Used by controllers.profile.ProfileAddEdit
 * (its month wheel).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		return (item != null) ? item.toString() : "";
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
