/*
 * Renders one row per ResultValues (a single passage) of one Result. Each row takes one of three
 * states. An error row shows a red message. A finished row shows a two-column grid of cellule
 * times and the first localized value. A row still in processing shows a spinner and a message.
 * The isUpdate and isChecked flags on each ResultValues drive a deletion checkbox, and onClick
 * toggles isChecked on the model itself, so the choice survives row rebuilds. Tapping the photo
 * opens ProfileSelector under request code 2, except in deletion mode or while processing runs.
 */
package com.jalsalio.lloyd.fittests.run.controllers.results.details.cellule;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileSelector;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.Cellule;
import com.jalsalio.lloyd.fittests.run.models.CelluleBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.TraitementBDD;
import com.jalsalio.lloyd.tools.XML;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class ICelluleResultsDetailles extends ArrayAdapter<String>  implements View.OnClickListener {

	private final Context context;
	private final ArrayList<ResultValues> _resultsValues;
	private final TPTest _tpTest;
	private Result _result;
	private DefaultActivity activity;

	public ICelluleResultsDetailles(Context context, int textViewResourceId, ArrayList<ResultValues> results, DefaultActivity activity, TPTest tpTest, Result result) {
		super(context, textViewResourceId, new String[results.size()]);
		this.context = context;
		this._resultsValues = results;
		this._tpTest = tpTest;
		this._result = result;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ResultValues rv = this._resultsValues.get(position);

		// Computed for every row but only read in the finished branch.
		ArrayList<String> values = this._tpTest.localizedValues(rv, this._result);

		TestSessionsBDD.getTestSessionWithID(String.valueOf(this._result.getIdTest()));

		View v = inflater.inflate(R.layout.i_cellule_results_detailles, parent, false);
		ImageView icon = (ImageView) v.findViewById(R.id.imageview_table_tests_view_check_delete);

		// The checkbox is tagged with the list position and the photo with the value id; onClick
		// uses each tag to find its target.
		icon.setTag(position);
		icon.setOnClickListener(this);

		ProgressBar loading = (ProgressBar) v.findViewById(R.id.progressBar_loading);
		// The spinner starts hidden, and only the processing branch shows it again.
		loading.setVisibility(View.GONE);

		TextView textview_value1 = (TextView) v.findViewById(R.id.textview_value1);
		
		TextView tv_results_details_passageId = (TextView) v.findViewById(R.id.tv_results_details_passageId);

		
		ImageView imageview_photo_profil = (ImageView) v.findViewById(R.id.iv_results_item);
		imageview_photo_profil.setTag(rv.getId());
		imageview_photo_profil.setOnClickListener(this);

		ContextWrapper cw = new ContextWrapper(this.activity.getApplicationContext());
		File directory = cw.getDir("profile", Context.MODE_PRIVATE);
		File mypath = new File(directory.getPath()+"/"+this._result.getIdProfile()+".jpg");
		
		if(mypath.exists())
		{
			ImageLoader imageLoader = ImageLoader.getInstance();
			
			String imageurl="file:/"+directory.getPath()+"/"+this._result.getIdProfile()+".jpg";
			
			imageLoader.displayImage(imageurl, imageview_photo_profil);
		}
		if(rv.isError())
		{
			textview_value1.setText(XML.getString(rv.getMessageError()));
			textview_value1.setGravity(Gravity.LEFT);
			textview_value1.setTextColor(Color.RED);
			tv_results_details_passageId.setTextColor(Color.RED);
		}
		else if(!rv.isInTraitement )
		{
			tv_results_details_passageId.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			
			LinearLayout linearlayout_values = (LinearLayout) v.findViewById(R.id.linearlayout_values);
			
			// Clears the row's value container before the cellule rows are added.
			linearlayout_values.removeAllViews();
			
			// Récupération des plot switches
			
			ArrayList<Cellule> cels = CelluleBDD.getCellulesWithIDResultValues(rv.getId());
			int nbCols = 2;
			int nbRows = cels.size()/nbCols;
			// Rows are the ceiling of count/2. For 5 cellules, 5/2 = 2 plus 1 for the remainder
			// gives 3 rows.
			nbRows +=  ((cels.size() % nbCols != 0) ? 1 : 0);
			
			LinearLayout.LayoutParams params_textview =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Weight 1 on both cells splits each row into two equal columns.
			params_textview.weight = 1.0f;
			
			for(int i = 0; i < nbRows; i++)
			{
				LinearLayout linearlayout_cel = new LinearLayout(this.activity);
				linearlayout_cel.setOrientation(LinearLayout.HORIZONTAL);
				
				for(int j = 0; j < nbCols; j++)
				{
					TextView textview_cel = new TextView(this.activity);
					int celIndex = i * nbCols + j;
					
					try
					{
						// The grid can hold one slot more than the list has. For 5 cellules, index
						// 5 throws and gets a blank, which keeps the last row aligned.
						Cellule c = cels.get(celIndex);
						// "%.2f" follows the default locale, so 12.3456 shows as 12.35 or 12,35.
						textview_cel.setText("Cellule " + c.getNumPlot() + " : " + String.format("%.2f", c.getPassageTime()));
					}
					catch(IndexOutOfBoundsException e)
					{
						textview_cel.setText(" ");
					}
					
					textview_cel.setBackgroundColor(XML.getColor(android.R.color.transparent));
					textview_cel.setTextSize(TypedValue.COMPLEX_UNIT_PX, XML.getSizePX(R.dimen.textSizeMin));
					textview_cel.setTextColor(XML.getColor(R.color.app_texte_color));
					
					linearlayout_cel.addView(textview_cel, params_textview);
				}
				
				linearlayout_values.addView(linearlayout_cel);	
			}
			
			textview_value1.setText(values.get(0));
		}
		else
		{
			textview_value1.setText(XML.getString("result_traitementEnCours"));
			textview_value1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tv_results_details_passageId.setVisibility(View.GONE);
			
			textview_value1.setTextColor(Color.RED);
			loading.setVisibility(View.VISIBLE);
		}

		// Deletion mode shows the checkbox in place of the passage label. Leaving it restores the
		// label, unless the processing branch hid it.
		if(rv.isUpdate) // Si le spinner - suppressionmultiple - est activé
		{
			icon.setVisibility(View.VISIBLE);
			tv_results_details_passageId.setVisibility(View.GONE);
		}
		else
		{
			icon.setVisibility(View.GONE);

			if(!rv.isInTraitement)
				tv_results_details_passageId.setVisibility(View.VISIBLE);
		}
		// The image is re-derived from the model flag because every call builds a new row.
		if(rv.isChecked)
		{
			icon.setImageResource(R.drawable.checkbox_suppression_checked);
		}
		else
		{
			icon.setImageResource(R.drawable.checkbox_suppression);
		}

		if(tv_results_details_passageId !=null){
			// A date of 0 means no timestamp, so the label is just the 1-based position.
			if(rv.getDate() == 0)
			{
				tv_results_details_passageId.setText( "" + (position + 1));
			}
			else
			{
				// The time is taken in the device's time zone. Position 2 at 9:05 gives "3
				// (09:05)".
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(rv.getDate());
				int minutes = calendar.get(Calendar.MINUTE);
				int heure = calendar.get(Calendar.HOUR_OF_DAY);

				tv_results_details_passageId.setText((position + 1) + " (" + String.format("%02d", heure) + ":" + String.format("%02d", minutes) + ")");
			}
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		// Both clickable views share this listener, and the view id tells them apart.
		switch (v.getId()) 
		{
		case R.id.iv_results_item:
			{
				int idResultValues = (Integer) v.getTag();
				
				// Deletion mode is read from the first item's isUpdate. Processing is checked for
				// the whole Result, not just this value.
				if(!this._resultsValues.get(0).isUpdate && TraitementBDD.getAllCurrentTraitementForIdResult(this._result.getId())==0)

				{
					testSelectionAthlete(idResultValues);
				}
			}
		break;
		case R.id.imageview_table_tests_view_check_delete:
			int position  = (Integer)v.getTag();

			ResultValues rv = _resultsValues.get(position);

			// The model flag and the image are toggled together, so the tap shows at once without
			// refreshing the adapter.
			if(rv.isChecked)
			{
				rv.isChecked = false;
				((android.widget.ImageView) v).setImageResource(R.drawable.checkbox_suppression);
			}
			else
			{
				((android.widget.ImageView) v).setImageResource(R.drawable.checkbox_suppression_checked);
				rv.isChecked = true;
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Unlike the result list, this passes the value id under "idResultValues". Request code 2 lets
	 * the activity tell this reply apart.
	 */
	private void testSelectionAthlete(int idResultValues)
	{
		Intent it = new Intent(this.activity, ProfileSelector.class);
		it.putExtra("typeProfil", "selectionForResult");
		it.putExtra("idResultValues", idResultValues);
		this.activity.startActivityForResult(it, 2);
		this.activity.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}
}
