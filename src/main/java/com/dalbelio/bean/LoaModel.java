/*
 * Carries the data of one request: a complete value, an instruction link, name, note, id, time
 * spent, a survey name and a list of Question objects, all stored as given with no checks. It is
 * built either empty and filled through setters, or through the seven-argument constructor, which
 * leaves surveyName unset.
 */
package com.dalbelio.bean;

import java.util.ArrayList;

public class LoaModel {
	
	private String complete;
	private String requestInstructionUrl;
	private String requestName;
	private String requestNote;
	private String serviceRequestId;
	private String timeSpent;
	private ArrayList<Question> questions;
	private String surveyName;
	
	
	public LoaModel() {
		
	}
	
	/**
	 * Here questions comes before timeSpent, unlike the field order; the five leading String
	 * arguments are positional, so a swap among them compiles without error.
	 */
	public LoaModel(String complete, String requestInstructionUrl,
			String requestName, String requestNote, String serviceRequestId,
			ArrayList<Question> questions, String timeSpent) {
		super();
		this.complete = complete;
		this.requestInstructionUrl = requestInstructionUrl;
		this.requestName = requestName;
		this.requestNote = requestNote;
		this.serviceRequestId = serviceRequestId;
		this.questions = questions;
		this.timeSpent = timeSpent;
	}

	public String getComplete() {
		return complete;
	}
	public void setComplete(String complete) {
		this.complete = complete;
	}
	public String getRequestInstructionUrl() {
		return requestInstructionUrl;
	}
	public void setRequestInstructionUrl(String requestInstructionUrl) {
		this.requestInstructionUrl = requestInstructionUrl;
	}
	public String getRequestName() {
		return requestName;
	}
	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}
	public String getRequestNote() {
		return requestNote;
	}
	public void setRequestNote(String requestNote) {
		this.requestNote = requestNote;
	}
	
	public String getServiceRequestId() {
		return serviceRequestId;
	}
	public void setServiceRequestId(String serviceRequestId) {
		this.serviceRequestId = serviceRequestId;
	}

	public String getTimeSpent() {
		return timeSpent;
	}
	public void setTimeSpent(String timeSpent) {
		this.timeSpent = timeSpent;
	}

	/**
	 * Returns the stored list itself, not a copy, so edits made through it change this model.
	 */
	public ArrayList<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(ArrayList<Question> questions) {
		this.questions = questions;
	}

	public String getSurveyName() {
		return surveyName;
	}

	/**
	 * The only way to give surveyName a value.
	 */
	public void setSurveyName(String surveyName) {
		this.surveyName = surveyName;
	}

}
