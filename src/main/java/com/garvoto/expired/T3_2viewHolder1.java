/*
 * Groups public references to one linear layout and one text view.
 */
package com.garvoto.expired;

import android.widget.LinearLayout;
import android.widget.TextView;

class T3_2viewHolder1 {
	public LinearLayout ll;
	public TextView textView1;
}
