/*
 * Maps one flat JSON object of profile fields into a PerfectPersonalInfo. The degree and
 * school-year fields go into its InSchool part, and the province, city and area fields go into its
 * BirthdayAddress part.
 */
package com.garvoto.sjtujj.register.dao;

import com.garvoto.sjtujj.entity.PerfectPersonalInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParserJsonDao {

	private static final String TAG = "ParserJsonDao";

	private static ParserJsonDao dao = null;

	private ParserJsonDao() {

	}

	public static ParserJsonDao getInstance() {
		return dao == null ? new ParserJsonDao() : dao;
	}

	/**
	 * 解析json
	 * 
	 * @throws JSONException
	 */
	public PerfectPersonalInfo parserPersonalInfoJson(String result)
			throws JSONException {
		// Every key is read with getString, so any absent key throws JSONException and no partial
		// object is returned. A non-string value, such as a number, comes back in its string form.
		JSONObject obj = new JSONObject(result);
		PerfectPersonalInfo ppi = new PerfectPersonalInfo();
		ppi.nickName = obj.getString("nickname");
		ppi.sex = obj.getString("sex");
		ppi.sexName = obj.getString("sexname");
		ppi.inSchool = obj.getString("school");
		ppi.inSchoolName = obj.getString("school_name");
		ppi.department = obj.getString("department");
		ppi.departmentName = obj.getString("department_name");
		ppi.schoolArea = obj.getString("schoolarea");
		ppi.schoolAreaName = obj.getString("schoolarea_name");
		ppi.photo = obj.getString("photo");
		ppi.cardPhoto = obj.getString("card_photo");
		ppi.teachCity = obj.getString("teach_city");
		ppi.teachCityName = obj.getString("teach_city_name");

		// Both nested parts read from the same top-level object, not from nested JSON objects.
		PerfectPersonalInfo.InSchool is = new PerfectPersonalInfo.InSchool();
		is.degree = obj.getString("degree");
		is.degreeName = obj.getString("degreename");
		is.schoolYear = obj.getString("school_year");
		ppi.mInSchool = is;

		PerfectPersonalInfo.BirthdayAddress ba = new PerfectPersonalInfo.BirthdayAddress();
		ba.province = obj.getString("province");
		ba.provinceName = obj.getString("province_name");
		ba.city = obj.getString("city");
		ba.cityName = obj.getString("city_name");
		ba.area = obj.getString("area");
		ba.areaName = obj.getString("area_name");
		ppi.birthdayAddress = ba;

		return ppi;
	}
}
