/*
 * A WebView that sorts each scroll change into one of three listener callbacks: bottom reached,
 * top reached, or scrolled with deltas. onScrollChanged calls the listener without checking it, so
 * a listener must be set before the view can scroll.
 */
package com.jalrevio.movienow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
	
	private OnScrollChangeListener scrollListener;

	public ScrollWebView(Context context) {
		super(context);
	}
	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// getContentHeight is in page units, so it is scaled to view pixels before the comparison.
		// Example: 1000 × scale 2 = 2000, with height 800 and scrollY 1200, gives a difference of
		// 0, which counts as the bottom. The bottom is tested first, so a page that exactly fits
		// the view reports bottom, not top.
		if(Math.abs((this.getContentHeight() * this.getScale() - (this.getHeight() + this.getScrollY()))) < 1){
			scrollListener.onBottomReached(l, t, oldl, oldt);
		} else if(this.getScrollY() == 0){
			scrollListener.onTopReached(l, t, oldl, oldt);
		} else{
			// This callback gets the change since the last position, not the old position.
			scrollListener.onScrolled(l, t, l-oldl , t-oldt);
		}
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		scrollListener = listener;
	}

	public interface OnScrollChangeListener {
		void onBottomReached(int l, int t, int oldl, int oldt);
		void onTopReached(int l, int t, int oldl, int oldt);
		void onScrolled(int l, int t, int dl, int dt);
	}
	
}
