/*
 * Shows one help article chosen by the id in the launching intent. On create, the WebView posts
 * id=<id> to the server help path and renders the page that comes back. The header bar and the
 * Back key both close the screen with a slide animation. getData fetches the same article as JSON
 * instead, fills the title view and loads the content HTML into the WebView, and routes other
 * status codes to re-login or an error dialog.
 */
package com.garvoto.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvoto.sjtujj.R;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.LogCat;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;
import com.garvoto.util.NewMyPath;

import java.util.HashMap;

public class HelpInfoActivity extends Activity {
	private static final String TAG = "HelpInfoActivity";
	private String id;
	private HelpInfoItem helpInfoItem;
	private TextView tv_help_title;
	private WebView tv_help_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpinfo);
		// Read before the request body is built; with no extra, the body becomes "id=null" by
		// string concatenation.
		id = getIntent().getStringExtra("id");
		tv_help_content = (WebView) findViewById(R.id.tv_help_content);
		 WebSettings setting = tv_help_content.getSettings();
		 setting.setSupportMultipleWindows(true); // 多窗口
		 setting.setUseWideViewPort(true);//适应屏幕，内容将自动缩放
		 setting.setLoadWithOverviewMode(true); 
		 tv_help_content.setAlwaysDrawnWithCacheEnabled(false);
		 String h= "id="+id;
		 // getBytes uses the platform default charset, which is UTF-8 on Android.
		 byte[] postData = h.getBytes();
		 tv_help_content.postUrl(MyHttpClient.toServer(NewMyPath.helpinfo_path), postData);
		
		LinearLayout lv_up = (LinearLayout) findViewById(R.id.helpinfo_up);
		lv_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing screen leaves with the left-to-right
				// slide.
				HelpInfoActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	private void getHelpinfo() {
	}

	private void getData() {
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(
				HelpInfoActivity.this, "加载中");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// The session id from DB goes with the request. A 200 reply dismisses the dialog and shows
		// the data object's title and content, 400 sends the user to re-login, and 550 shows the
		// reply's desc in a dialog whose button only closes it.
		MyHttpClient.doPost2(HelpInfoActivity.this, new NetRespondPost() {

			@Override
			public void netWorkOk(String input) {
				LogCat.E(TAG, "===============>  json=" + input);
				JSONObject jsonObject = JSONObject.parseObject(input);
				String code = jsonObject.getString("code");
				if (code.equals("200")) {
					progressDialog.dismiss();
					JSONObject jsonObject1 = jsonObject.getJSONObject("data");
					helpInfoItem = JSONObject.parseObject(jsonObject1.toString(), HelpInfoItem.class);
					tv_help_title = (TextView) findViewById(R.id.tv_help_title);
					tv_help_title.setText(helpInfoItem.getTitle());
					// A null base URL with text/html and UTF-8 renders the content string directly
					// as the page.
					tv_help_content.loadDataWithBaseURL(null, helpInfoItem.getContent(), "text/html", "UTF-8", null);

				} else if (code.equals("400")) {
					Myutil.re_login(HelpInfoActivity.this);
				} else if (code.equals("550")) {
					AlertDialog alert = new AlertDialog.Builder(HelpInfoActivity.this).create();
					alert.setMessage(jsonObject.getString("desc"));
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
				Net_err.net_err(HelpInfoActivity.this);
			}
		}, NewMyPath.helpinfo_path, map, DB.getSessionid(HelpInfoActivity.this));

	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the slide animation, and the event still goes on to super.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			HelpInfoActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
}
