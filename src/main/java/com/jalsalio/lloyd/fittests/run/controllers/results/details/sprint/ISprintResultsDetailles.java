package com.jalsalio.lloyd.fittests.run.controllers.results.details.sprint;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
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
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.TraitementBDD;
import com.jalsalio.lloyd.tools.XML;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adaptateur pour afficher les résultats détaillés pour un SPRINT.
 *
 */
public class ISprintResultsDetailles extends ArrayAdapter<String> implements 
	View.OnClickListener {

	/* Context */
	private final Context context;
	
	/* Liste des résultats associés au testSelectionné */
	private final ArrayList<ResultValues> _resultsValues;
	
	/* TPTest associé aux résultats */
	private final TPTest _tpTest;
	
	/* Pointeur sur l'activité courante. */
	private DefaultActivity activity;
	
	/* Résultats de l'élève en cours d'utilisation */
	private Result _result;
	
	/**
	 * Constructeur
	 * 
	 * @param context
	 * @param layout
	 * @param resultsValues
	 * @param activity
	 * @param tpTest
	 * @param result
	 */
	public ISprintResultsDetailles(Context context, int layout, ArrayList<ResultValues> resultsValues, DefaultActivity activity, TPTest tpTest, Result result){
		// The row count comes from the length of this null-filled array. Row data is read from
		// _resultsValues by position.
		super(context, layout, new String[resultsValues.size()]);
		this.context = context;
		this._resultsValues = resultsValues;
		this._tpTest = tpTest;
		this._result = result;
		this.activity = activity;
	}

	@Override
	// Celle qui va agir sur chaque ligne de notre listView
	public View getView(int position, View convertView, ViewGroup parent) {
		// Récupère l'inflater depuis le contexte en cours
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// ResultValues
		ResultValues resultValues = _resultsValues.get(position);
		
		// Récupère la liste de valeurs de l'nstance du test
		ArrayList<String> values = _tpTest.localizedValues(resultValues, _result);
		
		// model Tests sessions associé à ce test
		TestSessions test = TestSessionsBDD.getTestSessionWithID(String.valueOf(_result.getIdTest()));
		
		
		// Permet de spécifier quelle page XML chargée
		View v = inflater.inflate(R.layout.i_sprint_results_detailles, parent, false);
		
		// This tag is the row position, not an id. onClick uses it to index _resultsValues, while
		// the photo's tag holds the ResultValues id. The view id tells the two apart.
		ImageView imageview_table_tests_view_check_delete = (ImageView) v.findViewById(R.id.imageview_table_tests_view_check_delete);
		imageview_table_tests_view_check_delete.setTag(position);
		imageview_table_tests_view_check_delete.setOnClickListener(this);
		
		// ProgressBar lorsqu'on est en traitement
		ProgressBar progressBar_loading = (ProgressBar) v.findViewById(R.id.progressBar_loading);
		// The bar is hidden by default. Only the in-treatment branch shows it again.
		progressBar_loading.setVisibility(View.GONE);
		
		// TextView.
		TextView tv_results_details_item_value1 = (TextView) v.findViewById(R.id.tv_results_details_item_value1);
		TextView tv_results_details_item_value2 = (TextView) v.findViewById(R.id.tv_results_details_item_value2);
		TextView tv_results_details_passageId = (TextView) v.findViewById(R.id.tv_results_details_passageId);

		// On immporte l'image associée à l'élève si cela existe.
		ImageView iv_results_item = (ImageView) v.findViewById(R.id.iv_results_item);
		iv_results_item.setTag(resultValues.getId());
		iv_results_item.setOnClickListener(this);

		//On initialise le contexte
		ContextWrapper cw = new ContextWrapper(activity.getApplicationContext());
		// Chemin d'accès au dossier "profile" de l'application
		File directory = cw.getDir("profile", Context.MODE_PRIVATE);

		// Est ce qu'on affiche une image?
		File file = new File(directory.getPath()+ "/" +  _result.getIdProfile() + ".jpg");

		if(file.exists()){
			ImageLoader.getInstance().displayImage("file:/" + directory.getPath() + "/" +  _result.getIdProfile()+ ".jpg", iv_results_item);
		}
		
		// On informe le client qu'une erreur a eu lieu lors de l'exécution
		if(resultValues.isError()){
			// On écrit l'erreur
			tv_results_details_item_value1.setText(XML.getString(resultValues.getMessageError()));
			// Error rows show only the message, left-aligned, with the second value hidden. The
			// passage number turns red and stays visible unless edit mode hides it.
			tv_results_details_item_value1.setGravity(Gravity.LEFT);
			// On enlève la 2eme case
			tv_results_details_item_value2.setVisibility(View.GONE);
			// En rouge
			tv_results_details_item_value1.setTextColor(Color.RED);
			tv_results_details_passageId.setTextColor(Color.RED);
		} 
		// Si le résultat est en cours de traitement
		else if(resultValues.isInTraitement){	
			// On affiche le message de traitement
			tv_results_details_item_value1.setText(XML.getString("result_traitementEnCours"));
			// Rows in treatment hide the passage number. The edit-mode block below keeps it hidden
			// for them.
			tv_results_details_item_value1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// On masque la 2eme case
			tv_results_details_item_value2.setVisibility(View.GONE);
			tv_results_details_passageId.setVisibility(View.GONE);
			// En rouge
			tv_results_details_item_value1.setTextColor(Color.RED);
			// On affiche la progress bar
			progressBar_loading.setVisibility(View.VISIBLE);
		}
		// Sinon on complète normalement
		else {
			// On remet le 'bon' format de texte
			tv_results_details_item_value1.setGravity(Gravity.CENTER);
			// On affiche normalement la 2eme case
			tv_results_details_item_value2.setVisibility(View.VISIBLE);
			tv_results_details_passageId.setVisibility(View.VISIBLE);
			progressBar_loading.setVisibility(View.GONE);
			// On affiche les valeurs
			tv_results_details_item_value1.setText(values.get(0));
			// The second value is shown only when start is "0". In that case values must hold at
			// least two entries.
			if(test.getStart().equals("0")){
				tv_results_details_item_value2.setText(values.get(1));
			}
		}
		
		// In edit mode the delete checkbox takes the place of the passage number. Outside edit
		// mode the number comes back, except for rows in treatment.
		if(resultValues.isUpdate){
			imageview_table_tests_view_check_delete.setVisibility(View.VISIBLE);
			tv_results_details_passageId.setVisibility(View.GONE);
		} else {
			imageview_table_tests_view_check_delete.setVisibility(View.GONE);
			if(!resultValues.isInTraitement){
				tv_results_details_passageId.setVisibility(View.VISIBLE);
			}
		}
		
		// The icon follows isChecked, which onClick toggles, so the ticked state survives a
		// redraw.
		if(resultValues.isChecked){
			imageview_table_tests_view_check_delete.setImageResource(R.drawable.checkbox_suppression_checked);
		} else {
			imageview_table_tests_view_check_delete.setImageResource(R.drawable.checkbox_suppression);
		}

		// Dans tout les cas on affiche le numéro de passage.
		if(tv_results_details_passageId != null){
			// Si une date est présente, on ajoute l'heure au numéro
			if(resultValues.getDate()==0){
				// Sans date, seulement le numéro du passage
				tv_results_details_passageId.setText(""+(position+1));
			} else {
				// On récup l'heure et la date
				Calendar calendar = Calendar.getInstance();
				// A date of 0 means no time is known. Otherwise the number is 1-based with the
				// local time added. For example, position 2 at 9:05 gives "3 (09:05)".
				calendar.setTimeInMillis((resultValues.getDate()));
				
				int minutes = calendar.get(Calendar.MINUTE);
				int heure = calendar.get(Calendar.HOUR_OF_DAY);
				
				// On reformate les minutes
				String minute = String.format("%02d", minutes);
				
				// On crée la chaine de caractère
				tv_results_details_passageId.setText((position+1)+" ("+String.format("%02d", heure)+":"+minute+")");
			}
		}
		
		initTime(v, resultValues);
		
		return v;
	}
	
	/**
	 * Permet d'initialiser les Textview de time
	 * 
	 * @param v
	 */
	private void initTime(View v, ResultValues rv){
		// permet d'initialiser les 5 textview.
		// T0
		TextView t0 = (TextView) v.findViewById(R.id.textview_t0);
		// A time of exactly 0 is treated as missing and shown as "-". Other times get two decimals
		// with the default locale's separator, so 4.5 gives "T0 : 4.50" or "T0 : 4,50".
		if(rv.getT0()!=0){
			t0.setText("T0 : " + String.format("%.2f", rv.getT0()));
		} else {
			t0.setText("-");
		}
		
		// T10
		TextView t10 = (TextView) v.findViewById(R.id.textview_t10);
		if(rv.getT10()!=0){
			t10.setText("T10 : " + String.format("%.2f", rv.getT10()));
		} else {
			t10.setText("-");
		}
		
		// T20
		TextView t20 = (TextView) v.findViewById(R.id.textview_t20);
		if(rv.getT20()!=0){
			t20.setText("T20 : " + String.format("%.2f", rv.getT20()));
		} else {
			t20.setText("-");
		}
		
		// T30
		TextView t30 = (TextView) v.findViewById(R.id.textview_t30);
		if(rv.getT30()!=0){
			t30.setText("T30 : " + String.format("%.2f", rv.getT30()));
		} else {
			t30.setText("-");
		}
		
		// T40
		TextView t40 = (TextView) v.findViewById(R.id.textview_t40);
		if(rv.getT40()!=0){
			t40.setText("T40 : " + String.format("%.2f", rv.getT40()));
		} else {
			t40.setText("-");
		}
	}

	@Override
	// Lorsqu'on clique sur la ligne associé à la valeur
	public void onClick(View v) {
		// The photo and the checkbox share this listener and carry different tags, so the view id
		// decides how the tag is read.
		switch (v.getId()) {
			case R.id.iv_results_item:
				// ID du resultValues
				int idResultValue = (Integer)v.getTag();
				
				// Hors mode édition, on vérifie si le résultat n'est pas en cours de traitement
				if(!_resultsValues.get(0).isUpdate
						&& TraitementBDD.getAllCurrentTraitementForIdResult(_result.getId())==0){
					// Choix dans la liste des élèves à appliquer.
					testSelectionAthlete(idResultValue);
				}
				break;
			case R.id.imageview_table_tests_view_check_delete:
				// Position de la case dans la liste
				int position = (Integer)v.getTag();
				
				// On récup le resultats associés à l'id
				ResultValues rv = _resultsValues.get(position);
				
				// Inversion des valeurs booléennes
				if(rv.isChecked){
					// The flag and the icon are changed in place without notifyDataSetChanged.
					// Storing the flag on the model is what keeps the choice when the row is
					// rebuilt.
					rv.isChecked = false;
					((ImageView)v).setImageResource(R.drawable.checkbox_suppression);
				} else {
					((ImageView)v).setImageResource(R.drawable.checkbox_suppression_checked);
					rv.isChecked = true;
				}
				break;

			default:
				break;
		}
		
	}

	/**
	 * Permet d'associer une image et un élève à un résultat
	 * 
	 * @param idResultValues
	 *            Résultat associé à l'élève appliqué
	 */
	private void testSelectionAthlete(int idResultValues){
		// Selection de l'élève
		Intent it = new Intent(activity, ProfileSelector.class);
		it.putExtra("typeProfil", "selectionForResult");
		it.putExtra("idResultValues", idResultValues);
		// Request code 2 and the "idResultValues" extra set this selection apart from the summary
		// adapter's request code 1.
		activity.startActivityForResult(it, 2);
		activity.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}
}
