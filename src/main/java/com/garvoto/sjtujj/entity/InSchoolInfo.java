/*
 * Serializable pair of lists for entry-year and degree choices. BirthdayAddressActivity also
 * reuses the degrees list to carry province, city or area options to the picker screen.
 */
package com.garvoto.sjtujj.entity;

import java.io.Serializable;
import java.util.List;

/**入校信息*/
public class InSchoolInfo implements Serializable{

	private static final long serialVersionUID = 2144967376991519339L;

	private List<String> years;
	private List<OtherInfo> degrees;
	
	public void setYears(List<String> years) {
		this.years = years;
	}
	
	public void setDegrees(List<OtherInfo> degrees) {
		this.degrees = degrees;
	}
	
	public List<String> getYears() {
		return years;
	}
	
	public List<OtherInfo> getDegrees() {
		return degrees;
	}
	
	public String toString(){
		super.toString();
		// Both lists must be set before this is called, since their sizes are read directly.
		return "years size="+years.size() + "  degrees size=" + degrees.size();
	}
}
