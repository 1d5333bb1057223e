/*
 * Draws one line of text centered on the indicator. The whole string is drawn faintly, and a
 * brighter prefix is drawn over it. The prefix grows by one character on each animation repeat and
 * wraps back to none after the whole string has shown. The bright copy's alpha follows the
 * animation progress from 100 to 255.
 */
package com.jalrevio.movienow.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.support.annotation.FloatRange;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;

public class TextIndicator extends Indicator {
  private String text;
  private Paint paint;
  /**
   * This is the length of the bright prefix, from 0 up to the text length.
   */
  private int charCount = 0;

  @Override
  protected void init(Context context) {
    paint =new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(0XFF000000);
    paint.setDither(true);
    paint.setFilterBitmap(true);
    paint.setTextSize(getSize());
    paint.setStyle(Paint.Style.FILL);
    paint.setTextAlign(Paint.Align.LEFT);

    // This is a fixed default until setText replaces it.
    text = "方圆影视";
  }


  @Override
  protected void draw(Canvas canvas) {
    if(hasText()) {
      int countIndex = text.toCharArray().length;
      float textLength = paint.measureText(text, 0, countIndex);
      // A faint copy of the paint is made on each draw. The full text is drawn with it first, and
      // the prefix is drawn at the same spot on top.
      Paint backPaint = new Paint(paint);
      backPaint.setAlpha(100);

      canvas.drawText(text, 0, countIndex,
          getCenterX() - textLength/2, getCenterY(), backPaint);
      canvas.drawText(text, 0, charCount,
          getCenterX() - textLength/2, getCenterY(), paint);
    }
  }

  @Override
  protected void setAlpha(int a) {
    paint.setAlpha(a);
  }

  @Override
  protected void stopAnimation() {
  }

  @Override
  protected void startAnimation(ValueAnimator animator) {
    // This shortens the shared animator to 30% of the indicator duration and makes it accelerate.
    animator.setDuration(toDuration(getDuration() * 0.3F));
    animator.setInterpolator(new AccelerateInterpolator());
  }

  @Override
  protected void setAnimationProgress(ValueAnimator animator, @FloatRange(from = 0.0, to = 1.0) float progress) {
    // Progress 0 gives alpha 100, matching the faint copy, and progress 1 gives alpha 255.
    paint.setAlpha((int)(progress*155) + 100);
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
    if(hasText()){
      charCount ++;
      // For a 4-character text the count goes 1, 2, 3, 4, 0, so the full text shows for one cycle
      // and then the prefix starts empty again.
      if(charCount > text.toCharArray().length){
        charCount = 0;
      }
    }
  }

  @Override
  protected void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
  }


  public void setText(String text) {
    // Null or empty input is ignored and the previous text stays.
    if(TextUtils.isEmpty(text)){return;}
    float textWidth = paint.measureText(text);
    // Text as wide as the view or wider gets its size scaled down in proportion. Example: size 40
    // with the text 600 px wide gives a rate of 15, so a 480 px view gets size 32 and the text
    // becomes about 480 px.
    if(textWidth >= getViewWidth()){
      float wdRate = textWidth/getSize();
      paint.setTextSize(getViewWidth()/wdRate);
    }
    this.text = text;
    // The clamp keeps the prefix from running past a shorter new text.
    charCount = Math.min(charCount, text.length());
  }

  private boolean hasText() {
    return text != null && !text.isEmpty();
  }
}
