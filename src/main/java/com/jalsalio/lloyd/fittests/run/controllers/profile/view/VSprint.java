/*
 * Builds the profile card for a sprint result: the test's type name as title and two named
 * measures with their units. Names and units come from the category-1 TPTest descriptor chosen in
 * the constructor, and values come from getMaxValues on the stored Result. The second value is
 * filled in only for category-1 sessions whose start field is "0".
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

public class VSprint extends ProfileTestResults {

	private Result result;
	private TPTest info;

	public VSprint(Context c, Result r){
		super(c);
		this.result = r;

		TestSessions t = new TestSessions();
		t.setCategorie(1);
		info = TPTest.getTestActivity(t);
	}

	@Override
	public View getView(){
		
		View v = inflater.inflate(R.layout.i_profile_sprint, null, false);

		TextView textview_testTitle = (TextView) v.findViewById(R.id.textview_testTitle);
		TestSessions currentTest = TestSessionsBDD.getTestSessionWithID(String.valueOf(result.getIdTest()));
		textview_testTitle.setText(currentTest.getTypeName());

		TextView textview_nameValue1 = (TextView) v.findViewById(R.id.textview_nameValue1);
		TextView textview_value1 = (TextView) v.findViewById(R.id.textview_value1);
		TextView textview_nameValue2 = (TextView) v.findViewById(R.id.textview_nameValue2);
		TextView textview_value2 = (TextView) v.findViewById(R.id.textview_value2);
		
		
		textview_nameValue1.setText(info.localizedMesureName().get(0));
		// Value and unit are joined with a single space.
		textview_value1.setText(info.getMaxValues(result).get(0)+" "+info.localizedMesureUnit().get(0));

		textview_nameValue2.setText(info.localizedMesureName().get(1));
		// For any other session the second value keeps the layout's default text, while its label
		// is still set above.
		if(currentTest.getCategorie()== 1 && currentTest.getStart().equals("0"))
		{
			// A second maximum equal to the literal string "0,0" is shown as a dash instead of a
			// number.
			if(info.getMaxValues(result).get(1).equals("0,0"))
				textview_value2.setText("-");
			else
				textview_value2.setText(info.getMaxValues(result).get(1)+" "+info.localizedMesureUnit().get(1));
		}

		return v;
	}

}
