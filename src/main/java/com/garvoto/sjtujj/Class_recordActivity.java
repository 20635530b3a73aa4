/*
 * Shows a list of records for the id passed in the launching intent's "rid" extra. onCreate reads
 * that id, sets up the list and its empty-state image, then calls GetData. GetData sends a GET
 * with the stored session id and, on a "200" code, binds the parsed data through a Class_adapter.
 * A "400" code goes to re-login, any other code shows the response's "desc" text, and a network
 * failure goes to the shared error handler. Leaving through the header bar or the back key
 * finishes with a left-to-right slide.
 */
package com.garvoto.sjtujj;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garvoto.net.T3_2net;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;
import com.garvoto.util.NewMyPath;

import java.util.HashMap;

public class Class_recordActivity extends Activity{

	private String rid;
	private ListView list;
	private T3_2net T3_2netItems;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_record);
		// The launching intent must carry extras, since getExtras() returns null when there are
		// none and this line would then throw.
		rid = getIntent().getExtras().getString("rid");
		list = (ListView) findViewById(R.id.class_record_lv);
		list.setDividerHeight(0);
		ImageView iv = (ImageView) findViewById(R.id.class_record_iv);
		// The image shows while no adapter is set or the adapter has no rows, so it is visible
		// during loading as well.
		list.setEmptyView(iv);
		GetData();
		LinearLayout lv_up = (LinearLayout) findViewById(R.id.class_record_up);
		lv_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right); 
			}
		});
	}
	
	private void GetData()
	{
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(
				Class_recordActivity.this, "加载中");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("rid", rid);
		MyHttpClient.doGet2(Class_recordActivity.this, new NetRespondPost()
		{
			@Override
			public void netWorkOk(String str)
			{
				// The dialog is closed before the code is checked, so it goes away on every
				// response branch.
				progressDialog.dismiss();
				JSONObject jsonObject = JSONObject.parseObject(str);
				String code = jsonObject.getString("code");
				if (code.equals("200"))
				{
					JSONObject data = jsonObject.getJSONObject("data");
					T3_2netItems = JSONObject.parseObject(data.toString(), T3_2net.class);
					list.setAdapter(new Class_adapter(Class_recordActivity.this, T3_2netItems));
				}
				else if (code.equals("400"))
				{
					Myutil.re_login(Class_recordActivity.this);
				}
				else
				{
					Toast.makeText(Class_recordActivity.this, jsonObject.getString("desc"), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void netWorkError()
			{
				progressDialog.dismiss();
				Net_err.net_err(Class_recordActivity.this);
			}
		}, NewMyPath.getDemandClass_path, map, DB.getSessionid(Class_recordActivity.this));
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);  
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	

}
