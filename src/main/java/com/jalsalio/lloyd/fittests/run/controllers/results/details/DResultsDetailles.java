/*
 * Shows a dialog listing the ResultValues rows of one Result, with a header and list adapter
 * chosen by the TPTest session category, 1 to 4. The first constructor registers with
 * App.traitementBG, so background processing of the same result reloads the list through
 * initValue; onStop unregisters it. That constructor also offers an edit mode: the first tap marks
 * rows for deletion, and leaving edit mode deletes the checked ones. The second constructor
 * instead shows prebuilt value pairs through ItemResultsDetailMesureListViewAdapter.
 */
package com.jalsalio.lloyd.fittests.run.controllers.results.details;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.manager.MTraitementBackground;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.cellule.ICelluleResultsDetailles;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.chrono_auto.IChronoAutoResultsDetailles;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.chrono_manuel.IChronoManuelResultsDetailles;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.sprint.ISprintResultsDetailles;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.CelluleBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
import com.jalsalio.lloyd.fittests.run.models.Traitement;
import com.jalsalio.lloyd.fittests.run.models.TraitementBDD;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;

import java.util.ArrayList;

public class DResultsDetailles extends Dialog implements android.view.View.OnClickListener, MTraitementBackground.OnGetNewResults {

	private ListView lv_results_details_player;

	private ISprintResultsDetailles adapter;
	private ArrayList<ResultValues> resultsValues;

	DefaultActivity activity;
	private Result _result;
	private TPTest info_test;

	/**
	 * True while edit mode is on; only onClick toggles it.
	 */
	private boolean _isUpdate = false;

	private TextView tv_results_list_view_header_value3_value1;
	private TextView tv_results_list_view_header_value3_value2;

	/**
	 * Id of the displayed Result, used for every database lookup and to filter background
	 * notifications.
	 */
	private int idResult;
	private LinearLayout linearlayout_header_results;
	private ImageView imageview_dialog_results_header;
	private LinearLayout linearlayout_dialog_results_test_num;
	private TextView textview_dialog_results_update;
	private VImageText vimagetext_results_details_close;
	private LinearLayout ll_results_details_close;

	public DResultsDetailles(Context c, Result result, TPTest tpTest) {
		super(c, R.style.DialogWithRoundBorder);

		// Registered first so new results for this id trigger initValue; the matching removal is
		// in onStop.
		App.traitementBG.setOnGetNewResultsListener(this);
		activity = (DefaultActivity) c;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.d_results_details_player);

		this._result = result;
		this.info_test = tpTest;
		idResult = _result.getId();

		// The list must be found before initValue runs, because initValue reads its scroll
		// position and sets its adapter.
		lv_results_details_player = (ListView) findViewById(R.id.lv_results_details_player);

		// Assigned before getHeaderResultsDetailles, which inflates the header with this layout as
		// parent for its layout parameters.
		linearlayout_header_results = (LinearLayout) findViewById(R.id.linearlayout_header_results);
		linearlayout_header_results.addView(getHeaderResultsDetailles());

		textview_dialog_results_update =(TextView) findViewById(R.id.textview_dialog_results_update);
		textview_dialog_results_update.setOnClickListener(this);


		vimagetext_results_details_close = (VImageText) findViewById(R.id.vimagetext_results_details_close);
		vimagetext_results_details_close.setOnClickListener(this);

		initValue();

		// On a 1080-pixel-wide display the dialog gets (int)(1080 * 0.90) = 972 pixels, unless the
		// screenSize string is "low", in which case it spans the full width.
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		
		
		if(XML.getString("screenSize").equals("low")){
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}else{
			getWindow().setLayout((int) (width *.90f), LayoutParams.WRAP_CONTENT);
		}
	}


	/**
	 * Shows a read-only list of value pairs: it does not register with App.traitementBG, never
	 * calls initValue, and feeds the given values to its adapter instead of database rows.
	 */
	public DResultsDetailles(Context c, Result result, ArrayList<Object> values,TPTest tpTest) {
		super(c, R.style.DialogWithRoundBorder);
		activity = (DefaultActivity) c;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.d_details_player);

		this._result = result;
		this.info_test = tpTest;
		idResult = result.getId();

		lv_results_details_player = (ListView) findViewById(R.id.lv_results_details_player);

		vimagetext_results_details_close = (VImageText) findViewById(R.id.vimagetext_results_details_close);
		vimagetext_results_details_close.setOnClickListener(this);

		ItemResultsDetailMesureListViewAdapter adapter = new ItemResultsDetailMesureListViewAdapter(activity, R.layout.item_results_list_view_value1, values, activity, info_test, result);
		lv_results_details_player.setAdapter(adapter);


		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		
		
		if(XML.getString("screenSize").equals("low")){
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}else{
			// Here the width is 70 percent, so a 1080-pixel display gives 756 pixels.
			getWindow().setLayout((int) (width *.70f), LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Inflates the header for the session category and fills its column titles from
	 * localizedHeader. The category must be 1 to 4, or v stays null for the lookups after the
	 * switch. It also stores the header's image and test-number views, which onClick swaps when
	 * edit mode changes.
	 */
	private View getHeaderResultsDetailles() {

		View v = null;
		switch (info_test._test.getCategorie()) {
		case 1:
			LayoutInflater inflaterSprint = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflaterSprint.inflate(R.layout.i_sprint_header_results_detailles, linearlayout_header_results, false);

			TextView textview_value1 = (TextView) v.findViewById(R.id.textview_value1);
			TextView textview_value2 = (TextView) v.findViewById(R.id.textview_value2);

			textview_value1.setText(info_test.localizedHeader().get(0));
			textview_value2.setText(info_test.localizedHeader().get(1));

			break;
		case 2:
			LayoutInflater inflaterCellule = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflaterCellule.inflate(R.layout.i_celllule_header_results_detailles, linearlayout_header_results, false);

			TextView textview_value1Cellule = (TextView) v.findViewById(R.id.textview_value1);
			textview_value1Cellule.setText(info_test.localizedHeader().get(0));

			break;

		case 3:

			LayoutInflater inflaterAR = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflaterAR.inflate(R.layout.i_chrono_auto_header_results_detailles, linearlayout_header_results, false);

			TextView textview_value1AR = (TextView) v.findViewById(R.id.textview_value1);
			textview_value1AR.setText(info_test.localizedHeader().get(0));

			break;

		case 4:

			LayoutInflater inflaterCM = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflaterCM.inflate(R.layout.i_chrono_manuel_header_results_detailles, linearlayout_header_results, false);

			TextView textview_value1CM = (TextView) v.findViewById(R.id.textview_value1);
			textview_value1CM.setText(info_test.localizedHeader().get(0));

			break;
			

		}

		imageview_dialog_results_header = (ImageView) v.findViewById(R.id.imageview_dialog_results_header);
		// The header image starts hidden and is shown only in edit mode.
		imageview_dialog_results_header.setVisibility(View.GONE);
		linearlayout_dialog_results_test_num = (LinearLayout) v.findViewById(R.id.linearlayout_dialog_results_test_num);

		return v;
	}


	/**
	 * Records the first visible row and its pixel offset, reloads the rows, appends placeholders
	 * and swaps in a new adapter, then restores that row and offset.
	 */
	public void initValue(){
		// Keep the current scroll position across the reload
		int index = lv_results_details_player.getFirstVisiblePosition();
		View v = lv_results_details_player.getChildAt(0);
		// With no visible child, the offset defaults to 0.
		int top = (v == null) ? 0 : v.getTop();

		resultsValues = ResultValuesBDD.getResultValuesWithIDResult(idResult);

		// Placeholder rows for results still being processed
		int nbCurrentTraitement = TraitementBDD.getAllCurrentTraitementForIdResult(idResult);
		// For example, 3 stored rows and 2 pending processings give 5 rows, the last two flagged
		// isInTraitement.
		for(int i = 0; i < nbCurrentTraitement; i ++){
			ResultValues rv = new ResultValues();
			rv.isInTraitement = true;
			resultsValues.add(rv);
		}

		reloadAdapter();

		lv_results_details_player.setSelectionFromTop(index, top);

	}




	/**
	 * Creates a new adapter over resultsValues on each call; a category outside 1 to 4 leaves the
	 * current adapter in place.
	 */
	private void reloadAdapter() {
		switch (info_test._test.getCategorie()) {
		case 1:
			Tools.Log("SPRINT");

			ISprintResultsDetailles adapter1 = new ISprintResultsDetailles(activity, R.layout.item_results_list_view_value1, resultsValues, activity, info_test, _result);
			lv_results_details_player.setAdapter(adapter1);
			break;
		case 2:
			Tools.Log("CELLULES");
			ICelluleResultsDetailles adapter2 = new ICelluleResultsDetailles(activity, R.layout.item_results_list_view_value1, resultsValues, activity, info_test, _result);
			lv_results_details_player.setAdapter(adapter2);
			break;
		case 3:
			Tools.Log("CHRONO_AUTO_AR");
			IChronoAutoResultsDetailles adapter3 = new IChronoAutoResultsDetailles(activity, R.layout.item_results_list_view_value1, resultsValues, activity, info_test, _result);
			lv_results_details_player.setAdapter(adapter3);
			break;
			
		case 4:
			Tools.Log("CHRONO_MANUEL");
			IChronoManuelResultsDetailles adapter4 = new IChronoManuelResultsDetailles(activity, R.layout.item_results_list_view_value1, resultsValues, activity, info_test, _result);
			lv_results_details_player.setAdapter(adapter4);
			break;
			
		}

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.vimagetext_results_details_close:
			dismiss();
			break;
		case R.id.textview_dialog_results_update:

			// Edit mode toggles only while no processing is pending for this result, which also
			// means the list holds no placeholder rows.
			if(TraitementBDD.getAllCurrentTraitementForIdResult(idResult) == 0){
				if(_isUpdate){
					_isUpdate = false;
					textview_dialog_results_update.setText(XML.getString("results_list_lblChange"));
					linearlayout_dialog_results_test_num.setVisibility(View.VISIBLE);
					imageview_dialog_results_header.setVisibility(View.GONE);
				}else{
					textview_dialog_results_update.setText(XML.getString("results_list_lblDelete"));
					linearlayout_dialog_results_test_num.setVisibility(View.GONE);
					imageview_dialog_results_header.setVisibility(View.VISIBLE);
					_isUpdate = true;


				}

				// Leaving edit mode deletes the checked rows
				ArrayList<ResultValues> rvDelete = new ArrayList<ResultValues>();;
				// Entering edit mode only flags every row; leaving it clears the flag and collects
				// the checked rows, so deletion happens on the second tap.
				if(_isUpdate){
					for(ResultValues rv : resultsValues)
						rv.isUpdate = true;
				}else{
					for(ResultValues rv : resultsValues){
						rv.isUpdate = false;

						if(rv.isChecked){

							rvDelete.add(rv);
						}
					}

				}
				if(rvDelete.size() >0){
					// The passage count drops by the number of deleted rows (for example, 5 with 2
					// checked becomes 3) and is saved before the rows are removed.
					_result.setNbPassage(_result.getNbPassage()-rvDelete.size());
					ResultBDD.updateResult(_result);


					// Each row is removed from the database together with its Cellule rows, then
					// dropped from the in-memory list so the reloaded adapter no longer shows it.
					for(ResultValues rv : rvDelete){
						ResultValuesBDD.removeResultValues(rv.getId());
						CelluleBDD.removeCelluleWithResultValuesID(rv.getId());
						resultsValues.remove(rv);
					}
					// The owning activity reloads its own list to reflect the new count.
					activity.refreshListView();
				}

				reloadAdapter();

				// The attached row views are updated directly: edit mode shows the deletion
				// checkbox instead of the passage id, and leaving edit mode restores the passage
				// id.
				for(int i = 0; i< lv_results_details_player.getChildCount(); i++){
					View viewList = lv_results_details_player.getChildAt(i);

					ImageView imageview_table_tests_view_check_delete = (ImageView) viewList.findViewById(R.id.imageview_table_tests_view_check_delete);
					TextView tv_results_details_passageId = (TextView) viewList.findViewById(R.id.tv_results_details_passageId);

					if(_isUpdate){
						imageview_table_tests_view_check_delete.setVisibility(View.VISIBLE);
						imageview_table_tests_view_check_delete.setImageResource(R.drawable.checkbox_suppression);
						tv_results_details_passageId.setVisibility(View.GONE);
					}else{
						imageview_table_tests_view_check_delete.setVisibility(View.GONE);
						tv_results_details_passageId.setVisibility(View.VISIBLE);
					}
				}
			}
			break;

			default:
				break;
		}

	}


	@Override
	protected void onStop() {
		// Matches the registration in the first constructor, so the background manager stops
		// calling this dialog.
		App.traitementBG.removeOnGetNewResultsListener(this);
		super.onStop();
	}

	@Override
	public void onGetNewResults(Traitement traitement) {
		// Notifications for other results are ignored.
		if(traitement.getIdResult() == idResult){
			initValue();
		}
	}


	/**
	 * Lets outside callers trigger the same reload as a background notification.
	 */
	public void refreshList() {
		initValue();
	}



}
