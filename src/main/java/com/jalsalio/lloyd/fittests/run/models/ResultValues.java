/*
 * Holds one row of measured values. It links to a result through resultId and to a passage through
 * passageId, and carries three numbers, an error flag with a message, a long date and five t
 * fields. The public flags and the values array are plain fields with no accessors. toString
 * prints every field, including those, and Arrays.toString prints a null values array as "null".
 */
package com.jalsalio.lloyd.fittests.run.models;

import java.util.Arrays;

public class ResultValues {

	private int id;
	private int passageId;
	private int resultId;
	/**
	 * In ResultBDD, updateResultValuesForNewProfile recomputes value2 from value1 and the
	 * profile's weight. ResultBDD also aggregates the result_values columns of these names with
	 * MAX, MIN and AVG.
	 */
	private double value1;
	private double value2;
	private double value3;
	private boolean error;
	private String messageError;
	private long date;

	private double t0;
	private double t10;
	private double t20;
	private double t30;
	private double t40;

	/**
	 * The public flags start false and are read and written directly by other code.
	 */
	public boolean isCancel = false;
	public boolean isInTraitement = false;
	public boolean isUpdate = false;
	public boolean isChecked = false;
	
	/**
	 * Stays null until some caller assigns an array, and toString prints it either way.
	 */
	public double[] values;


	public double getT0() {
		return t0;
	}
	public void setT0(double t0) {
		this.t0 = t0;
	}
	public double getT10() {
		return t10;
	}
	public void setT10(double t10) {
		this.t10 = t10;
	}
	public double getT20() {
		return t20;
	}
	public void setT20(double t20) {
		this.t20 = t20;
	}
	public double getT30() {
		return t30;
	}
	public void setT30(double t30) {
		this.t30 = t30;
	}	
	public double getT40() {
		return t40;
	}
	public void setT40(double t40) {
		this.t40 = t40;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPassageId() {
		return passageId;
	}
	public void setPassageId(int passageId) {
		this.passageId = passageId;
	}
	public int getResultId() {
		return resultId;
	}
	public void setResultId(int resultId) {
		this.resultId = resultId;
	}
	public double getValue1() {
		return value1;
	}
	public void setValue1(double value1) {
		this.value1 = value1;
	}
	public double getValue2() {
		return value2;
	}
	public void setValue2(double value2) {
		this.value2 = value2;
	}
	public double getValue3() {
		return value3;
	}
	public void setValue3(double value3) {
		this.value3 = value3;
	}
	public boolean isError() {
		return error;
	}
	public void setError(boolean error) {
		this.error = error;
	}
	public String getMessageError() {
		return messageError;
	}
	public void setMessageError(String messageError) {
		this.messageError = messageError;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "ResultValues [id=" + id + ", passageId="
				+ passageId + ", resultId=" + resultId + ", value1=" + value1
				+ ", value2=" + value2 + ", value3=" + value3 + ", error="
				+ error + ", messageError=" + messageError + ", date=" + date
				+ ", t0=" + t0 + ", t10=" + t10 + ", t20=" + t20 + ", t30="
				+ t30 + ", t40=" + t40 + ", isCancel=" + isCancel
				+ ", isInTraitement=" + isInTraitement + ", isUpdate="
				+ isUpdate + ", isChecked=" + isChecked + ", values="
				+ Arrays.toString(values) + "]";
	}
	
}
