package com.pelvania.MyCCTV;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for buttons that act while they are held: onClick is called on press, again
 * after initialInterval ms and then every normalInterval ms until the finger goes up, when
 * OnRelease is called.
 */
public class RepeatListener implements View.OnTouchListener {

	private Handler handler = new Handler();

	private final int initialInterval;
	private final int normalInterval;
	private final onMyClickListener clickListener;

	private View downView;

	private Runnable handlerRunnable = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, normalInterval);
			clickListener.onClick(downView);
		}
	};

	public RepeatListener(int initialInterval, int normalInterval, onMyClickListener clickListener) {
		this.initialInterval = initialInterval;
		this.normalInterval = normalInterval;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handler.removeCallbacks(handlerRunnable);
			handler.postDelayed(handlerRunnable, initialInterval);
			downView = view;
			downView.setPressed(true);
			clickListener.onClick(view);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(handlerRunnable);
			view.setPressed(false);
			downView = null;
			clickListener.OnRelease();
			return true;
		}
		return false;
	}
}
