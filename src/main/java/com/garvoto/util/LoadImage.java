/*
 * Reads an image from an http(s) URL, a file: URI or a plain path on a new thread, decodes it
 * downsampled toward w×h, and sets it on the view through the main looper. A failure is logged and
 * leaves the view unchanged. setImageView (fixed 200×200) and setImageView3 both delegate to
 * setImageView2.
 */
package com.garvoto.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

/**
 * 加载图片：http 地址或本地路径（也可为 file:// URI），在后台线程解码为约 w×h 大小后显示
 */
public class LoadImage {

	private static final String TAG = "LoadImage";

	public static void setImageView(Context context, String path, ImageView view) {
		setImageView2(context, path, view, 200, 200);
	}

	public static void setImageView2(Context context, final String path, final ImageView view, final int w, final int h) {
		// A null or empty path returns at once, and no thread is started.
		if (path == null || path.equals("")) {
			return;
		}
		// The handler is bound to the main looper so the bitmap is set on the thread that owns the
		// view.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in;
					if (path.startsWith("http://") || path.startsWith("https://")) {
						in = new URL(MyHttpClient.toServer(path)).openStream();
					} else if (path.startsWith("file:")) {
						in = new FileInputStream(new File(URI.create(path)));
					} else {
						in = new FileInputStream(path);
					}
					bitmap = getInputStreamOption(path, in, w, h);
				} catch (IOException e) {
					LogCat.E(TAG, "==========>  " + path + "  " + e);
				}
				final Bitmap result = bitmap;
				// The bitmap is null when reading failed or the bytes could not be decoded, and
				// nothing is then posted.
				if (result != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(result);
						}
					});
				}
			}
		}).start();
	}

	public static void setImageView3(Context context, String path, ImageView view, int w, int h) {
		setImageView2(context, path, view, w, h);
	}

	/** Reads the stream whole, then decodes it with the largest power-of-two sample that keeps it at least w×h. */
	public static Bitmap getInputStreamOption(String path, InputStream in, int w, int h) throws IOException {
		byte[] data = MyHttpClient.readAll(in);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		int sample = 1;
		// The loop doubles the sample while the halved size still covers w×h. For 1600×1200 with
		// w=h=200 it tries 2 (800×600) and 4 (400×300), then stops at 8 because 150 < 200,
		// decoding at 400×300. If the bounds decode fails, outWidth is -1 and the sample stays 1.
		while (opt.outWidth / (sample * 2) >= w && opt.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
	}
}
