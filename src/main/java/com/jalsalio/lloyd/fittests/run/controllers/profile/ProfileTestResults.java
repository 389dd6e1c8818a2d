/*
 * Base for profile result views: the constructor takes the inflater from the context, and each
 * subclass builds its own view.
 */
package com.jalsalio.lloyd.fittests.run.controllers.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class ProfileTestResults
{
	protected LayoutInflater inflater;

	public ProfileTestResults(Context c)
	{
		this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public abstract View getView();
}
