/*
 * Holds a comment's id and name as two mutable strings, set either through the two-argument
 * constructor or through the setters after the empty constructor.
 */
package com.dalbelio.bean;

public class ActionCommentModel {
	private  String commentId;
	private String commentname;
	
	public ActionCommentModel(){}
	
	public ActionCommentModel(String commentId, String commentname) {
		super();
		this.commentId = commentId;
		this.commentname = commentname;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentname() {
		return commentname;
	}

	public void setCommentname(String commentname) {
		this.commentname = commentname;
	}
	

}
