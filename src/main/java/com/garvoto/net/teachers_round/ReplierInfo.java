/*
 * Holds one reply as filled in through its setters, with every field but praise_status a string.
 * Nothing is derived or checked, so values read back exactly as set and stay null until set.
 */
package com.garvoto.net.teachers_round;

/**
 * 一条回复。uid 是回复者，replier 是被回复者（"0" 或空表示回复帖子），revoverytime 是显示用的时间。
 */
public class ReplierInfo {

	private String id;
	private String uid;
	private String photo;
	private String nickname;
	/**
	 * Read back as stored; this class does no date formatting of its own.
	 */
	private String revoverytime;
	private String replier;
	private String repliername;
	private String content;
	/**
	 * The praise count is a string, so any arithmetic on it needs parsing by the caller.
	 */
	private String praise;
	/**
	 * This is an int, unlike the other fields, so it reads 0 rather than null when never set.
	 */
	private int praise_status;
	/**
	 * Kept as a string like the other times; nothing here parses it.
	 */
	private String more_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRevoverytime() {
		return revoverytime;
	}

	public void setRevoverytime(String revoverytime) {
		this.revoverytime = revoverytime;
	}

	public String getReplier() {
		return replier;
	}

	public void setReplier(String replier) {
		this.replier = replier;
	}

	public String getRepliername() {
		return repliername;
	}

	public void setRepliername(String repliername) {
		this.repliername = repliername;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public int getPraise_status() {
		return praise_status;
	}

	public void setPraise_status(int praise_status) {
		this.praise_status = praise_status;
	}

	public String getMore_time() {
		return more_time;
	}

	public void setMore_time(String more_time) {
		this.more_time = more_time;
	}
}
