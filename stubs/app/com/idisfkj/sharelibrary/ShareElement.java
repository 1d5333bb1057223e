package com.idisfkj.sharelibrary;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the idisfkj sharelibrary's shared-element animation (unserved; the callers use it
 * below API 21 only): instead of moving the view from its recorded place it fades the screen's
 * root view in on enter and out on exit, with the duration, interpolator and listener given, so
 * the listener's onAnimationEnd still closes the exit.
 */
public class ShareElement {
    private final View rootView;
    private long duration;
    private TimeInterpolator interpolator;
    private Animator.AnimatorListener listener;

    public ShareElement(ShareElementInfo info, Activity activity, View rootView) {
        this.rootView = rootView;
    }

    /** Names the view that takes the shared element's place; the plain fade does not use it. */
    public ShareElement convert(View view) {
        return this;
    }

    public ShareElement setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ShareElement setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ShareElement setListener(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public void startEnterAnimator() {
        fade(0f, 1f);
    }

    public void startExitAnimator() {
        fade(1f, 0f);
    }

    private void fade(float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, View.ALPHA, from, to);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
