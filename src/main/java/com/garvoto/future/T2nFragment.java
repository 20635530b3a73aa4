/*
 * Hosts a three-page ViewPager under three text tabs, with a sliding indicator view under the
 * selected tab. Every tab change, by swipe or by click, goes through change_type, which moves the
 * indicator and recolors the tabs. The type field holds the selected tab as 1 to 3, against pager
 * positions 0 to 2. The fragment also hands a Set_tn callback to two activities so they can show
 * or hide a badge on the second tab.
 */
package com.garvoto.future;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvoto.inter.Set_tn;
import com.garvoto.sjtujj.MainActivity;
import com.garvoto.sjtujj.NmainActivity;
import com.garvoto.sjtujj.R;

import java.util.ArrayList;

public class T2nFragment extends Fragment{
	
	private TextView tv1,tv2,tv3;
	/**
	 * Selected tab, 1-based; starting at 1 makes the final show(type) highlight the first tab.
	 */
	private int type=1;
	private View view1;
	private WindowManager wm;
	private Fragment firstFragment;
	private Fragment secondFragment;
	private Fragment thirdFragment;
	private ArrayList<Fragment> fragmentList;
	
	private ViewPager pager;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_nt2, container, false);
		
		
		pager=(ViewPager) view.findViewById(R.id.t2_viewpager);
		
		
		fragmentList=new ArrayList<Fragment>();
		firstFragment=new Fragment_t2_t1();
		secondFragment=new Fragment_t2_t1();
		thirdFragment=new Fragment_t2_t1();
		
		
		
		fragmentList.add(firstFragment);
		fragmentList.add(secondFragment);
		fragmentList.add(thirdFragment);
		
		// Pages come from the activity's support fragment manager in list order, so position 0 is
		// the first tab.
		pager.setAdapter(new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragmentList));
		
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based and tabs 1-based, so position 2 selects type 3.
				change_type(position+1);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		
		
		// Both activities get the same listener, so either can toggle the second tab's badge.
		MainActivity.setCallback1(st);
		NmainActivity.setCallback1(st);
		

		tv1=(TextView) view.findViewById(R.id.t2_tv1);
		tv2=(TextView) view.findViewById(R.id.t2_tv2);
		tv3=(TextView) view.findViewById(R.id.t2_tv3);		
		view1=view.findViewById(R.id.view1);
		wm=(WindowManager)getActivity().getSystemService(Activity.WINDOW_SERVICE);
		// Needs view1 and wm from the lines above; it places the indicator under the first tab.
		setViewMargin(1);
		
		tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				change_type(1);
				// A page change here also fires onPageSelected with the same index, and the type
				// check in change_type keeps the recolor from running twice.
				pager.setCurrentItem(0);
			}
		});
		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				change_type(2);
				pager.setCurrentItem(1);
			}
		});
		tv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				change_type(3);
				pager.setCurrentItem(2);
			}
		});

		
		show(type);
		return view;
	}	
	
	/**
	 * "0" hides t2_tv2_circle and any other status shows it; the getView checks make a call that
	 * arrives while the fragment has no view do nothing.
	 */
	Set_tn st=new Set_tn() {

		@Override
		public void set(String stat) {
			View view2=null;
			if (T2nFragment.this.getView()!=null&&(T2nFragment.this.getView().findViewById(R.id.t2_tv2_circle)!=null)) {
				view2=T2nFragment.this.getView().findViewById(R.id.t2_tv2_circle);
			}
			
			if (view2!=null) {
				view2.setVisibility(stat.equals("0")?View.GONE:View.VISIBLE);
			}
		}
	};
	
	
	/**
	 * Sizes the indicator to a third of the display width and shifts it under tab num. Example:
	 * width 1080 and num 3 give width 360 and left margin 2*1080/3 = 720. The cast assumes view1
	 * sits in a RelativeLayout.
	 */
	private void setViewMargin(int num){
		int temp=wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams layoutParams=view1.getLayoutParams();
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)layoutParams;
		params.width=(temp/3);
		params.setMargins((num-1)*temp/3, 0, 0, 0);
		view1.setLayoutParams(params);
	}
	
	
	
	
	
	/**
	 * Tabs 1, 2 and 3 map to the keys valid, appoint and invalid; any other number changes
	 * nothing.
	 */
	private void show(int index){
		switch (index) {
		case 1:
			show("valid");
			break;

		case 2:
			show("appoint");
			break;
			
		case 3:
			show("invalid");
			break;
		default:
			break;
		}
	}
	
	
	
	private void show(String index){
		if (index.equals("valid")) {
			tv1.setTextColor(0xff36a5df);
			tv2.setTextColor(0xff646464);
			tv3.setTextColor(0xff646464);
		}else if (index.equals("appoint")) {
			tv1.setTextColor(0xff646464);
			tv2.setTextColor(0xff36a5df);
			tv3.setTextColor(0xff646464);
		}else if (index.equals("invalid")) {
			tv1.setTextColor(0xff646464);
			tv2.setTextColor(0xff646464);
			tv3.setTextColor(0xff36a5df);
		}
	}
	
	
	
	
	/**
	 * The indicator moves on every call, but the colors are reset only when the tab really
	 * changes.
	 */
	private void change_type(int index){
		setViewMargin(index);
		if (type!=index) {
			type=index;
			show(type);
		}
	}
	
	
	
	
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter{
		ArrayList<Fragment> list;
		public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> list) {
			super(fm);
			this.list=list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
		
	}

}
