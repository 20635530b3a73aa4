/*
 * Shows the user's valid orders in a pull-to-refresh list, loads them from the order endpoint, and
 * ticks a once-per-second countdown on pending ones. onCreateView builds the list and calls
 * getDataResource, which fetches orders, refills Order_net_Items1 in place, creates the adapter,
 * reports two counts through cs and starts a countdown chain on the handler tagged with cd_count.
 * A row click maps the order status through getItemViewType to one of ten detail activities. When
 * one returns, onActivityResult either finishes the host activity or calls updateDataResource,
 * which refreshes the same list and adapter without restarting the countdown.
 */
package com.garvoto.future;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvoto.inter.Check_stat;
import com.garvoto.net.Order_net;
import com.garvoto.net.T2_order;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.T2_adapter;
import com.garvoto.sjtujj.T2_nddxqActivity;
import com.garvoto.sjtujj.T2_nksskActivity;
import com.garvoto.sjtujj.T2_nksstActivity;
import com.garvoto.sjtujj.T2_nskzActivity;
import com.garvoto.sjtujj.T2_nstskzActivity;
import com.garvoto.sjtujj.T2_nstwcActivity;
import com.garvoto.sjtujj.T2_nt10Activity;
import com.garvoto.sjtujj.T2_nt11Activity;
import com.garvoto.sjtujj.T2_nt9Activity;
import com.garvoto.sjtujj.T2_nyjddActivity;
import com.garvoto.util.Countdown;
import com.garvoto.util.CustomProgressDialog;
import com.garvoto.util.DB;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;
import com.garvoto.util.NewMyPath;
import com.garvoto.util.Send_message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Fragment_t2_t1 extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * Last successfully parsed response; it also supplies the two counts passed to cs.
	 */
	private T2_order T2_order_Items1;
	/**
	 * Never reassigned: each load clears and refills this same list, which is the one handed to
	 * T2_adapter and read by the countdown handler on every tick.
	 */
	private List<Order_net> Order_net_Items1=new ArrayList<Order_net>();
	private PullToRefreshListView lv1;
    private T2_adapter adapter1=null;
    private static Check_stat cs=null;//定义一个回调变量声明
	
    /**
     * Generation counter for the countdown chain: each full load increments it and tags its first
     * tick with the new value, so ticks from an older chain fail the arg1 check and stop.
     */
    private int cd_count=0;
	/**
	 * Passed to each new T2_adapter; calling send_msg runs a full load, which builds a fresh
	 * adapter and starts a new countdown chain.
	 */
	Send_message  sm =new Send_message (){
		public void send_msg()
		{
            getDataResource();

		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				     //防止过多回传
					 if (msg.arg1 == cd_count) {   
						// Order_net_Items1 is the same list instance across loads, so a running
						// chain also picks up rows refilled by updateDataResource.
						List<Order_net> t = Order_net_Items1;
				        T2_adapter a = adapter1;
						// Only orders with status "1" or "8" count down; the empty string and the
						// expired marker are skipped, so an expired order keeps its text.
						for (int i = 0; i < t.size(); i++) {
							if (t.get(i).getOrder_status().equals("1")
									|| t.get(i).getOrder_status().equals("8")) {
								if(!t.get(i).cd.equals("")&&!t.get(i).cd.equals("订单已过期")){
								// Parses the displayed text back into a remaining time, takes off
								// 1000 per tick to match the 1000 ms repost delay and formats it
								// again; for example 5000 becomes 4000, while 1000 or less turns
								// the text into the expired marker.
								long remaintime = Countdown
										.formatterTime4(t.get(i).cd);
								if (remaintime > 1000) {
									t.get(i).cd = Countdown
											.formatterTime1(remaintime - 1000);
								} else {
									t.get(i).cd = "订单已过期";
								}}
							}
						}
						// The next tick reuses the same arg1, so the chain runs until a newer load
						// bumps cd_count. With no adapter, or once the view is destroyed, the chain stops.
						if (a != null && getView() != null) {
							a.notifyDataSetChanged();
							Message m = Message.obtain();
							m.arg1 = msg.arg1;
							m.what = 1;
							handler.sendMessageDelayed(m, 1000);
							 }
					 }
					 break;
			}
		}
	};
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) 
	{		
		  View rootView = inflater.inflate(R.layout.activity_t2, container, false); 
			/**
			 * 实例化下拉刷新组件
			 */
		  ImageView iv1;
		    lv1 = (PullToRefreshListView) rootView.findViewById(R.id.t2_t1_lv1);
			// Only pull-down is enabled, and the three labels are set on the start (header)
			// loading layout, selected by (true, false).
			lv1.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			lv1.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
			lv1.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
			lv1.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
			lv1.setOnRefreshListener(this);
			lv1.setDividerPadding(10);
			lv1.getRefreshableView().setDividerHeight(0);
			
			iv1=(ImageView) rootView.findViewById(R.id.t2_t1_iv1);
			// iv1 is shown in place of the list while the adapter has no rows.
			lv1.setEmptyView(iv1);
			AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                  // The click position runs one ahead of the data index, so position 1 opens
	                  // Order_net_Items1 item 0.
	                  position=position-1;
	                  // Types 6 and 12 have no case in the switch below, so those rows open
	                  // nothing.
	                  int typea=getItemViewType(position);

	          		// Every opened activity gets the same eight order fields as CharSequence
	          		// extras.
	          		Bundle bundle = new Bundle();
	          		bundle.putCharSequence("rid",Order_net_Items1.get(position).getR_id());
	          		bundle.putCharSequence("phone",Order_net_Items1.get(position).getPhone());
	          		bundle.putCharSequence("hours",Order_net_Items1.get(position).getHours());
	          		bundle.putCharSequence("discount",Order_net_Items1.get(position).getDiscount());
	          		bundle.putCharSequence("listentime",Order_net_Items1.get(position).getListentime());
	          		bundle.putCharSequence("parentname",Order_net_Items1.get(position).getParentname());
	          		bundle.putCharSequence("servertime",Order_net_Items1.get(position).getServertime());
	          		bundle.putCharSequence("endtime",Order_net_Items1.get(position).getEndtime());
	                switch(typea)
	                {
	                  case 1:
	                  {
	        		Intent intent= new Intent(getActivity(), T2_nddxqActivity.class);
	        		intent.putExtras(bundle);
	        		// Request code 0 is used for every detail screen; onActivityResult checks only
	        		// the result code, not this value.
	        		startActivityForResult(intent, 0);
	        	    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	                  }
	                   break;
	                  case 2:
		                  {
	        		Intent intent= new Intent(getActivity(), T2_nyjddActivity.class);
	        		intent.putExtras(bundle);
	        		startActivityForResult(intent, 0);
	        	    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		                  }
	                	  break;
	                  case 3:
		                  {
	        		Intent intent= new Intent(getActivity(), T2_nksstActivity.class);
	        		intent.putExtras(bundle);
	        		startActivityForResult(intent, 0);
	        	    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		                  }
	                	  break;
	                  case 4:
		                  {
      		Intent intent= new Intent(getActivity(), T2_nstskzActivity.class);
	        		intent.putExtras(bundle);
	        		startActivityForResult(intent, 0);
	        	    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	                  
		                  }
	                	  break;
	                  case 5:
		                  {
  	        		Intent intent= new Intent(getActivity(), T2_nstwcActivity.class);
	        		intent.putExtras(bundle);
	        		startActivityForResult(intent, 0);
	        	    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);		                         
		                  }
	                	 break;
	                  case 7:
		                  {
      		Intent intent= new Intent(getActivity(), T2_nskzActivity.class);
	        		intent.putExtras(bundle);
	        		startActivityForResult(intent, 0);
	        	    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	                          
		                  }
	                	 break;
	                  case 8:
		                  {
      		Intent intent= new Intent(getActivity(), T2_nksskActivity.class);
	        		intent.putExtras(bundle);
	        		startActivityForResult(intent, 0);
	        	    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	                          
		                  }
	                	 break;
	                  case 9:
		                  {
      		          Intent intent= new Intent(getActivity(), T2_nt9Activity.class);
	        		intent.putExtras(bundle);
	        		startActivityForResult(intent, 0);
	        	    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
		                           }  
	                   break;
	                  case 10:
		                  {
        		          Intent intent= new Intent(getActivity(), T2_nt10Activity.class);
	        		intent.putExtras(bundle);
	        		startActivityForResult(intent, 0);
	        	    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
		                      }
	                	  break;
	                  case 11:
		                  {
        		          Intent intent= new Intent(getActivity(), T2_nt11Activity.class);
	        		intent.putExtras(bundle);
	        		startActivityForResult(intent, 0);
	        	    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	  
		                   }
	                	  break;
	                }
				}
			};
			lv1.setOnItemClickListener(itemClickListener);
			// The first load runs as soon as the view is built.
			getDataResource();
					
		return rootView;
	}
	
	/**
	 * Maps an order status string to a row type by equality checks in order. For example, status
	 * "5" gives 8, which the click handler opens as T2_nksskActivity, and any unlisted status
	 * gives 12.
	 */
	public int getItemViewType(int position) {
		  List<Order_net> t = Order_net_Items1;
          return t.get(position).getOrder_status().equals("7") ? 1 :
        	     t.get(position).getOrder_status().equals("1") ? 2 :
        		 t.get(position).getOrder_status().equals("2") ? 3 :
                 t.get(position).getOrder_status().equals("3") ? 4 :
                 t.get(position).getOrder_status().equals("4") ? 5 :
            	 t.get(position).getOrder_status().equals("10") ? 6 :
            	 t.get(position).getOrder_status().equals("6") ? 7 :
            	 t.get(position).getOrder_status().equals("5") ? 8 :
            	 t.get(position).getOrder_status().equals("8") ? 9 :
            	 t.get(position).getOrder_status().equals("9") ? 10 :
            	 t.get(position).getOrder_status().equals("11") ? 11 : 12 ;
         }

	/**
	 * Full load: shows a progress dialog, then sends a GET with type=valid and the stored session
	 * id to NewMyPath.order_path; both callbacks dismiss the dialog first.
	 */
	private void getDataResource(){
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(getActivity(), "加载中");
	    HashMap<String,String> params = new HashMap<String,String>();

	    params.put("type", "valid");
	    MyHttpClient.doGet2(getActivity(),
	    		new NetRespondPost() {

					public void netWorkOk(String text) {
						
						progressDialog.dismiss();					
						// Code "400" sends the user to log in again and skips everything else,
						// including the list update.
						if (JSONObject.parseObject(text).getString("code").equals("400")) {
							Myutil.re_login(getActivity());
							return;
						}
				        T2_order_Items1 = parseJsonT2_orderItem(text);
				        // Null means the code was not "200", so the response's desc text is shown
				        // and the current list stays as it was.
				        if (T2_order_Items1 == null) {
				        	Toast.makeText(getActivity(), JSONObject.parseObject(text).getString("desc"), Toast.LENGTH_LONG).show();
				        	return;
				        }
				        
				        Order_net_Items1.clear();
   			        	Order_net[] tmp =T2_order_Items1.getLists();
   					       for(int i=0;i<tmp.length;i++){
   					    	   Order_net_Items1.add(tmp[i]);
   					       }
   					      
				        // A new adapter is built on every full load and bound to the list; sm lets
				        // the adapter request another full load.
				        adapter1 = new T2_adapter(getActivity(), Order_net_Items1,sm);
				        lv1.setAdapter(adapter1);
				        adapter1.notifyDataSetChanged();
				        
						String p=T2_order_Items1.getAppointcount();//未服务
                        String v=T2_order_Items1.getUnread();//未读评价

						// Passes the appointcount value with 2 and the unread value with 4; cs is
						// static, so it is whatever setCallback last stored.
						cs.check_stat(2, p);
						cs.check_stat(4, v);
						
						// Incrementing cd_count retires any running countdown chain. The message
						// sent right away starts a new one, and later ticks follow every 1000 ms.
						cd_count++;
						Message m = Message.obtain();
					    m.arg1 = cd_count;
					    m.what = 1;
					    handler.sendMessage(m);
					    
					}
					public void netWorkError() {
						progressDialog.dismiss();
						Net_err.net_err(getActivity());
					}

				}, NewMyPath.order_path , params,DB.getSessionid(getActivity()));
	}
	/**
	 * Reload after a detail screen returns. It uses the same request and error handling as
	 * getDataResource but reuses adapter1, which must come from an earlier successful full load.
	 * It leaves the running countdown chain alone, and that chain keeps ticking over the refilled
	 * list.
	 */
	private void updateDataResource(){
		final CustomProgressDialog progressDialog = CustomProgressDialog.show(getActivity(), "加载中");
	    HashMap<String,String> params = new HashMap<String,String>();

	    params.put("type", "valid");
	    MyHttpClient.doGet2(getActivity(),
	    		new NetRespondPost() {

					public void netWorkOk(String text) {
						
						progressDialog.dismiss();					
						if (JSONObject.parseObject(text).getString("code").equals("400")) {
							Myutil.re_login(getActivity());
							return;
						}
				        T2_order_Items1 = parseJsonT2_orderItem(text);
				        if (T2_order_Items1 == null) {
				        	Toast.makeText(getActivity(), JSONObject.parseObject(text).getString("desc"), Toast.LENGTH_LONG).show();
				        	return;
				        }
				        
				        Order_net_Items1.clear();
   			        	Order_net[] tmp =T2_order_Items1.getLists();
   					       for(int i=0;i<tmp.length;i++){
   					    	   Order_net_Items1.add(tmp[i]);
   					       }
				        adapter1.notifyDataSetChanged();
                         
						String p=T2_order_Items1.getAppointcount();//未服务
                        String v=T2_order_Items1.getUnread();//未读评价

						cs.check_stat(2, p);
						cs.check_stat(4, v);
					}
					public void netWorkError() {
						progressDialog.dismiss();
						Net_err.net_err(getActivity());
					}

				}, NewMyPath.order_path , params,DB.getSessionid(getActivity()));
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	    // Result codes 2 and 3 are passed up to the host activity, which then finishes without the
	    // reload below.
	    if(resultCode==2){
		getActivity().setResult(2, null);  
		getActivity().finish();
		return;
	     }
	    if(resultCode==3){
		getActivity().setResult(3, null);  
		getActivity().finish();
		return;
	     }
		// Any other result code, including a cancelled return, reloads the list in place.
		updateDataResource();
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	
	/**
	 * Returns null unless the code is "200"; otherwise maps the data object onto T2_order with
	 * fastjson.
	 */
	public T2_order parseJsonT2_orderItem(String t) {
		 T2_order T2_order_Items = null;
		 JSONObject jsonobject = JSONObject.parseObject(t);
        if(jsonobject.getString("code").equals("200")){
           JSONObject data1 = jsonobject.getJSONObject("data"); 
           T2_order_Items= JSONObject.parseObject(data1.toString(),T2_order.class);
         	
           }
		return T2_order_Items;
	}
	
	/**
	 * Reads data as an array of Order_net; returns null when the code is not "200" or data is
	 * missing.
	 */
	public List<Order_net> parseJsonOrder_netItem(String t) {
		 List<Order_net> Order_net_Items = null;
		 JSONObject jsonobject = JSONObject.parseObject(t);
            if(jsonobject.getString("code").equals("200")){
                JSONArray jsonarray = jsonobject.getJSONArray("data");
	           if(jsonarray==null)
	        	   return null;
	           Order_net_Items= JSONArray.parseArray(jsonarray.toString(),Order_net.class);
	           }		
	           return Order_net_Items;
	}
	
	/**
	 * A null argument is ignored, keeping the previous callback; the field is static, so one
	 * callback serves every instance of this fragment.
	 */
	public static void setCallback(Check_stat ci){
		if(ci!=null){
		cs=ci;
	     }
	}

}
