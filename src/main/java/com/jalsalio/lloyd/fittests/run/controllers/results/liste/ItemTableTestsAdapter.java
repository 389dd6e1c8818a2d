/*
 * Builds each row of the saved test-session list: the date and time, the name, the localized test
 * type, and three icons whose visibility follows the modes of the owning
 * TPTableTestsViewController. The controller sets _isUpdate, _exportMail and each session's
 * isChecked, and getView reads them again every time a row is drawn. Rows scrolled into view later
 * therefore match the current mode.
 */
package com.jalsalio.lloyd.fittests.run.controllers.results.liste;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ItemTableTestsAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final int rowResourceId;
    private final ArrayList<TestSessions> _testsSessions;
    /**
     * Held only to read its _isEdit, _exportMail and _isUpdate flags in getView.
     */
    private final TPTableTestsViewController _activity;


    public ItemTableTestsAdapter(Context context, int rowResourceId, ArrayList<TestSessions> testsSessions, TPTableTestsViewController activity) {
        // The array of nulls only sizes the adapter to the session list, so 3 sessions give 3
        // rows; each row is drawn from _testsSessions by position, not from these strings.
        super(context, rowResourceId, new String[testsSessions.size()]);
        _activity = activity;
        this.context = context;
        this._testsSessions = testsSessions;
        this.rowResourceId = rowResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(rowResourceId, parent,
                false);

        TestSessions test = _testsSessions.get(position);

        DateFormat dateFormat = DateFormat.getDateInstance();
        // getDate() is read as milliseconds since the epoch, as Date(long) expects, and the hour
        // and minute come from the default time zone.
        Date date_date = new Date(test.getDate());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date_date);
        int minutes = calendar.get(Calendar.MINUTE);
        int heure = calendar.get(Calendar.HOUR_OF_DAY);
        // Values below 10 get a leading zero so each part shows two digits: hour 9 and minute 5
        // give 09:05, while 14 and 30 stay 14:30.
        String s_minutes;
        if (minutes < 10) {
            s_minutes = "0"+minutes;
        } else {
            s_minutes = ""+minutes;
        }
        String s_heure;
        if (heure < 10) {
            s_heure = "0"+heure;
        } else {
            s_heure = ""+heure;
        }
        // The default locale's date style comes first, then the 24-hour time after a comma.
        String dateString = dateFormat.format(date_date)+", "+s_heure+":"+s_minutes;
        TextView tv_table_tests_view_date = (TextView) v
                .findViewById(R.id.tv_table_tests_view_date);
        tv_table_tests_view_date.setText(dateString);


        TextView tv_table_tests_view_name = (TextView) v
                .findViewById(R.id.tv_table_tests_view_name);
        tv_table_tests_view_name.setText(test.getName());

        TextView tv_table_tests_view_type = (TextView) v
                .findViewById(R.id.tv_table_tests_view_type);
        tv_table_tests_view_type.setText(TPTest.getTestActivity(test).localizedType());

        // One image view is the checkbox for both deletion and mail selection; only its drawable
        // tells the two apart.
        ImageView imageview_table_tests_view_check_delete = (ImageView) v
                .findViewById(R.id.imageview_table_tests_view_check_delete);

        ImageView imageview_table_tests_view_tableau_resultat = (ImageView) v
                .findViewById(R.id.imageview_table_tests_view_tableau_resultat);

        ImageView imageview_table_tests_view_suivant = (ImageView) v
                .findViewById(R.id.imageview_table_tests_view_suivant);

        if (!_activity._isEdit) {
            imageview_table_tests_view_check_delete.setVisibility(View.GONE);
            imageview_table_tests_view_tableau_resultat.setVisibility(View.VISIBLE);
            imageview_table_tests_view_suivant.setVisibility(View.VISIBLE);
        } else {
            imageview_table_tests_view_check_delete.setVisibility(View.VISIBLE);
            if (!test.isChecked) {
                imageview_table_tests_view_check_delete.setImageResource(R.drawable.checkbox_suppression);
            } else {
                imageview_table_tests_view_check_delete.setImageResource(R.drawable.checkbox_suppression_checked);
            }
            imageview_table_tests_view_tableau_resultat.setVisibility(View.GONE);
            imageview_table_tests_view_suivant.setVisibility(View.GONE);
        }

        // Every branch below sets the visibility of all three icons, so these branches fix what is
        // shown, and export mode is tested before delete mode.
        if (_activity._exportMail) {
            imageview_table_tests_view_check_delete.setVisibility(View.VISIBLE);
            imageview_table_tests_view_suivant.setVisibility(View.GONE);
            imageview_table_tests_view_tableau_resultat.setVisibility(View.VISIBLE);
            // The selection drawables match what onItemClick sets when a row is tapped in export
            // mode.
            if (test.isChecked){
                imageview_table_tests_view_check_delete.setImageResource(R.drawable.checkbox_selection_checked);
            } else {
                imageview_table_tests_view_check_delete.setImageResource(R.drawable.checkbox_selection);
            }
        } else if (_activity._isUpdate) {
            imageview_table_tests_view_check_delete.setVisibility(View.VISIBLE);
            imageview_table_tests_view_suivant.setVisibility(View.GONE);
            imageview_table_tests_view_tableau_resultat.setVisibility(View.VISIBLE);
            if (test.isChecked){
                imageview_table_tests_view_check_delete.setImageResource(R.drawable.checkbox_suppression_checked);
            } else {
                imageview_table_tests_view_check_delete.setImageResource(R.drawable.checkbox_suppression);
            }
        } else {
            // Plain browsing: no checkbox, and the forward arrow marks that a tap opens the
            // session's results.
            imageview_table_tests_view_check_delete.setVisibility(View.GONE);
            imageview_table_tests_view_suivant.setVisibility(View.VISIBLE);

            imageview_table_tests_view_tableau_resultat.setVisibility(View.VISIBLE);
        }
        return v;
    }
}
