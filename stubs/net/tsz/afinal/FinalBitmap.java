/*
 * Stand-in for afinal's FinalBitmap (net.tsz.afinal), which no registry serves: loads images
 * into views by handing on to Glide.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * Loads go through Glide instead of afinal's own bitmap loader and cache, and onPause and onResume
 * pause and resume Glide's requests for the application context.
 */
public class FinalBitmap {

    private final Context context;

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public void display(ImageView imageView, String url) {
        display(imageView, url, null, null);
    }

    public void display(ImageView imageView, String url, Bitmap loadingBitmap, Bitmap failedBitmap) {
        BitmapRequestBuilder<String, Bitmap> request = Glide.with(context).load(url).asBitmap();
        if (loadingBitmap != null) {
            request = request.placeholder(new BitmapDrawable(context.getResources(), loadingBitmap));
        }
        if (failedBitmap != null) {
            request = request.error(new BitmapDrawable(context.getResources(), failedBitmap));
        }
        request.into(imageView);
    }

    public void onResume() {
        Glide.with(context).resumeRequests();
    }

    public void onPause() {
        Glide.with(context).pauseRequests();
    }
}
