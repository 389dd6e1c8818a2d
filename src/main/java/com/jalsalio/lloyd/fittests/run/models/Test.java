package com.jalsalio.lloyd.fittests.run.models;

/**
 * One kind of test of the catalogue (row of the tests table). The built-in tests are not
 * editable; the ones made in RunAddEdit are.
 */
public class Test {

	private int id;
	/**
	 * Name of the test, stored in the typeName column.
	 */
	private String typeNom;
	/**
	 * Start and end distances as text, set for sprint tests only.
	 */
	private String start;
	private String end;
	private boolean editable;
	/**
	 * 1 sprint, 2 cellules, 3 chrono auto, 4 chrono manuel.
	 */
	private int categorie;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTypeNom() {
		return typeNom;
	}

	public void setTypeNom(String typeNom) {
		this.typeNom = typeNom;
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

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public int getCategorie() {
		return categorie;
	}

	public void setCategorie(int categorie) {
		this.categorie = categorie;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
