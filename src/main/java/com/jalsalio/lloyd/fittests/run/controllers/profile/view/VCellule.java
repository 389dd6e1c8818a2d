/*
 * Builds a profile card for one cell-test result: the test's type name as title, then the cells of
 * the result's last ResultValues row, three per line, as "Cellule n : t" labels. The title comes
 * from TestSessionsBDD, the value rows from ResultValuesBDD and the cells from CelluleBDD, each
 * looked up by ids carried on the Result given to the constructor.
 */
package com.jalsalio.lloyd.fittests.run.controllers.profile.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileTestResults;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.Cellule;
import com.jalsalio.lloyd.fittests.run.models.CelluleBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.tools.XML;

import java.util.ArrayList;

public class VCellule extends ProfileTestResults {

	private Result result;
	private TPTest info;

	public VCellule(Context c, Result r){
		super(c);
		this.result = r;

		TestSessions t = new TestSessions();
		t.setCategorie(2);
		info = TPTest.getTestActivity(t);
	}

	@Override
	public View getView(){

		View v = inflater.inflate(R.layout.i_profile_cellule, null, false);
		LinearLayout linearlayout_values = (LinearLayout) v.findViewById(R.id.linearlayout_values);

		TextView textview_testTitle = (TextView) v.findViewById(R.id.textview_testTitle);

		TestSessions currentTest = TestSessionsBDD.getTestSessionWithID(String.valueOf(result.getIdTest()));

		textview_testTitle.setText(currentTest.getTypeName());

		ArrayList<ResultValues> rv = ResultValuesBDD.getResultValuesWithIDResult(result.getId());
		// Only the last row is shown, so the list must not be empty: an empty list makes get(-1)
		// throw here, outside the try below.
		ResultValues resultValues = rv.get(rv.size()-1);

		ArrayList<Cellule> cels = CelluleBDD.getCellulesWithIDResultValues(resultValues.getId());

		int nbCols = 3;
		// Rows are rounded up. For example, 7 cells give 7/3 = 2 with remainder 1, so 3 rows, the
		// last holding one cell and two blank slots.
		int nbRows = cels.size()/nbCols;
		
		if(cels.size()%nbCols >0)
			nbRows ++;

		// One shared params object with weight 1 splits every row into three equal-width columns.
		LinearLayout.LayoutParams params_textview = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params_textview.weight=1f;
		for(int i =0; i< nbRows;i++){

			LinearLayout linearlayout_cel = new LinearLayout(App.c);
			linearlayout_cel.setOrientation(LinearLayout.HORIZONTAL);

			for(int j =0; j < nbCols;j++){
				TextView textview_cel = new TextView(App.c);

				int celIndex = (i*nbCols + j);
				// Indices past the end, such as 7 and 8 in the 7-cell case, throw and reach the
				// catch, which fills the slot with a blank.
				try {
					Cellule c = cels.get(celIndex);
					// Passage time is printed with two decimals after the plot number.
					textview_cel.setText("Cellule "+c.getNumPlot()+" : "+ String.format("%.2f",c.getPassageTime()));
					
					
				} catch (IndexOutOfBoundsException e) {
					// Empty slot in the last row
					textview_cel.setText(" ");
				}
				
				textview_cel.setBackgroundColor(XML.getColor(android.R.color.transparent));
				textview_cel.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.textSizeMin));
				textview_cel.setTextColor(XML.getColor(R.color.app_texte_color));

				linearlayout_cel.addView(textview_cel, params_textview);
			}
			linearlayout_values.addView(linearlayout_cel);	
		}
		return v;
	}
	



}
