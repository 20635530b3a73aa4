/*
 * Holds one item of the training test as strings plus the option list. Being Serializable lets it
 * be passed between screens.
 */
package com.garvoto.sjtujj.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 培训考试的一项：页标题、节标题、视频（url）或题目（memutitle 为题号，contentarray 为四个选项，
 * right 为正确选项 "1".."4"）
 */
public class TrainAnswerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String memutitle;
	/**
	 * Kept as text, so compare it with a chosen option's number as a string.
	 */
	private String right;
	private List<String> contentarray;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMemutitle() {
		return memutitle;
	}

	public void setMemutitle(String memutitle) {
		this.memutitle = memutitle;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public List<String> getContentarray() {
		return contentarray;
	}

	public void setContentarray(List<String> contentarray) {
		// Stores the given list itself, so changes the caller makes to it later show up here too.
		this.contentarray = contentarray;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
