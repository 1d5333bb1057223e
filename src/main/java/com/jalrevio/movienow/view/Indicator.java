package com.jalrevio.movienow.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.view.View;

/**
 * Base of the drawn loading indicators. It holds the box the indicator draws in and runs a
 * repeating 0..1 animation that feeds setAnimationProgress and redraws the host view.
 */
public abstract class Indicator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    /** One animation cycle in milliseconds. */
    private static final long DURATION = 1500;
    /** The indicator's size as a share of the box's shorter side. */
    private static final float SIZE_RATIO = 0.2f;

    private View host;
    private float viewWidth;
    private float viewHeight;
    private ValueAnimator animator;

    protected abstract void init(Context context);

    protected abstract void draw(Canvas canvas);

    protected abstract void setAlpha(int alpha);

    protected abstract void startAnimation(ValueAnimator animator);

    protected abstract void stopAnimation();

    protected abstract void setAnimationProgress(ValueAnimator animator, float progress);

    protected abstract void setColorFilter(ColorFilter colorFilter);

    /**
     * Sets the box (in pixels) and the view to redraw, then lets the subclass build its paint
     * and shapes, which read the box.
     */
    void setUp(View host, float width, float height) {
        this.host = host;
        this.viewWidth = width;
        this.viewHeight = height;
        init(host.getContext());
    }

    /** Starts the repeating animation; the subclass may change it in startAnimation first. */
    void start() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(getDuration());
        animator.setStartDelay(getStartDelay());
        animator.addUpdateListener(this);
        animator.addListener(this);
        startAnimation(animator);
        animator.start();
    }

    void stop() {
        if (animator == null) {
            return;
        }
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.end();
        animator = null;
        stopAnimation();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        setAnimationProgress(animation, (float) animation.getAnimatedValue());
        host.invalidate();
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    protected float getSize() {
        return Math.min(viewWidth, viewHeight) * SIZE_RATIO;
    }

    protected long getDuration() {
        return DURATION;
    }

    protected long getStartDelay() {
        return 0;
    }

    protected float getCenterX() {
        return viewWidth / 2;
    }

    protected float getCenterY() {
        return viewHeight / 2;
    }

    protected float getBottomY() {
        return viewHeight;
    }

    protected float getViewWidth() {
        return viewWidth;
    }

    protected static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    protected long toDuration(float millis) {
        return (long) millis;
    }
}
