/*
 * Fills the screen with a VideoView and plays the paths from the "url" string-array extra in
 * order. Each completion calls playNext again, and after the last entry nothing more is started.
 */
package com.zenvitor.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * 全屏依次播放传入的视频文件，跳过尚未下载（为 null）的文件
 */
public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener{

	private VideoView videoView;
	private String[] urls;
	/**
	 * Starts before the first entry because playNext pre-increments. For {null, "a", "b"} it skips
	 * 0, plays "a", then plays "b" on completion.
	 */
	private int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnCompletionListener(this);
		urls = getIntent().getStringArrayExtra("url");
		playNext();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playNext();
	}

	private void playNext(){
		while(++index < urls.length){
			if(urls[index] != null){
				videoView.setVideoPath(urls[index]);
				videoView.start();
				return;
			}
		}
	}
}
