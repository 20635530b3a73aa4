/*
 * Shows an alert telling the user the network connection failed and asking them to check their
 * network.
 */
package com.garvoto.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Net_err {
	public static void net_err(Context mContext)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();  
	    alertDialog .setTitle("注意");
	    alertDialog .setMessage("网络连接错误，请检查您的网络状态！");   
	    // The listener does nothing, so pressing the button only dismisses the dialog.
	    alertDialog .setButton(AlertDialog.BUTTON_POSITIVE,"确认", new DialogInterface.OnClickListener()   
	    {  

	        @Override  
	        public void onClick(DialogInterface dialog, int which)   
	        {        
	        }}); 
	    alertDialog .show();  
	}
}
