/*
 * Lets the user pick one of two sex radio buttons and returns the choice to the caller. The
 * current choice arrives as the "result_id" string extra, and 1 or 2 pre-checks a button. A click
 * on either button unchecks the other by hand and reads that button's content description as the
 * id and its label as the value. Both are sent back under "result_id" and "result_value" with the
 * TE_SEX result code, and the activity then finishes. The back view and the hardware back key
 * finish without setting a result.
 */
package com.garvoto.sjtujj.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.ConstantValues;

/**
 * Lets the user pick a sex and returns the choice with the sex result code.
 */
public class SexActivity extends Activity {
	private static final String TAG = SexActivity.class.getSimpleName();
	
	private RadioButton mRBBoy,mRBGirl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Stays 0 when the extra is missing or not numeric, so neither button is pre-checked.
		int id = 0;
		if(intent != null){
			try {
				// A missing extra gives null, and Integer.parseInt(null) throws
				// NumberFormatException, which the catch below absorbs.
				id= Integer.parseInt(intent.getStringExtra("result_id"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			setContentView(R.layout.activity_teacher_register_sex_layout);
			
			mRBBoy=(RadioButton) findViewById(R.id.teacher_register_sex_boy);
			mRBGirl=(RadioButton) findViewById(R.id.teacher_register_sex_girl);
			
			mRBBoy.setOnClickListener(mOnClickListener);
			mRBGirl.setOnClickListener(mOnClickListener);
			
			findViewById(R.id.teacher_register_sex_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				}
			});
			
			// 1 = boy, 2 = girl
			if(id==1){
				mRBBoy.setChecked(true);
			}else if(id==2){
				mRBGirl.setChecked(true);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
	
	/**
	 * This private no-argument overload wraps Activity.setResult(int, Intent) and reads sexId and
	 * sex, so the listener must fill those fields before calling it.
	 */
	private void setResult(){
		Intent intent = new Intent();
		intent.putExtra("result_id", sexId);
		intent.putExtra("result_value", sex);
		setResult(ConstantValues.PerfectPersonal.TE_SEX,intent);
		finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
	
	/**
	 * Null until a button is clicked, and written only by the listener just before the result is
	 * sent.
	 */
	String sexId,sex;
	private View.OnClickListener mOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.teacher_register_sex_boy:
				if(mRBGirl.isChecked()){
					mRBGirl.setChecked(false);
				}
				mRBBoy.toggle();
				// The id sent back comes from the layout's content description, not from the
				// button text.
				sexId=mRBBoy.getContentDescription().toString().trim();
				sex=mRBBoy.getText().toString().trim();
				setResult();
				break;
			case R.id.teacher_register_sex_girl:
				if(mRBBoy.isChecked()){
					mRBBoy.setChecked(false);
				}
				mRBGirl.toggle();
				sexId=mRBGirl.getContentDescription().toString().trim();
				sex=mRBGirl.getText().toString().trim();
				setResult();
				break;
			default:
				break;
			}
		}
	};
}
