/*
 * Holds shared Intent extra keys and numeric field codes for the profile-completion screens. The
 * string keys name the extras, and the codes tag which input a picker result belongs to.
 */
package com.garvoto.sjtujj.entity;

/**常量类，其中包括完善个人、教学信息用到的*/
public final class ConstantValues {
	
	/**
	 * Extra keys for the code of the field being picked, the selected id, and the value passed to
	 * or returned from the picker.
	 */
	public static final String RESULT_CODE = "result_code";
	public static final String RESULT_ID = "result_id";
	public static final String RESULT_VALUE = "result_value";
	
	/**完善个人信息中EditText输入框的ID*/
	public static class PerfectPersonal{
		/**
		 * Codes here and in PerfectTeach form one numbering with no repeats, because a returned
		 * code alone chooses which field to fill.
		 */
		public static final int TE_NAME = 1;
		public static final int TE_SEX = 2;
		public static final int TE_YEAR = 3;
		public static final int TE_DEPARTMENT = 4;
		public static final int TE_SCHOOLAREA = 5;
		public static final int TE_INSCHOOL = 6;
		public static final int TE_BIRTHDAY = 7;
		public static final int TE_DEGREE = 10;
		public static final int TE_PROVINCE = 11;
		public static final int TE_CITY = 12;
		public static final int TE_AREA = 13;
		public static final int TE_IN_CITY = 20;
		public static final int TE_IN_SCHOOL = 21;
	}
	
	/**完善教学信息中EditText输入框的ID*/
	public static class PerfectTeach{
		public static final int TE_GIVEGRADE = 8;
		public static final int TE_GIVEAREA = 9;
		public static final int TE_TEACHMANIFESTO = 14;
		public static final int TE_TEACHEXPERIENCE = 15;
		public static final int TE_GIVESUBJECTL = 16;
		public static final int TE_WINEXPERIENCE = 17;
		public static final int TE_HOBBY = 18;
		public static final int TE_SUBJECT_UNDERSTAND = 19;
	}
}
