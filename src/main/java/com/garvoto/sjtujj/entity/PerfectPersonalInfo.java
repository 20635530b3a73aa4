/*
 * Mutable record of a teacher's personal profile in which each choice is kept twice: a code field
 * and a matching Name field for display. Two nested serializable parts group the school year and
 * degree, and the birth province, city and area, so each can travel as an Intent extra.
 */
package com.garvoto.sjtujj.entity;

import java.io.Serializable;

public class PerfectPersonalInfo{

	public String nickName;
	public String sex;
	public String inSchool;
	public String schoolArea;
	public String department;
	public String photo;
	public String cardPhoto;
	
	public String departmentName;
	public String schoolAreaName;
	public String sexName;
	public String inSchoolName;
	
	public String teachCity;
	public String teachCityName;
	
	/**
	 * BirthdayAddressActivity returns this type under the extra key birthdayAddress.
	 */
	public BirthdayAddress birthdayAddress;
	public InSchool mInSchool;
	
	/**年级、学历*/
	public static class InSchool implements Serializable{
		public String degree;
		public String schoolYear;
		
		public String degreeName;
		
		public String toString(){
			super.toString();
			return "degree=" + degree + "   degreeName=" + degreeName +
					"       schoolYear=" + schoolYear;
		}
	}
	
	/**省、市、区地址*/
	public static class BirthdayAddress implements Serializable{
		public String province;
		public String city;
		public String area;
		
		public String provinceName;
		public String cityName;
		public String areaName;
		
		public String toString(){
			super.toString();
			return "province=" + province + "      provinceName=" + provinceName
					+ "      city=" + city + "      cityName=" + cityName +
					"       area=" + area + "   areaName=" + areaName;
		}
	}
	
	public String toString(){
		super.toString();
		// Both nested objects must be non-null here, as their toString is called directly.
		return "nickName=" + nickName + " sex=" + sex + "  inschool=" + inSchool 
				+ "  schoolArea=" + schoolArea + " department=" + department
				+ " photo=" + photo + " cardPhoto=" + cardPhoto +
				"  inSchool=" + mInSchool.toString() + "  birthdayAddress=" + birthdayAddress.toString();
	}
}
