package com.jalnotra.banner;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the ad's web view from scrolling: moves are eaten, taps go through.
 */
final class WebViewTouchListener implements View.OnTouchListener {

	WebViewTouchListener(BannerAdView owner) {
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Consuming ACTION_MOVE stops scrolling; every other action answers false and reaches the
		// web view.
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}
}
