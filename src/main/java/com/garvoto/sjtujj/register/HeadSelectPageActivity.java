/*
 * Opens the gallery picker on first creation, then turns the picked image into a small JPEG and
 * finishes with its file URI or with RESULT_CANCELED. It has no layout of its own. The aspect
 * values come from the starting Intent and default to 1 each.
 */
package com.garvoto.sjtujj.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.garvoto.util.LogCat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从图库选一张图片，按 aspectX:aspectY 居中裁剪并缩放为 aspectX×aspectY，存为应用目录下的 JPEG，
 * 以 file:// URI 放在 photo_path 中返回 RESULT_OK
 */
public class HeadSelectPageActivity extends Activity {

	private static final String TAG = "HeadSelectPageActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped when the activity is recreated from saved state, so a rotation does not open a
		// second picker.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri photo = null;
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				photo = crop(data.getData());
			} catch (IOException e) {
				LogCat.E(TAG, "==========>  " + e);
			}
		}
		// A cancelled picker, a null URI, an unreadable image or a write error all end here as
		// RESULT_CANCELED.
		if (photo == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("photo_path", photo.toString()));
		}
		finish();
	}

	private Uri crop(Uri source) throws IOException {
		int aspectX = getIntent().getIntExtra("aspectX", 1);
		int aspectY = getIntent().getIntExtra("aspectY", 1);
		InputStream in = getContentResolver().openInputStream(source);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The largest centred part of the picture with the asked aspect ratio.
		if (width * aspectY > height * aspectX) {
			// For example, a 400×300 image with aspect 3:4 gives 1600 > 900, so width becomes
			// 300*3/4 = 225, and the crop starts at x (400-225)/2 = 87, y 0.
			width = height * aspectX / aspectY;
		} else {
			height = width * aspectY / aspectX;
		}
		Bitmap part = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
				width, height);
		Bitmap scaled = Bitmap.createScaledBitmap(part, aspectX, aspectY, true);
		// The time-stamped name puts each pick in a new file in the app's private files directory.
		File file = new File(getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Uri.fromFile(file);
	}
}
