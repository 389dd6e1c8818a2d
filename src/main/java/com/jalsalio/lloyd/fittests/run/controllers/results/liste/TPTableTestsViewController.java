/*
 * Lists every stored test session and lets the user open one, delete a selection, or mail an Excel
 * export of a selection or of all sessions. Two flags inherited from DefaultActivity drive it:
 * _isUpdate for deletion and _exportMail for export. onClick switches them, onItemClick either
 * toggles a session's isChecked or opens its results, and onBackPressed leaves whichever mode is
 * on. Entering one mode removes the listener from the other mode's buttons. When a mode changes,
 * the rows on screen are patched directly, and rows drawn later take their look from
 * ItemTableTestsAdapter, which reads the same flags.
 */
package com.jalsalio.lloyd.fittests.run.controllers.results.liste;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.TPResultsListViewController;
import com.jalsalio.lloyd.fittests.run.models.CelluleBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.Traitement;
import com.jalsalio.lloyd.fittests.run.models.TraitementBDD;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.tools.Excel;
import com.jalsalio.lloyd.tools.XML;

import java.util.ArrayList;

public class TPTableTestsViewController extends DefaultActivity implements AdapterView.OnItemClickListener {

    private ListView lv_table_test_view;
    private ItemTableTestsAdapter adapter;
    /**
     * Same list object the adapter draws from; onItemClick indexes it by position, and deletion
     * removes from it directly.
     */
    private ArrayList<TestSessions> testsSessions;
    /**
     * Starts delete mode on the first press and deletes on the second; export mode removes its
     * listener.
     */
    TextView btn_action;
    private VImageText vimagetext_export;
    private VImageText vimagetext_export_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_table_tests);
        // Inherited fields set from XML string keys; _pageName is also passed on as the pageName
        // extra when a session is opened.
        _back = XML.getString("backButton_title");
        _titlePage = XML.getString("results_list_title");
        _pageName = "testList";
        _helpPage = "testList";


        _btnHelp = true;
        _btnHome =true;

        lv_table_test_view = findViewById(R.id.lv_table_test_view);

        btn_action = findViewById(R.id.nb_btn_next);
        // The activity is the listener for this button and both export buttons, so all three
        // presses end up in onClick, told apart by view id.
        btn_action.setOnClickListener(this);
        _specialAction = true;
        _action = XML.getString("results_list_lblChange");

        vimagetext_export = findViewById(R.id.vimagetext_export);

        vimagetext_export_all = findViewById(R.id.vimagetext_export_all);

        vimagetext_export.setOnClickListener(this);
        vimagetext_export_all.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();



        // Sessions are reloaded and a new adapter built each time the activity starts, so coming
        // back from another screen shows the stored sessions as they are now.
        testsSessions = TestSessionsBDD.getAllTestSessions();
        adapter = new ItemTableTestsAdapter(this, R.layout.item_table_tests_view, testsSessions, this);

        lv_table_test_view.setAdapter(adapter);
        lv_table_test_view.setOnItemClickListener(this);
        // The export-all button has no label until export mode gives it one.
        vimagetext_export_all.setText("");
    }

    @Override
    public void onBackPressed() {

        // Back first leaves delete or export mode; only with neither on does it close the page
        // through the base class.
        if (_exportMail || _isUpdate) {

            if (_isUpdate) {
                _isUpdate = false;
                View viewList;
                // getChildCount covers only the rows on screen, so only those are patched; rows
                // drawn later follow the flag, which is already reset above.
                for (int i = 0; i < lv_table_test_view.getChildCount(); i++) {
                    viewList = lv_table_test_view.getChildAt(i);
                    ImageView imageview_table_tests_view_check_delete = (ImageView) viewList.findViewById(R.id.imageview_table_tests_view_check_delete);
                    imageview_table_tests_view_check_delete.setVisibility(View.GONE);
                    // formulaire de màj
                    imageview_table_tests_view_check_delete.setImageResource(R.drawable.checkbox_suppression);
                    ImageView imageview_table_tests_view_suivant = (ImageView) viewList.findViewById(R.id.imageview_table_tests_view_suivant);
                    imageview_table_tests_view_suivant.setVisibility(View.VISIBLE);
                }

                // Delete mode ends without deleting: the label returns, the export buttons get
                // their listeners back, and every selection is cleared so the next mode starts
                // empty.
                btn_action.setText(XML.getString("results_list_lblChange"));

                vimagetext_export_all.setAlpha(255.0F);
                vimagetext_export_all.setOnClickListener(this);

                vimagetext_export.setAlpha(255.0F);
                vimagetext_export.setOnClickListener(this);

                for (TestSessions t : testsSessions) {
                    t.isChecked = false;
                }
            } else {
                // Export mode ends without sending anything, and the action button gets back the
                // listener removed on entry.
                _exportMail = false;
                View viewList;
                for (int i = 0; i < lv_table_test_view.getChildCount(); i++) {
                    viewList = lv_table_test_view.getChildAt(i);
                    ImageView imageview_table_tests_view_check_delete = (ImageView) viewList.findViewById(R.id.imageview_table_tests_view_check_delete);
                    imageview_table_tests_view_check_delete.setVisibility(View.GONE);
                    ImageView imageview_table_tests_view_suivant = (ImageView) viewList.findViewById(R.id.imageview_table_tests_view_suivant);
                    imageview_table_tests_view_suivant.setVisibility(View.VISIBLE);

                    vimagetext_export.setText(XML.getString("result_butExport"));
                    vimagetext_export_all.setText("");
                    vimagetext_export_all.setImageResource(R.drawable.background_default);
                }

                for (TestSessions t : testsSessions) {
                    t.isChecked = false;
                }
                btn_action.setOnClickListener(this);
            }
        } else {
          super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        int i;
        switch (v.getId()) {
            case R.id.nb_btn_next:
                // Second press: leave delete mode and delete every checked session.
                if (_isUpdate) {
                    btn_action.setText(XML.getString("results_list_lblChange"));
                    _isUpdate =  false;
                    View v2;
                    ImageView iv_results_list_check_delete;
                    ImageView iv_table_test;

                    for (int j = 0; j < lv_table_test_view.getChildCount(); j++) {
                        v2 = lv_table_test_view.getChildAt(j);
                        iv_results_list_check_delete = (ImageView) v2.findViewById(R.id.imageview_table_tests_view_check_delete);
                        iv_results_list_check_delete.setVisibility(View.GONE);

                        iv_table_test = (ImageView) v2.findViewById(R.id.imageview_table_tests_view_tableau_resultat);
                        iv_table_test.setVisibility(View.VISIBLE);
                        iv_table_test = (ImageView) v2.findViewById(R.id.imageview_table_tests_view_suivant);
                        iv_table_test.setVisibility(View.VISIBLE);
                    }
                    // Checked sessions are gathered first, because removing from testsSessions
                    // while iterating over it would throw ConcurrentModificationException.
                    ArrayList<TestSessions> testsDelete = new ArrayList<>();
                    for (TestSessions test_updated: testsSessions) {
                            if (test_updated.isChecked) {
                                testsDelete.add(test_updated);
                            }
                    }
                    // Suppression de la session avec les résultats
                    ArrayList<Result> results;
                    ArrayList<ResultValues> values;
                    // Records go from the innermost outward: cells of each result value, the
                    // values, the results, the session's processing entries, and last the session.
                    // Each level is found through the id of the level above it.
                    for (TestSessions test_updated: testsDelete) {
                        results = ResultBDD.getResultsWithIDTest(test_updated.getId());
                        for (Result result: results) {
                            values = ResultValuesBDD.getResultValuesWithIDResult(result.getId());
                            for (ResultValues value: values) {
                                CelluleBDD.removeCelluleWithResultValuesID((value.getId()));
                            }
                            ResultValuesBDD.removeResultValuesWithResultID(result.getId());
                        }
                        ResultBDD.removeResultWithTestID(test_updated.getId());
                        // Its movies still queued or in analysis leave the queue too, or the queue
                        // would take them up with no session and stay busy.
                        for (Traitement t : TraitementBDD.getAllCurrentTraitement()) {
                            if (t.getIdTest() == test_updated.getId()) {
                                TraitementBDD.removeTraitementWithID(t.getId());
                            }
                        }
                        TestSessionsBDD.removeTestSessionsWithID(test_updated.getId());
                        // Dropping it from the shared list keeps it out of the adapter rebuilt
                        // below.
                        testsSessions.remove(test_updated);
                    }
                    // A new adapter is needed because the old one's row count was fixed by the
                    // String array it was built with; 5 sessions less 2 deleted must show 3 rows.
                    adapter = new ItemTableTestsAdapter(this, R.layout.item_table_tests_view, testsSessions, this);
                    lv_table_test_view.setAdapter(adapter);
                    vimagetext_export_all.setAlpha(255.0F);
                    vimagetext_export_all.setOnClickListener(this);

                    vimagetext_export.setAlpha(255.0F);
                    vimagetext_export.setOnClickListener(this);
                } else {
                    // First press: enter delete mode, and dim and unhook both export buttons so no
                    // export starts while rows are being chosen.
                    btn_action.setText(XML.getString("result_butDelete"));
                    _isUpdate =  true;
                    vimagetext_export_all.setAlpha(70.0F);
                    vimagetext_export_all.setOnClickListener(null);

                    vimagetext_export.setAlpha(70.0F);
                    vimagetext_export.setOnClickListener(null);
                }
                View viewList_item;
                ImageView iv_table_tests_view_check_delete;
                ImageView iv_table_tests_view_suivant;
                // Runs after either branch and puts the rows on screen into the new mode. In
                // delete mode the unchecked checkbox shows and the forward arrow hides; otherwise
                // the reverse.
                for (i = 0; i < lv_table_test_view.getChildCount(); i++) {
                    viewList_item = lv_table_test_view.getChildAt(i);
                    iv_table_tests_view_check_delete = (ImageView) viewList_item.findViewById(R.id.imageview_table_tests_view_check_delete);
                    iv_table_tests_view_suivant = (ImageView) viewList_item.findViewById(R.id.imageview_table_tests_view_suivant);
                    if (!_isUpdate) {
                        iv_table_tests_view_check_delete.setVisibility(View.GONE);
                        iv_table_tests_view_suivant.setVisibility(View.VISIBLE);
                    } else {
                        iv_table_tests_view_check_delete.setVisibility(View.VISIBLE);
                        // formulaire de màj
                        iv_table_tests_view_check_delete.setImageResource(R.drawable.checkbox_suppression);
                        iv_table_tests_view_suivant.setVisibility(View.GONE);

                    }
                }
                break;
            //envoyer par email
            case R.id.vimagetext_export_all:
                // Export-all acts only in export mode, where it carries a label; it mails every
                // session, checked or not, and ends the mode.
                if (_exportMail) {
                    btn_action.setOnClickListener(this);
                    _exportMail = false;
                    String path = Excel.export(testsSessions);
                    View viewList;
                    for (i = 0; i < lv_table_test_view.getChildCount(); i++) {
                        viewList = lv_table_test_view.getChildAt(i);
                        ImageView imageview_table_tests_view_check_delete = (ImageView) viewList.findViewById(R.id.imageview_table_tests_view_check_delete);
                        imageview_table_tests_view_check_delete.setVisibility(View.GONE);
                        ImageView imageview_table_tests_view_suivant = (ImageView) viewList.findViewById(R.id.imageview_table_tests_view_suivant);
                        imageview_table_tests_view_suivant.setVisibility(View.VISIBLE);

                        vimagetext_export.setText(XML.getString("result_butExport"));
                        vimagetext_export_all.setText("");
                        vimagetext_export_all.setImageResource(R.drawable.background_default);
                    }

                    // Selections made in export mode are cleared so a later mode starts with none.
                    for (TestSessions t : testsSessions) {
                        t.isChecked = false;
                    }

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("application/excel");
                    // The empty recipient list leaves the address to the user in the mail app
                    // picked from the chooser.
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, XML.getString("export_mailTitle"));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, XML.getString("export_mailContent"));
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                    startActivity(Intent.createChooser(emailIntent, ""));
                }
                break;
            // Toggles export mode: the first press shows checkboxes and relabels both export
            // buttons, and the second press leaves the mode and mails what was checked.
            case R.id.vimagetext_export:

                if (_exportMail) {
                    btn_action.setOnClickListener(this);
                    _exportMail = false;

                } else {
                    _exportMail = true;
                    // With its listener gone, the action button cannot start delete mode during
                    // selection.
                    btn_action.setOnClickListener(null);
                }
                for (i = 0; i < lv_table_test_view.getChildCount(); i++) {
                    if (_exportMail) {
                        viewList_item = lv_table_test_view.getChildAt(i);
                        iv_table_tests_view_check_delete = (ImageView) viewList_item.findViewById(R.id.imageview_table_tests_view_check_delete);
                        iv_table_tests_view_check_delete.setVisibility(View.VISIBLE);
                        iv_table_tests_view_suivant = (ImageView) viewList_item.findViewById(R.id.imageview_table_tests_view_suivant);
                        iv_table_tests_view_suivant.setVisibility(View.GONE);

                        vimagetext_export.setText(XML.getString("result_butSendSelectionByMail"));

                        vimagetext_export_all.setText(XML.getString("result_butSendAllByMail"));
                        vimagetext_export_all.setImageResource(R.drawable.btn_send_mail);

                        // Each row on screen starts with the unchecked selection drawable; the
                        // isChecked flags are not touched here.
                        iv_table_tests_view_check_delete.setImageResource(R.drawable.checkbox_selection);
                    } else {
                        viewList_item = lv_table_test_view.getChildAt(i);
                        iv_table_tests_view_check_delete = (ImageView) viewList_item.findViewById(R.id.imageview_table_tests_view_check_delete);
                        iv_table_tests_view_check_delete.setVisibility(View.GONE);
                        iv_table_tests_view_suivant = (ImageView) viewList_item.findViewById(R.id.imageview_table_tests_view_suivant);
                        iv_table_tests_view_suivant.setVisibility(View.VISIBLE);

                        vimagetext_export.setText(XML.getString("result_butExport"));

                        vimagetext_export_all.setText("");
                        vimagetext_export_all.setImageResource(R.drawable.background_default);

                        iv_table_tests_view_check_delete.setImageResource(R.drawable.checkbox_selection);
                    }
                }
                // On leaving export mode the checked sessions are sent. With 2 of 5 checked, only
                // those 2 are exported and then unchecked; with none checked, the mode just ends
                // and nothing is sent.
                if (!_exportMail) {
                    // Envoyer la sélection par mail
                    ArrayList<TestSessions> testsSelected = new ArrayList<>();
                    for (TestSessions t : testsSessions) {
                        if (t.isChecked) {
                            testsSelected.add(t);
                        }
                    }
                    if (testsSelected.size() != 0) {

                        String path = Excel.export(testsSelected);

                        // All gathered sessions were checked, so unchecking them clears every
                        // selection.
                        for (TestSessions t : testsSelected) {
                            t.isChecked = false;
                        }


                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("application/excel");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, XML.getString("export_mailTitle"));
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, XML.getString("export_mailContent"));
                        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                        startActivity(Intent.createChooser(emailIntent, ""));
                    }
                }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // position is a valid index into testsSessions because the adapter was built on this list
        // and draws row n from entry n.
        TestSessions test = testsSessions.get(position);

        // In either selection mode a tap flips the session's isChecked and swaps the drawable on
        // this row only. The delete and selection drawable pairs match those the adapter uses for
        // each mode.
        if (_isUpdate) {
            ImageView imageview_results_list_check_delete_item = (ImageView) view.findViewById(R.id.imageview_table_tests_view_check_delete);

            if (test.isChecked) {
                test.isChecked = false;
                imageview_results_list_check_delete_item.setImageResource(R.drawable.checkbox_suppression);
            } else {
                test.isChecked =true;
                imageview_results_list_check_delete_item.setImageResource(R.drawable.checkbox_suppression_checked);
            }
        } else if (_exportMail) {
            ImageView iv_result_poms_checkbox;
            iv_result_poms_checkbox = (ImageView) view.findViewById(R.id.imageview_table_tests_view_check_delete);

            if (test.isChecked) {
                test.isChecked = false;
                iv_result_poms_checkbox.setImageResource(R.drawable.checkbox_selection);
            } else {
                test.isChecked = true;
                iv_result_poms_checkbox.setImageResource(R.drawable.checkbox_selection_checked);
            }
        } else {
            // Outside both modes the session's results open, keyed by its id sent as a String,
            // with the enter animations in place of the default transition.
            Intent it = new Intent(this, TPResultsListViewController.class);
            it.putExtra("idTest", String.valueOf(test.getId()));
            it.putExtra("pageName", _pageName);
            startActivity(it);
            overridePendingTransition (R.anim.animation_enter_enter, R.anim.animation_enter_leave);
        }
    }
}
