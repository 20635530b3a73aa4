/*
 * Composes a post of text, emoji from a pager the user can show or hide, and images chosen in
 * PickImageActivity; release then uploads the post off the main thread. mImages is replaced by
 * each pick result and read by the upload thread. UpLoadFile.mContext must be set before post1
 * runs, because post1 reads the session through it. The upload result comes back through handler,
 * where the progress dialog closes and the screen then either finishes with NewMyPath.isRelease
 * set, asks the user to log in again, or shows the server's message.
 */
package com.garvoto.sjtujj.teachers_round;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garvoto.net.teachers_round.PickImgInfo;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.teachers_round.adapter.EmojiViewPagerAdapter;
import com.garvoto.sjtujj.teachers_round.adapter.TeachersRoundAdapter;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.LogCat;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.Net_err;
import com.garvoto.util.NewMyPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布家吧：文字（可插入表情）和从图库选的图片，一起上传
 */
public class ReleaseTeachRoundActivity extends Activity {

	private static final String TAG = "ReleaseTeachRoundActivity";

	private EditText mETText;
	private ViewPager mViewPager;
	private GridView mGVImg;
	/**
	 * Starts empty so that release and the upload loop work before any picture is chosen.
	 */
	private PickImgInfo[] mImages = new PickImgInfo[0];
	/**
	 * Created with the activity on the main thread, so runnables posted from the upload thread run
	 * there and may touch views.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_teach_round);
		mETText = (EditText) findViewById(R.id.release_et);
		mViewPager = (ViewPager) findViewById(R.id.release_vp);
		mGVImg = (GridView) findViewById(R.id.release_gv);
		EmojiUtil emojiUtil = EmojiUtil.getInstance(this);
		// The emoji helper is tied to the text box before its pages go into the pager.
		emojiUtil.setShowEmojiView(mETText);
		mViewPager.setAdapter(new EmojiViewPagerAdapter(emojiUtil.getPageViews()));
		findViewById(R.id.release_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.release_tv_ok).setOnClickListener(mOnClickListener);
		findViewById(R.id.release_iv_feeling).setOnClickListener(mOnClickListener);
		findViewById(R.id.release_iv_add).setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.release_back:
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.release_iv_feeling:
				// Each tap switches the emoji pager between shown and gone.
				mViewPager.setVisibility(mViewPager.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.release_iv_add:
				startActivityForResult(new Intent(getApplicationContext(), PickImageActivity.class), 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.release_tv_ok:
				release();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PickImageActivity answers with result code 1 and the chosen images under "result".
		if (requestCode == 1 && resultCode == 1 && data != null) {
			// Replaces the previous selection rather than adding to it.
			mImages = (PickImgInfo[]) data.getSerializableExtra("result");
			List<String> paths = new ArrayList<String>();
			for (PickImgInfo info : mImages) {
				paths.add(info.getPath());
			}
			mGVImg.setAdapter(new TeachersRoundAdapter.ImageAdapter(this, paths));
		}
	}

	private void release() {
		String content = mETText.getText().toString().trim();
		// Text alone, pictures alone, or both are accepted; only a post with neither stops here.
		if (content.equals("") && mImages.length == 0) {
			Toast.makeText(getApplicationContext(), "请输入发布内容", Toast.LENGTH_SHORT).show();
			return;
		}
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(this, "发布中");
		UpLoadFile.mContext = getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					// Each picture is read whole into memory and sent as field img0, img1 and so
					// on. It goes with its file name and no content type, which FormFile turns
					// into application/octet-stream.
					FormFile[] files = new FormFile[mImages.length];
					for (int i = 0; i < files.length; i++) {
						String path = mImages[i].getPath();
						files[i] = new FormFile(new File(path).getName(), MyHttpClient.readAll(new FileInputStream(path)),
								"img" + i, null);
					}
					result = UpLoadFile.post1("https://www.server.example/TeacherCenterInterface/jiabaquanRelease",
							params, files);
				} catch (IOException e) {
					LogCat.E(TAG, "==========>  " + e);
				}
				// A final copy, since the posted runnable can only capture final locals.
				final String json = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (json == null) {
							Net_err.net_err(ReleaseTeachRoundActivity.this);
							return;
						}
						JSONObject jsonObject = JSONObject.parseObject(json);
						String code = jsonObject.getString("code");
						if (code.equals("200")) {
							NewMyPath.isRelease = true;
							finish();
							overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
						} else if (code.equals("400")) {
							// Code 400 sends the user to log in again instead of showing a
							// message.
							Myutil.re_login(ReleaseTeachRoundActivity.this);
						} else {
							AlertDialog alert = new AlertDialog.Builder(ReleaseTeachRoundActivity.this).create();
							alert.setMessage(jsonObject.getString("desc"));
							alert.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							alert.show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 上传的一个文件
	 */
	public static class FormFile {
		private final String filename;
		private final byte[] data;
		private final String parameterName;
		private final String contentType;

		public FormFile(String filename, byte[] data, String parameterName, String contentType) {
			this.filename = filename;
			this.data = data;
			this.parameterName = parameterName;
			// A null type becomes application/octet-stream, which is the type every upload from
			// this screen gets.
			this.contentType = contentType == null ? "application/octet-stream" : contentType;
		}
	}

	/**
	 * multipart/form-data 上传，带上保存的会话
	 */
	public static class UpLoadFile {
		public static Context mContext;

		/** Sends the fields and files as one multipart POST and returns the reply body. */
		public static String post1(String url, Map<String, String> params, FormFile[] files) throws IOException {
			// The current time in the boundary makes each request's separator different.
			String boundary = "----sjtujj" + System.currentTimeMillis();
			HttpURLConnection conn = (HttpURLConnection) new URL(MyHttpClient.toServer(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			String session = DB.getSessionid(mContext);
			// The Cookie header is sent only when a session id was stored.
			if (session != null) {
				conn.setRequestProperty("Cookie", session);
			}
			OutputStream out = conn.getOutputStream();
			// Every field and file becomes one part opened by --boundary, and a final --boundary--
			// ends the body. For content "hi" and one file a.jpg, the body is --B, the content
			// part header, a blank line and hi; then --B, the img0 part header with filename a.jpg
			// and Content-Type application/octet-stream, the file's bytes, and finally --B--.
			for (Map.Entry<String, String> e : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
			}
			if (files != null) {
				for (FormFile file : files) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.parameterName
							+ "\"; filename=\"" + file.filename + "\"\r\nContent-Type: " + file.contentType + "\r\n\r\n")
							.getBytes("UTF-8"));
					out.write(file.data);
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws an IOException from getInputStream on an error status, so
			// such replies reach release as a failure rather than as a body.
			return new String(MyHttpClient.readAll(conn.getInputStream()), "UTF-8");
		}
	}
}
