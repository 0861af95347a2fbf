/*
 * Sizes itself only from setDimensions and ignores the parent's measure specs, so it stays 0 by 0
 * until a size is set.
 */
package com.dortefen.pcourse.video.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView whose size is set by the player (normal and full screen) instead of the video's
 * aspect ratio.
 */
public class VideoViewCustom extends VideoView {
	private int mForceWidth = 0;
	private int mForceHeight = 0;

	public VideoViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * No layout is requested here, so the new size takes effect at the next measure pass.
	 */
	public void setDimensions(int w, int h) {
		this.mForceWidth = w;
		this.mForceHeight = h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mForceWidth, mForceHeight);
	}
}
