/*
 * Stand-in for the rotate-layout library's RotateLayout (not served by a registry): a ViewGroup
 * that measures, lays out, draws and passes touches to its single child turned by app:angle
 * (degrees, rounded to a multiple of 90; 90 and 270 swap width and height).
 */
package com.github.rongi.rotate_layout.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ralvavio.hce.R;

public class RotateLayout extends ViewGroup {

    private final int angle;
    /** Maps the child's coordinates to this layout's. */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();

    public RotateLayout(Context context) {
        this(context, null);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateLayout);
        int degrees = a.getInt(R.styleable.RotateLayout_angle, 0);
        a.recycle();
        angle = ((Math.round(degrees / 90f) * 90) % 360 + 360) % 360;
    }

    private boolean swapped() {
        return angle % 180 != 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View child = getChildAt(0);
        if (swapped()) {
            measureChild(child, heightMeasureSpec, widthMeasureSpec);
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        int w = swapped() ? child.getMeasuredHeight() : child.getMeasuredWidth();
        int h = swapped() ? child.getMeasuredWidth() : child.getMeasuredHeight();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) return;
        View child = getChildAt(0);
        child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        RectF bounds = new RectF(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        matrix.setRotate(angle);
        matrix.mapRect(bounds);
        matrix.postTranslate(-bounds.left + (r - l - bounds.width()) / 2,
                -bounds.top + (b - t - bounds.height()) / 2);
        matrix.invert(inverse);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        MotionEvent turned = MotionEvent.obtain(event);
        turned.transform(inverse);
        boolean handled = super.dispatchTouchEvent(turned);
        turned.recycle();
        return handled;
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        invalidate();
        return super.invalidateChildInParent(location, dirty);
    }
}
