/*
 * An Html.ImageGetter that returns an empty URLDrawable for each image source at once, then loads
 * the bitmap with Glide. When the bitmap is ready, an image wider than the screen is scaled down
 * to screen width. The drawable then gets the bitmap and matching bounds, and the TextView's text
 * is set again so the layout reserves the new size.
 */
package com.obrovex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class URLImageParser implements Html.ImageGetter {

    private Context context;

    private TextView tvContent;
    /**
     * Read once in the constructor from the display metrics.
     */
    private int screenWidth;
    private int screenHeight;

    public URLImageParser(Context context, TextView textView) {
        this.context = context;
        this.tvContent = textView;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Returned before loading finishes, with zero bounds and no bitmap, so it takes no space
        // and draws nothing until the load completes.
        final URLDrawable urlDrawable = new URLDrawable();
        Glide.with(this.context).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int imageWidth = resource.getWidth();
                int imageHeight = resource.getHeight();

                // Scale images wider than the screen down to the screen width
                if (imageWidth > screenWidth) {
                    Matrix matrix = new Matrix();
                    // Both axes use screenWidth / imageWidth to keep the aspect ratio. For example, on a
                    // 1080-wide screen a 2160x1000 image gets factor 0.5 and becomes 1080x500.
                    matrix.postScale((float) (1.0 * screenWidth / imageWidth), (float) (1.0 * screenWidth / imageWidth));

                    // The last argument turns on filtering for smoother scaling. Images at or
                    // under the screen width keep their size.
                    resource = Bitmap.createBitmap(resource, 0, 0, imageWidth, imageHeight, matrix, true);
                }
                urlDrawable.bitmap = resource;
                // Bounds match the final bitmap so the image span takes exactly that space.
                urlDrawable.setBounds(0, 0, resource.getWidth(), resource.getHeight());
                tvContent.invalidate();
                // invalidate only redraws. Setting the text again makes the TextView lay out again
                // with the drawable's new bounds.
                tvContent.setText(tvContent.getText());

            }
        });
        return urlDrawable;


    }

    /**
     * Draws only its own `bitmap` field at the origin, and draws nothing until the Glide callback
     * assigns it.
     */
    public class URLDrawable extends BitmapDrawable {
        protected Bitmap bitmap;


        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }

    }
}
