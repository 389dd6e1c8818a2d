/*
 * Adapter that takes each row's view straight from a ProfileTestResults object. The String array
 * of tests.size() empty slots exists only so the base adapter reports the right count. convertView
 * is ignored, so views are not recycled.
 */
package com.jalsalio.lloyd.fittests.run.controllers.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;

import java.util.ArrayList;

public class IProfile extends ArrayAdapter<String>
{
	private final Context context;
	private final ArrayList<ProfileTestResults> tests;
	private DefaultActivity activity;

	public IProfile(DefaultActivity activity, int resource, ArrayList<ProfileTestResults> tests)
	{
		super(activity, resource, new String[tests.size()]);

		this.activity = activity;
		this.context = activity;
		this.tests = tests;
	}

	@Override
	public View getView ( final int position, View convertView, ViewGroup parent )
	{	
		ProfileTestResults p = tests.get ( position );
		return p.getView();
	}
}
