/*
 * Groups public references to two image views and seven text views in one object.
 */
package com.garvoto.expired;

import android.widget.ImageView;
import android.widget.TextView;

class T3_2viewHolder2 {
	public ImageView imageView1;
	public ImageView imageView2;
	public TextView textViewTitle1;
	public TextView textViewTitle2;
	public TextView textViewtvl;
	public TextView textViewtv1;
	public TextView textViewtv2;
	public TextView textViewstart;
	public TextView textViewend;
}
