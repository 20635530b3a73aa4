/*
 * Shows the video step between answer rounds. From the shared entry array, the entry after index
 * gives a heading, and the one after that gives the video's address and name. Tapping the play
 * image starts playback and hides the image. The next button asks the host, when it implements
 * IAnswerCallback, to start answering at the entry after the video.
 */
package com.garvoto.sjtujj.train;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvoto.sjtujj.R;
import com.garvoto.sjtujj.entity.TrainAnswerInfo;

public class TrainVideoFragment extends Fragment {
	
	private static final String TAG = "TrainVideoFragment";
	private TextView mTVTwoTitle;
	private TextView mTVThree;
	private VideoView mVVideo;
	private ImageView mIVPlay;
	private IAnswerCallback mAnswerCallback = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(getActivity() instanceof IAnswerCallback){
			mAnswerCallback = (IAnswerCallback)getActivity();
		}
		Bundle bundle = getArguments();
		// index is the data position just before this step's heading, so the array must hold
		// entries at index + 1 and index + 2.
		tai =(Object[]) bundle.getSerializable("data");
		index = bundle.getInt("index");
	}
	String url = null;
	Object[] tai = null;
	int index = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_answer_video_layout, container, false);
		
		mTVTwoTitle = (TextView)view.findViewById(R.id.answer_video_tv_title);
		mTVThree = (TextView)view.findViewById(R.id.answer_video_tv_name);
		
		view.findViewById(R.id.answer_video_btn_next).setOnClickListener(mOnClickListener);
		mVVideo = (VideoView)view.findViewById(R.id.answer_video_vv);
		mIVPlay = (ImageView)view.findViewById(R.id.answer_video_iv_play);
		mIVPlay.setOnClickListener(mOnClickListener);
		mVVideo.setMediaController(new MediaController(getActivity()));
		// For any index above 3, sets the host's unBack flag; the cast needs the host to be a
		// TrainAnswerActivtiy.
		if(index >3){
			((TrainAnswerActivtiy)getActivity()).unBack = true;
		}
		setVideoInfo();
		return view;
	}
	
	private void setVideoInfo(){
		
		TrainAnswerInfo two = (TrainAnswerInfo)tai[index + 1];
		mTVTwoTitle.setText(two.getTitle());
		TrainAnswerInfo temp = (TrainAnswerInfo)tai[index + 2];
		mVVideo.setVideoURI(Uri.parse(temp.getUrl()));
		mTVThree.setText(temp.getTitle());
		
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.answer_video_iv_play:
				mVVideo.start();
				mIVPlay.setVisibility(View.GONE);
				break;
			case R.id.answer_video_btn_next:
				if(mAnswerCallback != null){
					// index + 3 is the first entry after the video entry at index + 2.
					mAnswerCallback.startAnswer(TrainVideoFragment.this.index + 3);
				}
				break;
			}
		}
	};
	
}
