/*
 * Screen that only sets its content view from a layout and adds no behaviour of its own.
 */
package com.garvoto.sjtujj.register;

import android.app.Activity;
import android.os.Bundle;

import com.garvoto.sjtujj.R;

/**授课*/
public class GiveLessonActivity extends Activity{

	private static final String TAG = "GiveLessonActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_info_layout);
	}
}
