/*
 * Shows the image paths from the intent full screen in a swipeable pager on black, starting at the
 * page given by image_position. Each page is a new ImageView built when the pager asks for it and
 * removed when it leaves. Its picture loads in the background at about 800×800. A tap on any page
 * closes the activity.
 */
package com.garvoto.sjtujj.teachers_round;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvoto.util.LoadImage;

import java.util.ArrayList;

/**
 * 查看大图：image_list 中的图片逐张翻看，从 image_position 开始，点击图片返回
 */
public class ZoomImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is null when the extra is absent; getCount then returns 0, so instantiateItem never
		// reads from it.
		final ArrayList<String> images = getIntent().getStringArrayListExtra("image_list");
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images == null ? 0 : images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ZoomImageActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				LoadImage.setImageView2(ZoomImageActivity.this, images.get(position), image, 800, 800);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// This must come after setAdapter, because ViewPager ignores setCurrentItem while it has
		// no adapter or no pages.
		pager.setCurrentItem(getIntent().getIntExtra("image_position", 0));
		setContentView(pager);
	}
}
