package com.jalrevio.movienow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that draws the indicator of its LoadingStyle in a fixed box, centered, and animates it
 * while attached to a window.
 */
public class ZLoadingView extends View {
    /** Side of the indicator's box in dp. */
    private static final float BOX_DP = 100;

    protected Indicator indicator;
    private final float box;
    private ColorFilter colorFilter;

    public ZLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        box = Indicator.dpToPx(context, BOX_DP);
    }

    /**
     * Replaces the indicator with a new one of the given style, keeping the colour set earlier.
     */
    public void setLoadingBuilder(LoadingStyle loadingStyle) {
        if (indicator != null) {
            indicator.stop();
        }
        indicator = loadingStyle == LoadingStyle.TEXT ? new TextIndicator() : new StarIndicator();
        indicator.setUp(this, box, box);
        if (colorFilter != null) {
            indicator.setColorFilter(colorFilter);
        }
        if (isAttachedToWindow()) {
            indicator.start();
        }
        invalidate();
    }

    /** Tints the indicator with the colour. */
    public void setColor(int color) {
        colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        if (indicator != null) {
            indicator.setColorFilter(colorFilter);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) box, widthMeasureSpec), resolveSize((int) box, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indicator == null) {
            return;
        }
        canvas.save();
        canvas.translate((getWidth() - box) / 2, (getHeight() - box) / 2);
        indicator.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (indicator != null) {
            indicator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (indicator != null) {
            indicator.stop();
        }
        super.onDetachedFromWindow();
    }
}
