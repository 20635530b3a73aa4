/*
 * Logs a teacher in. login checks the phone and password fields and posts them with the stored
 * session id; on a 200 reply it hands the status and failure message from data to route, which
 * picks the next screen. A non-200 reply shows the server's desc in a dialog, and a network
 * failure goes to Net_err. The progress dialog is dismissed on each of these paths.
 */
package com.garvoto.sjtujj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garvoto.sjtujj.register.RegisterActivity;
import com.garvoto.sjtujj.register.RegisterSuccessActivity;
import com.garvoto.sjtujj.train.DataAuditingFailActivity;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;

import java.util.HashMap;

/**
 * 登录，按老师的状态进入对应页面：1 审核中，2 审核未通过，3 审核通过未培训，4 已培训
 */
public class LoginActivity extends Activity {

	private EditText mETPhone, mETPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mETPhone = (EditText) findViewById(R.id.login_et_phone);
		mETPwd = (EditText) findViewById(R.id.login_et_pwd);
		findViewById(R.id.login_btn).setOnClickListener(mOnClickListener);
		findViewById(R.id.login_tv_register).setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn:
				login();
				break;
			case R.id.login_tv_register:
				startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
		}
	};

	private void login() {
		// Both fields are trimmed first, so input of only spaces counts as empty and stops with a
		// toast before any request is sent.
		String phone = mETPhone.getText().toString().trim();
		if (phone.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		String pwd = mETPwd.getText().toString().trim();
		if (pwd.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("pwd", pwd);
		// Shown before the request and dismissed first thing in both callbacks, so it cannot stay
		// up after a reply or a failure.
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, "登录中");
		MyHttpClient.doPost2(this, new NetRespondPost() {
			@Override
			public void netWorkOk(String json) {
				progressDialog.dismiss();
				JSONObject jsonObject = JSONObject.parseObject(json);
				if (jsonObject.getString("code").equals("200")) {
					JSONObject data = jsonObject.getJSONObject("data");
					route(data.getString("status"), data.getString("fail_msg"));
				} else {
					AlertDialog alert = new AlertDialog.Builder(LoginActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
					// The button's listener does nothing: the dialog closes on the tap and the
					// user stays on the login screen to try again.
					alert.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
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
				Net_err.net_err(LoginActivity.this);
			}
		}, "https://www.server.example/TeacherCenterInterface/login", map, DB.getSessionid(this));
	}

	private void route(String status, String failMsg) {
		Intent intent;
		// The constant is on the left of each equals, so a missing status (null) falls through to
		// the last branch instead of throwing.
		if ("2".equals(status)) {
			intent = new Intent(getApplicationContext(), DataAuditingFailActivity.class);
			intent.putExtra("fail_msg", failMsg);
		} else if ("3".equals(status)) {
			intent = new Intent(getApplicationContext(), RegisterSuccessActivity.class);
			intent.putExtra("isSuccess", true);
		} else if ("4".equals(status)) {
			// Only the trained state closes the login screen; from every other screen the back key
			// returns here.
			intent = new Intent(getApplicationContext(), NmainActivity.class);
			finish();
		} else {
			// Status 1 and any unknown value open the same screen as status 3, but without the
			// isSuccess extra.
			intent = new Intent(getApplicationContext(), RegisterSuccessActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
