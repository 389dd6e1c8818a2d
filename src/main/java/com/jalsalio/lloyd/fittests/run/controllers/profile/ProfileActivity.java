/*
 * Shows one stored profile. onCreate reads the "idProfil" extra, sets the DefaultActivity
 * navigation fields and binds the views. onStart then loads the profile from ProfileBDD, shows the
 * photo and body details and calls loadData. loadData takes the last result of each test, wraps
 * each in a view model chosen by its session's category and hands the list to an IProfile adapter.
 * The next button opens ProfileAddEdit for the same id.
 */
package com.jalsalio.lloyd.fittests.run.controllers.profile;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.profile.view.VCellule;
import com.jalsalio.lloyd.fittests.run.controllers.profile.view.VChronoAuto;
import com.jalsalio.lloyd.fittests.run.controllers.profile.view.VChronoManuel;
import com.jalsalio.lloyd.fittests.run.controllers.profile.view.VSprint;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.tools.XML;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ProfileActivity extends DefaultActivity {
	
	private ImageView iv_profil_view;
	private TextView tv_profil_view_name;
	private TextView tv_profil_view_team;
	private TextView tv_profil_view_age;
	private TextView tv_profil_view_size;
	private TextView tv_profil_view_weight;
	private ListView listview_tests;
	
	private ContextWrapper cw;
	
	/**
	 * Stays the empty string when the activity starts without extras.
	 */
	private String idProfil = "";
	Profile _currentProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_profil);

		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			idProfil = extras.getString("idProfil");
		}
		
		this._helpPage 			= "profil";

		this._back				= XML.getString("backButton_title");
		this._pageName 			= "profil_selector";
		this._titlePage			= "";

		this._btnHelp			= true;
		
		this._btnHome			= true;
		
		this._action = XML.getString("profile_barButEdit_title");
		this._specialAction = true;
		
		iv_profil_view 			= (ImageView) findViewById(R.id.iv_profil_view);
		tv_profil_view_name 	= (TextView) findViewById(R.id.tv_profil_view_name);
		tv_profil_view_team 	= (TextView) findViewById(R.id.tv_profil_view_team);
		tv_profil_view_age 		= (TextView) findViewById(R.id.tv_profil_view_age);
		tv_profil_view_size 	= (TextView) findViewById(R.id.tv_profil_view_size);
		tv_profil_view_weight 	= (TextView) findViewById(R.id.tv_profil_view_weight);
		listview_tests 			= (ListView) findViewById(R.id.listview_tests);

		// Wraps the application context so getDir can locate the app-private profile photo
		// directory.
		cw = new ContextWrapper(getApplicationContext());
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Reloading in onStart rather than onCreate makes changes saved in ProfileAddEdit appear
		// when the user comes back, since onStart runs again on return.
		_currentProfile = ProfileBDD.getProfileWithID(String.valueOf(idProfil));
		// chargement de l'image du profil
		final File directory;
		directory = cw.getDir("profile", Context.MODE_PRIVATE);
		// Photos are stored as <profile id>.jpg in the private "profile" directory; when that file
		// is missing, the bundled placeholder is shown stretched with FIT_XY.
		File f = new File(directory.getPath() + "/" + _currentProfile.getId() + ".jpg");
		if (f.exists()) 
		{
			// Builds a file URI from the directory path so ImageLoader can load the image
			// asynchronously.
			ImageLoader.getInstance().displayImage("file:/" + directory.getPath() + "/" + _currentProfile.getId() + ".jpg", iv_profil_view);
		} 
		else 
		{
			iv_profil_view.setScaleType(ImageView.ScaleType.FIT_XY);
			iv_profil_view.setImageResource(R.drawable.profil_photo_carre);
		}
		
		tv_profil_view_name.setText(_currentProfile.getName());
		tv_profil_view_team.setText(XML.getString("profileList_teamPrefix") + " : " + _currentProfile.getTeam());

		// A stored 0 means the birth date was never set, so a dash is shown instead of an age;
		// size and weight below follow the same rule.
		if(_currentProfile.getDateDeNaissance() == 0) {
			tv_profil_view_age.setText("-");
		} else {
			tv_profil_view_age.setText(_currentProfile.getAge() + " " + XML.getString("profileLblAge"));
		}
		
		if(_currentProfile.getSize() == 0) {
			tv_profil_view_size.setText("-");
		} else {
			tv_profil_view_size.setText(_currentProfile.getSize()+ " " + XML.getString("profileEdition_lblSizeEx_text"));
		}
		
		if(_currentProfile.getWeight() == 0) {
			tv_profil_view_weight.setText("-");
		} else {
			tv_profil_view_weight.setText(_currentProfile.getWeight()+ " " + XML.getString("profileWeightUnit"));
		}
		
		loadData();
	}
	
	private void loadData()
	{
		// A single variable is reused for each wrapped result before it is added to values.
		ProfileTestResults v = null;
		ArrayList<ProfileTestResults> values = new ArrayList<ProfileTestResults>();
		ArrayList<Result> results = ProfileBDD.getLastResultForEachTest(_currentProfile);
		for(Result r: results){
			TestSessions test = TestSessionsBDD.getTestSessionWithID(String.valueOf(r.getIdTest()));
			
			// Categories 1 to 4 map to VSprint, VCellule, VChronoAuto and VChronoManuel; a result
			// in any other category is left out of the list.
			switch (test.getCategorie()) {
			case 1:
				v = new VSprint(this, r);
				values.add(v);
				break;
			case 2:
				v = new VCellule(this, r);
				values.add(v);
				break;
			case 3:
				v = new VChronoAuto(this, r);
				values.add(v);
				break;
			case 4:
				v = new VChronoManuel(this, r);
				values.add(v);
				break;	
			}
		}
		
		// A new adapter is created on every onStart, so the list always reflects the latest
		// results.
		IProfile adapter = new IProfile(this, R.layout.i_celllule_header_results_detailles, values);
		listview_tests.setAdapter(adapter);
	}
	
	private void generationValue()
	{
			
			TestSessions t_run = new TestSessions();
    		t_run.setType(TestSessionsBDD.customRun);
    		TPTest info_run = TPTest.getTestActivity(t_run);
			
            int id_testAmax[] = {TestSessionsBDD.customRunAMax, TestSessionsBDD.customRunAMaxVMax};
			int id_testVmax[] = {TestSessionsBDD.customRunVMax, TestSessionsBDD.customRunAMaxVMax};
			
    		Result results_Amax = ResultBDD.getLastResultWithTestTypeAndProfileID(id_testAmax, _currentProfile.getId());
    		
    		Result results_Vmax = ResultBDD.getLastResultWithTestTypeAndProfileID(id_testVmax, _currentProfile.getId());
	}
	

	@Override
	public void onClick(View v) {
		// Only nb_btn_next is handled; clicks on any other view are ignored.
		switch (v.getId()) {
        case R.id.nb_btn_next:
        	onClick_NavBarNext();
        	break;
		}
		
	}

	public void onClick_NavBarNext() {
		Intent it = new Intent(ProfileActivity.this, ProfileAddEdit.class);
		// Passes the same id on, so the editor opens on this profile.
		it.putExtra("idProfil", idProfil);
		startActivity(it);
		// Custom enter animations replace the default activity transition.
		overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
	}
}
