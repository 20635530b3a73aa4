/*
 * Groups two image views and seven text views as public fields, so the widgets of one layout
 * travel together.
 */
package com.garvoto.sjtujj;

import android.widget.ImageView;
import android.widget.TextView;

class Class_viewHolder2 {
	public ImageView imageView1;
	public TextView textViewstart;
	public TextView textViewend;
	public TextView textViewtv1;
	public TextView textViewtv2;
	public TextView textViewTitle1;
	public TextView textViewTitle2;
	public ImageView imageView2;
	public TextView textViewtvl;
}
