/*
 * A loading view held to the TEXT loading style that shows a caption, "Loading" by default. The
 * caption comes from the layout attribute at construction or from setText. It is pushed into the
 * current renderer only when that renderer is a TextRenderer. onAttachedToWindow applies it again,
 * so a caption stored before the renderer could take it still reaches it.
 */
package com.cynotro.movienow.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cynotro.movienow.R;

public class ZLoadingTextView extends ZLoadingView {
	private String loadingText = "Loading";

	public ZLoadingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
	}

	public ZLoadingTextView(Context context) {
		this(context, null);
	}

	public ZLoadingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	@Deprecated
	@Override
	public void setLoadingBuilder(@NonNull LoadingStyle builder) {
		// Ignores the style it is given, so callers cannot switch this view out of TEXT mode.
		super.setLoadingBuilder(LoadingStyle.TEXT);
	}

	public void setText(String text) {
		this.loadingText = text;
		if (loadingBuilder instanceof TextRenderer) {
			((TextRenderer) loadingBuilder).setText(loadingText);
		}
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		super.setLoadingBuilder(LoadingStyle.TEXT);
		try {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ZLoadingTextView);
			// Reads the first attribute of the ZLoadingTextView styleable. A missing or empty
			// value keeps the current caption.
			String text = ta.getString(0);
			ta.recycle();
			if (!TextUtils.isEmpty(text)) {
				this.loadingText = text;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		setText(loadingText);
		super.onAttachedToWindow();
	}
}
