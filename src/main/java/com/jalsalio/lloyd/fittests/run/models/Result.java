package com.jalsalio.lloyd.fittests.run.models;

/**
 * One athlete's entry in a test session (row of the results table). idProfile is -1 when the
 * athlete's profile was deleted; profile is then left null.
 */
public class Result {

	private int id;
	/**
	 * Id of the test_sessions row this result belongs to.
	 */
	private int idTest;
	private int idProfile;
	/**
	 * One-based number of the athlete within the session.
	 */
	private int idParticipant;
	private int nbPassage;
	/**
	 * Not stored in the results table. Filled from idProfile by ResultBDD.CursorToResult or by the
	 * test screens, null until then.
	 */
	private Profile profile;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdTest() {
		return idTest;
	}

	public void setIdTest(int idTest) {
		this.idTest = idTest;
	}

	public int getIdProfile() {
		return idProfile;
	}

	public void setIdProfile(int idProfile) {
		this.idProfile = idProfile;
	}

	public int getIdParticipant() {
		return idParticipant;
	}

	public void setIdParticipant(int idParticipant) {
		this.idParticipant = idParticipant;
	}

	public int getNbPassage() {
		return nbPassage;
	}

	public void setNbPassage(int nbPassage) {
		this.nbPassage = nbPassage;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	@Override
	public String toString() {
		return "Result [id=" + id + ", idTest=" + idTest + ", idProfile="
				+ idProfile + ", idParticipant=" + idParticipant
				+ ", nbPassage=" + nbPassage + "]";
	}

}
