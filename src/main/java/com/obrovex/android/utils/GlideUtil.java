/*
 * Wraps Glide loading of a URL or a file into an ImageView with a placeholder. There are variants
 * with a cross-fade and with a circular crop. CircleTransform takes the centred square of the
 * decoded bitmap and paints it as a circle into a square bitmap taken from Glide's pool when
 * possible. Its id is what Glide uses to tell this transformation's cached results apart.
 */
package com.obrovex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.File;

public class GlideUtil {

    public static void loadImage(Context context, ImageView imageView, String url, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, File file, int placeholder) {
        Glide.with(context).load(file).placeholder(placeholder).into(imageView);
    }

    public static void loadCrossfadeImage(Context context, ImageView imageView, String url, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).crossFade().into(imageView);
    }

    public static void loadCircleImage(Context context, ImageView imageView, String url, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).transform(new CircleTransform(context)).into(imageView);
    }

    //圆形图片：取中间的正方形裁成圆
    private static class CircleTransform extends BitmapTransformation {

        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The square side is the shorter edge. For a 300x200 image, size is 200, x is
            // (300-200)/2 = 50 and y is 0, so 50 pixels are cut from each side.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);

            // Reuses a pooled bitmap of the exact size and config when one is free; otherwise a
            // new one is allocated.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader paints the squared pixels; the circle's radius and centre are both
            // size/2, so it touches all four edges, and only the corners outside it are left
            // undrawn.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // If the drawing in transform changes, this string must change too, or Glide may serve
            // results cached under the old id.
            return "GlideUtil.CircleTransform";
        }
    }
}
