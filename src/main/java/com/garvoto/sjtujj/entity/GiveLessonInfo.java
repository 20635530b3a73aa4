/*
 * Serializable holder for the list of subjects that can be taught, kept in a public field.
 */
package com.garvoto.sjtujj.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 可授课程科目表
 */
public class GiveLessonInfo implements Serializable {

	private static final long serialVersionUID = 468516810472077173L;

	public List<SubjectData> mData;
 
}
