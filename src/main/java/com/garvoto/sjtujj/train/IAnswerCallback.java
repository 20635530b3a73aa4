/*
 * Lets the holder of the training items be asked to show the question page or the video for an
 * item index.
 */
package com.garvoto.sjtujj.train;

public interface IAnswerCallback {
	public void startAnswer(int index);
	public void startVideo(String url,int index);
}
