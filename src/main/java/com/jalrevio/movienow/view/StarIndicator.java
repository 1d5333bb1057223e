/*
 * An Indicator that draws a five-pointed star with rounded points and notches, bouncing above an
 * oval shadow. Rotation comes from setAnimationProgress. The vertical offset and the oval's width
 * come from the class's own ValueAnimator, which runs 0 to 1 to 0 without end. init builds the
 * paint, sizes, path and animator. startAnimation attaches the update listener and starts the
 * animator, and stopAnimation removes the listeners and ends it.
 */
package com.jalrevio.movienow.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class StarIndicator extends Indicator {
  private Paint paint;
  private Path starPath;
  private int rotation;
  /**
   * The outer radius gives the tips. The middle radius gives the shoulders 5° either side of each
   * tip. The inner radius gives the notch shoulders, and the innermost radius gives the control
   * point that rounds each notch.
   */
  private float outerRadius, innerRadius,middleRadius, innermostRadius;
  private float offsetY;
  private float ovalRadius;
  private RectF ovalRect;

  private ValueAnimator animator;

  @Override
  protected void init(Context context) {
    paint =new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setStrokeWidth(2);
    paint.setColor(0XFF000000);
    paint.setDither(true);
    paint.setFilterBitmap(true);

    initSizes(context);
    createAnimator();
  }

  private void createAnimator() {
    // One cycle goes 0 to 1 and back to 0, so each repeat is a full drop-and-return of the star.
    animator= ValueAnimator.ofFloat(0.0F,1.0F,0.0F);
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.setDuration(getDuration());
    animator.setStartDelay(getStartDelay());
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
  }

  private void initSizes(Context context) {
    float halfWidth = getSize();
    // Example: getSize 50 px and 5 dp at density 2 (10 px) give outer 40, middle 36, inner 21.6
    // and innermost 19.44.
    outerRadius = halfWidth - dpToPx(context, 5);
    middleRadius = outerRadius*0.9f;
    innerRadius = middleRadius*0.6f;
    innermostRadius = innerRadius*0.9f;

    rotation = 0;
    offsetY = 0;

    // The path is built once here from the center and radii at init time. A start angle of -18°
    // with 72° steps puts one tip at 270°, which points straight up because y grows downward.
    starPath = createStarPath(5, -18);
    ovalRadius = outerRadius;
    ovalRect = new RectF();
  }

  @Override
  protected void draw(Canvas canvas) {
    canvas.save();
    // Translating before the pivoted rotation spins the star about its own center at the shifted
    // height. The oval is drawn after restore, so it neither moves nor rotates.
    canvas.translate(0,offsetY);
    canvas.rotate(rotation,getCenterX(),getCenterY());
    canvas.drawPath(starPath,paint);
    canvas.restore();
    // The oval is 10 px tall and sits 10–20 px above the bottom. Its width, 2 × ovalRadius,
    // changes with the animation.
    ovalRect.set(getCenterX()-ovalRadius,getBottomY()-20,getCenterX()+ovalRadius,getBottomY()-10);
    canvas.drawOval(ovalRect,paint);
  }

  /**
   * 创建星形路径
   * @param numSpikes 星角数量
   * @param startAngle 起始角度
   * @return 星形路径
   */
  private Path createStarPath(int numSpikes, int startAngle) {
    Path path = new Path();
    // For 5 spikes this gives a 72° step, with notches 36° past each tip.
    int delta = 360 / numSpikes;
    int halfDelta = delta / 2;
    float innerX, innerY, outerX, outerY,midX,midY;
    // This starts on the shoulder 5° before the first tip, so the first lineTo in the loop has
    // zero length.
    midX = getCenterX() + middleRadius * cosOf(startAngle - 5);
    midY = getCenterY() + middleRadius * sinOf(startAngle - 5);
    path.moveTo(midX, midY);
    for (int i = 0; i < numSpikes; i++) {
      int outerDeg = delta * i + startAngle;
      int innerDeg = outerDeg + halfDelta;

      midX = getCenterX() + middleRadius * cosOf(outerDeg - 5);
      midY = getCenterY() + middleRadius * sinOf(outerDeg - 5);
      path.lineTo(midX,midY);

      outerX = getCenterX() + outerRadius * cosOf(outerDeg);
      outerY = getCenterY() + outerRadius * sinOf(outerDeg);
      midX = getCenterX() + middleRadius * cosOf(outerDeg + 5);
      midY = getCenterY() + middleRadius * sinOf(outerDeg + 5);
      // This curve runs from one shoulder to the other with its control point at the tip, which
      // rounds the point.
      path.quadTo(outerX,outerY,midX,midY);

      innerX = getCenterX() + innerRadius * cosOf(innerDeg - 5);
      innerY = getCenterY() + innerRadius * sinOf(innerDeg - 5);
      path.lineTo(innerX,innerY);

      innerX = getCenterX() + innermostRadius * cosOf(innerDeg);
      innerY = getCenterY() + innermostRadius * sinOf(innerDeg);
      midX = getCenterX() + innerRadius * cosOf(innerDeg + 5);
      midY = getCenterY() + innerRadius * sinOf(innerDeg + 5);
      // This curve rounds the notch, with its control point at the innermost radius.
      path.quadTo(innerX,innerY,midX,midY);
    }
    path.close();
    return path;
  }

  @Override
  protected void setAlpha(int a) {
    paint.setAlpha(a);
  }


  @Override
  protected void startAnimation(ValueAnimator animator) {
    animator.setInterpolator(new DecelerateInterpolator());
    // stopAnimation sets the repeat count and duration to 0, so they are set again here before
    // each start.
    this.animator.setRepeatCount(ValueAnimator.INFINITE);
    this.animator.setDuration(getDuration());
    this.animator.setStartDelay(getStartDelay());
    // stopAnimation removes all update listeners, so start and stop pairs do not pile up copies of
    // this listener.
    this.animator.addUpdateListener(updateListener);
    this.animator.start();
  }

  private final ValueAnimator.AnimatorUpdateListener updateListener =
      new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float fraction = (float) animation.getAnimatedValue();
          // A positive offset moves the star down toward the oval, and the oval widens as the star
          // nears it. Example: center Y 100 and fraction 0.5 give offsetY 20 and ovalRadius (10 +
          // 20) × 0.9 = 27.
          offsetY = getCenterY()*0.4f*fraction;
          ovalRadius = (10+offsetY)*0.9f;
        }
      };
  @Override
  protected void stopAnimation() {
    animator.removeAllUpdateListeners();
    animator.removeAllListeners();
    // The listeners are removed first, so end() pushes no final value into offsetY and the star
    // keeps its last offset.
    animator.setRepeatCount(0);
    animator.setDuration(0);
    animator.end();
  }

  @Override
  protected void setAnimationProgress(ValueAnimator animator, @FloatRange(from = 0.0, to = 1.0) float progress) {
    // Progress maps straight to degrees, for example 0.25 → 90°.
    rotation = (int)(progress*360);
  }

  @Override
  protected void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
  }
  /**
   * Both helpers take whole degrees and convert them to radians.
   */
  protected final float cosOf(int deg){
    return (float)Math.cos(deg*Math.PI/180);
  }
  protected final float sinOf(int deg){
    return (float)Math.sin(deg*Math.PI/180);
  }
}
