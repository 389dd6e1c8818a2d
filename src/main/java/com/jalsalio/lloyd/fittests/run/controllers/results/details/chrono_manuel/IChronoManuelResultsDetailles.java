/*
 * Lists the passages of one manually timed Result, one row per ResultValues entry, with the same
 * logic as IChronoAutoResultsDetailles on the i_chrono_manuel_results_detailles layout. Each row
 * shows a passage number, with its time of day when the entry has a date, and one of three states:
 * an error message, an in-progress notice with a spinner, or the first localized value. When
 * isUpdate is set, the row offers a delete checkbox whose checked state lives in the entry's
 * isChecked flag. The profile image launches ProfileSelector for the entry with request code 2.
 */
package com.jalsalio.lloyd.fittests.run.controllers.results.details.chrono_manuel;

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
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.TraitementBDD;
import com.jalsalio.lloyd.tools.XML;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class IChronoManuelResultsDetailles extends ArrayAdapter<String> implements View.OnClickListener {
    private final Context context;
    private final ArrayList<ResultValues> _resultsValues;
    private final TPTest _tpTest;
    private Result _result;
    private DefaultActivity activity;

    public IChronoManuelResultsDetailles(Context c, int textViewResourceId,
                                         ArrayList<ResultValues> resultValues, DefaultActivity activity, TPTest tpTest, Result result) {
        // The array's length fixes the row count to the number of values; its null entries are
        // never used, since rows come from _resultsValues.
        super(c, textViewResourceId, new String[resultValues.size()]);

        context = c;
        _resultsValues = resultValues;
        _tpTest = tpTest;
        _result = result;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ResultValues rv = _resultsValues.get(position);

        // Values are localized from the entry and the parent result together. Only the first is
        // shown, and only when the entry is neither in error nor in treatment.
        ArrayList<String> allValues = _tpTest.localizedValues(rv, _result);

        TestSessionsBDD.getTestSessionWithID(String.valueOf(_result.getIdTest()));

        View v = inflater.inflate(R.layout.i_chrono_manuel_results_detailles, parent,
                false);

        ImageView iv = (ImageView) v.findViewById(R.id.imageview_table_tests_view_check_delete);
        // onClick reads this position back to find which entry's checkbox was tapped.
        iv.setTag(position);
        iv.setOnClickListener(this);

        ProgressBar progressBar_loading = (ProgressBar) v.findViewById(R.id.progressBar_loading);
        // Hidden by default; only the in-treatment branch below shows it again.
        progressBar_loading.setVisibility(View.GONE);

        TextView textview_value1 = (TextView) v.findViewById(R.id.textview_value1);
        TextView tv_results_details_passageId = (TextView) v.findViewById(R.id.tv_results_details_passageId);

        // Au clique de ce bouton, l'user peut mettre un profil sur son résultat

        ImageView iv_results_item = (ImageView) v
                .findViewById(R.id.iv_results_item);
        // This tag is the entry's id, not its row position, and it is the id handed to
        // ProfileSelector.
        iv_results_item.setTag(rv.getId());
        iv_results_item.setOnClickListener(this);

        ContextWrapper cw = new ContextWrapper(activity.getApplicationContext());
        File directory = cw.getDir("profile", Context.MODE_PRIVATE);
        // All rows show the parent result's profile photo, looked up by the same path scheme as
        // the summary list.
        File file = new File(directory.getPath()+"/"+_result.getIdProfile()+".jpg");
        if(file.exists()){
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage("file:/"+directory.getPath()+"/"+_result.getIdProfile()+".jpg", iv_results_item);
        }
        //Message d'erreur
        if (rv.isError()){
            // The error text is whatever XML.getString returns for the entry's error message. It
            // is left aligned, and the passage label is turned red too.
            String errorString = XML.getString(rv.getMessageError());
            textview_value1.setText(errorString);
            textview_value1.setGravity(Gravity.LEFT);
            textview_value1.setTextColor(Color.RED);
            tv_results_details_passageId.setTextColor(Color.RED);

        }
        //CHRONO EN COURS
        else if (rv.isInTraitement){
            // While timing is still running, the passage label is hidden and the spinner appears
            // next to the in-progress text.
            String enCours = XML.getString("result_traitementEnCours");
            textview_value1.setText(enCours);
            textview_value1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv_results_details_passageId.setVisibility(View.GONE);
            textview_value1.setTextColor(Color.RED);
            progressBar_loading.setVisibility(View.VISIBLE);
        }
        else {
            //Alignement des textes au centre
            textview_value1.setGravity(Gravity.CENTER);
            tv_results_details_passageId.setVisibility(View.VISIBLE);
            progressBar_loading.setVisibility(View.GONE);
            // localizedValues must return at least one item for a normal entry, or get(0) throws.
            String point = allValues.get(0);
            textview_value1.setText(point);
        }
        // Affichage du "delete"
        if (rv.isUpdate){
            // In edit mode the delete checkbox takes the place of the passage label.
            iv.setVisibility(View.VISIBLE);
            tv_results_details_passageId.setVisibility(View.GONE);
        }
        else {
            // Outside edit mode the passage label is shown again, unless the entry is in
            // treatment, whose label stays hidden from the branch above.
            iv.setVisibility(View.GONE);
            if (rv.isInTraitement){}
            else {
            	tv_results_details_passageId.setVisibility(View.VISIBLE);
            }
        }
        // isChecked du "delete"
        if(rv.isChecked)
            iv.setImageResource(R.drawable.checkbox_suppression_checked);
        else
            iv.setImageResource(R.drawable.checkbox_suppression);

        if (tv_results_details_passageId != null) {
			// A zero date gives just the row number. Otherwise the local HH:mm of the timestamp
			// follows it, so the first row timed at 14:30 reads "1 (14:30)".
			if(rv.getDate() == 0)
                tv_results_details_passageId.setText(""+(position+1));
            else{
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(rv.getDate());
                int minutes = cal.get( Calendar.MINUTE );
                int heures = cal.get( Calendar.HOUR_OF_DAY );
                tv_results_details_passageId.setText((position + 1) + " (" +
                        String.format("%02d", heures) + ":" +
                        String.format("%02d", minutes) + ")");
            }
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_results_item:
                int idResultValues = (Integer) v.getTag();
                // Only the first entry's isUpdate flag decides whether the list is in edit mode,
                // in which case selection is blocked. Selection is also blocked while any
                // treatment is counted for the parent result.
                if(!_resultsValues.get(0).isUpdate && TraitementBDD.getAllCurrentTraitementForIdResult(_result.getId()) == 0){
                    testSelectionAthlete(idResultValues);
                }
                break;
            case R.id.imageview_table_tests_view_check_delete:
                int position = (Integer) v.getTag();
                // Toggling the flag on the entry, and not just the image, lets getView show the
                // same checkbox state when the row is rebuilt.
                ResultValues rv = _resultsValues.get(position);
                if (rv.isChecked) {
                    rv.isChecked = false;
                    ((ImageView)v).setImageResource(R.drawable.checkbox_suppression);
                }
                else {
                    ((ImageView)v).setImageResource(R.drawable.checkbox_suppression_checked);
                    rv.isChecked = true;
                }
                break;
        }
    }

    /**
     * Méthode appelée pour démarrer l'activité ProfileSelector
     * @param idResultValues
     */
    private void testSelectionAthlete(int idResultValues){
        Intent it = new Intent(activity, ProfileSelector.class);

        it.putExtra("typeProfil", "selectionForResult");
        // The id goes under "idResultValues", and request code 2 lets the activity tell this reply
        // apart from the per-result selection, which uses code 1.
        it.putExtra("idResultValues", idResultValues);

        activity.startActivityForResult(it, 2);
        activity.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
    }
}
