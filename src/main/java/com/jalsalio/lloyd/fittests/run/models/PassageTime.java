/*
 * Plain data holder for one passage time. It stores its own id, the idResultValues and idProfile
 * links, the passage number, the time value and a date, each with a getter and setter.
 */
package com.jalsalio.lloyd.fittests.run.models;

public class PassageTime {

	private int id;
	private int idResultValues;
	private int numPassage;
	private long passageTime;
	private int idProfile;
	private long date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdResultValues() {
		return idResultValues;
	}

	public void setIdResultValues(int idResultValues) {
		this.idResultValues = idResultValues;
	}

	public int getNumPassage() {
		return numPassage;
	}

	public void setNumPassage(int numPassage) {
		this.numPassage = numPassage;
	}

	public long getPassageTime() {
		return passageTime;
	}

	public void setPassageTime(long passageTime) {
		this.passageTime = passageTime;
	}

	public int getIdProfile() {
		return idProfile;
	}

	public void setIdProfile(int idProfile) {
		this.idProfile = idProfile;
	}

	/**
	 * The text includes every field except date.
	 */
	@Override
	public String toString() {
		return "PassageTime [id=" + id + ", idResultValues=" + idResultValues + ", idProfile=" + idProfile + ", numPassage=" + numPassage + ", passageTime=" + passageTime + "]";
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

}
