package com.jalsalio.lloyd.fittests.run.controllers.results.details.sprint;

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
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.TraitementBDD;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Adaptateur pour afficher la liste des résultats pour un test SPRINT. Un
 * résultat est l'enssemble des passages de l'élève.
 *
 */
public class ISprintResults extends ArrayAdapter<String> implements
		View.OnClickListener {

	/** Context **/
	private final Context context;

	/** Liste des résultats associés au testSelectionné **/
	private final ArrayList<Result> _results;

	/** TPTest associé aux résultats **/
	private final TPTest _tpTest;

	/** Permet d'acceder à l'activité en cours **/
	private final DefaultActivity _activity;

	/**
	 * Constructeur
	 * 
	 * @param context
	 * @param layout
	 * @param results
	 * @param activity
	 * @param tpTest
	 */
	public ISprintResults(Context context, int layout, ArrayList<Result> results, DefaultActivity activity, TPTest tpTest){
		// The adapter's row count comes from the length of this array, which holds only nulls.
		// Rows take their data from _results by position, so an empty list shows no rows.
		super(context, layout, new String[results.size()]);
		_activity = activity;
		this.context = context;
		this._results = results;
		this._tpTest = tpTest;
	}

	@Override
	// Celle qui va agir sur chaque ligne de notre listView
	public View getView(int position, View convertView, ViewGroup parent) {
		// Récupère l'inflater depuis le contexte courant
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Résultat à cette position
				Result r = _results.get(position);
				
				// model Tests sessions associé à ce test
				TestSessions test = TestSessionsBDD.getTestSessionWithID(String.valueOf(r.getIdTest()));

				// convertView is never reused, so every row is inflated fresh and starts from the
				// layout's default visibility and text. That is why the code below only hides
				// views and never shows them again.
				View v = inflater.inflate(R.layout.i_sprint_results, parent, false);
				
				// Valeur 1
				TextView tv_results_item_value1 = (TextView) v.findViewById(R.id.tv_results_item_value1);
				// "0,0" is a zero value formatted with a comma. In that case a dash is shown
				// instead of the number.
				if(this._tpTest.getMaxValues(r).get(0).equals("0,0")){
					tv_results_item_value1.setText("-");
				} else {
					tv_results_item_value1.setText(this._tpTest.getMaxValues(r).get(0));
				}
				
				// Valeur 2
				TextView tv_results_item_value2 = (TextView) v.findViewById(R.id.tv_results_item_value2);
				// The second value is filled only when the session's start is "0". Otherwise the
				// field keeps the text from the layout.
				if(test.getStart().equals("0")){
					if(this._tpTest.getMaxValues(r).get(1).equals("0,0")){
						tv_results_item_value2.setText("-");
					} else {
						tv_results_item_value2.setText(this._tpTest.getMaxValues(r).get(1));
					}
				}

				// Flèche de détail et progress bar de traitement
				ImageView imageview_next_detailValue = (ImageView) v.findViewById(R.id.imageview_next_detailValue);
				ProgressBar progressBar_loading = (ProgressBar) v.findViewById(R.id.progressBar_loading);

				// On immporte l'image associée à l'élève si cela existe.
				ImageView iv_results_item = (ImageView) v.findViewById(R.id.iv_results_item);
				// onClick casts this tag back to Integer, so it must stay a boxed int holding the
				// result id.
				iv_results_item.setTag(r.getId());
				iv_results_item.setOnClickListener(this);

				// en traitement?
				if(TraitementBDD.isInTraitement(r.getId())){
					// On masque la flèche, la progress bar reste affichée
					imageview_next_detailValue.setVisibility(View.GONE);
				} else {
					// The progress bar stays visible only while the result is in treatment.
					// Otherwise it is hidden and the arrow remains.
					progressBar_loading.setVisibility(View.GONE);
				}

				//On initialise le contexte
				ContextWrapper cw = new ContextWrapper(_activity.getApplicationContext());
				// Chemin d'accès au dossier "profile" de l'application
				File directory = cw.getDir("profile", Context.MODE_PRIVATE);

				// Est ce qu'on affiche une image?
				File file = new File(directory.getPath()+ "/" +  r.getIdProfile() + ".jpg");

				// The photo is loaded only if the profile file exists. Otherwise the view keeps
				// the layout's default image.
				if(file.exists()){
					ImageLoader.getInstance().displayImage("file:/" + directory.getPath() + "/" +  r.getIdProfile() + ".jpg", iv_results_item);

				}

				// Nombre de passages et identifiant du participant
				TextView tv_results_item_nb_result_values = (TextView) v.findViewById(R.id.tv_results_item_nb_result_values);
				TextView tv_results_id_participant = (TextView) v.findViewById(R.id.tv_results_id_participant);

				// String.valueOf is needed here because setText(int) would treat the number as a
				// string resource id.
				tv_results_item_nb_result_values.setText(String.valueOf(r.getNbPassage()));
				tv_results_id_participant.setText(String.valueOf(r.getIdParticipant()));


				return v;		
	}

	@Override
	public void onClick(View v) {
		// ID du résultat
		int idResult = (Integer)v.getTag();

		// On vérifie si le résultat n'est pas en cours de traitement
		int nb = TraitementBDD.getAllCurrentTraitementForIdResult(idResult);

		// Clicks are ignored while any treatment is pending for this result.
		if(nb==0){
			// Choix dans la liste des élèves à appliquer.
			testSelectionAthlete(idResult);
		}
	}

	/**
	 * Permet d'associer une image et un élève à un résultat
	 * 
	 * @param idResult
	 *            Résultat auquel on veut associer l'image et l'élève
	 */
	private void testSelectionAthlete(int idResult){
		// Selection de l'élève
		Intent it = new Intent(_activity, ProfileSelector.class);
		it.putExtra("typeProfil", "selectionForResult");
		it.putExtra("idResult", idResult);
		// Request code 1 and the "idResult" extra set this selection apart from the detail
		// adapter's request code 2 and its "idResultValues" extra.
		_activity.startActivityForResult(it, 1);
		_activity.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}
}
