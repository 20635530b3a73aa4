/*
 * Binds a list of post items to list rows, showing avatar, author, school, time, emoji-rendered
 * text, like count, reply count and up to three image thumbnails. getView fills each row from the
 * item list and hands every image to ImageSpanAsyncLoad. That loader inlines each thumbnail into
 * one TextView as an ImageSpan and swaps in the downloaded bitmap when its background task
 * finishes. onClick serves both the like button and the row: a like posts to the server through
 * setPraiseUp and asks the owning screen to refresh, while a row tap opens the detail screen for
 * that post. ImageAdapter is a separate grid adapter that loads one square image per cell.
 */
package com.garvoto.sjtujj.teachers_round.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvoto.net.teachers_round.TeachersRoundItemInfo;
import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.teachers_round.EmojiUtil;
import com.garvoto.sjtujj.teachers_round.TeachersRoundItemActivity;
import com.garvoto.sjtujj.teachers_round.ZoomImageActivity;
import com.garvoto.sjtujj.util.CheckUtil;
import com.garvoto.sjtujj.util.DentisyUtil;
import com.garvoto.util.DB;
import com.garvoto.util.LoadImage;
import com.garvoto.util.LogCat;
import com.garvoto.util.MyHttpClient;
import com.garvoto.util.Myutil;
import com.garvoto.util.NetRespondPost;
import com.garvoto.util.Net_err;
import com.garvoto.util.NewMyPath;
import com.garvoto.util.RoundImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 家吧 适配器
 */
public class TeachersRoundAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = "TeachersRoundAdapter";

    private final Context mContext;

    /**
     * Backing list shared with the caller; addData may append into it, and refreshData empties the
     * old list in place before replacing it.
     */
    private List<TeachersRoundItemInfo> mData = null;

    /**
     * Optional hook notified after a successful like so the owning screen can reload; null means a
     * like only updates the server.
     */
    private TeachersRoundItemActivity.IRefreshReplierCallback mCallback = null;
    /**
     * One loader per adapter, so all rows share its bitmap cache and placeholder.
     */
    ImageSpanAsyncLoad mSpanAsyncLoad = null;
    EmojiUtil mEmojiUtil = null;

    /**
     * The Context is also used to start activities and, on row taps, is cast to Activity, so it
     * must be an Activity.
     */
    public TeachersRoundAdapter(Context c, List<TeachersRoundItemInfo> array,
            TeachersRoundItemActivity.IRefreshReplierCallback callback) {
        this.mContext = c;
        this.mData = array;
        this.mCallback = callback;
        mSpanAsyncLoad = new ImageSpanAsyncLoad(mContext);
        mEmojiUtil = EmojiUtil.getInstance(mContext);
    }

    /**
     * 添加数据
     *
     * @param data
     */
    public void addData(List<TeachersRoundItemInfo> data) {
        // An existing non-empty list is extended in place; a null or empty one is replaced by the
        // given list itself, so later appends go into the caller's list.
        if (mData != null && mData.size() > 0) {
            mData.addAll(data);
        } else {
            mData = data;
        }
        this.notifyDataSetChanged();
    }

    /**
     * 刷新 数据
     *
     * @param data
     */
    public void refreshData(List<TeachersRoundItemInfo> data) {
        // Clearing the previous list also empties it for any other code still holding it,
        // including a caller that passes that same list back in.
        if (mData != null) {
            mData.clear();
            mData = null;
        }
        mData = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Throws on a null list or an out-of-range position; getCount reports 0 for a null list, so
     * the list view does not normally ask.
     */
    @Override
    public Object getItem(int pos) {
        return mData.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Reuses the recycled row and its ViewHolder when offered; otherwise inflates the layout once
     * and wires click listeners only at creation, because the listener is this adapter and item
     * data travels through view tags.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View rootView = null;
        if (convertView == null) {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.teachers_round_item_layout, parent, false);
            holder = new ViewHolder();
            holder.mGVImg = (TextView) rootView.findViewById(R.id.teachers_round_item_gv);

            holder.mHead = (RoundImageView) rootView.findViewById(R.id.teachers_round_item_riv);

            holder.mTVAgree = (RadioButton) rootView.findViewById(R.id.teachers_round_item_tv_agree);
            holder.mTVMessage = (TextView) rootView.findViewById(R.id.teachers_round_item_tv_message);
            holder.mTVName = (TextView) rootView.findViewById(R.id.teachers_round_item_tv_name);
            holder.mTVSchool = (TextView) rootView.findViewById(R.id.teachers_round_item_tv_school);
            holder.mTVTime = (TextView) rootView.findViewById(R.id.teachers_round_item_tv_time);
            holder.mTVText = (TextView) rootView.findViewById(R.id.teachers_round_item_tv_text);
            holder.mRootView = rootView.findViewById(R.id.teachers_round_item_ll);
            // The row container and the like button share this adapter as listener, and onClick
            // tells them apart by view id.
            holder.mRootView.setOnClickListener(this);

            holder.mTVAgree.setOnClickListener(this);
            rootView.setTag(holder);
        } else {
            rootView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        TeachersRoundItemInfo tri = mData.get(pos);
        // 头像地址
        String url = tri.getPhoto();
        LogCat.D(TAG, "================>  url=" + url);
        // The avatar view's tag remembers the URL last bound to it; it is reset to null when the
        // item has no photo so a reused row does not keep a stale URL.
        if (CheckUtil.isEmpty(url)) {
            holder.mHead.setImageResource(R.drawable.jiaoyuan2);
            holder.mHead.setTag(null);
        } else {
            String lastUrl = (String) holder.mHead.getTag();
            // Both branches load the current URL and store it as the tag, so the image is
            // requested on every bind whether or not the URL changed.
            if (CheckUtil.isEmpty(lastUrl)) {
                LoadImage.setImageView(mContext, url, holder.mHead);
                holder.mHead.setTag(url);
                LogCat.E(TAG, "=======33333333333=========>  url=" + url);
            } else {
                LogCat.D(TAG, "======djkidsfkdjf==========>  url=" + url + "      time=" + tri.getTime());
                if (!url.equals(lastUrl)) {
                    LogCat.E(TAG, "=========444444444=======>  url=" + url);
                }
                LoadImage.setImageView(mContext, url, holder.mHead);
                holder.mHead.setTag(url);
            }
        }

        // With no images the thumbnail strip is hidden; its builder tag from an earlier bind is
        // left as it was.
        if (tri.getImgs() == null || tri.getImgs().size() <= 0) {
            holder.mGVImg.setVisibility(View.GONE);
        } else {
            holder.mGVImg.setVisibility(View.VISIBLE);
            // A fresh builder per bind is stored as the view's tag; a download that finishes later
            // only writes back if the tag is still this builder, so recycled rows ignore results
            // meant for an earlier item.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            holder.mGVImg.setTag(R.id.teachers_round_list, builder);

            List<String> array = tri.getImgs();
            int size = 0;
            // At most three thumbnails are shown: five images give size 3, two give size 2.
            if (array.size() > 3) {
                size = 3;
            } else {
                size = array.size();
            }
            for (int i = 0; i < size; i++) {
                String str = array.get(i);
                // Each call appends one span-covered segment to the shared builder, in list order,
                // and sets the text immediately with a placeholder for images not yet cached.
                mSpanAsyncLoad.displayImage(str, builder, holder.mGVImg, array);
            }
        }

        holder.mTVAgree.setText("  " + tri.getPraise());
        // The item itself rides on the like button's tag; onClick reads it back for both the like
        // and the row tap.
        holder.mTVAgree.setTag(tri);
        // A praise status above 0 means this user already liked the post, shown as a checked
        // button.
        if (tri.getPraise_status() > 0) {
            holder.mTVAgree.setChecked(true);
        } else {
            holder.mTVAgree.setChecked(false);
        }

        holder.mTVName.setText(new StringBuilder(String.valueOf(tri.getNickname())).append(" ").append(tri.getSex())
                .toString());

        holder.mTVMessage.setText("  " + tri.getCount());
        holder.mTVSchool.setText(tri.getSchoolname());
        // The content is trimmed by getSubString first, then converted to emoji-rendered text.
        holder.mTVText.setText(mEmojiUtil.setEmojiView(getSubString(tri.getContent())));
        holder.mTVTime.setText(tri.getTime());

        return rootView;
    }

    /**
     * Drops a trailing unclosed bracket tag and adds an ellipsis, so a cut-off emoji code is not
     * shown as raw text. "hello [smi" has left 6 and right -1, giving "hello ...". "hi [a]" has
     * right 5 above left 3 and is kept whole. A string starting with an unclosed "[" (left 0) is
     * also returned unchanged.
     */
    private String getSubString(String str) {
        StringBuffer buffer = new StringBuffer();
        int right = str.lastIndexOf("]");
        int left = str.lastIndexOf("[");
        if (right > left) {
            buffer.append(str);
        } else if (left > 0) {
            buffer.append(str.substring(0, left));
            buffer.append("...");
        } else {
            return str;
        }
        return buffer.toString();
    }

    private final class ViewHolder {
        private RoundImageView mHead;
        private TextView mTVName;
        private TextView mTVTime;
        private TextView mTVSchool;
        private TextView mTVText;
        private TextView mGVImg;
        private RadioButton mTVAgree;
        private TextView mTVMessage;

        private View mRootView;
    }

    /**
     * The like button's checked state is never cleared here, because a click can only check a
     * radio button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // 点赞
        case R.id.teachers_round_item_tv_agree:
            TeachersRoundItemInfo tri = (TeachersRoundItemInfo) view.getTag();
            // An already-liked post is only re-checked and nothing is sent; a new like is posted
            // only when the item has a non-empty id.
            if (tri.getPraise_status() > 0) {
                ((RadioButton) view).setChecked(true);
            } else {
                String id = tri.getId();
                if (id != null && !id.equals("")) {
                    setPraiseUp(id);
                }
            }
            break;

        // 去查看 对应的评论
        case R.id.teachers_round_item_ll:
            // Expects the clicked view's tag to be the ViewHolder and takes the post id from the
            // item on the like button's tag.
            ViewHolder holder = (ViewHolder) view.getTag();
            String tid = ((TeachersRoundItemInfo) holder.mTVAgree.getTag()).getId();
            Intent intent = new Intent(mContext, TeachersRoundItemActivity.class);
            intent.putExtra("id", tid);
            LogCat.E(TAG, "================>  id=" + tid);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            break;
        }

    }

    /**
     * Posts the id with the stored session id. On code 200, NewMyPath.isRefresh is set and the
     * screen callback runs, both only when a callback exists. Code 400 sends the user to log in
     * again, code 550 shows the server's desc text in a dialog, and any other code is ignored. A
     * network failure goes to Net_err.
     */
    void setPraiseUp(final String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        MyHttpClient.doPost2(mContext, new NetRespondPost() {

            @Override
            public void netWorkOk(String data) {
                JSONObject jsonObject = JSONObject.parseObject(data);
                String code = jsonObject.getString("code");
                if (code.equals("200")) {
                    if (mCallback != null) {
                        NewMyPath.isRefresh = true;
                        mCallback.refreshReplier();
                    }
                } else if (code.equals("400")) {
                    Myutil.re_login(mContext);
                } else if (code.equals("550")) {
                    AlertDialog alert = new AlertDialog.Builder(mContext).create();
                    alert.setMessage(jsonObject.getString("desc"));
                    // The confirm button does nothing beyond the dialog's own dismissal.
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();
                }

            }

            @Override
            public void netWorkError() {
                Net_err.net_err(mContext);
            }

        }, "https://api.example/TeacherCenterInterface/jiabaquanPraiseUp", params, DB.getSessionid(mContext));
    }

    /**
     * 异步加载图片
     */
    public static class ImageSpanAsyncLoad {
        /**
         * Shared placeholder shown for every image not yet in the cache; each pending ImageSpan
         * points at this same drawable.
         */
        Drawable mDrawable = null;

        Context mContext;

        /**
         * Capacity is maxMemory shifted right by 3, one eighth of it. A 64 MB heap gives 8388608
         * bytes of bitmaps.
         */
        final LruCache<String, Drawable> drawCache = new LruCache<String, Drawable>((int) (Runtime.getRuntime()
                .maxMemory() >> 3)) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                // Only BitmapDrawables are put into the cache, so the cast holds and each entry is
                // charged its bitmap's byte count.
                return ((BitmapDrawable) value).getBitmap().getByteCount();
            }
        };

        /**
         * Target thumbnail size in pixels, used both as the decode bound and as the drawable
         * bounds.
         */
        int width = 0;

        @SuppressWarnings("deprecation")
        public ImageSpanAsyncLoad(Context c) {
            // The application context keeps this loader, whose cache lives as long as the adapter,
            // from holding an Activity.
            mContext = c.getApplicationContext();
            width = DentisyUtil.dp2px(mContext, 100);
            mDrawable = mContext.getResources().getDrawable(R.drawable.ic_launcher);
            mDrawable.setCallback(null);
            // Thumbnail bounds are inset 10 px from the left and 5 px from the top, matching the
            // bounds of downloaded drawables.
            mDrawable.setBounds(10, 5, width + 10, width);
        }

        /**
         * The segment text is the image path itself, fully covered by an ImageSpan and a
         * ClickableSpan. Its position is recorded before later segments are appended, and a
         * replacement keeps the same path text, so its length does not change. Positions recorded
         * by other pending downloads in the same builder therefore stay valid.
         */
        public void displayImage(final String path, final SpannableStringBuilder builder, final TextView textView,
                final List<String> data) {
            Drawable drawable = drawCache.get(path);
            boolean isNeedDown = false;
            if (drawable == null) {
                drawable = mDrawable;
                isNeedDown = true;
            }
            final ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            SpannableString spannableString = new SpannableString(path);
            spannableString.setSpan(imageSpan, 0, spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                // The tapped image is located by data.indexOf(path), so when the same URL appears
                // twice the first occurrence is the one opened.
                public void onClick(View view) {
                    LogCat.E(TAG, "==============> mpath= " + view.getTag() + "          string="
                            + ((TextView) view).getText().toString());
                    Intent intent = new Intent(mContext.getApplicationContext(), ZoomImageActivity.class);
                    // The activity is started from the application context, which requires a
                    // new-task flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    // The image list must be an ArrayList, since it is cast for the bundle.
                    ArrayList<String> list = (ArrayList<String>) data;
                    bundle.putStringArrayList("image_list", list);
                    intent.putExtra("image_position", data.indexOf(path));
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                };
            }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView does not send taps to the ClickableSpan.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            builder.append(spannableString);

            // Only cache misses start a download; cached drawables were already used for the span
            // above.
            if (isNeedDown) {
                int startIndex = builder.getSpanStart(imageSpan);
                int endIndex = builder.getSpanEnd(imageSpan);

                // 后台下载图片，完成后替换占位图
                new AsyncTask<Object, Void, Drawable>() {

                    String mPath;
                    SpannableStringBuilder builder;
                    // A weak reference lets a discarded row's TextView be collected while the
                    // download is still running.
                    WeakReference<TextView> weakReference;
                    int[] indexs;

                    // Parameters arrive in a fixed order: path, builder, TextView and the span's
                    // start and end positions.
                    @Override
                    protected Drawable doInBackground(Object... params) {
                        mPath = (String) params[0];
                        Drawable drawable = null;
                        InputStream is = null;
                        Bitmap b = null;

                        try {
                            URL url = null;
                            try {
                                url = new URL(mPath);
                                URLConnection conn = url.openConnection();
                                // Connect and read each give up after 20000 ms, that is 20
                                // seconds, and the resulting IOException leaves the bitmap null.
                                conn.setConnectTimeout(20000);
                                conn.setReadTimeout(20000);
                                conn.connect();
                                is = conn.getInputStream();
                                b = LoadImage.getInputStreamOption(mPath, is, width, width);
                            } catch (MalformedURLException e2) {
                                e2.printStackTrace();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                // After an out-of-memory error the loader requests garbage
                                // collection and retries decoding with its own sampled decoder on
                                // the same stream.
                                System.gc();
                                b = getInputStreamOption(is, width, width);
                            }

                            builder = (SpannableStringBuilder) params[1];
                            weakReference = new WeakReference<TextView>((TextView) params[2]);
                            indexs = (int[]) params[3];

                            // A failed download or decode caches nothing and keeps the placeholder,
                            // so the next bind tries again.
                            if (b != null) {
                                drawable = new BitmapDrawable(b);
                                drawable.setBounds(10, 5, width + 10, width);
                                drawable.setCallback(null);
                                drawCache.put(mPath, drawable);
                            }
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return drawable;
                    }

                    @Override
                    protected void onPostExecute(Drawable drawable) {
                        if (drawable != null) {
                            TextView tv = weakReference.get();
                            if (tv != null && tv.getTag(R.id.teachers_round_list) == builder) {
                                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                                SpannableString spannableString = new SpannableString(mPath);
                                spannableString.setSpan(imageSpan, 0, spannableString.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Replaces exactly the recorded range with a span of the same path
                                // text and then re-sets the text so the view redraws.
                                builder.replace(indexs[0], indexs[1], spannableString);
                                tv.setText(builder);
                            }
                        }
                    };
                }.execute(path, builder, textView, new int[] { startIndex, endIndex });
            }
            // Shows the builder right away, placeholders included, and is called again for every
            // image appended in the same bind.
            textView.setText(builder);
        }

        /**
         * 将输入流解码成 bitmap
         *
         * @param inputStream
         * @param dstWidth
         *            指定宽
         * @param dstHeight
         *            指定高
         * @return
         */
        final Bitmap getInputStreamOption(InputStream inputStream, int dstWidth, int dstHeight) {
            // Returns null for a null stream or when decoding throws; the stream is always closed
            // before returning.
            Bitmap b = null;
            if (inputStream != null) {
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // A bounds-only pass reads the image size without allocating pixels, and that
                    // size drives the sample size for the full pass.
                    opt.inJustDecodeBounds = true;
                    b = BitmapFactory.decodeStream(inputStream, null, opt);
                    int sampleSize = computeSampleSize(opt.outWidth, opt.outHeight, dstWidth, dstHeight);
                    opt.inJustDecodeBounds = false;
                    opt.inSampleSize = sampleSize;
                    b = BitmapFactory.decodeStream(inputStream, null, opt);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return b;
        }

        /**
         * 计算图片取样大小
         *
         * @param bWidth
         *            实际宽度
         * @param bHeight
         *            实际高度
         * @param dstWidth
         *            指定宽度
         * @param dstHeight
         *            指定高度
         * @return
         */
        private static int computeSampleSize(int bWidth, int bHeight, int dstWidth, int dstHeight) {
            int be = 1;
            if (bWidth >= bHeight && bWidth > dstWidth) {
                be = bWidth / dstWidth;
            } else if (bWidth <= bHeight && bHeight > dstHeight) {
                be = bHeight / dstHeight;
            }
            return be;
        }

    }

    /**
     * Grid adapter that shows each URL in a square cell of 100 dp converted to pixels, with a grey
     * background while loading.
     */
    public static class ImageAdapter extends BaseAdapter {

        private Context mContext;

        private List<String> mData = null;
        int viewWidth = 0;

        public ImageAdapter(Context mContext, List<String> array) {
            this.mData = array;
            this.mContext = mContext;
            viewWidth = DentisyUtil.dp2px(mContext, 100);
        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new cell is a FrameLayout holding an ImageView with the fixed id 120; the frame is its
         * own tag, and reuse finds the image again by that id.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView mImageView = null;
            if (convertView == null) {
                FrameLayout fl = new FrameLayout(mContext);
                fl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));

                mImageView = new ImageView(mContext);
                mImageView.setId(120);
                mImageView.setLayoutParams(new AbsListView.LayoutParams(viewWidth, viewWidth));
                mImageView.setBackgroundColor(Color.parseColor("#c9c9c9"));
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                fl.addView(mImageView);
                convertView = fl;
                convertView.setTag(fl);
            } else {
                FrameLayout fl1 = (FrameLayout) convertView.getTag();
                mImageView = (ImageView) fl1.findViewById(120);
            }

            String temp = mData.get(position);
            LogCat.E(TAG, "=============>  temp11111111111111=" + temp);
            // The image is loaded and sized to the square cell on every bind, so a recycled cell
            // shows the URL at its new position.
            LoadImage.setImageView3(mContext, temp, mImageView, viewWidth, viewWidth);
            return convertView;
        }

    }

}
