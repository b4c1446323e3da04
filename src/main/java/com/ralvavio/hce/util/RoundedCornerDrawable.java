/*
 * A BitmapShader on an anti-aliased paint fills a rounded rectangle, so the bitmap shows only
 * inside it. onBoundsChange must run before draw because it sets both the shader matrix and the
 * rectangle that draw uses. Until then rect is empty and draw paints nothing.
 */
package com.ralvavio.hce.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap with rounded corners, inset by a margin on every side. Alpha and colour filter
 * apply to the bitmap.
 */
public class RoundedCornerDrawable extends Drawable {

    private final Bitmap bitmap;

    private final float cornerRadius;

    private final int margin;

    private final BitmapShader shader;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF rect = new RectF();

    public RoundedCornerDrawable(Bitmap bitmap, float cornerRadius, int margin) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        this.margin = margin;
        // CLAMP repeats edge pixels, but the matrix maps the bitmap onto the full bounds, so no
        // clamped area falls inside the inset rectangle.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    /**
     * The bitmap is stretched to the bounds; the rounded area is the bounds less the margin.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        Matrix matrix = new Matrix();
        // FILL does not keep the aspect ratio: a 100×50 bitmap in 200×200 bounds is scaled 2×
        // across and 4× down, and shifted to the bounds' origin.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(bounds), Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
        rect.set(bounds);
        // With margin 10 and bounds 0,0,200,200 the drawn rect is 10,10,190,190. The shader still
        // covers the full bounds, so the margin trims the image rather than shrinking it.
        rect.inset(margin, margin);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners and the margin are left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
