package com.obvario.com.ui;

// 显示控件的触摸回调
public interface xOnDisplayManagerViewListener {
	/**
	 * Called by xDisplayManagerView when a touch goes down on the video.
	 */
	void onTouchStart();
}
