/*
 * Plain holder for one survey answer, every id kept as the string the caller supplies so nothing
 * is parsed here; Question keeps a list of these per question.
 */
package com.dalbelio.bean;

/**
 * One answer of a survey question, all fields as strings.
 */
public class Answer {
	/**
	 * Text shown for the answer; the other fields tie it to its answer type, survey and question.
	 */
	private String answerText;
	private String surveyAnswerId;
	private String surveyAnswerTypeId;
	private String surveyId;
	private String surveyQuestionId;

	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}

	public String getSurveyAnswerId() {
		return surveyAnswerId;
	}

	public void setSurveyAnswerId(String surveyAnswerId) {
		this.surveyAnswerId = surveyAnswerId;
	}

	public void setSurveyAnswerTypeId(String surveyAnswerTypeId) {
		this.surveyAnswerTypeId = surveyAnswerTypeId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public String getSurveyQuestionId() {
		return surveyQuestionId;
	}

	public void setSurveyQuestionId(String surveyQuestionId) {
		this.surveyQuestionId = surveyQuestionId;
	}
}
