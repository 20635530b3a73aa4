/*
 * Like TeachRangeInfo, except that t_value here is a list of SubjectData rather than a string, so
 * the options and the subject details travel together.
 */
package com.garvoto.sjtujj.entity;

import java.io.Serializable;
import java.util.List;

/**授课科目列表*/
public class TeachSubjectInfo implements Serializable {

	private List<OtherInfo> teach_data;
	private List<SubjectData> t_value;
	
	public void setTeach_data(List<OtherInfo> data){
		this.teach_data = data;
	}
	
	public void setT_value(List<SubjectData> desc){
		this.t_value = desc;
	}
	
	public List<SubjectData> getT_value(){
		return t_value;
	}
	
	public List<OtherInfo> getTeach_data(){
		return teach_data;
	}
	
	/**
	 * teach_data must be non-null here, while t_value prints through its own toString.
	 */
	public String toString(){
		super.toString();
		return "teach_data=" + teach_data.size() + "      t_value=" + t_value;
	}
}
