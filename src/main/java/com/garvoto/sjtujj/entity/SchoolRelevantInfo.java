/*
 * Serializable pair of option lists, departments and school areas, each made of id and name
 * entries. The accessors for schoolarea use the spelling SchoolArea.
 */
package com.garvoto.sjtujj.entity;

import java.io.Serializable;
import java.util.List;

/**入学相关信息*/
public class SchoolRelevantInfo implements Serializable {

	private List<OtherInfo> department;
	private List<OtherInfo> schoolarea;
	
	public void setDepartment(List<OtherInfo> department) {
		this.department = department;
	}
	
	public void setSchoolArea(List<OtherInfo> schoolarea) {
		this.schoolarea = schoolarea;
	}
	
	public List<OtherInfo> getDepartment() {
		return department;
	}
	
	public List<OtherInfo> getSchoolArea() {
		return schoolarea;
	}
}
