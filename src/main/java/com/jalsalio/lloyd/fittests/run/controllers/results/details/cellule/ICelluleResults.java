/*
 * Builds one list row per Result: the participant's profile photo when a matching file exists, the
 * passage count, the participant id and the number of cellules linked to the first kept value of
 * that result. Each row's data is looked up in _results by its position. Tapping the photo opens
 * ProfileSelector for that result unless processing is still running for it. The hosting activity
 * receives the outcome under request code 1.
 */
package com.jalsalio.lloyd.fittests.run.controllers.results.details.cellule;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileSelector;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.CelluleBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.TraitementBDD;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ICelluleResults extends ArrayAdapter<String>  implements View.OnClickListener {

	private final DefaultActivity _activity;
	private final Context context;
	private final ArrayList<Result> _results;
	private final TPTest _tpTest;



	public ICelluleResults(Context context, int textViewResourceId, ArrayList<Result> results, DefaultActivity Act, TPTest tpTest) {

		// The array holds only nulls; it gives ArrayAdapter its row count, fixed here at
		// results.size().
		super(context, textViewResourceId, new String[results.size()]);
		this._activity = Act;
		this.context = context;
		this._results = results;
		this._tpTest = tpTest;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Result r = this._results.get(position);
		TestSessionsBDD.getTestSessionWithID(String.valueOf(r.getIdTest()));

		View v = null;
		v = inflater.inflate(R.layout.i_cellule_results, parent, false);

		ImageView ivAccesDetails = (ImageView) v.findViewById(R.id.imageview_next_detailValue);
		ProgressBar loading = (ProgressBar) v.findViewById(R.id.progressBar_loading);

		
		
		ImageView imageview_photo_profil = (ImageView) v.findViewById(R.id.iv_results_item);
		
		
		// onClick reads the tag back and casts it to Integer, so the result id is stored here.
		imageview_photo_profil.setTag(r.getId());
		imageview_photo_profil.setOnClickListener(this);

		// While the result is being processed, the details arrow is hidden and the spinner stays
		// visible; otherwise only the spinner is hidden.
		if(TraitementBDD.isInTraitement(r.getId()) )
		{
			ivAccesDetails.setVisibility(View.GONE);
		}
		else
		{
			loading.setVisibility(View.GONE);
		}

		
		ContextWrapper cw = new ContextWrapper(_activity.getApplicationContext());
		// getDir creates the private "profile" directory if it is missing. Photos are named by
		// profile id, for example 7 becomes profile/7.jpg.
		File directory = cw.getDir("profile", Context.MODE_PRIVATE);
		File mypath = new File(directory.getPath()+"/"+r.getIdProfile()+".jpg");

		if(mypath.exists())
		{
			ImageLoader imageLoader = ImageLoader.getInstance();

			// The same path is handed to the shared ImageLoader as a file URI, so a row without a
			// photo keeps the layout's default image.
			String imageurl="file:/"+directory.getPath()+"/"+r.getIdProfile()+".jpg";

			imageLoader.displayImage(imageurl, imageview_photo_profil);
		}
		
		TextView tv_results_item_nb_result_values = (TextView) v.findViewById(R.id.tv_results_item_nb_result_values);
		TextView tv_results_id_participant = (TextView) v.findViewById(R.id.tv_results_id_participant);

		tv_results_item_nb_result_values.setText(String.valueOf(r.getNbPassage()));
		tv_results_id_participant.setText(String.valueOf(r.getIdParticipant()));
		
		TextView tv_results_item_value1 = (TextView) v.findViewById(R.id.tv_results_item_value1);
		
		ArrayList<ResultValues> values = ResultValuesBDD.getResultValuesWithIDResultWithoutFalseResult(r.getId());
		// With no kept values, the field keeps its layout text. Otherwise it shows how many
		// cellules belong to the first value.
		if(values.size() > 0)
			tv_results_item_value1.setText(String.valueOf(CelluleBDD.getCellulesWithIDResultValues(values.get(0).getId()).size()));
				
		return v;
	}
	
	
	@Override
	public void onClick(View v) 
	{
		int idResult = (Integer) v.getTag();

		// Profile selection opens only when no processing is counted for this result.
		if(TraitementBDD.getAllCurrentTraitementForIdResult(idResult)==0)
		{
			testSelectionAthlete(idResult);
		}
	}
	/**
	 * The extras tell ProfileSelector to assign a profile to the result with id idResult.
	 */
	private void testSelectionAthlete(int idResult)
	{
		Intent it = new Intent(_activity, ProfileSelector.class);
		it.putExtra("typeProfil", "selectionForResult");
		it.putExtra("idResult", idResult);
		_activity.startActivityForResult(it, 1);// On lance l'activité avec le résultat
		_activity.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}
}
