// Stand-in for Picasso (com.squareup.picasso): one image request, with the obfuscated option names
// the app calls: a(int) = placeholder, b(int) = error, b(int,int) = resize, b() = centerCrop.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import okhttp3.Request;
import okhttp3.Response;

public class RequestCreator {
    private final Picasso picasso;
    private final String path;
    private final int resourceId;
    private int placeholderResId;
    private int errorResId;
    private int targetWidth;
    private int targetHeight;
    private boolean centerCrop;

    RequestCreator(Picasso picasso, String path, int resourceId) {
        this.picasso = picasso;
        this.path = path;
        this.resourceId = resourceId;
    }

    public RequestCreator a(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public RequestCreator b(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    public RequestCreator b(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        return this;
    }

    public RequestCreator b() {
        this.centerCrop = true;
        return this;
    }

    public void into(final ImageView target) {
        picasso.targets.put(target, this);
        final String key = (path != null ? path : "res:" + resourceId) + "|" + targetWidth + "x" + targetHeight + (centerCrop ? "|crop" : "");
        Bitmap cached = picasso.cache.get(key);
        if (cached != null) {
            target.setImageBitmap(cached);
            return;
        }
        if (placeholderResId != 0) target.setImageResource(placeholderResId);
        else target.setImageDrawable(null);
        if (path == null && resourceId == 0) return;
        picasso.executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = transform(decode());
            } catch (Exception e) {
                // shown as the error image below
            }
            final Bitmap result = bitmap;
            if (result != null) picasso.cache.put(key, result);
            picasso.mainHandler.post(() -> {
                if (picasso.targets.get(target) != this) return;
                picasso.targets.remove(target);
                if (result != null) target.setImageBitmap(result);
                else if (errorResId != 0) target.setImageResource(errorResId);
            });
        });
    }

    private Bitmap decode() throws Exception {
        if (path == null) return BitmapFactory.decodeResource(picasso.context.getResources(), resourceId);
        byte[] bytes;
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            bytes = Files.readAllBytes(new File(path).toPath());
        } else {
            try (Response response = picasso.client.newCall(new Request.Builder().url(path).build()).execute()) {
                if (!response.isSuccessful()) return null;
                bytes = response.body().bytes();
            }
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private Bitmap transform(Bitmap source) {
        if (source == null || targetWidth <= 0 || targetHeight <= 0) return source;
        if (!centerCrop) return Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        // crop the middle part with the target's aspect ratio, then scale it to the target size
        float scale = Math.max(targetWidth / (float) source.getWidth(), targetHeight / (float) source.getHeight());
        int w = Math.max(1, Math.min(source.getWidth(), Math.round(targetWidth / scale)));
        int h = Math.max(1, Math.min(source.getHeight(), Math.round(targetHeight / scale)));
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        return Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true);
    }
}
