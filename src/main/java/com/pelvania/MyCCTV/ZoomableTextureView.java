/*
 * Pinch and pan share two pieces of state, mScale and mMatrix. onScale multiplies both, onScroll
 * only translates the matrix, and each then calls applyMatrix, which pulls the translation back
 * inside the view before setTransform. mScale is kept apart from the matrix, so the scale clamp
 * and the pan bounds never read it back. Each event goes to the scale detector before the gesture
 * detector, and a size change resets both values to 1x.
 */
package com.pelvania.MyCCTV;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

/**
 * TextureView for the hardware decoded single view. Touches are forwarded to onTouch by the
 * enclosing layout: while mSupportsZoom is set, a pinch zooms (1x to 4x) and a drag pans the
 * zoomed picture through the view's transform matrix. When not zoomed, a horizontal swipe reports
 * direction 1 (finger to the left: next) or 2 (finger to the right: previous), and a double tap
 * reports 3 (toggle maximized).
 */
public class ZoomableTextureView extends TextureView {

	private static final float MAX_SCALE = 4.0f;

	/**
	 * When false, the scale detector is not fed and onScroll refuses to pan, but flings and double
	 * taps still reach the callback.
	 */
	public boolean mSupportsZoom = true;

	private SwipeCallback mSwipeCallback;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private Matrix mMatrix = new Matrix();
	private float mScale = 1.0f;

	public interface SwipeCallback {
		void onSwipe(int direction);
	}

	public ZoomableTextureView(Context context) {
		super(context);
		init(context);
	}

	public ZoomableTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = mScale * detector.getScaleFactor();
				if (scale < 1.0f)
					scale = 1.0f;
				else if (scale > MAX_SCALE)
					scale = MAX_SCALE;
				// The matrix is scaled by the ratio to the old scale. From 3.5, a pinch factor of
				// 1.5 gives 5.25, which is clamped to 4, so postScale gets 4 / 3.5, about 1.14.
				float factor = scale / mScale;
				mScale = scale;
				if (scale == 1.0f)
					mMatrix.reset();
				else
					mMatrix.postScale(factor, factor, detector.getFocusX() - getLeft(), detector.getFocusY() - getTop());
				applyMatrix();
				return true;
			}
		});

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mSupportsZoom || mScale <= 1.0f)
					return false;
				// The distances are the previous position minus the current one, so negating them
				// moves the picture with the finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || mScale > 1.0f || mSwipeCallback == null)
					return false;
				if (Math.abs(e1.getY() - e2.getY()) > 250)
					return false;
				// A finger moving from x 400 to x 250 covers 150 px, over the 120 px limit, and
				// with enough speed it reports 1.
				if ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200) {
					mSwipeCallback.onSwipe(1);
					return true;
				} else if ((e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200) {
					mSwipeCallback.onSwipe(2);
					return true;
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mSwipeCallback == null)
					return false;
				mSwipeCallback.onSwipe(3);
				return true;
			}
		});
	}

	public void setSwipeCallback(SwipeCallback callback) {
		mSwipeCallback = callback;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (mSupportsZoom)
			mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mScale = 1.0f;
		mMatrix.reset();
		setTransform(mMatrix);
	}

	// keeps the zoomed picture covering the whole view, then applies the matrix
	private void applyMatrix() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		float width = getWidth();
		float height = getHeight();
		// With width 1000 at scale 2, minX is -1000, so the x translation is held between -1000
		// and 0. A translation of 50 is pulled back by -50, and -1200 is pushed by 200.
		float minX = width - width * mScale;
		float minY = height - height * mScale;
		float dx = 0;
		float dy = 0;
		if (values[Matrix.MTRANS_X] > 0)
			dx = -values[Matrix.MTRANS_X];
		else if (values[Matrix.MTRANS_X] < minX)
			dx = minX - values[Matrix.MTRANS_X];
		if (values[Matrix.MTRANS_Y] > 0)
			dy = -values[Matrix.MTRANS_Y];
		else if (values[Matrix.MTRANS_Y] < minY)
			dy = minY - values[Matrix.MTRANS_Y];
		mMatrix.postTranslate(dx, dy);
		setTransform(mMatrix);
	}
}
