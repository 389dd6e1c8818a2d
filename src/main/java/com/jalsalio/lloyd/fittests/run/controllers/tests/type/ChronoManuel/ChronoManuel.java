package com.jalsalio.lloyd.fittests.run.controllers.tests.type.ChronoManuel;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.lloyd.fittests.run.App;
import com.jalsalio.lloyd.fittests.run.R;
import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.jalsalio.lloyd.fittests.run.controllers.manager.MTraitementBackground;
import com.jalsalio.lloyd.fittests.run.controllers.tests.info.TPTest;
import com.jalsalio.lloyd.fittests.run.models.MChronoManuel;
import com.jalsalio.lloyd.fittests.run.models.Profile;
import com.jalsalio.lloyd.fittests.run.models.ProfileBDD;
import com.jalsalio.lloyd.fittests.run.models.Result;
import com.jalsalio.lloyd.fittests.run.models.ResultBDD;
import com.jalsalio.lloyd.fittests.run.models.ResultValues;
import com.jalsalio.lloyd.fittests.run.models.ResultValuesBDD;
import com.jalsalio.lloyd.fittests.run.models.TestSessions;
import com.jalsalio.lloyd.fittests.run.models.TestSessionsBDD;
import com.jalsalio.lloyd.fittests.run.models.TestsBDD;
import com.jalsalio.lloyd.fittests.run.view.VImageText;
import com.jalsalio.lloyd.inapp.DialogInapp;
import com.jalsalio.lloyd.inapp.Inapp;
import com.jalsalio.lloyd.tools.Alert;
import com.jalsalio.lloyd.tools.XML;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Manual chrono: one stopwatch for several athletes at once, with no camera and no movie, so no
 * Traitement and no AlgoChronoManuel. While the stopwatch runs, a tap on an athlete's tile records
 * that athlete's elapsed time: one passage more on its Result and one result_values row whose
 * value1 is the time in milliseconds.
 */
public class ChronoManuel extends DefaultActivity {

	/**
	 * The display of the stopwatch is refreshed every hundredth of a second.
	 */
	private static final long TIMER_REFRESH = 10L;

	public TestSessions currentTest;
	public TPTest info_test;
	public boolean testResume = false;

	private boolean isRunning = false;
	// SystemClock.elapsedRealtime() at Start. The time of a passage is counted from it.
	private long timeStart = 0L;
	// Whether this run has used up its free try: with its first passage, as a stored measure does.
	private boolean tryCounted = false;

	// The passages of this run, newest first, with the result each belongs to.
	private ArrayList<ResultValues> passages = new ArrayList<ResultValues>();
	private ArrayList<Result> passagesResult = new ArrayList<Result>();

	// UI
	public LinearLayout linearlayout_profiles, linearlayout_passageTime;
	public TextView textview_timer;
	public VImageText vimagetext_start_stop;
	public ListView listview_passage_time;
	public GridView gridview_profiles;

	private PassageAdapter passageAdapter;

	private Runnable refreshTimer = new Runnable() {
		@Override
		public void run() {
			textview_timer.setText(formatTime(SystemClock.elapsedRealtime() - timeStart));
			handler.postDelayed(this, TIMER_REFRESH);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_chrono_manuel);

		Bundle profilEnCours = getIntent().getExtras();
		if (profilEnCours != null){
			idProfil = profilEnCours.getString("idProfil");
		}

		if(TestSessionsBDD.currentIdTest != 0){//Si id différent de 0: test en cours
			resumeTest();
		}else{
			createTest();
		}

		info_test = TPTest.getTestActivity(currentTest);

		// A new session takes the default name of the test screens: type, default test name and
		// localized date, separated by spaces. A resumed one keeps its name.
		if(!testResume){
			String date = DateFormat.getDateInstance().format(new Date(currentTest.getDate()));
			currentTest.setName(info_test.localizedTypeAccronym() + " " + XML.getString("DefaultTestName") + " " + date);
			TestSessionsBDD.updateTestSessions(currentTest);
		}

		_pageName = "chrono_manuel";
		_helpPage = "chrono_manuel";
		_titlePage = currentTest.getName();
		_back = XML.getString("backButton_title");
		// The action button finishes the test. With _specialAction its clicks come to onClick.
		_action = XML.getString("test_butEndTest_title");
		_specialAction = true;
		_btnHelp = true;
		_btnHome = true;
		_orientationIsLandscape = true;

		initView();
	}

	/**
	 * The session of the current manual chrono test, with one result per athlete selected in
	 * MChronoManuel.profiles, numbered from 1 in the order of selection.
	 */
	private void createTest(){
		currentTest = new TestSessions();
		currentTest.setDate(System.currentTimeMillis());
		currentTest.setId(0);
		currentTest.setNbParticipants(0);
		currentTest.setNbPassages(0);
		currentTest.setTypeName(TestsBDD.currentTest.getTypeNom());
		currentTest.setName("...");
		currentTest.setCategorie(TestsBDD.currentTest.getCategorie());

		long idTest = TestSessionsBDD.insertTestSessions(currentTest);
		currentTest.setId((int)idTest);

		for(Profile p: MChronoManuel.profiles){
			addResult(p);
		}
	}

	/**
	 * The session is TestSessionsBDD.currentIdTest, with its results. The athlete idProfil is
	 * added to it when it has no result there yet.
	 */
	private void resumeTest(){
		testResume = true;
		currentTest = TestSessionsBDD.getTestSessionWithID(String.valueOf(TestSessionsBDD.currentIdTest));
		currentTest.results = ResultBDD.getResultsWithIDTest(currentTest.getId());

		Result resultSelected = null;
		for(Result r: currentTest.results){
			if(r.getIdProfile() == Integer.parseInt(idProfil)){
				resultSelected = r;
				break;
			}
		}
		if(resultSelected == null){
			addResult(ProfileBDD.getProfileWithID(idProfil));
		}
	}

	/**
	 * A new athlete starts with 0 passages and the next one-based participant number. The
	 * participant count of the session is saved at once.
	 */
	private void addResult(Profile p){
		Result r = new Result();
		r.setIdTest(currentTest.getId());
		r.setNbPassage(0);
		r.setIdParticipant(currentTest.results.size() + 1);
		r.setIdProfile(p.getId());
		r.setProfile(p);
		r.setId((int)ResultBDD.insertResult(r));
		currentTest.results.add(r);

		currentTest.setNbParticipants(currentTest.getNbParticipants() + 1);
		TestSessionsBDD.updateTestSessions(currentTest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isRunning){
			handler.post(refreshTimer);
		}
	}

	@Override
	protected void onPause() {
		// Only the display stops: the time keeps being counted from timeStart.
		handler.removeCallbacks(refreshTimer);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vimagetext_start_stop:
			if(isRunning){
				stopTimer();
			}else{
				testDepart();
			}
			break;
		case R.id.nb_btn_next:
			testFin();
			break;
		}
	}

	/**
	 * A tap on an athlete's tile records a passage only while the stopwatch runs.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long idItem) {
		if(isRunning){
			addPassage(currentTest.results.get(position), SystemClock.elapsedRealtime() - timeStart);
		}
	}

	/**
	 * The stopwatch starts with a valid application that passes the subscription time check, or
	 * with fewer than 3 tries used, as the other test screens start a measure. Otherwise an alert
	 * or the purchase dialog is shown and nothing starts.
	 */
	protected void testDepart(){
		if(App.inapp.isValidApplication()){
			if(App.inapp.checkTimeForSubscription()){
				startTimer();
			}else{
				Alert alert = new Alert(this, XML.getString("inapp_title_error_delayConnexionInternet"), XML.getString("inapp_text_error_delayConnexionInternet"));
				alert.show();
				App.inapp.checkCurrentBuy();
			}
		}else{
			if(Inapp.FIT_TESTS_NB_TRY < 3){
				startTimer();
			}else{
				new DialogInapp(this, false).show();
			}
		}
	}

	private void startTimer(){
		timeStart = SystemClock.elapsedRealtime();
		isRunning = true;
		tryCounted = false;

		vimagetext_start_stop.setImageResource(R.drawable.stop);
		vimagetext_start_stop.setText(XML.getString("test_butStop_title"));

		handler.post(refreshTimer);
	}

	/**
	 * The stopwatch shows the time at which it was stopped until it is started again from 0.
	 */
	private void stopTimer(){
		handler.removeCallbacks(refreshTimer);
		textview_timer.setText(formatTime(SystemClock.elapsedRealtime() - timeStart));
		isRunning = false;

		vimagetext_start_stop.setImageResource(R.drawable.start);
		vimagetext_start_stop.setText(XML.getString("test_butStart_title"));
	}

	/**
	 * The passage number is the result's passage count after the increment, so the first
	 * passage of an athlete is passage 1.
	 */
	private void addPassage(Result r, long time){
		r.setNbPassage(r.getNbPassage() + 1);
		ResultBDD.updateResult(r);

		ResultValues rv = new ResultValues();
		rv.setResultId(r.getId());
		rv.setPassageId(r.getNbPassage());
		rv.setValue1(time);
		rv.setDate(System.currentTimeMillis());
		rv.setId((int)ResultValuesBDD.insertResultValues(rv));

		// The run's first passage uses up a free try, as a stored measure does.
		if(!tryCounted){
			MTraitementBackground.countTry();
		}
		tryCounted = true;

		passages.add(0, rv);
		passagesResult.add(0, r);
		passageAdapter.notifyDataSetChanged();

		// The last passage is shown with the athlete's photo above the list.
		linearlayout_passageTime.removeAllViews();
		View v = getLayoutInflater().inflate(R.layout.i_chrono_manuel_test_profiles, linearlayout_passageTime, false);
		((TextView)v.findViewById(R.id.textview_profileName)).setText(getName(r));
		((TextView)v.findViewById(R.id.textview_tempsPassage)).setText(formatTime(time));
		loadImageProfil(r, (ImageView)v.findViewById(R.id.imageview_profile));
		linearlayout_passageTime.addView(v);
	}

	/**
	 * Leaves for the results of the session, as the other test screens do: the home page, the
	 * sessions list and then this session's results are stacked.
	 */
	protected void testFin(){
		if(isRunning){
			stopTimer();
		}

		showSessionResults(currentTest.getId());
	}

	/**
	 * A time in milliseconds in ChronoManuelInfo's format, mm : ss : cc.
	 */
	private String formatTime(double time){
		ResultValues rv = new ResultValues();
		rv.setValue1(time);
		return info_test.localizedValues(rv, null).get(0);
	}

	/**
	 * A result without a profile is named by its participant number.
	 */
	private String getName(Result r){
		if(r.getProfile() == null){
			return XML.getString("resultDefaultPlayerName") + " " + r.getIdParticipant();
		}
		return r.getProfile().getName();
	}

	/**
	 * The default picture is set first. The profile's photo, <profile dir>/<id>.jpg, replaces it
	 * when the file exists.
	 */
	private void loadImageProfil(Result r, ImageView imageView){
		imageView.setImageResource(R.drawable.resultat_photo_defaut);

		File directory = new ContextWrapper(getApplicationContext()).getDir("profile", Context.MODE_PRIVATE);
		File imgProfil = new File(directory.getPath() + "/" + r.getIdProfile() + ".jpg");
		if(imgProfil.exists()){
			ImageLoader.getInstance().displayImage("file:/" + imgProfil.getPath(), imageView);
		}
	}

	/*************************************************
	 * View
	 *************************************************/
	protected void initView(){
		linearlayout_profiles = (LinearLayout) findViewById(R.id.linearlayout_profiles);
		linearlayout_passageTime = (LinearLayout) findViewById(R.id.linearlayout_passageTime);
		textview_timer = (TextView) findViewById(R.id.textview_timer);
		vimagetext_start_stop = (VImageText) findViewById(R.id.vimagetext_start_stop);
		listview_passage_time = (ListView) findViewById(R.id.listview_passage_time);

		textview_timer.setText(formatTime(0));
		vimagetext_start_stop.setImageResource(R.drawable.start);
		vimagetext_start_stop.setText(XML.getString("test_butStart_title"));
		vimagetext_start_stop.setOnClickListener(this);

		// The athletes' tiles, as many per row as fit.
		gridview_profiles = new GridView(this);
		gridview_profiles.setNumColumns(GridView.AUTO_FIT);
		gridview_profiles.setColumnWidth(XML.getSizePX(R.dimen.chronoManuelTest_itemGridSize));
		gridview_profiles.setStretchMode(GridView.NO_STRETCH);
		gridview_profiles.setAdapter(new ProfileAdapter());
		gridview_profiles.setOnItemClickListener(this);
		linearlayout_profiles.addView(gridview_profiles, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		passageAdapter = new PassageAdapter();
		listview_passage_time.setAdapter(passageAdapter);

		// Until the first passage, the place of the last passage tells what to do.
		TextView textview_information = new TextView(this);
		textview_information.setText(XML.getString("chronoManuelExerciceDescription"));
		textview_information.setTextColor(getResources().getColor(R.color.app_texte_color));
		linearlayout_passageTime.addView(textview_information);
	}

	/**
	 * One tile per result of the session: the athlete's photo and name.
	 */
	private class ProfileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return currentTest.results.size();
		}

		@Override
		public Object getItem(int position) {
			return currentTest.results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if(v == null){
				v = getLayoutInflater().inflate(R.layout.i_chrono_manuel_grid, parent, false);
			}
			Result r = currentTest.results.get(position);
			((TextView)v.findViewById(R.id.grid_item_text)).setText(getName(r));
			loadImageProfil(r, (ImageView)v.findViewById(R.id.grid_item_image));
			return v;
		}
	}

	/**
	 * The passages of this run, newest first: the athlete's name and the time.
	 */
	private class PassageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return passages.size();
		}

		@Override
		public Object getItem(int position) {
			return passages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if(v == null){
				v = getLayoutInflater().inflate(R.layout.i_chrono_manuel_test_results, parent, false);
			}
			((TextView)v.findViewById(R.id.textview_profileName)).setText(getName(passagesResult.get(position)));
			((TextView)v.findViewById(R.id.textview_tempsPassage)).setText(formatTime(passages.get(position).getValue1()));
			return v;
		}
	}
}
