/*
 * Holds one mutable record that links a test, profile, participant, result, passage and result
 * values by their integer ids. It also carries video recording settings (path, fps, frame size,
 * duration), focal and cone distance values, a status, a comment, an error flag and a list of
 * PlotAlgo entries. Each field is reached through plain getters and setters that do no checks, and
 * toString prints every field, including the plot list.
 */
package com.jalsalio.lloyd.fittests.run.models;

import java.util.ArrayList;

public class Traitement {
	/**
	 * Primitive fields hold 0, false or 0.0 until they are set.
	 */
	private int id;
	/**
	 * This is a boxed Long, unlike the other numeric fields, so it stays null until setDate is
	 * called, and unboxing a null getDate() result into a long throws.
	 */
	private Long date;
	private int idTest;
	private int idProfile;
	private String pathMovie;
	private int status;

	private String commentaire;
	private boolean nativeCamera;
	private int typeTest;
	private int fps;
	private int widthRecord;
	private int heigthRecord;
	private int idParticipant;
	private int idResult;
	private int idPassage;
	private int idResultValues;
	private long duree;
	private double focal;
	private double distanceCones;
	private double distanceFirstCone;
	/**
	 * The list starts empty, so getPlots returns a non-null list unless setPlots is given null.
	 */
	private ArrayList<PlotAlgo> plots=new ArrayList<PlotAlgo>();
	/**
	 * The field is public but is also exposed through isError and setError; both paths read and
	 * write this same field.
	 */
	public boolean isError=false;

	public double getFocal() {
		return focal;
	}

	public void setFocal(double focal) {
		this.focal = focal;
	}

	public double getDistanceCones() {
		return distanceCones;
	}

	public void setDistanceCones(double distanceCones) {
		this.distanceCones = distanceCones;
	}

	public double getDistanceFirstCone() {
		return distanceFirstCone;
	}

	public void setDistanceFirstCone(double distanceFirstCone) {
		this.distanceFirstCone = distanceFirstCone;
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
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

	public String getPathMovie() {
		return pathMovie;
	}

	public void setPathMovie(String pathMovie) {
		this.pathMovie = pathMovie;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCommentaire() {
		return commentaire;
	}

	public void setCommentaire(String commentaire) {
		this.commentaire = commentaire;
	}

	public boolean isNativeCamera() {
		return nativeCamera;
	}

	public void setNativeCamera(boolean nativeCamera) {
		this.nativeCamera = nativeCamera;
	}

	public int getTypeTest() {
		return typeTest;
	}

	public void setTypeTest(int typeTest) {
		this.typeTest = typeTest;
	}

	public int getFps() {
		return fps;
	}

	public void setFps(int fps) {
		this.fps = fps;
	}

	public int getWidthRecord() {
		return widthRecord;
	}

	public void setWidthRecord(int widthRecord) {
		this.widthRecord = widthRecord;
	}

	public int getHeigthRecord() {
		return heigthRecord;
	}

	public void setHeigthRecord(int heigthRecord) {
		this.heigthRecord = heigthRecord;
	}

	public int getIdParticipant() {
		return idParticipant;
	}

	public void setIdParticipant(int idParticipant) {
		this.idParticipant = idParticipant;
	}

	public int getIdResult() {
		return idResult;
	}

	public void setIdResult(int idResult) {
		this.idResult = idResult;
	}

	public int getIdPassage() {
		return idPassage;
	}

	public void setIdPassage(int idPassage) {
		this.idPassage = idPassage;
	}

	public long getDuree() {
		return duree;
	}

	public void setDuree(long duree) {
		this.duree = duree;
	}

	@Override
	public String toString() {
		// Plots are printed through ArrayList.toString, which calls toString on each PlotAlgo, so
		// a long plot list makes this string long.
		return "Traitement [id=" + id + ", date=" + date + ", idTest="
				+ idTest + ", idProfile=" + idProfile + ", pathMovie="
				+ pathMovie + ", status=" + status + ", commentaire="
				+ commentaire + ", nativeCamera=" + nativeCamera
				+ ", typeTest=" + typeTest + ", fps=" + fps + ", widthRecord="
				+ widthRecord + ", heigthRecord=" + heigthRecord
				+ ", idParticipant=" + idParticipant + ", idResult=" + idResult
				+ ", idPassage=" + idPassage + ", idResultValues="
				+ idResultValues + ", duree=" + duree + ", focal=" + focal
				+ ", distanceCones=" + distanceCones + ", distanceFirstCone="
				+ distanceFirstCone + ", plots=" + plots + ", isError="
				+ isError + "]";
	}

	/**
	 * Returns the live list, so adding to it changes this object's plots.
	 */
	public ArrayList<PlotAlgo> getPlots() {
		return plots;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show up here.
	 */
	public void setPlots(ArrayList<PlotAlgo> plots) {
		this.plots = plots;
	}

	public int getIdResultValues() {
		return idResultValues;
	}

	public void setIdResultValues(int idResultValues) {
		this.idResultValues = idResultValues;
	}

}
