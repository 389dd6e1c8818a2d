package com.jalsalio.lloyd.fittests.run.models;

import java.util.Calendar;

/**
 * One athlete of the profiles table. A size, weight or birth date of 0 means the value was not
 * given. The photo is not held here: callers read it from the private "profile" directory as
 * <id>.jpg.
 */
public class Profile {

	private int id;
	private String name;
	private String team;
	private double size;
	private double weight;
	/**
	 * Birth date in milliseconds since the epoch, 0 when unknown.
	 */
	private long dateDeNaissance;
	private int genre;
	/**
	 * Name stored before an edit, sent to the sister apps so they can find the athlete to update.
	 * Not a column of the profiles table.
	 */
	private String oldName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public long getDateDeNaissance() {
		return dateDeNaissance;
	}

	public void setDateDeNaissance(long dateDeNaissance) {
		this.dateDeNaissance = dateDeNaissance;
	}

	/**
	 * The birth date as dd/MM/yyyy, the form ProfileAddEdit shows on its date label.
	 */
	public String getDateDeNaissance_toString() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateDeNaissance);
		return String.format("%02d", c.get(Calendar.DAY_OF_MONTH)) + "/" + String.format("%02d", c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
	}

	/**
	 * Age in full years today: one year less while this year's birthday has not come yet. Callers
	 * check for a birth date of 0 before asking.
	 */
	public int getAge() {
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(dateDeNaissance);
		Calendar today = Calendar.getInstance();

		int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	public int getGenre() {
		return genre;
	}

	public void setGenre(int genre) {
		this.genre = genre;
	}

	public String getOldName() {
		return oldName;
	}

	public void setOldName(String oldName) {
		this.oldName = oldName;
	}

}
