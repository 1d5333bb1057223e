/*
 * Moves a floating action button in step with an AppBarLayout. As the app bar's Y position
 * changes, the button is shifted by its height plus bottom margin, scaled by how far the bar has
 * moved relative to the theme's action bar size. That size is read once, when the behavior is
 * created from XML.
 */
package com.jalrevio.movienow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import com.jalrevio.movienow.R;

public class ActionButtonBehavior2 extends FloatingActionButton.Behavior{

	/**
	 * This is the theme's action bar size in pixels, fixed at construction. It is the divisor for
	 * the app bar offset.
	 */
	private int actionBarSize;

	@Override
	public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View dependency) {
		return dependsOnAppBar(coordinatorLayout,child,dependency);
	}

	public ActionButtonBehavior2(Context context, AttributeSet attrs) {
		actionBarSize=getActionBarSize(context);
	}
	public boolean dependsOnAppBar(CoordinatorLayout parent, FloatingActionButton fab, View dependency){
		// The base class's own dependencies are kept, and any AppBarLayout is added to them.
		return super.layoutDependsOn(parent, fab, dependency) || dependency instanceof AppBarLayout;
	}
	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton fab, View dependency) {
		boolean handle = super.onDependentViewChanged(parent, fab, dependency);
		if (dependency instanceof AppBarLayout){
			int bottomMargin=((CoordinatorLayout.LayoutParams)fab.getLayoutParams()).bottomMargin;
			// Worked example with action bar size 56, button height 56 and margin 16. If the bar
			// moves up to y = -56, the factor is -1 and the translation is +72, so the button is
			// pushed fully down. At y = 0 the translation is 0. The cast requires the button to be
			// a direct child of CoordinatorLayout.
			fab.setTranslationY(-(fab.getHeight() + bottomMargin) * (dependency.getY() / actionBarSize));
		}
		return handle;
	}

	/**
	 * The dimension is returned in pixels, cut down to an int, and is 0 if the theme does not
	 * resolve the attribute.
	 */
	public static int getActionBarSize(Context context) {
		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[] { R.attr.actionBarSize });
		int actionBarSize = (int) styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();
		return actionBarSize;
	}
}
