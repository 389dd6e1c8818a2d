/*
 * Stand-in for android-wheel's adapter interface (no registry serves android-wheel): what
 * kankan.wheel.widget.WheelView asks of its adapter. Used by WheelView and by the adapters that
 * controllers.profile.ProfileAddEdit gives it.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * The view showing item index; cachedView may be reused, or null.
	 */
	View getItem(int index, View cachedView, ViewGroup parent);
}
