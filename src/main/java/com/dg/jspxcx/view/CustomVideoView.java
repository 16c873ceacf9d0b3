/*
 * A VideoView that tells a listener after each start or pause, so callers can track playback
 * state. Each callback fires only after the superclass call returns, and only when a listener has
 * been set.
 */
package com.dg.jspxcx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 可监听播放和暂停的VideoView
 */
public class CustomVideoView extends VideoView {
	private PlayPauseListener mListener;

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayPauseListener(PlayPauseListener listener) {
		mListener = listener;
	}

	@Override
	public void start() {
		super.start();
		if (mListener != null) {
			mListener.onPlay();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (mListener != null) {
			mListener.onPause();
		}
	}

	public interface PlayPauseListener {
		void onPlay();

		void onPause();
	}
}
