/*
 * Shows a pull-to-refresh list of posts fetched from a server, optionally filtered by a city
 * picked from a popup. The shared `map` holds the request parameters (down_time, up_time, city).
 * The pull handlers, the city picker and the reply callback each change it and then call getData,
 * which sends it. `usePull` tells getData's response handler to append a page instead of replacing
 * the list. A static NewMyPath flag triggers a fresh load in onResume, and getLocation builds the
 * city popup once when the view is created.
 */
package com.garvoto.sjtujj.teachers_round;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvoto.net.teachers_round.TeachersRoundItemInfo;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.OtherInfo;
import com.garvoto.sjtujj.teachers_round.adapter.CityAdapter;
import com.garvoto.sjtujj.teachers_round.adapter.TeachersRoundAdapter;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.LogCat;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;
import com.garvoto.util.NewMyPath;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TeachersRoundFragment extends Fragment {

	private PullToRefreshListView mListView;
	private TextView mTVLocation;
	private static final String TAG = "TeachersRoundFragment";
	/**
	 * True only between a pull-up and its response; getData's callback reads it to append rather
	 * than replace, and every error or non-200 response clears it.
	 */
	private boolean usePull = false;
	/**
	 * Stays null until getLocation's request succeeds, so tapping the location text does nothing
	 * before that.
	 */
	private PopupWindow pw = null;

	/**
	 * Request parameters for getData. The pull handlers overwrite only the two time keys and keep
	 * any city. Choosing a city or the reply callback clears the whole map first.
	 */
	HashMap<String, String> map = null;

	TeachersRoundAdapter mAdapter = null;
	/**
	 * The list is read as newest first: pull-down takes the timestamp at index 0 and pull-up takes
	 * the one at the last index.
	 */
	private List<TeachersRoundItemInfo> mData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View root = inflater.inflate(R.layout.teachers_round_fragment_layout,
				container, false);

		/************************************************************/
		root.findViewById(R.id.teachers_round_ll_release).setOnClickListener(
				mOnClickListener);

		// Created here before onResume can run, because onResume writes to the map without a null
		// check.
		map = new HashMap<String, String>();

		mTVLocation = (TextView) root
				.findViewById(R.id.teachers_round_tv_location);
		mTVLocation.setOnClickListener(mOnClickListener);
		/************************************************************/

		mListView = (PullToRefreshListView) root
				.findViewById(R.id.teachers_round_list);

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					/** 刷新数据 */
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Empty when nothing is loaded yet. The parameter is still sent, as an
						// empty value.
						String time = "";
						String uptime = ""; // 时间升序的（用的比较少），就是在列表后面加载更多内容上需要该参数
						if (map == null) {
							map = new HashMap<String, String>();
						}
						try {
							/***************************************/
							if (mData != null && mData.size() > 0) {
								// 如果数据存在 就需要取到最新的哪条数据对应的世间戳
								time = URLEncoder.encode(mData.get(0)
										.getMore_time(), "UTF-8");

							}
							/***************************************/
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// Any city key already in the map is kept, so a refresh stays within the
						// chosen city.
						map.put("down_time", time);
						map.put("up_time", uptime);

						// usePull is normally false here, so the response replaces the list or
						// refreshes it in place.
						getData();
					}

					/** 加载更多 */
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Set before the request so the response is appended to the current list.
						usePull = true;

						// With 20 loaded items, up_time becomes the URL-encoded timestamp of item
						// 19 and down_time is blank.
						if (mData != null && mData.size() > 0) {
							try {
								map.put("down_time", "");
								map.put("up_time", URLEncoder.encode(
										mData.get(mData.size() - 1)
												.getMore_time(), "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

						} else {
							if (map == null) {
								map = new HashMap<String, String>();
							}
							// 每次接入刷新的过程的时候 都先这样的粗暴来刷新
							map.put("down_time", "");
							map.put("up_time", "");
						}
						getData();
					}
				});

		// Fetches the city list for the popup. It runs once per view creation, and its result is
		// independent of getData.
		getLocation();

		// No getData call happens in this method; setting this flag makes the onResume that
		// follows perform the first load.
		NewMyPath.isRelease = true;
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();

		LogCat.E(TAG,"===============>  看看你的数据信息       newmypath=" + NewMyPath.isRelease);
		
		// The flag is static, so any code that sets it causes a full reload on the next resume. It
		// is cleared before the request so later resumes do not reload again.
		if (NewMyPath.isRelease) {
			map.put("down_time", "");
			map.put("up_time", "");
			// 初始化传入后台下载数据的参数
			NewMyPath.isRelease = false;
			getData();// 发布完毕后在网络请求最新数据
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.teachers_round_tv_location:
				// Shows the popup only once it exists and only if it is not already open.
				if ((pw != null) && (!pw.isShowing())) {
					pw.showAsDropDown(mTVLocation, 0, 0);
				}
				break;
			case R.id.teachers_round_ll_release:
				startActivity(new Intent(getActivity(),
						ReleaseTeachRoundActivity.class));
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				break;
			default:
				break;
			}// end switch
		}// end onClick
	};// end OnClickListener

	/**
	 * The parameter shadows the field mData; it is the city list, with the nationwide entry first.
	 */
	private void createLocationView(List<OtherInfo> mData) {
		ListView lv = new ListView(getActivity());
		lv.setBackgroundColor(Color.BLACK);
		lv.setAdapter(new CityAdapter(getActivity(), mData));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (map != null) {
					// Clears the time keys and the previous city, so the request asks for the
					// newest posts of the chosen city only. The nationwide entry sends city "0".
					map.clear();
				}
				OtherInfo oi = (OtherInfo) parent.getAdapter().getItem(position);
				map.put("city", oi.getId());
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
				getData();
			}
		});
		// Half the screen width, for example 540 px on a 1080 px screen, and as tall as its
		// content.
		pw = new PopupWindow(lv, getResources().getDisplayMetrics().widthPixels >> 1,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// A background drawable is set so that touches outside the focusable popup dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());

		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
	}

	public void getData() {
		// Logs every request parameter before sending.
		Iterator<String> temp = map.keySet().iterator();
		String key, value;
		while (temp.hasNext()) {
			key = temp.next();
			value = map.get(key);
			LogCat.E(TAG, "==========key=" + key + "=======>  value=" + value);
		}

		// One progress dialog per request; both callbacks dismiss it.
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(
				getActivity(), "加载中");
		MyHttpClient
				.doGet2(getActivity(), new NetRespondPost() {


					@Override
					public void netWorkOk(String json) {
						// Ends the pull indicator before parsing, so it stops even when the
						// response is rejected.
						mListView.onRefreshComplete();

						progressDialog.dismiss();

						JSONObject jsonObject = JSONObject.parseObject(json);
						String code = jsonObject.getString("code");
						if (!code.equals("200")) {
							// a refused load-more must not make the next load append
							usePull = false;
						}
						if (code.equals("200")) {
							JSONArray dataArray = jsonObject
									.getJSONArray("data");
							List<TeachersRoundItemInfo> tempData = JSONArray
									.parseArray(dataArray.toString(),
											TeachersRoundItemInfo.class);
							if (LogCat.isDebug) {
								LogCat.E(TAG,
										"=============<>   拿到的数据量          size="
												+ (tempData == null ? 0 : tempData
														.size()));
							}
							// Append path. If nothing was loaded yet, this page becomes the list
							// and a new adapter is built.
							if (usePull) {
								usePull = false;
								if (tempData != null && tempData.size() > 0) {
									if (mData != null) {
										mAdapter.addData(tempData);
									} else {
										// 首次加载到的数据
										mData = tempData;
										mAdapter = new TeachersRoundAdapter(
												getActivity(), mData,
												mRefreshCallback);

										mListView.setAdapter(mAdapter);
									}
								} else {
									// An empty page on load-more leaves the list untouched.
									Toast.makeText(getActivity(), "没有更多数据",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// Replace path. An empty result only shows a toast and keeps the
								// old list on screen.
								if (tempData == null || tempData.size() <= 0) {
									// 拿到的数据为空 或者 数据的数量小于等于0
									// 这个时候应该提示数据为空
									Toast.makeText(getActivity(), "暂无数据",
											Toast.LENGTH_SHORT).show();

									LogCat.E(TAG,
											"==================>  2222222222222");
								} else {
									// isRefresh is a one-shot flag and is cleared here. While it is
									// set and a list already exists, the current adapter is
									// refreshed in place. Otherwise the list and adapter are
									// rebuilt.
									if (mData != null && NewMyPath.isRefresh) {
										// 如果在操作回复后 只要局部刷新即可
										LogCat.E(TAG, "==============>  只刷新数据");
										NewMyPath.isRefresh = false;
										if (mAdapter != null) {
											mAdapter.refreshData(tempData);
										}
										// refreshData emptied the old list; load-more pages after the new one
										mData = tempData;
									} else {
										// Full rebuild: the old list is emptied and a new adapter
										// is attached with the fresh page.
										if (mData != null) {
											mData.clear();
											mData = null;
										}
										mData = tempData;
										mAdapter = new TeachersRoundAdapter(
												getActivity(), mData,
												mRefreshCallback);
										mListView.setAdapter(mAdapter);
									}
								}
							}
						} else if (code.equals("400")) {
							// Code 400 sends the user to log in again. Codes other than 200, 400
							// and 550 get no feedback here.
							Myutil.re_login(getActivity());
						} else if (code.equals("550")) {
							// Code 550 shows the server's desc text in a dialog whose button only
							// closes it.
							AlertDialog alert = new AlertDialog.Builder(
									getActivity()).create();
							alert.setMessage(jsonObject.getString("desc"));
							alert.setButton(DialogInterface.BUTTON_POSITIVE,
									"确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							alert.show();
						}
					}

					@Override
					public void netWorkError() {
						// Resets the append flag so the next successful load does not append by
						// mistake.
						mListView.onRefreshComplete();
						usePull = false;
						progressDialog.dismiss();
						Net_err.net_err(getActivity());
					}
				}, "https://www.tutoring.example/TeacherCenterInterface/jiabaquanList", map,
						DB.getSessionid(getActivity()));
	}// end getData

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void getLocation() {
		// A local empty map that shadows the field; the city request carries no parameters.
		HashMap<String, String> map = new HashMap<String, String>();
		MyHttpClient
				.doGet2(getActivity(), new NetRespondPost() {
					@Override
					public void netWorkOk(String json) {
						LogCat.E(
										TAG,
										"=======================>   json="
												+ json);
						JSONObject jsonObject = JSONObject.parseObject(json);
						String code = jsonObject.getString("code");
						if (code.equals("200")) {
							JSONArray dataArray = jsonObject
									.getJSONArray("data");
							List<OtherInfo> otherInfos = JSONArray.parseArray(
									dataArray.toString(), OtherInfo.class);
							// A missing array becomes an empty list, so the popup still offers the
							// nationwide entry.
							if (otherInfos == null) {
								otherInfos = new ArrayList<OtherInfo>();
							}
							// Inserted at position 0 with id "0", so it is always the first row of
							// the popup.
							otherInfos.add(0, new OtherInfo("0", "全国"));
							createLocationView(otherInfos);
						} else if (code.equals("400")) {
							Myutil.re_login(getActivity());
						} else {
							// Unlike getData, any code other than 200 and 400 shows the server's
							// desc text.
							AlertDialog alert = new AlertDialog.Builder(
									getActivity()).create();
							alert.setMessage(jsonObject.getString("desc"));
							alert.setButton(DialogInterface.BUTTON_POSITIVE,
									"确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							alert.show();
						}
					}

					@Override
					public void netWorkError() {
						Net_err.net_err(getActivity());
					}
				}, "https://www.tutoring.example/TeacherCenterInterface/getOpenCity", map,
						DB.getSessionid(getActivity()));
	}

	/**
	 * Passed to every adapter getData creates. It clears all parameters, including the city, and
	 * then reloads.
	 */
	private TeachersRoundItemActivity.IRefreshReplierCallback mRefreshCallback = new TeachersRoundItemActivity.IRefreshReplierCallback() {

		@Override
		public void refreshReplier() {
			// 清空请求参数后重新获取数据
			if (map != null) {
				map.clear();
			}
			getData();
		}
	};

}
