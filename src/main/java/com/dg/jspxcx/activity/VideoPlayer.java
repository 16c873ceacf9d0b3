/*
 * Plays the video named by the "path" extra full screen and reports how many seconds were actually
 * played back to the caller through setResult. The volatile isPlaying flag is set by
 * CustomVideoView's play/pause callbacks and by the lifecycle methods. While it is true,
 * ClockThread adds one to playTime each second. Finishing the video returns finish=true with the
 * received videoId; the back key returns handExit=true with videoId -1.
 */
package com.dg.jspxcx.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.dg.jspxcx.util.SysApplication;
import com.dg.jspxcx.view.CustomVideoView;
import com.privafen.dg.R;

/*
 * 音视频播放player
 * */
public class VideoPlayer extends Activity{

	public static final String TAG = "VideoPlayer";

	private CustomVideoView mVideoView;
	private LinearLayout holderLine;// 视频加载时显示的布局
	private Uri mUri;
	private MediaController mMediaController;
	/**
	 * -1 means no saved position: onPause stores the current one, and onResume seeks to it and
	 * clears it.
	 */
	private int mPositionWhenPaused = -1;
	/**
	 * Volatile because the main thread writes it and ClockThread reads it.
	 */
	private volatile boolean isPlaying = false;
	/**
	 * Incremented only by ClockThread and read on the main thread when building the result; zeroed
	 * on each prepare.
	 */
	private volatile int playTime = 0;
	private ClockThread clock;
	/**
	 * Echoed back in the completion result; 0 when the caller sent no "videoId" extra.
	 */
	private int videoId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);//添加当前activity
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题
		//隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.player);
		mVideoView = (CustomVideoView) findViewById(R.id.videoView1);
		holderLine = (LinearLayout) findViewById(R.id.holderLine);
		Intent intent = getIntent();
		String path = null;
		if(intent!=null){
			path = intent.getStringExtra("path");
			videoId = intent.getIntExtra("videoId", 0);
		}
		// The controller and the three listeners are attached only when a path was given.
		if (path!= null) {
			mUri = Uri.parse(path);
			mMediaController = new MediaController(this); 
			mVideoView.setMediaController(mMediaController);
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp) {
					Log.d(TAG,"onCompletion--------------");
					isPlaying = false;
					// Completion result: elapsed playTime, handExit false, finish true, and the
					// caller's videoId.
					Intent intent = new Intent();
					intent.putExtra("playTime", playTime);
					intent.putExtra("handExit", false);
					intent.putExtra("finish", true);
					intent.putExtra("videoId", videoId);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			mVideoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
				public void onPlay() {
					Log.d(TAG,"video is playing--------------");
					isPlaying = true;
				}
				public void onPause() {
					Log.d(TAG,"video is paused--------------");
					isPlaying = false;
				}
			});

			// The clock starts only once the video is prepared, and playTime is reset to 0 each
			// time that happens; a clock from an earlier prepare is stopped first.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				public void onPrepared(MediaPlayer mp) {
					Log.d(TAG,"加载完成--------------");
					playTime = 0;
					if (clock != null) {
						clock.interrupt();
					}
					clock = new ClockThread();
					clock.start();
					mVideoView.setVisibility(View.VISIBLE);
					holderLine.setVisibility(View.GONE);
				}
			});
		} 
		

		// start is requested right away; the clock and the visible video wait for onPrepared.
		mVideoView.setVideoURI(mUri);
		mVideoView.start();
		

	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing isPlaying stops the clock counting while the activity is in the background.
		isPlaying = false;
		mPositionWhenPaused = mVideoView.getCurrentPosition();
		Log.d(TAG,"onPause mPositionWhenPaused ="+mPositionWhenPaused);
		mVideoView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG,"onResume mPositionWhenPaused="+mPositionWhenPaused);
		// The first onResume sets isPlaying before preparation, but no clock runs until
		// onPrepared, which also zeroes playTime.
		isPlaying = true;
		// The first resume after onCreate finds -1, so it does not seek.
		if (mPositionWhenPaused >= 0) {
			mVideoView.seekTo(mPositionWhenPaused);
			mPositionWhenPaused = -1;
			mVideoView.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (clock != null) {
			// Interrupting the clock ends its loop through the InterruptedException thrown by
			// sleep.
			clock.interrupt();
		}
	}

	public boolean onError(MediaPlayer player, int what, int extra) {
		Log.d(TAG,"onError--------------");
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back-key result: playTime so far, handExit true, finish false, and videoId -1.
			isPlaying = false;
			Intent intent = new Intent();
			intent.putExtra("playTime", playTime);
			intent.putExtra("handExit", true);
			intent.putExtra("finish", false);
			intent.putExtra("videoId", -1);
			setResult(Activity.RESULT_OK, intent);
			finish();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 计时器线程，播放时每秒加1
	 *
	 */
	private class ClockThread extends Thread {
		@Override
		public void run() {
			// Counts at most one second per wake-up. An interrupt that arrives outside sleep
			// leaves the interrupt flag set, so the next sleep throws at once and the loop ends.
			while (true) {
				if (isPlaying) {
					playTime++;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	};
}
