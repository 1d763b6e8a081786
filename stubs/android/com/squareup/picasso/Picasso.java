// Stand-in for Picasso (com.squareup.picasso): loads images for ImageViews. Downloads with okhttp3
// or reads files/resources on background threads, decodes with BitmapFactory, keeps decoded bitmaps
// in a memory cache, and sets them on the main thread on the view's latest request only (cancelRequest drops it).
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public class Picasso {
    private static Picasso singleton;

    final Context context;
    final OkHttpClient client = new OkHttpClient();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "Picasso-loader");
        t.setDaemon(true);
        return t;
    });
    final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** the latest request of each view; a finished load is shown only if it is still the latest */
    final Map<ImageView, RequestCreator> targets = new WeakHashMap<>();

    private Picasso(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Picasso with(Context context) {
        if (singleton == null) singleton = new Picasso(context);
        return singleton;
    }

    public RequestCreator load(String path) {
        return new RequestCreator(this, path == null || path.trim().isEmpty() ? null : path, 0);
    }

    public RequestCreator load(File file) {
        return new RequestCreator(this, file == null ? null : file.getAbsolutePath(), 0);
    }

    public RequestCreator load(int resourceId) {
        return new RequestCreator(this, null, resourceId);
    }

    public void cancelRequest(ImageView view) {
        targets.remove(view);
    }
}
