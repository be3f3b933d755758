/*
 * Carries one comment's data (author, text, time, floor order, flower and egg counts, reply
 * settings) as a plain mutable bean; nothing is validated and each setter stores its argument
 * unchanged.
 */
package com.obletec.bplusc.presenter.model;

public class ContentInfo_Comment {
	/**
	 * The fields without a modifier are package-private, so other classes in this package can read
	 * or write them directly without going through the accessors; only commentType is limited to
	 * its getter and setter.
	 */
	String 		commentAuthorName;		// 评论作者名称
	String 		commentAuthorID;		// 评论作者ID
	String      commentID;              // 评论ID
	String 		time;					// 评论时间
	int 		order;                  // 楼层数
	int 		flowerValue;			// 鲜花值
	int 		eggValue;		    	// 鸡蛋值
	String  	content;				// 评论内容
	String 		fromUser;				// 回复别人的评论原文
	/**
	 * Starts false, so a comment built without calling setIsReplyAllowed does not allow replies;
	 * order, flowerValue and eggValue likewise start at 0.
	 */
	boolean isReplyAllowed = false;	// 是否允许回复
	private String commentType;				// 评论类型

	public String getCommentAuthorID() {
		return commentAuthorID;
	}

	public String getCommentAuthorName() {
		return commentAuthorName;
	}

	public String getCommentID() {
		return commentID;
	}

	public String getCommentType() {
		return commentType;
	}

	public String getContent() {
		return content;
	}

	public int getEggValue() {
		return eggValue;
	}

	public int getFlowerValue() {
		return flowerValue;
	}

	public String getFromUser() {
		return fromUser;
	}

	public boolean getIsReplyAllowed() {
		return isReplyAllowed;
	}

	public int getOrder() {
		return order;
	}

	public String getTime() {
		return time;
	}

	public void setCommentAuthorID(String commentAuthorID) {
		this.commentAuthorID = commentAuthorID;
	}

	public void setCommentAuthorName(String commentAuthorName) {
		this.commentAuthorName = commentAuthorName;
	}

	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEggValue(int eggValue) {
		this.eggValue = eggValue;
	}

	public void setFlowerValue(int flowerValue) {
		this.flowerValue = flowerValue;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public void setIsReplyAllowed(boolean isReplyAllowed) {
		this.isReplyAllowed = isReplyAllowed;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
