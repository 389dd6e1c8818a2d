/*
 * Shows, for one profile, a list of one measured value taken from that profile's past results;
 * tapping a row opens a dialog with the details of that result. onCreate reads the profile id and
 * the value key from the intent extras, loads the profile and, for run values, picks the page
 * title. onStart builds the list once: two header markers, then one row per matching result.
 * onItemClick relies on numValue, which onStart sets, so the list must be built before a row can
 * be tapped.
 */
package com.jalsalio.lloyd.fittests.run.controllers.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.DResultsDetailles;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.tools.XML;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProfileDetailValue extends DefaultActivity implements AdapterView.OnItemClickListener
{
    /**
     * Profile id as passed in the "idProfil" extra; it stays "" when the intent carries no extras.
     */
    private String idProfil = "";
    /**
     * Adapter data: the first two entries are the "Header_1" and "Header_2" strings, and every
     * later entry is a String[] row of date, value, result id and unit.
     */
    ArrayList<Object> items_list = new ArrayList<Object>();

    /**
     * Becomes true on the first onStart, so coming back to the activity does not add the headers
     * and rows a second time.
     */
    boolean restart = false;
    // ------------- Composants graphiques ---------------
    ListView listview_profil_detail;
    // ------------- Intancier les éléments pour le séances de Test - ResultValues ---------------
    Profile _currentProfile;
    /**
     * Key of the value to list, such as "value_1_run" or "value_2_cmj"; its number picks the
     * measure index and its suffix picks the test.
     */
    String valueTest;
    /**
     * Index into the test's max values and units, shared by the list rows and the detail dialog.
     */
    private int numValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_profil_detail_value);

        Bundle donnees = getIntent().getExtras();
        if(donnees != null)
        {
            idProfil = donnees.getString("idProfil");
            _currentProfile = ProfileBDD.getProfileWithID(String.valueOf(idProfil));
            valueTest = donnees.getString("valueTest");
        }

        // ------------- INITALISATION PARAMETRE DE PAGE PRINCIPAL ---------------
        _helpPage = "personnalResultDetail";
        _back = XML.getString("backButton_title");

        if(valueTest.equals("value_1_run") || valueTest.equals("value_2_run"))
        {
            TestSessions test = new TestSessions();
            test.setType(TestSessionsBDD.customRun);
            TPTest infoTest = TPTest.getTestActivity(test);

            if(valueTest.equals("value_1_run"))
            {
                // Run value 1 takes the first localized measure name of the custom run test as the
                // page title, and value 2 takes the second.
                _titlePage = infoTest.localizedMesureName().get(0);
            }
            else if(valueTest.equals("value_2_run"))
            {
                _titlePage = infoTest.localizedMesureName().get(1);
            }
        }


        _btnHelp = true;
        _btnHome = true;

        listview_profil_detail = (ListView) findViewById(R.id.listview_profil_detail);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The list is filled only on the first start, so that a later restart keeps the rows
        // already built.
        if(!restart)
        {
            restart = true;
            // ------------- CHARGER LES RESULTS PAR RAPPORT A L'ID PROFIL COURANT ---------------
            ArrayList<Result> results = new ArrayList<Result>();

            // ------------- RENSEIGNER LA LISTVIEW ---------------
            // ------------- HEADER 1 ---------------
            items_list.add("Header_1");

            // ------------- HEADER 2 ---------------
            items_list.add("Header_2");

            DateFormat dt = DateFormat.getDateInstance();

            if(valueTest.equals("value_1_run") || valueTest.equals("value_2_run"))
            {
                // Each run value is looked up across two test types, and the combined type is
                // shared by both. For example, "value_2_run" queries customRunAMax and
                // customRunAMaxVMax.
                int[] idTest;
                if(valueTest.equals("value_1_run"))
                {
                    idTest = new int[2];
                    idTest[0] = TestSessionsBDD.customRunVMax;
                    idTest[1] = TestSessionsBDD.customRunAMaxVMax;
                    results = ResultBDD.getResultWithTestTypeAndProfileID(idTest, _currentProfile.getId());
                }
                else if(valueTest.equals("value_2_run"))
                {
                    idTest = new int[2];
                    idTest[0] = TestSessionsBDD.customRunAMax;
                    idTest[1] = TestSessionsBDD.customRunAMaxVMax;
                    results = ResultBDD.getResultWithTestTypeAndProfileID(idTest, _currentProfile.getId());
                }
            }

            // The digit in the key sets the index: value_1 gives 0, value_2 gives 1 and value_3
            // gives 2. Only the run keys fill results above, so for any other key the list holds
            // only the two headers.
            numValue = 0;
            if(valueTest.equals("value_1_cmj_as") || valueTest.equals("value_1_sj") || valueTest.equals("value_1_cmj") || valueTest.equals("value_1_run"))
                numValue = 0;
            else if(valueTest.equals("value_2_cmj_as") || valueTest.equals("value_2_sj") || valueTest.equals("value_2_cmj") || valueTest.equals("value_2_run"))
                numValue = 1;
            else if(valueTest.equals("value_3_cmj_as") || valueTest.equals("value_3_sj") || valueTest.equals("value_3_cmj"))
                numValue = 2;

            for(Result result : results)
            {
                TestSessions testGenerique = TestSessionsBDD.getTestSessionWithID(String.valueOf(result.getIdTest()));
                TPTest info_generique = TPTest.getTestActivity(testGenerique);
                // The session is loaded a second time here only to read its date, which is
                // formatted with the default locale's date style.
                String date = dt.format(new Date(TestSessionsBDD.getTestSessionWithID(String.valueOf(result.getIdTest())).getDate()));

                ArrayList<String> maxValues = info_generique.getMaxValues(result);

                // Row layout read by the adapter and by onItemClick: date, the max value at
                // numValue, the result id as a string, and the unit with a leading space. For
                // example, with numValue 1 the row uses the second max value and the second unit.
                String[] values = {date, maxValues.get(numValue), String.valueOf(result.getId())," "+info_generique.localizedMesureUnit().get(numValue)};
                items_list.add(values);
            }

            ItemResultProfileDetailValue adapter = new ItemResultProfileDetailValue(this, R.layout.item_profile_detail_value_header_1, items_list, this, new TestSessions(), valueTest, _currentProfile);
            listview_profil_detail.setAdapter(adapter);
            listview_profil_detail.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Rows carry their result id as the view tag; views without a tag, such as headers, do
        // nothing when tapped.
        if(view.getTag() != null)
        {
            String resultId = (String)view.getTag();

            Result  r = ResultBDD.getResultWithID(Integer.parseInt(resultId));
            TestSessions t = TestSessionsBDD.getTestSessionWithID(String.valueOf(r.getIdTest()));

            DateFormat dt = DateFormat.getDateInstance();

            // A fresh session holding only the stored type is enough to look up the test's info
            // for the dialog.
            TestSessions t_current = new TestSessions();
            t_current.setType(t.getType());
            TPTest info_test = TPTest.getTestActivity(t_current);

            ArrayList<Object> values = new ArrayList<Object>();
            String date = dt.format(new Date(t.getDate()));
            // False results are left out, so the dialog gets one line per kept value, each made of
            // the session date and the value with its unit at numValue.
            ArrayList<ResultValues> resultsValues = ResultValuesBDD.getResultValuesWithIDResultWithoutFalseResult(r.getId());
            for(ResultValues resultValues : resultsValues)
            {
                String[] value =
                        {
                                date,
                                info_test.localizedValues(resultValues, r).get(numValue) +" "+info_test.localizedMesureUnit().get(numValue)
                        };
                values.add(value);
            }

            DResultsDetailles d = new DResultsDetailles(this, r, values, info_test);

            d.show();
        }
    }

}
