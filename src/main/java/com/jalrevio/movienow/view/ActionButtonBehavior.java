/*
 * Slides a floating action button off the bottom edge when nested content scrolls toward its end,
 * and brings it back when the content scrolls the other way. The two overridden CoordinatorLayout
 * callbacks only forward to public methods, so the same logic can also be called directly. The
 * hide animation's listener sets the animating flag, which stops a second hide from starting while
 * one is running. The show path does not check that flag; it treats any visibility other than
 * VISIBLE as hidden.
 */
package com.jalrevio.movienow.view;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ActionButtonBehavior extends FloatingActionButton.Behavior {

	/**
	 * This is static, so every instance shares it, and both the hide and show animations use it.
	 */
	private static final Interpolator interpolator = new FastOutSlowInInterpolator();
	/**
	 * This is true only between the start and the end or cancel of the hide animation. The show
	 * animation never changes it.
	 */
	private boolean animating = false;

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
		return shouldStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
	}

	/**
	 * CoordinatorLayout uses this two-argument form when the behavior is named in layout XML.
	 * Neither argument is used.
	 */
	public ActionButtonBehavior(Context context, AttributeSet attrs) {
	}

	public boolean shouldStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
		Log.w("应该", "onStartNestedScroll: nestedScrollAxes-->" + nestedScrollAxes);
		// Any nested scroll that is purely vertical is accepted. The axes value must equal the
		// vertical constant exactly, so a scroll that reports both axes is passed to the base
		// class.
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
	}


	public void handleNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		Log.w("应该", "onNestedScroll: no-->dyConsumed：" + dyConsumed + "--child.getVisibility-->" + child.getVisibility());
		// The hide branch needs a positive dyConsumed, a button that is still VISIBLE and no hide
		// already running. The button stays VISIBLE until its slide ends. So if the user reverses
		// direction while a hide is running, the show branch does not fire. The button then
		// becomes INVISIBLE, and the next upward scroll brings it back.
		if (dyConsumed > 0 && !animating && child.getVisibility() == View.VISIBLE) {
			Log.w("应该", "onNestedScroll: hide-->dyConsumed：" + dyConsumed + "--child.getVisibility-->" + child.getVisibility());
			hide(child);
		} else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
			Log.w("应该", "onNestedScroll: show-->dyConsumed：" + dyConsumed + "--child.getVisibility-->" + child.getVisibility());
			show(child);
		}
	}

	private void hide(FloatingActionButton button) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The offset is the height plus the bottom margin. For example, a 56 px button with a
			// 16 px margin moves 72 px down, which clears the parent's bottom edge when the button
			// sits there. Below ICE_CREAM_SANDWICH nothing happens and the button stays in place.
			ViewCompat.animate(button).translationY(button.getHeight() + this.getBottomMargin(button)).setInterpolator(interpolator).withLayer().setListener(new ViewPropertyAnimatorListener() {
				public void onAnimationStart(View view) {
					animating = true;
				}

				public void onAnimationCancel(View view) {
					animating = false;
				}

				public void onAnimationEnd(View view) {
					animating = false;
					// INVISIBLE is set only after the slide ends; the show branch treats any visibility
					// other than VISIBLE as hidden. The layout passes no scroll events to a GONE child.
					view.setVisibility(View.INVISIBLE);
				}
			}).start();
		}

	}

	private void show(FloatingActionButton button) {
		button.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Passing a null listener removes the hide listener from the shared animator. Without
			// this, the end of the show animation would set the button INVISIBLE again.
			ViewCompat.animate(button).translationY(0.0F).setInterpolator(interpolator).withLayer().setListener(null).start();
		}

	}

	/**
	 * The bottom margin is returned only when the layout params carry margins. Otherwise the
	 * result is 0.
	 */
	private int getBottomMargin(View v) {
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		int bottomMargin = 0;
		if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
			bottomMargin = ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin;
		}

		return bottomMargin;
	}
}
