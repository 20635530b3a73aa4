/*
 * Shows the outcome of a registration, chosen by the boolean "isSuccess" intent extra, which
 * defaults to false when absent. On success the layout's texts are replaced with the auditing
 * strings and the button opens TrainActivity. On failure the layout keeps its own texts and the
 * button calls clearActivity on the shared ApplicationContext, then finishes. The activity adds
 * itself to ApplicationContext when created, and removes itself when back is pressed.
 */
package com.garvoto.sjtujj.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvoto.sjtujj.ApplicationContext;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.train.TrainActivity;

public class RegisterSuccessActivity extends Activity {
	
	private static final String TAG = RegisterSuccessActivity.class.getSimpleName();
	
	private TextView mTVTitle,mTVHint,mTVHint1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null){
			// Declared final so the click listener below can capture it.
			final boolean isSuccess=intent.getBooleanExtra("isSuccess", false);
			setContentView(R.layout.activity_teacher_register_success_layout);
			mTVTitle = (TextView) findViewById(R.id.teacher_register_success_tv_title);
			mTVHint = (TextView) findViewById(R.id.teacher_register_success_tv_hint);
			mTVHint1 = (TextView) findViewById(R.id.teacher_register_success_tv_hin1);
			final Button mBtn = (Button) findViewById(R.id.teacher_register_success_btn);
			mBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isSuccess){
						// This activity is not finished here, so it stays in the back stack behind
						// TrainActivity.
						startActivity(new Intent(getApplicationContext(),TrainActivity.class));
						overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					}else{
						ApplicationContext.getInstance().clearActivity();
						finish();
					}
					
				}
			});
			
			// Only the success case overrides texts, so any failure, including a missing extra,
			// shows the layout defaults.
			if(isSuccess){
				mTVHint.setText(R.string.data_auditing_hint1);
				mTVHint1.setText(R.string.data_auditing_hint2);
				mTVTitle.setText(R.string.data_auditing_hint);
				mBtn.setText(R.string.data_auditing_btn);
			}
			// This registration is paired with removeActivity in onBackPressed.
			ApplicationContext.getInstance().addActivity(this);
		}
	}
	
	
	/**
	 * 重写back按钮
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ApplicationContext.getInstance().removeActivity(this);
		// Runs after finishing, so back slides out in the opposite direction to the forward
		// transition.
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
}
