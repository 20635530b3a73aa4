/*
 * Serializable bean for the teaching part of the profile. Teaching range, area and subject each
 * come as a pair of fields, alongside free-text slogan, experience, prize and interest. Every
 * field is private and is reached through plain getters and setters, and toString joins every
 * field into one line.
 */
package com.garvoto.sjtujj.entity;

import java.io.Serializable;

/**教学信息*/
public class PerfectTeachInfo implements Serializable {

	/**
	 * Range, area and subject each have a base field and a _value field. The setters store exactly
	 * what they are given and do no checks.
	 */
	private String teach_range;
	private String teach_range_value;
	private String teach_area;
	private String teach_area_value;
	private String teach_subject;
	private String teach_subject_value;
	/**
	 * The remaining four fields are single strings with no paired _value field.
	 */
	private String slogan;
	private String experience;
	private String prize;
	private String interest;
	
	public String getTeach_range() {
		return teach_range;
	}

	public void setTeach_range(String teach_range) {
		this.teach_range = teach_range;
	}

	public String getTeach_range_value() {
		return teach_range_value;
	}

	public void setTeach_range_value(String teach_range_value) {
		this.teach_range_value = teach_range_value;
	}

	public String getTeach_area() {
		return teach_area;
	}

	public void setTeach_area(String teach_area) {
		this.teach_area = teach_area;
	}

	public String getTeach_area_value() {
		return teach_area_value;
	}

	public void setTeach_area_value(String teach_area_value) {
		this.teach_area_value = teach_area_value;
	}

	public String getTeach_subject() {
		return teach_subject;
	}

	public void setTeach_subject(String teach_subject) {
		this.teach_subject = teach_subject;
	}

	public String getTeach_subject_value() {
		return teach_subject_value;
	}

	public void setTeach_subject_value(String teach_subject_value) {
		this.teach_subject_value = teach_subject_value;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	/**
	 * Null fields appear as the text null in the output, because string concatenation converts
	 * null references that way.
	 */
	public String toString(){
		super.toString();
		return "teach_range=" + teach_range + "    teach_range_value=" + teach_range_value
				+ "   teach_area=" + teach_area + "     teach_area_value=" + teach_area_value
				+ "   teach_subject=" + teach_subject + "     teach_subject_value=" + teach_subject_value
				+ "    slogan=" + slogan + "  experience=" + experience
				+ "  prize=" + prize + "  interest=" + interest;
	}
}
