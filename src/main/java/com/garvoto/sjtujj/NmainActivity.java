/*
 * Runs the main screen with three tabs. select switches between two fragments in one frame and the
 * 我的 list, and the click listener either switches tabs or opens a settings screen. onCreate
 * registers this screen with Fragment_t2_t1 so that check_stat receives counts and sets the two
 * badges. The order count is also passed on to whatever Set_tn was last given to setCallback1.
 */
package com.garvoto.sjtujj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.garvoto.future.Fragment_t2_t1;
import com.garvoto.future.T2nFragment;
import com.garvoto.help.HelpInfoActivity;
import com.garvoto.inter.Check_stat;
import com.garvoto.inter.Set_tn;
import com.garvoto.sjtujj.register.PerfectPersonalInfoActivity;
import com.garvoto.sjtujj.register.PerfectTeachInfoActivity;
import com.garvoto.sjtujj.teachers_round.TeachersRoundFragment;
import com.garvoto.util.NewMyPath;

/**
 * 主界面：订单、家吧、我的三个标签。订单列表每次加载后通过 check_stat 更新角标。
 */
public class NmainActivity extends FragmentActivity implements Check_stat {

	/** The 预约 badge of the order tabs. */
	private static Set_tn callback1 = null;

	private final Fragment[] mFragments = { new T2nFragment(), new TeachersRoundFragment() };
	private TextView[] mTabs;
	private TextView mTVOrderBadge, mTVMineBadge;
	private View mFrame, mMine;

	public static void setCallback1(Set_tn st) {
		// The field is static, so the receiver outlives any one instance of this screen and is
		// replaced by each later call; passing null clears it.
		callback1 = st;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nmain);
		// Registered before select(0) adds the order fragment, so counts from that fragment have a
		// receiver from the start.
		Fragment_t2_t1.setCallback(this);
		mFrame = findViewById(R.id.main_fl);
		mMine = findViewById(R.id.main_mine);
		mTVOrderBadge = (TextView) findViewById(R.id.main_tv_order_badge);
		mTVMineBadge = (TextView) findViewById(R.id.main_tv_mine_badge);
		mTabs = new TextView[] { (TextView) findViewById(R.id.main_tv_order), (TextView) findViewById(R.id.main_tv_round),
				(TextView) findViewById(R.id.main_tv_mine) };
		for (TextView tab : mTabs) {
			tab.setOnClickListener(mOnClickListener);
		}
		int[] rows = { R.id.main_mine_personal, R.id.main_mine_teach, R.id.main_mine_pwd, R.id.main_mine_help };
		for (int row : rows) {
			findViewById(row).setOnClickListener(mOnClickListener);
		}
		// Opens on the order tab, which also adds the first fragment.
		select(0);
	}

	/** Pages 0 and 1 are fragments, added when first shown; page 2 is the 我的 list. */
	private void select(int index) {
		for (int i = 0; i < mTabs.length; i++) {
			// The chosen tab gets the first colour and the others get the second.
			mTabs[i].setTextColor(i == index ? 0xff36a5df : 0xff646464);
		}
		// Index 2 hides the fragment frame and shows the 我的 list instead.
		mFrame.setVisibility(index < 2 ? View.VISIBLE : View.GONE);
		mMine.setVisibility(index < 2 ? View.GONE : View.VISIBLE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Each fragment is added on its first selection and only shown or hidden after that, never
		// added again; fragments not yet added are left alone. For example, the first select(1)
		// after start adds fragment 1 and hides fragment 0, and select(2) hides both without
		// adding anything.
		for (int i = 0; i < mFragments.length; i++) {
			if (i == index && !mFragments[i].isAdded()) {
				transaction.add(R.id.main_fl, mFragments[i]);
			} else if (i == index) {
				transaction.show(mFragments[i]);
			} else if (mFragments[i].isAdded()) {
				transaction.hide(mFragments[i]);
			}
		}
		transaction.commit();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.main_tv_order:
				select(0);
				break;
			case R.id.main_tv_round:
				select(1);
				break;
			case R.id.main_tv_mine:
				select(2);
				break;
			case R.id.main_mine_personal:
				intent = new Intent(getApplicationContext(), PerfectPersonalInfoActivity.class);
				break;
			case R.id.main_mine_teach:
				intent = new Intent(getApplicationContext(), PerfectTeachInfoActivity.class);
				break;
			case R.id.main_mine_pwd:
				intent = new Intent(getApplicationContext(), UpdatePwdActivity.class);
				break;
			case R.id.main_mine_help:
				intent = new Intent(getApplicationContext(), HelpInfoActivity.class);
				intent.putExtra("id", NewMyPath.help_id);
				break;
			}
			// Tab clicks leave intent null, so only the four 我的 rows start a screen.
			if (intent != null) {
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
	};

	/** Page 2 is the unserved order count, page 4 the unread review count; "0" hides a badge. */
	@Override
	public void check_stat(int pager_num, String stat) {
		if (pager_num == 2) {
			setBadge(mTVOrderBadge, stat);
			// The order badge is updated even when no Set_tn receiver is registered.
			if (callback1 != null) {
				callback1.set(stat);
			}
		} else if (pager_num == 4) {
			setBadge(mTVMineBadge, stat);
		}
	}

	private void setBadge(TextView badge, String stat) {
		badge.setText(stat);
		// The text is set either way, but only the exact string "0" hides the badge; "00" or ""
		// would still show it.
		badge.setVisibility(stat.equals("0") ? View.GONE : View.VISIBLE);
	}
}
