/*
 * Shows the training explanation page, whose button opens TrainAnswerActivtiy with a slide-in
 * animation. The activity registers itself with the ApplicationContext singleton when created and
 * unregisters when the back key closes it.
 */
package com.garvoto.sjtujj.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvoto.sjtujj.ApplicationContext;
import com.garvoto.sjtujj.R;

public class TrainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_explain_layout);
		
		findViewById(R.id.train_explain_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), TrainAnswerActivtiy.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				
			}
		});
		
		ApplicationContext.getInstance().addActivity(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ApplicationContext.getInstance().removeActivity(this);
		// Uses the mirrored animation pair so that the closing slide runs opposite to the opening
		// one.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
