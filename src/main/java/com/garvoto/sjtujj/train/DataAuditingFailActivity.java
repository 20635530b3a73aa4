/*
 * Shows the failure message passed as the "fail_msg" extra and offers one button that opens
 * PerfectPersonalInfoActivity with "unWrite" set to true and then closes this screen. Back presses
 * are swallowed, so that button is the only way out.
 */
package com.garvoto.sjtujj.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.register.PerfectPersonalInfoActivity;

public class DataAuditingFailActivity extends Activity {
	private static final String TAG="DataAuditingFailActivity";
	private TextView mTVError = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_auditing_fail_layout);
		
		String error = getIntent().getStringExtra("fail_msg");
		mTVError = (TextView)findViewById(R.id.data_auditing_fail_tv_error);
		mTVError.setText(error);
		
		findViewById(R.id.data_auditing_fail_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),PerfectPersonalInfoActivity.class);
				intent.putExtra("unWrite", true);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				// Finishing here keeps this page from coming back when the user returns from the
				// form.
				finish();
			}
		});
	}
	
	/**
	 * The empty body disables the back key on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
