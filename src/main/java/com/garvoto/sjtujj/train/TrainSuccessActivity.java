/*
 * Shows the training-complete screen. Its button and the back key both clear the app's tracked
 * activities through ApplicationContext and open NmainActivity with a slide transition; the button
 * path then finishes this screen itself.
 */
package com.garvoto.sjtujj.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvoto.sjtujj.ApplicationContext;
import com.garvoto.sjtujj.NmainActivity;
import com.garvoto.sjtujj.R;

public class TrainSuccessActivity extends Activity {
	
	private static final String TAG = "TrainSuccessActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_train_success_layout);
		findViewById(R.id.train_success_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplicationContext.getInstance().clearActivity();
				Intent intent=new Intent(getApplicationContext(),NmainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		// super finishes this activity first, then the clear and the new NmainActivity follow.
		super.onBackPressed();
		ApplicationContext.getInstance().clearActivity();
		Intent intent=new Intent(getApplicationContext(),NmainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
