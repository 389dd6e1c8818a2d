/*
 * Builds the profile card for a manual chrono result, shown as the test's type name and a single
 * labelled value. The descriptor chosen in the constructor supplies both parts: the label is its
 * first localized header, and the value is the first entry of getMaxValues for the Result passed
 * in.
 */
package com.jalsalio.lloyd.fittests.run.controllers.profile.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileTestResults;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;

public class VChronoManuel extends ProfileTestResults {

	private Result result;
	private TPTest info;

	public VChronoManuel(Context c, Result r){
		super(c);
		this.result = r;

		TestSessions t = new TestSessions();
		// Category 4 picks the manual chrono's descriptor (ChronoManuelInfo).
		t.setCategorie(4);
		info = TPTest.getTestActivity(t);
	}

	@Override
	public View getView(){
		
		// The view is inflated without a parent, so attaching it is left to whoever calls getView.
		View v = inflater.inflate(R.layout.i_profile_chrono_manuel, null, false);

		TextView textview_testTitle = (TextView) v.findViewById(R.id.textview_testTitle);
		TestSessions currentTest = TestSessionsBDD.getTestSessionWithID(String.valueOf(result.getIdTest()));
		textview_testTitle.setText(currentTest.getTypeName());

		TextView textview_nameValue1 = (TextView) v.findViewById(R.id.textview_nameValue1);
		TextView textview_value1 = (TextView) v.findViewById(R.id.textview_value1);
		
		
		textview_nameValue1.setText(info.localizedHeader().get(0));
		// Concatenating with an empty string turns whatever getMaxValues holds in its first slot
		// into text.
		textview_value1.setText(""+info.getMaxValues(result).get(0));

		return v;
	}

}
