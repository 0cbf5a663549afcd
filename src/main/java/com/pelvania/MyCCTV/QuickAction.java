/*
 * Builds a row of text views, one per ActionItem, in a LinearLayout inside a ScrollView that is
 * the PopupWindow's content. Items are added before show() and each row keeps its list position,
 * so the listener's pos matches getActionItem. The height is cut to the room on the chosen side,
 * so a longer list scrolls.
 */
package com.pelvania.MyCCTV;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Popup menu of ActionItems shown next to an anchor view. show() sizes the window (at most
 * maxHeight high when maxHeight is set) and shows it below the anchor, or above it when there is
 * more room there. A click on an item reports it to the listener and closes the popup.
 */
public class QuickAction {

	public PopupWindow mWindow;
	public int maxHeight = 0;

	private Context mContext;
	private ScrollView mScroller;
	private LinearLayout mTrack;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;

	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	/**
	 * orientation is a LinearLayout orientation and decides whether rows stack vertically or side
	 * by side.
	 */
	public QuickAction(Context context, int orientation) {
		mContext = context;

		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation);

		mScroller = new ScrollView(context);
		mScroller.addView(mTrack, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mScroller);
		mWindow.setBackgroundDrawable(new ColorDrawable(0xee222222));
		mWindow.setTouchable(true);
		// Focusable together with outside-touchable lets a touch outside the window dismiss it.
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		actionItems.add(action);

		// pos is fixed when the item is added, so it equals the index getActionItem returns for
		// this item.
		final int pos = actionItems.size() - 1;
		final int actionId = action.getActionId();
		float density = mContext.getResources().getDisplayMetrics().density;

		TextView text = new TextView(mContext);
		text.setText(action.getTitle());
		text.setTextColor(0xffffffff);
		text.setTextSize(16);
		text.setGravity(Gravity.CENTER_VERTICAL);
		// Padding is 20 by 10 dp turned into pixels with the screen density; density 2 gives 40 by
		// 20 px.
		text.setPadding((int)(20 * density), (int)(10 * density), (int)(20 * density), (int)(10 * density));
		if (action.getIcon() != null) {
			text.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
			text.setCompoundDrawablePadding((int)(8 * density));
		}
		text.setClickable(true);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				// The popup closes after the listener runs, and also when no listener is set.
				close();
			}
		});

		mTrack.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		// Measured without bounds to get the list's natural size before any clamping.
		mScroller.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = Math.max(mScroller.getMeasuredWidth(), anchor.getWidth());
		int height = mScroller.getMeasuredHeight();

		int roomBelow = dm.heightPixels - location[1] - anchor.getHeight();
		int roomAbove = location[1];
		// The list goes above only when it does not fit below and there is more room above; with a
		// 1920 px screen and a 100 px anchor at y 1500, 320 px are left below, so a 600 px list
		// goes above.
		boolean onTop = height > roomBelow && roomAbove > roomBelow;

		int limit = onTop ? roomAbove : roomBelow;
		// In that example a maxHeight of 400 cuts the limit from 1500 to 400, so the window is 400
		// high at y 1100; a maxHeight of 0 keeps the side's room as the limit.
		if (maxHeight > 0 && maxHeight < limit)
			limit = maxHeight;
		if (height > limit)
			height = limit;

		int x = location[0];
		// A window that would run off the right edge is moved left until it ends at the screen
		// edge, but never left of x 0.
		if (x + width > dm.widthPixels)
			x = Math.max(0, dm.widthPixels - width);
		int y = onTop ? location[1] - height : location[1] + anchor.getHeight();

		mWindow.setWidth(width);
		mWindow.setHeight(height);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void close() {
		mWindow.dismiss();
	}

	public boolean IsShow() {
		return mWindow.isShowing();
	}
}
