/*
 * Lets the user pick a birth province, city and area in three linked rows and returns the choice
 * to the caller. getData loads each level's options from the server, starting with provinces.
 * Tapping a row opens RegisterOtherActivity with that list, and onActivityResult stores the
 * returned id and name in tempBA and in the matching label. Text watchers chain the levels: a new
 * province clears city and area and loads cities, and a new city clears area and loads areas.
 * Submit checks the labels and returns tempBA.
 */
package com.garvoto.sjtujj.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.ConstantValues;
import com.garvoto.sjtujj.entity.InSchoolInfo;
import com.garvoto.sjtujj.entity.OtherInfo;
import com.garvoto.sjtujj.entity.PerfectPersonalInfo;
import com.garvoto.sjtujj.util.CheckUtil;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.LogCat;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;

import java.util.HashMap;
import java.util.List;

public class BirthdayAddressActivity extends Activity{

	private static final String TAG = "BirthdayAddressActivity";
	private TextView mTVSubmit;//提交
	private TableRow mTRProvince;//省份
	private TableRow mTRCity;//城市
	private TableRow mTRArea;//县区
	private TextView mTVProvince;//省份
	private TextView mTVCity;//城市
	private TextView mTVArea;//县区
	
	/**
	 * Option lists for each level. Each stays null until its getData request returns code 200, and
	 * the row click handlers check for that.
	 */
	private List<OtherInfo> mProvince;
	private List<OtherInfo> mCity;
	private List<OtherInfo> mArea;
	
	/**
	 * Working selection holding the ids and names of all three levels. It is taken from the
	 * caller's extra or created empty, and it is returned whole on submit.
	 */
	private PerfectPersonalInfo.BirthdayAddress tempBA;
	/**
	 * Result code handed back on submit. It defaults to -1, which equals Activity.RESULT_OK, when
	 * the caller sent none.
	 */
	private int resultCode;
	
	Intent intent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null){
			resultCode = intent.getIntExtra(ConstantValues.RESULT_CODE, -1);
			tempBA = (PerfectPersonalInfo.BirthdayAddress)intent.getSerializableExtra(ConstantValues.RESULT_ID);
			setContentView(R.layout.activity_teacher_register_birthday_address_layout);
			// init attaches the watchers before initData runs, so prefilled names fire them.
			// Setting the province name requests cities, and setting the city name requests areas.
			// The area name is written last, so it is not cleared.
			init();
			
			if(tempBA != null){
				initData(tempBA);
			}else{
				tempBA = new PerfectPersonalInfo.BirthdayAddress();
			}
			// Provinces are the top level, so they are requested with the parent value 0.
			getData("province", "0");
		}
	}
	
	private void init(){
		mTVSubmit = (TextView)findViewById(R.id.teacher_register_birthday_address_submit);
		mTVSubmit.setOnClickListener(mOnClickListener);
		mTVProvince = (TextView)findViewById(R.id.teacher_register_birthday_address_tv_province);
		mTVCity = (TextView)findViewById(R.id.teacher_register_birthday_address_tv_city);
		mTVArea = (TextView)findViewById(R.id.teacher_register_birthday_address_tv_area);
		mTRProvince = (TableRow)findViewById(R.id.teacher_register_birthday_address_tr_province);
		mTRCity = (TableRow)findViewById(R.id.teacher_register_birthday_address_tr_city);
		mTRArea = (TableRow)findViewById(R.id.teacher_register_birthday_address_tr_area);
		
		findViewById(R.id.teacher_register_birthday_address_back).setOnClickListener(mOnClickListener);
		
		mTVProvince.addTextChangedListener(mProvinceWatcher);
		mTVCity.addTextChangedListener(mCityWatcher);
		mTRProvince.setOnClickListener(mOnClickListener);
		mTRCity.setOnClickListener(mOnClickListener);
		mTRArea.setOnClickListener(mOnClickListener);
	}
	
	private void initData(PerfectPersonalInfo.BirthdayAddress ba){
		if(ba != null){
			if(!CheckUtil.isEmpty(ba.provinceName)){
				mTVProvince.setText(ba.provinceName);
			}
			if(!CheckUtil.isEmpty(ba.cityName)){
				mTVCity.setText(ba.cityName);
			}
			if(!CheckUtil.isEmpty(ba.areaName)){
				mTVArea.setText(ba.areaName);
			}
		}
	}
	
	/**获取省市县*/
	private void getData(final String type,String value){
		// Each call shows its own loading dialog, which is dismissed on both the success path and
		// the error path.
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, "加载中");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("value", value);
		MyHttpClient.doPost2(this, new NetRespondPost() {
			
			@Override
			public void netWorkOk(String json) {
				progressDialog.dismiss();
				JSONObject jsonObject = JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				// Code 200 stores the data array in the list for the requested level, and code 400
				// sends the user to log in again. Any other code shows the server's desc text in a
				// dialog whose button only closes it.
				if(code.equals("200")){
					JSONArray ja = jsonObject.getJSONArray("data");
					if(type.equals("province")){
						mProvince = JSONArray.parseArray(ja.toString(), OtherInfo.class);
					}else if(type.equals("city")){
						mCity = JSONArray.parseArray(ja.toString(), OtherInfo.class);
					}else if(type.equals("area")){
						mArea = JSONArray.parseArray(ja.toString(), OtherInfo.class);
					}
					
				}else if(code.equals("400")){
					Myutil.re_login(BirthdayAddressActivity.this);
				}else{
					AlertDialog alert = new AlertDialog.Builder(BirthdayAddressActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					alert.show();
				}
			}
			
			@Override
			public void netWorkError() {
				progressDialog.dismiss();
				Net_err.net_err(BirthdayAddressActivity.this);
			}
		}, "https://www.sample-host.example/TeacherCenterInterface/getProvincesInfo",map,DB.getSessionid(this));
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.teacher_register_birthday_address_tr_province:
				// A picker opens only after that level's list has loaded. Otherwise a toast says
				// nothing was fetched.
				if(mProvince != null){
					// The options ride in the degrees slot of an InSchoolInfo, so the picker
					// receives them in the same shape as degree choices.
					InSchoolInfo isi = new InSchoolInfo();
					isi.setDegrees(mProvince);
					startIntent(ConstantValues.PerfectPersonal.TE_PROVINCE,tempBA.province,isi);
				}else{
					Toast.makeText(getApplicationContext(), "没有获取到省份", Toast.LENGTH_SHORT).show();
				}
				 
				break;
			case R.id.teacher_register_birthday_address_tr_city:
				if(mCity != null){
					InSchoolInfo isi = new InSchoolInfo();
					isi.setDegrees(mCity);
					startIntent(ConstantValues.PerfectPersonal.TE_CITY,tempBA.city,isi);
				}else{
					Toast.makeText(getApplicationContext(), "没有获取到城市", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.teacher_register_birthday_address_tr_area:
				if(mArea != null){
					InSchoolInfo isi = new InSchoolInfo();
					isi.setDegrees(mArea);
					startIntent(ConstantValues.PerfectPersonal.TE_AREA,tempBA.area,isi);
				}else{
					Toast.makeText(getApplicationContext(), "没有获取到区域", Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			case R.id.teacher_register_birthday_address_submit:
				checkBirthdayAddress();
				break;
				
			case R.id.teacher_register_birthday_address_back:
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one startIntent uses. A null data intent means the picker returned
		// nothing to apply.
		if(requestCode == 1&& data != null){
			String value = data.getStringExtra("result_value");
			String id = data.getStringExtra("result_id");
			LogCat.E(TAG, "==============>  sexid=" + id +"        sex=" + value);
			// Dispatch is on the picker's result code, compared with the field codes sent as
			// RESULT_CODE. Any other code leaves everything unchanged.
			switch (resultCode) {
			
			case ConstantValues.PerfectPersonal.TE_PROVINCE:
				// The id is stored before the label changes, because setText fires
				// mProvinceWatcher, which requests cities using tempBA.province. The city branch
				// keeps the same order for mCityWatcher.
				tempBA.province = id;
				tempBA.provinceName = value;
				mTVProvince.setText(value);
				break;
			case ConstantValues.PerfectPersonal.TE_CITY:
				tempBA.city = id;
				tempBA.cityName = value;
				mTVCity.setText(value);
				break;
			case ConstantValues.PerfectPersonal.TE_AREA:
				tempBA.area = id;
				tempBA.areaName = value;
				mTVArea.setText(value);
				break;

			default:
				break;
			}
		}
	}
	
	/**省份变化时清空城市、区域并重新获取城市*/
	private TextWatcher mProvinceWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// A label is cleared only when it is non-empty. Clearing the city label also fires
			// mCityWatcher, which clears the area and sends an area request as well.
			String city = mTVCity.getText().toString().trim();
			if(city == null || (city != null && !city.equals(""))){
				mTVCity.setText("");
			}
			city = mTVArea.getText().toString().trim();
			if(city == null || (city != null && !city.equals(""))){
				mTVArea.setText("");
			}
			// Cities are requested with the selected province id as the parent value. mCity keeps
			// its old list until the reply arrives.
			getData("city", tempBA.province);
		}
	};
	
	/**城市变化时清空区域并重新获取区域*/
	private TextWatcher mCityWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String city = mTVArea.getText().toString().trim();
			if(city == null || (city != null && !city.equals(""))){
				mTVArea.setText("");
			}
			// Areas are requested with the current city id. mArea keeps its old list until the
			// reply arrives.
			getData("area", tempBA.city);
		}
	};
	
	/**
	 * Shares the intent field with checkBirthdayAddress. The current id is added only when it is
	 * neither null nor empty, and request code 1 ties the reply to onActivityResult.
	 */
	private void startIntent(int resultCode,String selectedValue,InSchoolInfo data){
		intent = new Intent(getApplicationContext(),RegisterOtherActivity.class);
		intent.putExtra(ConstantValues.RESULT_CODE, resultCode);
		if(selectedValue != null && !selectedValue.equals("")){
			intent.putExtra(ConstantValues.RESULT_ID, selectedValue);
		}
		intent.putExtra(ConstantValues.RESULT_VALUE, data);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Checks the three labels in order, not the ids in tempBA. The first empty one shows a toast
	 * and stops, so nothing is returned until all three are filled.
	 */
	void checkBirthdayAddress(){
		String degree = mTVProvince.getText().toString().trim();
		if(degree == null || (degree != null && degree.equals(""))){
			Toast.makeText(getApplicationContext(), "省份不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		degree = mTVCity.getText().toString().trim();
		if(degree == null || (degree != null && degree.equals(""))){
			Toast.makeText(getApplicationContext(), "城市不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		degree = mTVArea.getText().toString().trim();
		if(degree == null || (degree != null && degree.equals(""))){
			Toast.makeText(getApplicationContext(), "区域不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		intent = new Intent();
	    // tempBA travels as a serializable extra under the key birthdayAddress, with the result
	    // code the caller supplied.
	    intent.putExtra("birthdayAddress", tempBA);
		setResult(resultCode, intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
