/*
 * A FrameLayout that draws a drop shadow behind its children. It paints a rectangle in a fully
 * transparent color with a shadow layer attached, so only the blurred, offset shadow shows. Right
 * and bottom padding leave room for that shadow. The shadow rectangle and the padding are
 * recomputed after every layout pass.
 */
package com.jalrevio.movienow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout2 extends FrameLayout {

    private Paint shadowPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF shadowRect     = new RectF();

    /**
     * This is a half-transparent shadow color, applied once in initShadow.
     */
    private int     shadowColor     = Color.argb(0x80, 0xF9, 0x5E, 0x5E);
    /**
     * The blur radius, margin and offsets are raw pixels, not dp.
     */
    private float   shadowRadius     = 10;
    private float   shadowMargin     = 15;
    private float   shadowOffsetX = 0;
    private float   shadowOffsetY = 10;

    /**
     * Field initializers run before this body, so initShadow sees the default radius, offsets and
     * color.
     */
    public ShadowLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShadow(attrs);
    }

    public ShadowLayout2(Context context) {
        this(context, null);
    }

    public ShadowLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void updateShadowBounds() {
        // Example: with width 300, margin 15 and offsetX 0, the rectangle's right edge is 285 and
        // the right padding is 15. With height 200 and offsetY 10, the bottom edge is 175 and the
        // bottom padding is 25, so the shadow drawn 10 px lower still fits inside the view.
        final float w = getWidth() - shadowMargin-shadowOffsetX;
        final int paddingRight = (int) shadowMargin + (int) shadowOffsetX;
        final float h = getHeight() - shadowMargin-shadowOffsetY;
        final int paddingBottom = (int) shadowMargin + (int) shadowOffsetY;

        shadowRect.left = 0;
        shadowRect.top = 0;
        shadowRect.right = w;
        shadowRect.bottom = h;
        // The padding depends only on the fixed margin and offsets, so it has the same value on
        // every pass.
        setPadding(0, 0, paddingRight, paddingBottom);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateShadowBounds();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs before the children are drawn, so the shadow ends up beneath them.
        canvas.drawRect(shadowRect,shadowPaint);
    }

    private void initShadow(AttributeSet attrs) {
        // A software layer lets the shadow layer be rendered on a plain rectangle and not only on
        // text.
        setLayerType(LAYER_TYPE_SOFTWARE, null);//关闭硬件加速
        // FrameLayout skips onDraw by default, and this turns drawing back on.
        setWillNotDraw(false);
        shadowPaint.setAntiAlias(true);
        // Color 0 is fully transparent, so the rectangle itself is invisible and only its shadow
        // is painted.
        shadowPaint.setColor(0);
        shadowPaint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
    }
}
