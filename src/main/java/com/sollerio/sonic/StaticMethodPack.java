/*
 * Static helpers shared by the activities: a screen-size check, a bitmap downscale, a one-time
 * configuration of the ImageLoader singleton, and a network check.
 */
package com.sollerio.sonic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LargestLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class StaticMethodPack {
    public static boolean isPad(Context context){
        // True for the large and xlarge screen-size buckets, and false for small, normal and
        // undefined.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Scales to reHeight and keeps the aspect ratio, but never enlarges the bitmap. For example,
     * 2000×1000 with reHeight 500 gives a scale of 0.5 and a new bitmap of 1000×500. A height
     * below reHeight returns the input unchanged and not recycled, while an equal height takes the
     * scaling path with a scale of 1.
     */
    public static Bitmap bitmapResize(Bitmap bitmap, int reHeight){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap resizedBitmap = null;
        if(height<reHeight){
            return bitmap;
        }else{
            float scaleHeight = ((float) reHeight) / height;
            // The cast truncates, so 333 × 0.5 gives a width of 166, not 167.
            int newWidth = (int) (width * scaleHeight);

            resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, reHeight, true);
            // The source bitmap is recycled here, so callers must use only the returned bitmap
            // afterwards. An immutable source already of that size comes back as the same
            // instance and is kept.
            if (resizedBitmap != bitmap) {
                bitmap.recycle();
            }
        }

        return resizedBitmap;
    }

    public static void initImageLoader(Activity activity){
        // The loader can be initialised only once per process, so later calls return without
        // reading the display or building a configuration.
        if(ImageLoader.getInstance().isInited()){
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        File cacheDir = StorageUtils.getCacheDirectory(activity);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
                .memoryCacheExtraOptions(displayMetrics.widthPixels, displayMetrics.heightPixels)
                .diskCacheExtraOptions(displayMetrics.widthPixels, displayMetrics.heightPixels, null)
                .threadPoolSize((int) (1.5 * Runtime.getRuntime().availableProcessors()))
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LargestLimitedMemoryCache(8 * 1024 * 1024))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCache(new UnlimitedDiskCache(cacheDir))

                .build();

        ImageLoader.getInstance().init(config);
    }

    public static boolean isNetworkConnecting(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection. "Connecting" counts as connected, so a link
        // still being set up returns true.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            return false;
        }
        else{
            return true;
        }
    }
}
