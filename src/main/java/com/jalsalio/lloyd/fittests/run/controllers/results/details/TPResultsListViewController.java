/*
 * Shows every result of one stored test session as a list, with a header and row adapter picked by
 * the session's category (1 sprint, 2 cellule, 3 chrono auto, 4 chrono manuel). Rows are re-read
 * from ResultBDD on start, after edits and when background processing reports new results for this
 * session. Tapping a row opens a detail dialog, and profile picks come back through
 * onActivityResult. Request 1 moves a whole result to another profile and request 2 moves one
 * value set. Each rewrites results, value sets and the session's participant count. The screen can
 * also mail an Excel export of the session or resume the test through restartTest.
 */
package com.jalsalio.lloyd.fittests.run.controllers.results.details;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.manager.MTraitementBackground;
import com.jalsalio.lloyd.fittests.run.controllers.profile.ProfileSelector;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.cellule.ICelluleResults;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.chrono_auto.IChronoAutoResults;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.chrono_manuel.IChronoManuelResults;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.sprint.ISprintResults;
import com.jalsalio.lloyd.fittests.run.controllers.tests.TestRunSetPlots;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
import com.jalsalio.lloyd.fittests.run.models.Test;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.TestsBDD;
import com.jalsalio.lloyd.fittests.run.models.Traitement;
import com.jalsalio.lloyd.fittests.run.models.TraitementBDD;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.tools.Alert;
import com.jalsalio.lloyd.tools.Excel;
import com.jalsalio.lloyd.tools.Tools;
import com.jalsalio.lloyd.tools.XML;

import java.util.ArrayList;

/**
 * Listens for row taps to open the detail dialog, and for background processing so the list
 * reloads when results for this session arrive.
 */
public class TPResultsListViewController extends DefaultActivity implements AdapterView.OnItemClickListener, MTraitementBackground.OnGetNewResults
{
	private ListView lv_results;
	private TextView textview_test_title;
	private TextView btn_action;
	private VImageText vimagetext_result_poms_btn_send_mail;
	private LinearLayout linearlayout_header_results;
	
	
	/**
	 * Created anew on each row tap; the request-2 handler calls refreshList on it, so it must
	 * already hold the dialog opened by an earlier tap.
	 */
	private DResultsDetailles dialogResultDetailsPlayer;
	/**
	 * Loaded from the idTest extra; every query here is keyed on its id, and its category picks
	 * the header, the adapter and where restartTest goes.
	 */
	private TestSessions _test;
	/**
	 * Cached rows of the session, re-read after each change; onItemClick indexes it by row
	 * position, so it must be the list the current adapter was built from.
	 */
	private ArrayList<Result>results;
	private TPTest info_test;
	
	/**
	 * When true, the resume action is not set up.
	 */
	boolean testVision;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_results);
		
		_back = XML.getString("backButton_title");
	    _titlePage = XML.getString("");
	    _helpPage = "testDetail";
	    _btnHelp = true;
	    _btnHome = true;

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			String idTest = extras.getString("idTest");
			_pageName = extras.getString("pageName");
			testVision = extras.getBoolean("testVision",false);

			_test = TestSessionsBDD.getTestSessionWithID(idTest);
		}
		
		linearlayout_header_results = (LinearLayout)findViewById(R.id.linearlayout_header_results);
		
		vimagetext_result_poms_btn_send_mail = (VImageText)findViewById(R.id.vimagetext_result_poms_btn_send_mail);
		vimagetext_result_poms_btn_send_mail.setOnClickListener(this);
		
		textview_test_title = (TextView)findViewById(R.id.textview_test_title);
		lv_results = (ListView)findViewById(R.id.lv_results);
		
		
		
		// Supplies the localized column titles used by the header and passed to each row adapter.
		info_test = TPTest.getTestActivity(_test);
		
		boolean typeTestExist =false;
		if(TestsBDD.getTestWithTypeName(_test.getTypeName())!=null)
			typeTestExist =true;
		
		// Resume is offered only outside vision mode, when the session's test type still exists in
		// TestsBDD, and when the category is not 4.
		if(!testVision && typeTestExist && _test.getCategorie()!=4)
		{
			_specialAction = true;
			_action = XML.getString("testDetail_resumeBut_title");
	
			btn_action = (TextView)findViewById(R.id.nb_btn_next);
			btn_action.setOnClickListener(this);
		
		}
		
		textview_test_title.setText( _test.getName() );
		
		linearlayout_header_results.addView(getHeaderResults());
	}

	
	
	/**
	 * Inflates the header layout for the session's category without attaching it, so the caller
	 * adds it. Sprint fills two column titles from localizedHeader and the other categories fill
	 * one. Any category outside 1–4 yields null.
	 */
	private View getHeaderResults()
	{
		View v=null;
		switch (_test.getCategorie())
		{
			// Sprint
			case 1:
				LayoutInflater inflater1 = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				v = inflater1.inflate(R.layout.i_sprint_header_results, linearlayout_header_results,false);
	
				TextView textview_value1 = (TextView)v.findViewById(R.id.textview_value1);
				TextView textview_value2 = (TextView)v.findViewById(R.id.textview_value2);
				
				textview_value1.setText(info_test.localizedHeader().get(0));
				textview_value2.setText(info_test.localizedHeader().get(1));
				break;
				
			// Cellule
			case 2:
				LayoutInflater inflater2 = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				v = inflater2.inflate(R.layout.i_cellule_header_results, linearlayout_header_results,false);
	
				TextView textview_value1c = (TextView)v.findViewById(R.id.textview_value1);
				
				textview_value1c.setText(info_test.localizedHeader().get(0));

				
			
				break;

			// ChronoAuto
			case 3:
				LayoutInflater inflater3 = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				v = inflater3.inflate(R.layout.i_chrono_auto_header_results, linearlayout_header_results,false);
	
				TextView textview_value1ca = (TextView)v.findViewById(R.id.textview_value1);
				
				textview_value1ca.setText(info_test.localizedHeader().get(0));
				break;
			// ChronoManuel
			case 4:
				LayoutInflater inflater4 = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				v = inflater4.inflate(R.layout.i_chrono_manuel_header_results, linearlayout_header_results,false);
				
				TextView textview_value1cm = (TextView)v.findViewById(R.id.textview_value1);
				
				textview_value1cm.setText(info_test.localizedHeader().get(0));
				break;
	
			default:
				break;
		}
		return v;
	} 
          
	@Override	
	protected void onStart() 
	{
		super.onStart();
		
		// First read is only used to find empty results to delete.
		results = ResultBDD.getResultsWithIDTest( _test.getId() );
		
		
		for (Result r : results) 
		{
			// A result is deleted only when no processing is pending for it and it has no value
			// sets, so a result still being processed is kept even while empty.
			if(TraitementBDD.getAllCurrentTraitementForIdResult(r.getId())==0)
			{
				ArrayList<ResultValues> resultValues = ResultValuesBDD.getResultValuesWithIDResult(r.getId());
				if (resultValues.size() == 0)
					ResultBDD.removeResultWithID( r.getId() );
			}
		}
		
		// Recup les resutlats
		results = ResultBDD.getResultsWithIDTest( _test.getId() );
		
		reloadAdapter();
		
		lv_results.setOnItemClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Tools.Log("onActivityResult : requestCode : "+requestCode+" - resultCode : "+resultCode);
		
		// Request 1 reassigns a whole result to the chosen profile. If that profile already has
		// another result here, every value set is moved into it as its next passage, and the
		// source result is deleted. Otherwise the result simply changes profile.
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			// The chosen profile id comes back as a string and is compared with Integer.parseInt,
			// so it must be numeric.
			String idProfile = data.getStringExtra("result");
			Profile profile = ProfileBDD.getProfileWithID(idProfile);
			int idResult = data.getIntExtra("idResult", 0);
			
			Result resultSelected = null;
			
			// Looks for another result of the same profile, skipping the result being moved.
			for (Result r : results)
			{
				if(r.getIdProfile()==Integer.parseInt(idProfile) && r.getId()!=idResult)
				{
					resultSelected = r; 
					break;
				}				
			}
			
			if(resultSelected!= null)
			{
				resultSelected.getId();
				ArrayList<ResultValues> resultValues = ResultValuesBDD.getResultValuesWithIDResult(idResult);
				// Each moved value set becomes the target's next passage. Example: the target has
				// 2 passages and the source has 2 value sets, so they get passages 3 and 4 and the
				// target ends with 4.
				for (ResultValues rv : resultValues)
				{
					rv.setResultId( resultSelected.getId() );
					rv.setPassageId(resultSelected.getNbPassage()+1);
					ResultValuesBDD.updateResultValues(rv);
					resultSelected.setNbPassage(resultSelected.getNbPassage()+1);
				}
				// After the merge the source row is gone, so the participant count is reset to the
				// new number of results.
				ResultBDD.removeResultWithID(idResult);
				ResultBDD.updateResult(resultSelected);
				results = ResultBDD.getResultsWithIDTest( _test.getId() );
				_test.setNbParticipants(results.size());
				TestSessionsBDD.updateTestSessions(_test);	
			}
			else 
			{
				// With no other result for that profile, the result keeps its values and only its
				// profile changes.
				Result r = ResultBDD.getResultWithID(idResult);
				r.setIdProfile(profile.getId());
				ResultBDD.updateResult(r);
			}
			
			refreshAfterActivityResult();			
		}
		else if(requestCode==2&&resultCode==RESULT_OK)
		{	
			
			// Request 2 moves one value set, that is one passage, to the chosen profile.
			String idProfile = data.getStringExtra("result");
			Profile newProfile = ProfileBDD.getProfileWithID(idProfile);
			int idResultValues = data.getIntExtra("idResultValues", 0);
			
			ResultValues rv = ResultValuesBDD.getResultValuesWithID(idResultValues);
			
			Result rWithProfile =null;
			// Takes the first result of that profile, with no exclusion, so it can be the value
			// set's own result.
			for (Result r : results) 
			{
				if(r.getIdProfile()==Integer.parseInt(idProfile))
				{
					rWithProfile = r;
					break;
				}
			}
			if(rWithProfile!=null)
			{
				Result r = ResultBDD.getResultWithID(rv.getResultId());
				// If the value set's result already has that profile, nothing changes.
				if(r.getIdProfile()==rWithProfile.getIdProfile())
				{
					
				}
				else
				{
					// The source loses one passage. At zero it is removed and the session counts
					// one participant fewer.
					r.setNbPassage(r.getNbPassage()-1);
					if(r.getNbPassage()==0)
					{
						ResultBDD.removeResultWithID(r.getId());
						_test.setNbParticipants(_test.getNbParticipants()-1);
						TestSessionsBDD.updateTestSessions(_test);	
					}
					else
						ResultBDD.updateResult(r);
					// Appended as the target's next passage. Example: the target has 3 passages,
					// so the value set gets passage 4 and the target count becomes 4.
					rv.setResultId(rWithProfile.getId());
					rv.setPassageId(rWithProfile.getNbPassage()+1);
					ResultValuesBDD.updateResultValues(rv);
					rWithProfile.setNbPassage(rWithProfile.getNbPassage()+1);
					ResultBDD.updateResult(rWithProfile);	
				}
			}
			else
			{
				// No result exists for that profile, so the old result is decremented as above and
				// a new one-passage result is created. Example: 5 participants, and the old result
				// had 1 passage, so it is removed (4), then the count goes to 5 and the new result
				// gets idParticipant 5.
				Result rOLD = ResultBDD.getResultWithID(rv.getResultId());
				rOLD.setNbPassage(rOLD.getNbPassage()-1);
				if(rOLD.getNbPassage()==0)
				{	
					ResultBDD.removeResultWithID(rOLD.getId());
					_test.setNbParticipants(_test.getNbParticipants()-1);
				}
				else
				{
					ResultBDD.updateResult(rOLD);
				}
				_test.setNbParticipants(_test.getNbParticipants()+1);
				TestSessionsBDD.updateTestSessions(_test);	
				Result r1 = new Result();
				r1.setIdProfile(Integer.parseInt(idProfile));
				r1.setNbPassage(1);
				r1.setProfile(newProfile);
				r1.setIdParticipant(_test.getNbParticipants());
				r1.setIdTest(_test.getId());
				// insertResult returns the new row id, cast to int to link the value set as
				// passage 1.
				long idResult = ResultBDD.insertResult(r1);
				rv.setResultId((int)idResult);
				rv.setPassageId(1);
				ResultValuesBDD.updateResultValues(rv);
			}
			Tools.Log("idProfile = "+idProfile+" idResultValues = "+idResultValues);
			
			
			dialogResultDetailsPlayer.refreshList();
			refreshAfterActivityResult();	
		}
		else super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Renumbers idParticipant from 1 upward in query order so numbers stay contiguous after
	 * removals. Example: participants 1, 3 and 4 become 1, 2 and 3. It then rebuilds the list.
	 */
	private void refreshAfterActivityResult()
	{
		results = ResultBDD.getResultsWithIDTest( _test.getId() );
		int index = 0;
		for (Result r : results) 
		{
			index++;
			r.setIdParticipant(index);
			ResultBDD.updateResult(r);
		}

		reloadAdapter();
		
		lv_results.setOnItemClickListener(this);
		
		
	}




	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) 
	{
		// Position maps straight into results, which holds because the adapter is built from that
		// same list.
		dialogResultDetailsPlayer = new DResultsDetailles(this, results.get(position),info_test );
		dialogResultDetailsPlayer.show();
	}

	
	/**
	 * Builds a new adapter from the current results. All four categories share one row layout and
	 * also receive this activity and info_test. Any other category sets a null adapter, which
	 * empties the list.
	 */
	private void reloadAdapter()
	{
		ArrayAdapter<String> adapter = null;
		
		switch (_test.getCategorie())
		{
			case 1:
				adapter = new ISprintResults(TPResultsListViewController.this,R.layout.item_results_list_view_value3, results,TPResultsListViewController.this,info_test);
				break;
			case 2:
				adapter = new ICelluleResults(TPResultsListViewController.this, R.layout.item_results_list_view_value3,results,TPResultsListViewController.this,info_test);
				break;
			case 3:
				adapter = new IChronoAutoResults(TPResultsListViewController.this, R.layout.item_results_list_view_value3,results,TPResultsListViewController.this,info_test);
				break;
			case 4:
				adapter = new IChronoManuelResults(TPResultsListViewController.this, R.layout.item_results_list_view_value3,results,TPResultsListViewController.this,info_test);
				break;

			default:
				break;
		}
		lv_results.setAdapter(adapter);
	}
	
	/**
	 * Re-reads results and rebuilds the list without renumbering participants.
	 */
	public void loadImageProfil()
	{
		results = ResultBDD.getResultsWithIDTest( _test.getId() );
		reloadAdapter();
	}


	@Override
	public void onClick(View paramView)
	{
	    switch (paramView.getId())
		{
			case R.id.vimagetext_result_poms_btn_send_mail:
				
				// Excel.export takes a list, so the single session is wrapped. The returned path
				// is attached as a file URI, and the empty recipient array leaves the address to
				// the user.
				ArrayList<TestSessions>tests = new ArrayList<TestSessions>();
				tests.add(_test);
				
				String path = Excel.export(tests);
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("application/excel");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,XML.getString("export_mailTitle") +" - "+ _test.getName() );
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,XML.getString("export_mailContent") );
				Uri uri = Uri.parse("file://" + path);
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(emailIntent, ""));
				break;
			case R.id.nb_btn_next:
				// check si le test a expiré ou pas
				if(System.currentTimeMillis()-_test.getDate()>1000*60*60*24*7)
				{
					Alert alert = new Alert(this, XML.getString("testListTimeIntervalTitle"), XML.getString("testListTimeIntervalMessage"), XML.getString("testListTimeIntervalConfirmButton"), XML.getString("testListTimeIntervalCancelButton"));
					alert.setOnClickAlertEvent(new Alert.OnClickAlertEvent()
					{
						@Override
						public void onEvent(boolean accept)
						{
							if(accept)
							{
								restartTest();
							}
						}
					});
					alert.show();
				}
				else
				{
					restartTest();
				}
				break;
			default:
				break;
		}	
    }

	/**
	 * Puts the current results on the session, publishes a Test rebuilt from its start, end, type
	 * name and category as TestsBDD.currentTest, and sets currentIdTest so the next screen
	 * continues this session. Categories 1 and 2 open TestRunSetPlots; 3 and 4 open
	 * ProfileSelector in SelectionForRun mode.
	 */
	public void  restartTest()
	{
		getSharedPreferences("skipTuto", MODE_PRIVATE);

		_test.results = results;

		Test t = new Test();
		t.setStart(_test.getStart());
		t.setEnd(_test.getEnd());
		t.setTypeNom(_test.getTypeName());
		t.setCategorie(_test.getCategorie());	

		TestsBDD.currentTest = t;

		Intent it = null;
		
	
		TestSessionsBDD.currentIdTest = _test.getId();
		
		switch (t.getCategorie())
		{
			case 1:	
				it = new Intent(this, TestRunSetPlots.class);
				break;
			case 2:
				it = new Intent(this, TestRunSetPlots.class);
				break;
			case 3:
				it = new Intent(this, ProfileSelector.class);
				it.putExtra("typeProfil", "SelectionForRun");
				it.putExtra("orientation", true);
				break;
			case 4:
				it = new Intent(this, ProfileSelector.class);
				it.putExtra("typeProfil", "SelectionForRun");
				it.putExtra("orientation", true);
				break;		
			default:
				break;
		}
		
		startActivity(it);
		overridePendingTransition(R.anim.animation_enter_enter,R.anim.animation_enter_leave);
	}
	
	@Override	
	protected void onResume()
	{
		super.onResume();
		// Clears the session id that restartTest sets before leaving, then registers for
		// background-processing results.
		TestSessionsBDD.currentIdTest = 0;
		
		// Ecoute pour savoir si arrive le message de traitement background
		App.traitementBG.setOnGetNewResultsListener(this);
	}

	
	@Override	
	protected void onPause()
	{
		// Unregisters the listener added in onResume, so callbacks only arrive while this screen
		// is in the foreground.
		App.traitementBG.removeOnGetNewResultsListener(this);
		
		super.onPause();
	}

	/**
	 * Only processing results for this session trigger a reload.
	 */
	@Override
	public void onGetNewResults(Traitement traitement)
	{
		// si Id Test == id mon test alors j'update
		if(traitement.getIdTest()==_test.getId())
		{
			// Saves the first visible row and its pixel offset before the adapter is replaced,
			// then restores them so the list does not jump to the top. The offset is 0 when no row
			// is shown.
			int index = lv_results.getFirstVisiblePosition(); 
			View v = lv_results.getChildAt(0); 
			int top = (v == null) ? 0 : v.getTop(); 
			
			results = ResultBDD.getResultsWithIDTest(_test.getId());
			reloadAdapter();	
			
			lv_results.setSelectionFromTop(index, top); 
		}
	}

	/**
	 * Base-class refresh hook: re-reads results and rebuilds the adapter without renumbering.
	 */
	@Override
	public void refreshListView()
	{
		super.refreshListView();
		
		results = ResultBDD.getResultsWithIDTest(_test.getId());
		reloadAdapter();		
	}
}
