package com.garvoto.sjtujj.train;

public interface IAnswerCallback {
	public void startAnswer(int time);
	public void startVideo(String url,int i);
}
