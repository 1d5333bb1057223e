/*
 * A grid layout manager whose smooth scroll uses its own scroller. That scroller runs at a fixed
 * time per pixel and stops with the target item centered in the RecyclerView, not aligned to an
 * edge. The layout manager still supplies the scroll direction.
 */
package com.jalrevio.movienow.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;

public class ScrollSpeedGridLayoutManger extends GridLayoutManager {
	/**
	 * Creates a vertical GridLayoutManager
	 *
	 * @param context   Current context, will be used to access resources.
	 * @param spanCount The number of columns in the grid
	 */
	public ScrollSpeedGridLayoutManger(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		Log.e("gridscroll", "smoothScrollToPosition(ScrollSpeedLinearLayoutManger.java:62)");
		// A new scroller is made on each call. Starting it replaces any smooth scroll that is
		// already running.
		RecyclerView.SmoothScroller scroller = new FixedSpeedSmoothScroller(recyclerView.getContext());
		scroller.setTargetPosition(position);
		startSmoothScroll(scroller);
	}
	private class FixedSpeedSmoothScroller extends LinearSmoothScroller{
		FixedSpeedSmoothScroller(Context context) {
			super(context);
		}

		@Nullable
		@Override
		public PointF computeScrollVectorForPosition(int targetPosition) {
			// The direction comes from the outer grid manager, which knows the orientation and the
			// current first position.
			return ScrollSpeedGridLayoutManger.this.computeScrollVectorForPosition(targetPosition);
		}

		@Override
		public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
			// The result is the distance from the view's center to the box's center. Example: a
			// box from 0 to 1000 has center 500 and a view from 1200 to 1400 has center 1300,
			// giving -800, so the content moves 800 px to bring the item to the middle.
			// snapPreference is not consulted, so the item ends centered whatever the preference
			// is.
			return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
		}

		@Override
		protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
			// Each pixel takes 0.2 ms whatever the screen density, so a 1000 px distance takes
			// about 200 ms.
			return 0.2f;
		}

		@Override
		protected int getVerticalSnapPreference() {
			return SNAP_TO_START;
		}
	}
}
