/*
 * Lists the results of a manually timed test, one row per Result, in the same way as
 * IChronoAutoResults but with the i_chrono_manuel_results layout. Each row shows the participant
 * number, the passage count, the first maximum value from TPTest and the stored profile photo, if
 * any. Tapping the photo opens ProfileSelector for that result with request code 1, but only when
 * no treatment is counted for it.
 */
package com.jalsalio.lloyd.fittests.run.controllers.results.details.chrono_manuel;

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
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.TraitementBDD;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class IChronoManuelResults extends ArrayAdapter<String> implements View.OnClickListener {
	private final DefaultActivity _activity;
	private final Context context;
	private final ArrayList<Result> _results;
    private final TPTest _tpTest;

	public IChronoManuelResults(Context c, int textViewResourceId,
								ArrayList<Result> results, DefaultActivity activity, TPTest tpTest) {
		// The String array is never read. Its length just sets how many rows the adapter reports,
		// so _results must not change size after construction.
		super(c, textViewResourceId, new String[results.size()]);

		_activity = activity;
		context = c;
		_results = results;
        _tpTest = tpTest;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Result r = _results.get(position);
		TestSessionsBDD.getTestSessionWithID(String.valueOf(r.getIdTest()));

		View v = inflater.inflate(R.layout.i_chrono_manuel_results, parent,
				false);

        ImageView imageview_next_detailValue = (ImageView) v.findViewById(R.id.imageview_next_detailValue);
        ProgressBar progressBar_loading = (ProgressBar) v.findViewById(R.id.progressBar_loading);

		ImageView iv_results_item = (ImageView) v
				.findViewById(R.id.iv_results_item);
		// The result id stored here is what onClick reads back to pick the result.
		iv_results_item.setTag(r.getId());
        iv_results_item.setOnClickListener(this);
        // Un traitement de résultat est déjà en cours, NEXT ne s'affiche pas
            if(TraitementBDD.isInTraitement(r.getId())){
            imageview_next_detailValue.setVisibility(View.GONE);
        }else{
            progressBar_loading.setVisibility(View.GONE);
        }

        ContextWrapper cw = new ContextWrapper(_activity.getApplicationContext());
        File directory = cw.getDir("profile", Context.MODE_PRIVATE);
        // Photos are read from <idProfile>.jpg in the app's private "profile" directory. Without
        // that file the row keeps the layout's default image.
        File file = new File(directory.getPath()+"/"+r.getIdProfile()+".jpg");
        if(file.exists()){
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage("file:/"+directory.getPath()+"/"+r.getIdProfile()+".jpg", iv_results_item);
        }

		TextView tv_results_item_nb_result_values = (TextView) v
				.findViewById(R.id.tv_results_item_nb_result_values);
		TextView tv_results_id_participant = (TextView) v
				.findViewById(R.id.tv_results_id_participant);

		tv_results_item_nb_result_values.setText(String.valueOf(r.getNbPassage()));
		tv_results_id_participant.setText(String.valueOf(r.getIdParticipant()));

        TextView tv_results_item_value1 = (TextView) v.findViewById(R.id.tv_results_item_value1);
        // getMaxValues must return at least one entry, because only get(0) is displayed and an
        // empty list would throw.
        ArrayList<String> allMaxValues = _tpTest.getMaxValues(r);
        tv_results_item_value1.setText(""+allMaxValues.get(0));

		return v;
	}

	/**
	 * Méthode appelée lors d'appui sur le profile
	 */
    @Override   
	public void onClick(View v) {
    	// The tag was set as an Integer in getView, which makes this cast hold.
    	int idResult = (Integer) v.getTag();
        // While any current treatment is counted for the result, the tap is ignored.
        if(TraitementBDD.getAllCurrentTraitementForIdResult(idResult) == 0)
            testSelectionAthlete(idResult);

	}

	/**
	 * Méthode appelée pour démarrer l'activité ProfileSelector
	 * @param idResult
	 */
	private void testSelectionAthlete(int idResult){
		Intent it = new Intent(_activity, ProfileSelector.class);
	
		// The mode string and the result id travel as extras. Request code 1 separates this reply
		// from the detail lists' request code 2.
		it.putExtra("typeProfil", "selectionForResult");
		it.putExtra("idResult", idResult);
		
		_activity.startActivityForResult(it, 1);
        _activity.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}
}
