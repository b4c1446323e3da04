package com.ralvavio.hce;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.RoundedCornerDrawable;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of an image with the card corner radius (15 dp),
 * as the payment cards are drawn.
 */
public class RoundedCornersTransformation implements Transformation {

    private final int radius = DeviceUtil.getDensityPixels(15);

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        RoundedCornerDrawable drawable = new RoundedCornerDrawable(source, radius, 0);
        drawable.setBounds(0, 0, source.getWidth(), source.getHeight());
        drawable.draw(new Canvas(output));
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "rounded_corners(" + radius + ")";
    }
}
