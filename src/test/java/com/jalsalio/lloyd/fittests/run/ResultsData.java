package com.jalsalio.lloyd.fittests.run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalsalio.lloyd.fittests.run.controllers.home.FitTests;
import com.jalsalio.lloyd.fittests.run.controllers.results.details.TPResultsListViewController;
import com.jalsalio.lloyd.fittests.run.controllers.results.liste.TPTableTestsViewController;
import com.jalsalio.lloyd.fittests.run.models.Cellule;
import com.jalsalio.lloyd.fittests.run.models.CelluleBDD;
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

import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * Results data stored the way the test screens and the background queue store it, and the way
 * into the results screens the app itself takes (home, Results tile).
 */
class ResultsData {

	static final long DAY = 24L * 3600 * 1000;

	static int profile(String name) {
		Profile p = new Profile();
		p.setName(name);
		p.setTeam("");
		p.setSize(1.80);
		p.setWeight(70);
		return (int) ProfileBDD.insertProfile(p);
	}

	/**
	 * A session of a catalogue test of that category, as the test screens create it (the home
	 * screen seeds the catalogue; cells have no built-in test, so one is added as RunAddEdit would).
	 */
	static TestSessions session(int categorie, String name, long date) {
		if (TestsBDD.getTestsWithCategorie(categorie).isEmpty()) {
			Test cells = new Test();
			cells.setTypeNom("Cells");
			cells.setCategorie(categorie);
			TestsBDD.insertTest(cells);
		}
		Test test = TestsBDD.getTestsWithCategorie(categorie).get(0);
		TestSessions t = new TestSessions();
		t.setDate(date);
		t.setName(name);
		t.setTypeName(test.getTypeNom());
		t.setCategorie(categorie);
		t.setStart(test.getStart());
		t.setEnd(test.getEnd());
		t.setType(categorie == 1 ? 23 : 0);
		t.setId((int) TestSessionsBDD.insertTestSessions(t));
		return t;
	}

	static Result result(TestSessions t, int idProfile, int nbPassage) {
		Result r = new Result();
		r.setIdTest(t.getId());
		r.setIdProfile(idProfile);
		r.setIdParticipant(t.getNbParticipants() + 1);
		r.setNbPassage(nbPassage);
		r.setId((int) ResultBDD.insertResult(r));
		t.setNbParticipants(t.getNbParticipants() + 1);
		TestSessionsBDD.updateTestSessions(t);
		return r;
	}

	/** A passage as MTraitementBackground stores it: value1, value2, optional split times. */
	static int value(Result r, int passage, double v1, double v2, double... splits) {
		ResultValues rv = new ResultValues();
		rv.setResultId(r.getId());
		rv.setPassageId(passage);
		rv.setValue1(v1);
		rv.setValue2(v2);
		if (splits.length == 5) {
			rv.setT0(splits[0]);
			rv.setT10(splits[1]);
			rv.setT20(splits[2]);
			rv.setT30(splits[3]);
			rv.setT40(splits[4]);
		}
		return (int) ResultValuesBDD.insertResultValues(rv);
	}

	/** A failed analysis, as the Algo tasks store it. */
	static int error(Result r, int passage) {
		ResultValues rv = new ResultValues();
		rv.setResultId(r.getId());
		rv.setPassageId(passage);
		rv.setError(true);
		rv.setMessageError("result_Error");
		return (int) ResultValuesBDD.insertResultValues(rv);
	}

	static void cell(int idResultValues, int numPlot, float time) {
		Cellule c = new Cellule();
		c.setIdResultValues(idResultValues);
		c.setNumPlot(numPlot);
		c.setPassageTime(time);
		CelluleBDD.insertCellule(c);
	}

	/** A movie waiting in the background queue, as a test screen queues it. */
	static int queued(TestSessions t, Result r, long date) {
		Traitement tr = new Traitement();
		tr.setStatus(0);
		tr.setIdProfile(r.getIdProfile());
		tr.setIdTest(t.getId());
		tr.setIdParticipant(r.getIdParticipant());
		tr.setIdResult(r.getId());
		tr.setIdPassage(r.getNbPassage());
		tr.setPathMovie("/sdcard/movie" + date + ".mp4");
		tr.setDate(date);
		return (int) TraitementBDD.insertTraitement(tr);
	}

	/** The app's start: the home screen (it seeds the test catalogue). */
	static FitTests home() {
		return Robolectric.buildActivity(FitTests.class).setup().get();
	}

	/** Home screen, Results tile. */
	static TPTableTestsViewController openResults(FitTests home) {
		home.findViewById(R.id.vimagetext_results).performClick();
		Intent it = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(TPTableTestsViewController.class, it).setup().get();
	}

	/** Results tile, then the session at that position of the list. */
	static TPResultsListViewController openSession(FitTests home, int position) {
		TPTableTestsViewController list = openResults(home);
		ListView lv = list.findViewById(R.id.lv_table_test_view);
		rows(lv);
		shadowOf(lv).performItemClick(position);
		Intent it = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(TPResultsListViewController.class, it).setup().get();
	}

	/** The rows a list shows, laid out. */
	static ArrayList<View> rows(ListView lv) {
		shadowOf(lv).populateItems();
		ArrayList<View> rows = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++)
			rows.add(lv.getChildAt(i));
		return rows;
	}

	static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
