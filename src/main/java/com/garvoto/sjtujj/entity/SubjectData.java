/*
 * Holds one teaching subject's id, its name and the teacher's text about it. Being Serializable
 * lets it be passed in an Intent or Bundle.
 */
package com.garvoto.sjtujj.entity;

import java.io.Serializable;

/**一门授课科目，及老师对它的学科理解*/
public class SubjectData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
