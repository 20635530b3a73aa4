/*
 * Lets the user pick images from the external media store in pages of 30, newest first, and
 * returns the selection to the calling activity. onCreate counts all images to set pageTotal and
 * loads page 1, and the scroll listener loads the next page once the last item is visible. Each
 * page is queried on a new background thread and handed to the Handler on the main thread. The
 * Handler creates the adapter for the first page and appends later pages to the same list. id,
 * pageTotal and loading are shared by the listener, onCreate and the Handler.
 */
package com.garvoto.sjtujj.teachers_round;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvoto.net.teachers_round.PickImgInfo;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.teachers_round.adapter.SelectImgAdapter;
import com.garvoto.util.LogCat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表示从本地图库选择发布照片
 * 
 */
public class PickImageActivity extends Activity {

	private static final String TAG = "PickImageActivity";

	private GridView mGridView;
	private LinearLayout mLLCancel;
	private TextView mTVOk;

	/**
	 * Holds 1 only until onCreate replaces it with the computed page count.
	 */
	private int pageTotal = 1;

	/**
	 * Next page number to request, starting at 1.
	 */
	int id = 1;
	/** A page queued by scrolling has not arrived yet. */
	private boolean loading = false;
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Requiring firstVisibleItem != 0 means a grid whose items all fit on screen never
			// requests more pages.
			if (firstVisibleItem != 0
					&& firstVisibleItem + visibleItemCount == totalItemCount) {
				// onScroll fires repeatedly. id is advanced at once, so each page is queued only
				// once, and the next page only after this one has arrived, so pages append in order.
				if (id <= pageTotal && !loading) {
					loading = true;
					queryImg(id);
					id++;
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pick_image_activity_ok:
				// With no adapter, no page has arrived yet, so there is nothing to select.
				List<PickImgInfo> tempData = adapter == null ? null : adapter.getSelected();
				if (tempData == null) {
					Toast.makeText(getApplicationContext(), "请选择发布图片",
							Toast.LENGTH_SHORT).show();
					return;
				}
				LogCat.D(TAG, "===============>          data size="
						+ tempData.size());
				// Arrays are Serializable, so the selection travels as a PickImgInfo[] under
				// "result" and is read back with getSerializableExtra. Result code 1 equals
				// RESULT_FIRST_USER.
				Intent intent = new Intent();
				// Serializable类型的
				intent.putExtra(
						"result",
						(Serializable) tempData
								.toArray(new PickImgInfo[tempData.size()]));
				setResult(1, intent);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				break;
			case R.id.pick_image_activity_ll:
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				break;
			}
		}
	};

	SelectImgAdapter adapter = null;

	List<PickImgInfo> mData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_image_activity_layout);
		mGridView = (GridView) findViewById(R.id.pick_image_activity_gv);
		mLLCancel = (LinearLayout) findViewById(R.id.pick_image_activity_ll);
		mLLCancel.setOnClickListener(mOnClickListener);
		mTVOk = (TextView) findViewById(R.id.pick_image_activity_ok);
		mTVOk.setOnClickListener(mOnClickListener);
		mGridView.setOnScrollListener(mOnScrollListener);
		Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null);

		// A null cursor leaves no page loaded and the grid without an adapter.
		if (cursor != null) {
			int count = cursor.getCount();
			// Rounds up: 65 images give 65/30 = 2 with remainder 5, so 3 pages. A count of 0 gives
			// pageTotal 0, and the first queryImg call then takes its toast branch instead of
			// loading.
			pageTotal = (count % 30) == 0 ? count / 30 : count / 30 + 1;
			cursor.close();
			LogCat.D(TAG, "==========>  中共几页=" + pageTotal);
			queryImg(id);
			id++;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Clearing loading even for an empty page lets the scroll listener queue the next
				// one.
				loading = false;
				List<PickImgInfo> pis = (List<PickImgInfo>) msg.obj;
				if (pis != null && pis.size() > 0) {
					// The first non-empty page builds the adapter over that same list, which
					// becomes mData. Later pages added to mData therefore show after
					// notifyDataSetChanged.
					if (mData != null) {
						mData.addAll(pis);
						adapter.notifyDataSetChanged();
					} else {
						mData = pis;
						adapter = new SelectImgAdapter(PickImageActivity.this,
								pis);
						mGridView.setAdapter(adapter);
					}
				}
				break;
			}
			return true;

		}
	});

	/**
	 * The parameter shadows the field id, so the thread uses the page number passed at call time
	 * and is unaffected by later increments.
	 */
	private void queryImg(final int id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				LogCat.E(TAG, "===========>   id=" + id + "        pageTotal="
						+ pageTotal);
				if (id <= pageTotal) {
					// The LIMIT clause rides in the sort-order string. Page 3 gives "_id desc
					// limit 60,30", which selects the 61st to 90th images by descending _id.
					Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
							null, null, null, "_id desc limit " + (id - 1) * 30
									+ ",30");
					if (cursor != null) {

						List<PickImgInfo> data = new ArrayList<PickImgInfo>();
						while (cursor.moveToNext()) {
							PickImgInfo pi = new PickImgInfo(
									cursor.getString(cursor.getColumnIndex(Images.Media._ID)),
									cursor.getString(cursor.getColumnIndex(Images.Media.DATA)),
									cursor.getString(cursor
											.getColumnIndex(Images.Media.DISPLAY_NAME)),
									cursor.getInt(cursor
											.getColumnIndex(Images.Media.SIZE)));
							data.add(pi);
						}
						cursor.close();
						// Even an empty page is delivered, since the Handler relies on that
						// message to clear loading.
						handler.sendMessage(handler.obtainMessage(1, data));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(0, "没有查询到数据"));
				}
			}
		}).start();
	}
}
