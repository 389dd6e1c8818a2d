package com.jalsalio.lloyd.fittests.run.models;

import java.util.ArrayList;

/**
 * One run of a test (row of the test_sessions table) with, in memory, the results of its athletes.
 */
public class TestSessions {

	private int id;
	private int type;
	/**
	 * Creation time in milliseconds since the epoch.
	 */
	private long date;
	private String name;
	private int nbParticipants;
	private int nbPassages;
	private boolean fast;
	/**
	 * Start and end of the run as text, for example "0" and "30" for a sprint. Null for the tests
	 * that have no range.
	 */
	private String start;
	private String end;
	private String typeName;
	private int categorie;

	/**
	 * Not stored in test_sessions. Starts empty, so a new session can take its first result at
	 * once; the test screens replace it with the stored results when a session is resumed.
	 */
	public ArrayList<Result> results = new ArrayList<Result>();
	/**
	 * Selection mark of the results list, starts false and is never stored.
	 */
	public boolean isChecked = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNbParticipants() {
		return nbParticipants;
	}

	public void setNbParticipants(int nbParticipants) {
		this.nbParticipants = nbParticipants;
	}

	public int getNbPassages() {
		return nbPassages;
	}

	public void setNbPassages(int nbPassages) {
		this.nbPassages = nbPassages;
	}

	public boolean isFast() {
		return fast;
	}

	public void setFast(boolean fast) {
		this.fast = fast;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getCategorie() {
		return categorie;
	}

	public void setCategorie(int categorie) {
		this.categorie = categorie;
	}

	@Override
	public String toString() {
		return "TestSessions [id=" + id + ", type=" + type + ", date=" + date
				+ ", name=" + name + ", nbParticipants=" + nbParticipants
				+ ", nbPassages=" + nbPassages + ", fast=" + fast
				+ ", start=" + start + ", end=" + end + ", typeName="
				+ typeName + ", categorie=" + categorie + ", results="
				+ results + ", isChecked=" + isChecked + "]";
	}

}
