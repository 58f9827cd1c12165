/*
 * Builds its whole screen in code as one VideoView with no layout resource, and calls start right
 * after setting the path, so playback needs no user action.
 */
package com.gardatra.videodownloader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the file whose path comes in the "videoPath" extra, with the system media controls.
 */
public class VideoPlayer extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		VideoView videoView=new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
		videoView.start();
	}
}
