/*
 * Holds one survey question and its answers. Callers fill the answer list through getAns, which
 * hands out the live list itself, and record the user's pick with setSelection.
 */
package com.dalbelio.bean;

import java.util.ArrayList;

/**
 * One survey question with its answers. selection holds the chosen SurveyAnswerId, -1 until the
 * question is answered.
 */
public class Question {
	private String questionText;
	private String questionWeight;
	private String surveyId;
	private String surveyQuestionDate;
	private String surveyQuestionId;
	/**
	 * Created empty with the question, so getAns never returns null and answers can be appended
	 * straight away.
	 */
	private ArrayList<Answer> ans = new ArrayList<Answer>();
	/**
	 * -1 marks an unanswered question; any other value is whatever the caller stored.
	 */
	private int selection = -1;

	public String getQuestionText() {
		return questionText;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public void setQuestionWeight(String questionWeight) {
		this.questionWeight = questionWeight;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public void setSurveyQuestionDate(String surveyQuestionDate) {
		this.surveyQuestionDate = surveyQuestionDate;
	}

	public String getSurveyQuestionId() {
		return surveyQuestionId;
	}

	public void setSurveyQuestionId(String surveyQuestionId) {
		this.surveyQuestionId = surveyQuestionId;
	}

	public ArrayList<Answer> getAns() {
		return ans;
	}

	public int getSelection() {
		return selection;
	}

	public void setSelection(int selection) {
		this.selection = selection;
	}
}
