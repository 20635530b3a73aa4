/*
 * Teacher registration screen. On creation it fetches the open cities and then the schools for
 * city "2". The same wheel popup picks either a city or a school, and `isCity` tells the confirm
 * button which list to read from. Picking a city reloads the school list and blanks the school
 * field. Submitting adds the form fields to `registerMap`, which already holds `inschool`, posts
 * it, and on success opens `PerfectPersonalInfoActivity` with the chosen ids and names.
 */
package com.garvoto.sjtujj.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvoto.sjtujj.ApplicationContext;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.OtherInfo;
import com.garvoto.sjtujj.register.adapter.WheelAdapter;
import com.garvoto.sjtujj.register.dao.AccessIdentifyingCodeDao;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.LogCat;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kankan.wheel.widget.WheelView;

/**
 * 老师注册
 */
public class RegisterActivity extends Activity{
	private final static String TAG="RegisterActivity";

	/** 根布局，滚轮弹窗的定位视图 */
	private LinearLayout mLLRoot=null;
	/** 所属城市 */
	private TextView mTVCity;
	/** 所属学校 */
	private TextView mTVSchool;
	/** 输入手机号码 */
	private EditText mETPhone;
	/** 验证码*/
	private EditText mETIdentifying;
	/** 密码 */
	private EditText mETPwd;
	/** 获取验证码按钮 */
	private Button mBtnIdentifying;
	
	/** 城市数据对象 */
	private List<OtherInfo> cityData=null;
	/** 学校数据对象 */
	private List<OtherInfo> schoolData=null;
	
	//注册用户信息对象
	private HashMap<String, String> registerMap=null;
	//城市标识
	private String cityId="2";
	
	/** 滚轮控制类 */
	private WheelView wv=null;
	/** 滚轮布局 */
	private View wheelViewLayout=null;
	/** 滚轮弹窗 */
	PopupWindow pw=null;
	/** 选择类型标识，城市（true）/学校（false） */
	boolean isCity=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_register_layout);
		
		
		Button mNext=(Button) findViewById(R.id.teacher_register_btn_next);
		mNext.setOnClickListener(mOnClickListener);
		
		findViewById(R.id.teacher_register_back).setOnClickListener(mOnClickListener);
		
		mTVCity=(TextView) findViewById(R.id.teacher_register_et_provide);
		mTVCity.setOnClickListener(mOnClickListener);
		// The watcher fires on every change to the city text, including the setText from wheel
		// confirm. That code assigns `cityId` before setting the text, so the reload here already
		// uses the newly chosen id.
		mTVCity.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				getOpenSchool(cityId);
				// `mTVSchool` is assigned below, after this listener is registered; the watcher
				// only runs on later text changes, when the field already exists.
				mTVSchool.setText("");
			}
		});
		mTVSchool=(TextView) findViewById(R.id.teacher_register_et_school);
		mTVSchool.setOnClickListener(mOnClickListener);
		mETPhone=(EditText) findViewById(R.id.teacher_register_et_phoneu);
		mETIdentifying=(EditText) findViewById(R.id.teacher_register_et_code_identifiying);
		mETPwd=(EditText) findViewById(R.id.teacher_register_et_pwd);
		
		mBtnIdentifying=(Button)findViewById(R.id.teacher_register_btn_identifiying);
		mBtnIdentifying.setOnClickListener(mOnClickListener);
		
		mLLRoot=(LinearLayout) findViewById(R.id.teacher_register_ll_root);
		
		// The wheel layout is inflated once and reused for both city and school selection; only
		// its adapter is swapped.
		wheelViewLayout=LayoutInflater.from(getApplicationContext()).inflate(R.layout.give_subject_wheel_layout, null);
		wheelViewLayout.findViewById(R.id.give_subject_wheel_btn_ok).setOnClickListener(mOnClickListener);
		wv=(WheelView) wheelViewLayout.findViewById(R.id.give_subject_wheel_id);
		
		registerMap=new HashMap<String, String>();
		
		getData();
		ApplicationContext.getInstance().addActivity(this);

	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open wheel popup and only leaves the screen when no popup is
		// showing.
		if(pw!=null&&pw.isShowing()){
			pw.dismiss();
		}else{
			ApplicationContext.getInstance().removeActivity(this);
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}
	
	View.OnClickListener mOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone;
			OtherInfo oi;
			switch (v.getId()) {
			//返回
			case R.id.teacher_register_back:
				ApplicationContext.getInstance().removeActivity(RegisterActivity.this);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			//所属城市
			case R.id.teacher_register_et_provide:
				if(wv!=null&&cityData!=null){
					isCity=true;
					wv.setViewAdapter(new WheelAdapter(RegisterActivity.this, cityData));
					// Resets the wheel to the first entry each time, so an index from the other
					// list cannot carry over.
					wv.setCurrentItem(0);
					createWheel();
				}
				break;
				//所属学校
			case R.id.teacher_register_et_school:
				if(wv!=null&&schoolData!=null){
					isCity=false;
					wv.setViewAdapter(new WheelAdapter(RegisterActivity.this, schoolData));
					wv.setCurrentItem(0);
					createWheel();
				}
				break;
			//获取验证吗
			case R.id.teacher_register_btn_identifiying:
				phone=checkPhone();
				if(phone!=null)getVerify(phone);
				break;
				//提交注册
			case R.id.teacher_register_btn_next:
				registerUser();
				break;
			//滚轮确定
			case R.id.give_subject_wheel_btn_ok:
				// `isCity` holds whichever list was last opened, so `getCurrentItem` indexes the
				// list actually shown on the wheel.
				if(isCity){
					oi=cityData.get(wv.getCurrentItem());
					// `cityId` must be set before the text changes below, because setting the text
					// triggers the school reload.
					cityId=oi.getId();
					LogCat.E(TAG, "===========>  cityId="+cityId);
					mTVCity.setText(oi.getName());
				}else{
					oi=schoolData.get(wv.getCurrentItem());
					mTVSchool.setText(oi.getName());
					registerMap.put("inschool", oi.getId());
				}
				LogCat.E(TAG, "===========>  oi.name="+oi.getName()+"      oi.id="+oi.getId());
				if(pw!=null&&pw.isShowing())pw.dismiss();
				break;
			}
		}
	};
	
	
	/**
	 * 创建滚轮
	 */
	private void createWheel(){
		// The popup is created lazily on first use and reused afterwards; only its settings and
		// position are applied on every call.
		if(pw==null){
			pw=new PopupWindow(getApplicationContext());
			pw.setWidth(LayoutParams.FILL_PARENT);
			pw.setHeight(LayoutParams.WRAP_CONTENT);
			pw.setContentView(wheelViewLayout);
		}
		// A background drawable is set so that, together with outside touch, tapping outside the
		// popup dismisses it on older Android versions.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		pw.showAtLocation(mLLRoot, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 获取所有开通城市
	 */
	private void getData() {
		// The progress dialog is dismissed in both callbacks, so it closes whether the request
		// succeeds or fails.
		final CustomProgressDialog progressDialog=CustomProgressDialog.show(this, "加载中");
		HashMap<String, String>  map=new HashMap<String, String>();
		MyHttpClient.doGet2(this, new NetRespondPost(){

			@Override
			public void netWorkOk(String json) {
				progressDialog.dismiss();
				JSONObject jsonObject = JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				// Server convention used by all requests here: "200" is success, "400" sends the
				// user to login again, and any other code shows the server's `desc` text in an
				// alert.
				if (code.equals("200")) {
					JSONArray array = jsonObject.getJSONArray("data");
					cityData =JSONArray.parseArray(array.toString(),OtherInfo.class);
					// The school list is requested only after the cities arrive, and always for
					// city "2", which matches the initial `cityId`.
					getOpenSchool("2");
				} else if(code.equals("400")) {
					Myutil.re_login(RegisterActivity.this);
				}else{
					AlertDialog alert = new AlertDialog.Builder(RegisterActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(DialogInterface.BUTTON_POSITIVE,"确认", new DialogInterface.OnClickListener() {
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
				Net_err.net_err(RegisterActivity.this);
			}}, "https://www.server.example/TeacherCenterInterface/getOpenCity", map,DB.getSessionid(this));
	}


    /**获取开通学校
     */
    void getOpenSchool(String cityId) {
		// Unlike the city and registration requests, this one shows no progress dialog.
		HashMap<String, String>  map=new HashMap<String, String>();
        map.put("city", cityId);
        
        MyHttpClient.doPost2(this, new NetRespondPost(){
			@Override
			public void netWorkOk(String json) {
				JSONObject jsonObject = JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				if (code.equals("200")) {
					JSONArray array = jsonObject.getJSONArray("data");
					schoolData =JSONArray.parseArray(array.toString(),OtherInfo.class);
				} else if(code.equals("400")) {
					Myutil.re_login(RegisterActivity.this);
				}else{
					AlertDialog alert = new AlertDialog.Builder(RegisterActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(DialogInterface.BUTTON_POSITIVE,"确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
				}
				
			}

			@Override
			public void netWorkError() {
				Net_err.net_err(RegisterActivity.this);
			}}, "https://www.server.example/TeacherCenterInterface/getSchoolForCity", map,DB.getSessionid(this));
	}
    
	/**
	 * 获取验证码
	 */
	void getVerify(String phone){
		// The DAO receives the verify button along with the phone number; the request runs through
		// its execute call.
		AccessIdentifyingCodeDao verifyDao=new AccessIdentifyingCodeDao(mBtnIdentifying);
		verifyDao.execute("https://www.server.example/TeacherCenterInterface/getVerify",phone);
	}

	/**
	 * 注册提交
	 */
	void registerUser(){
		// The fields are checked in this order: city, school, phone, code, password. The first
		// empty one shows a toast and aborts the submit.
		final String city=mTVCity.getText().toString().trim();
		if(city==null || (city!=null&&city.equals(""))){
			Toast.makeText(getApplicationContext(), "所属城市不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		final String school=mTVSchool.getText().toString().trim();
		if(school==null || (school!=null&&school.equals(""))){
			Toast.makeText(getApplicationContext(), "所属学校不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String phone=checkPhone();
		if(phone==null)return;
		String verify=mETIdentifying.getText().toString().trim();
		if(verify==null || (verify!=null&&verify.equals(""))){
			Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
			return ;
		}
		String pwd=mETPwd.getText().toString().trim();
		if(pwd==null || (pwd!=null&&pwd.equals(""))){
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		registerMap.put("phone", phone);
		registerMap.put("verify", verify);
		registerMap.put("pwd", pwd);
		// `incity` is taken from `cityId`, not from the city text, so it is the id of the last
		// confirmed city, or "2" if none was confirmed.
		registerMap.put("incity", cityId);
		for (Iterator<String> temp = registerMap.keySet().iterator(); temp.hasNext();) {
			String key=temp.next();
			// Every key is logged, but the password value is replaced with "***".
			LogCat.E(TAG, "==========>  key="+key+"         value="+("pwd".equals(key)?"***":registerMap.get(key)));
		}
		final CustomProgressDialog progressDialog=CustomProgressDialog.show(this, "加载中");
		MyHttpClient.doPost2(this, new NetRespondPost(){
			@Override
			public void netWorkOk(String json) {
				LogCat.E(TAG, "================>  获取数据==========》"+json);
				progressDialog.dismiss();
				JSONObject jsonObject = JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				
				if (code.equals("200")) {
					Intent intent=new Intent(getApplicationContext(), PerfectPersonalInfoActivity.class);
					// The school id comes from `registerMap`, set when a school was confirmed on
					// the wheel; the names come from the visible field text.
					intent.putExtra("schoolId", registerMap.get("inschool"));
					intent.putExtra("schoolName", school);
					intent.putExtra("cityId", cityId);
					intent.putExtra("cityName", city);
					intent.putExtra("isRegister", true);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else if(code.equals("400")) {
					Myutil.re_login(RegisterActivity.this);
				}else{
					AlertDialog alert = new AlertDialog.Builder(RegisterActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(DialogInterface.BUTTON_POSITIVE,"确认", new DialogInterface.OnClickListener() {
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
				Net_err.net_err(RegisterActivity.this);
			}}, "https://www.server.example/TeacherCenterInterface/registerOne", registerMap,DB.getSessionid(this));
		
	}
	
	/**
	 * 检查手机号码
	 * @return
	 */
	private String checkPhone(){
		// Only emptiness after trimming is checked. For example, "  " shows a toast and returns
		// null, while any non-blank text is returned unchanged.
		String phone=mETPhone.getText().toString().trim();
		if(phone==null||(phone!=null&&phone.equals(""))){
			Toast.makeText(getApplicationContext(), "输入手机号为空", Toast.LENGTH_SHORT).show();
			return null;
		}
		return phone;
	}
}
