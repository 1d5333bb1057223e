/*
 * A ZLoadingView locked to the TEXT style. It holds a string taken from its XML attribute or from
 * setText, and passes it to the TextIndicator when the view is attached to a window.
 */
package com.jalrevio.movienow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ZLoadingTextView extends ZLoadingView {

  /**
   * This default is kept unless the XML attribute or setText supplies a string.
   */
  private String text = "Loading";

  public ZLoadingTextView(Context context) {
    this(context, null);
  }

  public ZLoadingTextView(Context context, AttributeSet attrs) {
    // -1 is passed up as defStyleAttr.
    this(context, attrs, -1);
  }

  public ZLoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initFromAttributes(context, attrs);
  }

  @Override
  @Deprecated
  public void setLoadingBuilder(@NonNull LoadingStyle loadingStyle) {
    // The argument is ignored, and the style stays TEXT.
    super.setLoadingBuilder(LoadingStyle.TEXT);
  }

  public void setText(String loadText) {
    this.text = loadText;
    // The text is forwarded only when the current indicator is a TextIndicator. It is always
    // stored, and onAttachedToWindow sends it again.
    if (indicator instanceof TextIndicator) {
      ((TextIndicator) indicator).setText(this.text);
    }
  }

  private void initFromAttributes(Context context, AttributeSet attrs) {
    super.setLoadingBuilder(LoadingStyle.TEXT);
    try {
      // Only index 0 of the styleable is read. An empty value keeps the default, and any exception
      // is printed and the default kept.
      TypedArray array = context.obtainStyledAttributes(attrs, com.jalrevio.movienow.LoadingRes.Styleable.ZLoadingTextView);
      String t = array.getString(0);
      array.recycle();
      if (!TextUtils.isEmpty(t)) {
        text = t;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    // The stored text is applied again before the base class handles attachment.
    setText(text);
    super.onAttachedToWindow();
  }
}
