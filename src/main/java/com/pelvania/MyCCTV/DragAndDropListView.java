package com.pelvania.MyCCTV;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place. A row's drag handle calls onTouchDownItem
 * on press; from then on the list takes the touch stream, draws an image of the row under the
 * finger, reports each row it passes with DragListener.drag and, when the finger is lifted,
 * the start and end rows with DropListener.drop.
 */
public class DragAndDropListView extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	private DragListener mDragListener;
	private DropListener mDropListener;

	private Bitmap mDragBitmap;
	private Paint mDragPaint = new Paint();
	private int mFirstDragPos;
	private int mDragPos;
	private float mDragY;
	private float mDragPointOffset;

	public DragAndDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragPaint.setAlpha(160);
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	// y is in list coordinates, rawX/rawY on the screen; position is the row being pressed
	public void onTouchDownItem(float y, float rawX, float rawY, int position) {
		View item = getChildAt(position - getFirstVisiblePosition());
		if (item == null)
			return;

		mDragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(mDragBitmap));

		mFirstDragPos = position;
		mDragPos = position;
		mDragY = y;
		mDragPointOffset = y - item.getTop();
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDragBitmap != null)
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragBitmap == null)
			return super.onTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragY = ev.getY();
			int pos = pointToPosition(getWidth() / 2, (int) mDragY);
			if (pos != INVALID_POSITION && pos != mDragPos) {
				if (mDragListener != null)
					mDragListener.drag(mDragPos, pos);
				mDragPos = pos;
			}
			// scroll when the row is dragged to the top or bottom edge
			if (mDragY < getHeight() / 6)
				smoothScrollBy(-getHeight() / 10, 50);
			else if (mDragY > getHeight() * 5 / 6)
				smoothScrollBy(getHeight() / 10, 50);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragBitmap.recycle();
			mDragBitmap = null;
			invalidate();
			if (ev.getAction() == MotionEvent.ACTION_UP && mDropListener != null)
				mDropListener.drop(mFirstDragPos, mDragPos);
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null)
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragPointOffset, mDragPaint);
	}
}
