/*
 * Requests a verification code over HTTP POST and runs a 60-second countdown on the button that
 * started the request. The constructor disables the button. doInBackground starts an
 * AsyncTimerThread, posts the phone number and reads the reply through getResponseData. The timer
 * publishes one value per second to onProgressUpdate, which relabels the button and re-enables it
 * at zero. onPostExecute parses the JSON reply: on success the countdown keeps running, and on
 * failure it shows a toast, sets the timer's dieThread flag and re-enables the button at once.
 */
package com.garvoto.sjtujj.register.dao;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.garvoto.sjtujj.ApplicationContext;
import com.garvoto.util.DB;
import com.garvoto.util.LogCat;
import com.garvoto.util.MyHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessIdentifyingCodeDao extends AsyncTask<String, Integer, String> {

	private final static String TAG = "AccessIdentifyingCodeDao";

	private Button mBtnIdentifying;
	private AsyncTimerThread mThread = null;

	/**
	 * Disabling the button before execute() keeps a second tap from starting another request while
	 * this one and its countdown are running.
	 */
	public AccessIdentifyingCodeDao(Button btn) {
		mBtnIdentifying = btn;
		mBtnIdentifying.setClickable(false);
	}

	@Override
	protected String doInBackground(String... params) {
		// The countdown starts before the request, so it runs alongside the network call rather
		// than after it.
		mThread = new AsyncTimerThread();
		mThread.start();
		LogCat.E(TAG, "              url=" + params[0]);
		HttpPost hp = new HttpPost(MyHttpClient.toServer(params[0]));
		try {
			// params[1] is the phone number. When it is null or empty, or absent because the array
			// has one element (caught below), the POST goes out with no form body.
			if (params[1] != null && !params[1].equals("")) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("phone", params[1]));
				hp.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpClient hc = new DefaultHttpClient();
		String temp = null;
		try {
			HttpResponse response = hc.execute(hp);
			// If execute throws, temp stays null and the failure branches of onPostExecute handle
			// the result.
			temp = getResponseData(response);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		hc.getConnectionManager().shutdown();
		return temp;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			String temp = null;
			JSONObject obj = new JSONObject(result);
			// A "code" of "200" counts as success only if "data" is also present, since getString
			// throws otherwise and the JSON failure branch runs. On success the method returns
			// early and leaves the countdown running to zero.
			if (obj.getString("code").equals("200")) {
				temp = obj.getString("data");
				temp = "ok";
			} else {
				temp = obj.getString("desc");
			}
			if (temp != null && temp.equals("ok")) {
				return;
			}
			Toast.makeText(ApplicationContext.getInstance(), temp,
					Toast.LENGTH_SHORT).show();
			// The timer reads the volatile dieThread after each one-second sleep and ends its loop
			// instead of publishing, so it stops within about a second.
			synchronized (mThread) {
				mThread.dieThread = true;
				Thread.interrupted();
			}
			mBtnIdentifying.setText("重新获取");
			mBtnIdentifying.setClickable(true);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(ApplicationContext.getInstance(), "获取验证码失败",
					Toast.LENGTH_SHORT).show();
			synchronized (mThread) {
				mThread.dieThread = true;
				Thread.interrupted();
			}
			mBtnIdentifying.setText("重新获取");
			mBtnIdentifying.setClickable(true);
		} catch (NullPointerException e) {
			e.printStackTrace();
			Toast.makeText(ApplicationContext.getInstance(), "获取验证码失败",
					Toast.LENGTH_SHORT).show();
			synchronized (mThread) {
				mThread.dieThread = true;
				Thread.interrupted();
			}
			mBtnIdentifying.setText("重新获取");
			mBtnIdentifying.setClickable(true);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		int time = values[0];
		// The timer publishes 60, 59 and so on down to 0. Each positive value relabels the button
		// with the seconds left, and 0 restores the retry label and makes the button clickable.
		if (time > 0) {
			mBtnIdentifying.setText(time + "秒后重发");
		} else {
			mBtnIdentifying.setClickable(true);
			mBtnIdentifying.setText("重新获取");
		}
	}

	class AsyncTimerThread extends Thread {

		public volatile boolean dieThread;

		@Override
		public void run() {
			// There are 61 ticks, from 60 to 0 inclusive, each after a one-second sleep, so the
			// button re-enables about 61 seconds after the start.
			for (int i = 60; i >= 0; i--) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (dieThread) {
					break;
				} else {
					publishProgress(i);
				}
			}

		}

	}

	private String getResponseData(HttpResponse hr) {
		StringBuffer sb = new StringBuffer("");
		// Only a 200 status reads the body. Any other status returns an empty string, which new
		// JSONObject rejects with a JSONException in onPostExecute.
		if (hr.getStatusLine().getStatusCode() == 200) {
			Header[] headers = hr.getAllHeaders();
			for (Header header : headers) {
				// Only the first Set-Cookie header is passed to DB.setSessionid, with ';' appended
				// to its value.
				if (header.getName().equalsIgnoreCase("Set-Cookie")) {
					String temp = header.getValue() + ";";
					DB.setSessionid(ApplicationContext.getInstance(), temp);
					break;
				}
			}
			InputStream is = null;
			BufferedReader br = null;
			HttpEntity e = hr.getEntity();
			try {
				is = e.getContent();
				br = new BufferedReader(new InputStreamReader(is));
				String temp = null;
				// readLine drops line breaks, so the lines of a multi-line body are joined without
				// separators.
				while ((temp = br.readLine()) != null) {
					sb.append(temp);
				}
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				try {

					if (br != null) {
						br.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		Log.e(TAG, "===============> 得到的数据信息是 temp=" + sb.toString());
		return sb.toString();
	}
}
