/*
 * Shows one order's details as a labelled text block built from string extras, with a back button
 * and a button that opens its lesson records. The status-specific detail screens inherit all of
 * this unchanged.
 */
package com.garvoto.sjtujj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 订单详情：显示订单列表传来的八项，并可查看上课记录。各状态的详情页都用它。
 */
public class T2_nddxqActivity extends Activity {

	/**
	 * Each pair is an extra key and its label, in display order.
	 */
	private static final String[][] FIELDS = { { "rid", "订单号" }, { "parentname", "家长" }, { "phone", "电话" },
			{ "hours", "课时" }, { "discount", "折扣" }, { "listentime", "试听时间" }, { "servertime", "当前时间" },
			{ "endtime", "截止时间" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t2_detail);
		final Bundle extras = getIntent().getExtras();
		StringBuilder text = new StringBuilder();
		for (String[] field : FIELDS) {
			// A missing extra, or one stored as a non-text type, reads as null and shows as an
			// empty value.
			CharSequence value = extras.getCharSequence(field[0]);
			text.append(field[1]).append("：").append(value == null ? "" : value).append('\n');
		}
		((TextView) findViewById(R.id.t2_detail_tv)).setText(text.toString().trim());
		findViewById(R.id.t2_detail_up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		findViewById(R.id.t2_detail_btn_record).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Class_recordActivity.class);
				// String.valueOf turns an absent rid into the text null.
				intent.putExtra("rid", String.valueOf(extras.getCharSequence("rid")));
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}
}
