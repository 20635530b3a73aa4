/*
 * Edits a teacher's school-entry record, made of a year and a degree, and returns it to the
 * caller. onCreate takes the current InSchool from result_id and shows its values, and init starts
 * getData, which posts to the server for the InSchoolInfo option lists kept in isi. Tapping the
 * year or degree row opens RegisterOtherActivity with those options and the current choice, but
 * only once isi has loaded. The picked value comes back through onActivityResult into both the
 * text view and the InSchool. Submit checks that both text views are filled, then returns the
 * InSchool under inSchool with the result code received at start.
 */
package com.garvoto.sjtujj.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.ConstantValues;
import com.garvoto.sjtujj.entity.InSchoolInfo;
import com.garvoto.sjtujj.entity.PerfectPersonalInfo.InSchool;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.LogCat;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;

import java.util.HashMap;

public class InSchoolActivity extends Activity {
	private final static String TAG = "InSchoolActivity";
	private TableRow mTRYear, mTRDegree;
	private TextView mTVSubmit, mTVYear, mTVDegree;
	/**
	 * Record being edited. It is the caller's object when one was passed and a new one otherwise,
	 * and it is what submit returns.
	 */
	private InSchool is = null;
	/**
	 * Option lists from the server. This stays null until getData succeeds, and the row taps check
	 * it before opening the picker.
	 */
	private InSchoolInfo isi = null;
	private int resultCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			resultCode = intent.getIntExtra("result_code", -1);
			is = (InSchool) intent.getSerializableExtra("result_id");
			setContentView(R.layout.activity_teacher_register_in_school_layout);
			init();
			if (is != null) {
				initData(is);
			} else {
				is = new InSchool();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && data != null) {
			String value = data.getStringExtra("result_value");
			String id = data.getStringExtra("result_id");
			LogCat.E(TAG, "==============>  sexid=" + id + "        sex=" + value);
			// Dispatches on the picker's result code, the same year and degree codes that
			// startIntent sends as result_code. For the degree, both the label (for display) and
			// the id (sent back later as the preselection) are kept.
			switch (resultCode) {
			case ConstantValues.PerfectPersonal.TE_YEAR:
				mTVYear.setText(value);
				is.schoolYear = value;
				break;
			case ConstantValues.PerfectPersonal.TE_DEGREE:
				mTVDegree.setText(value);
				is.degreeName = value;
				is.degree = id;
				break;
			default:
				break;
			}
		}
	}

	void init() {
		mTVSubmit = (TextView) findViewById(R.id.teacher_register_in_school_submit);
		mTVSubmit.setOnClickListener(mOnClickListener);
		mTVYear = (TextView) findViewById(R.id.teacher_register_in_school_tv_year);
		mTVDegree = (TextView) findViewById(R.id.teacher_register_in_school_tv_degree);
		mTRYear = (TableRow) findViewById(R.id.teacher_register_in_school_tr_year);
		mTRYear.setOnClickListener(mOnClickListener);
		mTRDegree = (TableRow) findViewById(R.id.teacher_register_in_school_tr_degree);
		mTRDegree.setOnClickListener(mOnClickListener);
		findViewById(R.id.teacher_register_in_school_back).setOnClickListener(mOnClickListener);
		getData();
	}

	void initData(InSchool is) {
		mTVYear.setText(is.schoolYear);
		mTVDegree.setText(is.degreeName);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.teacher_register_in_school_tr_year:	//年份
				// Without the server options there is nothing to pick from, so the row tap only
				// shows a toast.
				if (isi != null) {
					startIntent(ConstantValues.PerfectPersonal.TE_YEAR, is.schoolYear);
				} else {
					Toast.makeText(getApplicationContext(), "没有获取到数据信息",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.teacher_register_in_school_tr_degree: // 学历
				if (isi != null) {
					startIntent(ConstantValues.PerfectPersonal.TE_DEGREE, is.degree);
				} else {
					Toast.makeText(getApplicationContext(), "没有获取到数据信息",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.teacher_register_in_school_back:
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				break;
			case R.id.teacher_register_in_school_submit:
				checkInSchool();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Shared by startIntent and checkInSchool; each one assigns a new Intent before using it.
	 */
	Intent intent = null;
	/**
	 * 点击获取 年份  和学历
	 */

	private void startIntent(int rid, String is) {
		// The parameter is the current selection (the year text or the degree id) and shadows the
		// field. It is sent as result_id only when non-empty, so otherwise the picker opens
		// without a preselection. The whole option object goes as result_value, and result_code
		// tells the picker which list to show.
		intent = new Intent(getApplicationContext(),
				RegisterOtherActivity.class);
		intent.putExtra("result_code", rid);
		if (is != null && !is.equals("")) {
			intent.putExtra("result_id", is);
		}
		intent.putExtra("result_value", isi);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	void checkInSchool() {
		// Checks the displayed texts, not the fields of is. The texts are filled by initData or by
		// onActivityResult. The same local holds the year text first and then the degree text.
		String degree = mTVYear.getText().toString().trim();
		if (degree == null || (degree != null && degree.equals(""))) {
			Toast.makeText(getApplicationContext(), "年份不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			degree = mTVDegree.getText().toString().trim();
			if (degree == null || (degree != null && degree.equals(""))) {
				Toast.makeText(getApplicationContext(), "学历不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				intent = new Intent();
				// The edited InSchool goes back with the original result code, after both texts
				// have passed the checks above.
				intent.putExtra("inSchool", is);
				setResult(resultCode, intent);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		}
	}

	private void getData() {
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(
				this, "加载中");
		// The request carries no parameters; the session id passed with it identifies the user.
		HashMap<String, String> map = new HashMap<String, String>();
		MyHttpClient.doPost2(this, new NetRespondPost() {

			@Override
			public void netWorkOk(String json) {
				// The progress dialog is dismissed first in both the success and the error
				// callback.
				progressDialog.dismiss();
				JSONObject jsonObject = JSONObject.parseObject(json);
				String code = jsonObject.getString("code");
				// Code 200 parses the data object into isi. Code 400 hands over to
				// Myutil.re_login. Any other code shows the server's desc text in a dialog whose
				// button only closes it.
				if (code.equals("200")) {
					JSONObject jo = jsonObject.getJSONObject("data");
					isi = JSONObject
							.parseObject(jo.toString(), InSchoolInfo.class);

				} else if (code.equals("400")) {
					Myutil.re_login(InSchoolActivity.this);
				} else {
					AlertDialog alert = new AlertDialog.Builder(
							InSchoolActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, "确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					alert.show();
				}
			}

			@Override
			public void netWorkError() {
				progressDialog.dismiss();
				// A network failure is handled by Net_err and leaves isi null, so the row taps
				// keep showing their toast.
				Net_err.net_err(InSchoolActivity.this);
			}
		}, "https://www.tutor-center.example/TeacherCenterInterface/getRuxueInfo", map, DB.getSessionid(this));
	}
}
