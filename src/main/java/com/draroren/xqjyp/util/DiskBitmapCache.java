/*
 * File-backed bitmap lookup with one file per key, named "cache_" plus the URL-encoded key, inside
 * a cache directory. open creates the directory and returns an instance only when it ends up a
 * writable directory. get first checks an access-ordered map of key to path, then falls back to
 * the file derived from the key, records it and decodes it. The methods here read and record
 * files; none writes bitmap data.
 */
package com.draroren.xqjyp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 仅针对bitmap化的data的文件级缓存
 * 负责缓存文件、缓存目录的创建等
 */
public class DiskBitmapCache {
    /**
     * Matches exactly the names buildFilePath produces, which all carry the "cache_" prefix.
     */
    private static final FilenameFilter cacheFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith("cache_");
        }
    };
    private int entryCount = 0;
    private int cacheSize = 0;
    private final int maxEntryCount = 64;
    private long maxSize = 1024 * 1024 * 5;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int compressQuality = 70;

    private final int bufferSize = 1024 * 4;
    private final File directory;
    /**
     * The third constructor argument true makes iteration run from least to most recently
     * accessed; the synchronized wrapper guards single calls, and get also locks the map for its
     * check-then-record sequence.
     */
    private final Map<String, String> entries = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

    private DiskBitmapCache(File cacheDir, long maxByteSize) {
        directory = cacheDir;
        this.maxSize = maxByteSize;
    }

    // static factory
    public static DiskBitmapCache open(Context context, File cacheDir, long maxByteSize) {
        // create the cache directory if it is missing
        if(!cacheDir.exists())
            cacheDir.mkdir();
        // Returns null when the directory could not be created or is not writable, so callers must
        // check for null.
        return cacheDir.isDirectory() && cacheDir.canWrite() ? new DiskBitmapCache(cacheDir, maxByteSize) : null;
    }

    private void recordEntry(String key, String file) {
        entries.put(key, file);
        entryCount = entries.size();
        // entryCount mirrors the map size, while cacheSize adds this file's length on every call,
        // whether or not the key was already present.
        cacheSize += new File(file).length();
    }

    public Bitmap get(String key) {
        synchronized (entries) {
            try {                
                String file = entries.get(key);
                if (file != null) {
                    return BitmapFactory.decodeFile(file);
                } else {
                    // When the map has no entry, a file already in the directory under the derived
                    // name is still found, recorded and decoded.
                    final String existingFile = buildFilePath(directory, key);
                    if (new File(existingFile).exists()) {
                        recordEntry(key, existingFile);
                        return BitmapFactory.decodeFile(existingFile);
                    }
                }
                return null;
            } catch (OutOfMemoryError e) { }
        }
        // Reached only when decoding threw OutOfMemoryError, which is swallowed so the caller sees
        // a miss instead of a crash.
        return null;
    }

    public static File getCacheFile(Context context, String uniqueName) {
        // Only builds the path under the app's internal cache directory; it does not create
        // anything.
        final String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }
    public static String buildFilePath(File cacheDir, String key) {
        String file = null;
        try {
            // Asterisks are stripped before encoding, so the key "a*b c" gives "cache_ab+c"; if
            // UTF-8 were unsupported the catch would leave the result null.
            file = cacheDir.getAbsolutePath() + File.separator + "cache_" + URLEncoder.encode(key.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return file;
    }
}
