/*
 * Serializable holder for teaching-range options as id and name entries, plus one extra string
 * value.
 */
package com.garvoto.sjtujj.entity;

import java.io.Serializable;
import java.util.List;

/**授课范围列表*/
public class TeachRangeInfo implements Serializable {

	private List<OtherInfo> teach_data;
	private String t_value;
	
	public void setTeach_data(List<OtherInfo> data){
		this.teach_data = data;
	}
	
	public void setT_value(String desc){
		this.t_value = desc;
	}
	
	public List<OtherInfo> getTeach_data(){
		return teach_data;
	}
	
	public String getT_value(){
		return t_value;
	}
	
	/**
	 * teach_data must be set before this call, since its size is read directly.
	 */
	public String toString(){
		super.toString();
		return " teach_data=" + teach_data.size() + " t_value=" + t_value;
	}
}
