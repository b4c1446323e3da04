/*
 * The source is redrawn through a zero-saturation colour matrix onto a new ARGB_8888 bitmap of the
 * same size. The source is then recycled, as Picasso requires when a transformation returns a new
 * bitmap.
 */
package com.ralvavio.hce.util.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that turns an image into shades of grey, for cards that are hidden or not
 * active.
 */
public class GrayscaleTransformation implements Transformation {

    public GrayscaleTransformation(Picasso picasso) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(output).drawBitmap(source, 0, 0, paint);
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // The key is fixed, so Picasso's cache treats every instance as the same transformation.
        return "grayscale";
    }
}
