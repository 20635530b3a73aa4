/*
 * Groups three text views as public fields so they travel together.
 */
package com.garvoto.sjtujj;

import android.widget.TextView;

class MyHolder
{
	public TextView tv1;
	public TextView tv2;
	public TextView tv3;
}
