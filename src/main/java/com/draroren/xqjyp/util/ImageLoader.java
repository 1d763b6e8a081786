/*
 * Loads local image files into ImageViews on a single background HandlerThread, caching decoded
 * bitmaps in a memory LruCache and also consulting a DiskBitmapCache. display shows a placeholder,
 * tags the view with the URL, and either shows a memory hit or pushes a request onto a stack.
 * dispatchNext hands one request at a time to the worker, which decodes, caches and posts the
 * bitmap to the UI handler. The UI handler pairs each reply with the oldest running request,
 * applies it only if the view's tag still equals that URL, then marks the loader idle and
 * dispatches the next request. The single instance must be obtained on the main thread.
 */
package com.draroren.xqjyp.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

/**
 * 在后台线程加载图片并显示到ImageView，带内存缓存和磁盘缓存
 */
@SuppressLint("HandlerLeak")
public class ImageLoader {

    // 存储bitmap的内存缓存
    public LruCache<String, Bitmap> memoryCache;
    // 存储bitmap的磁盘缓存
    public DiskBitmapCache diskCache;
    private ImageView currentView;
    // 即将显示在ImageView控件上bitmap
    private Bitmap currentBitmap;
    private String currentUrl;
    private static ImageLoader instance;
    private static Context appContext;
    private Handler workerHandler;

    /**
     * 将要显示bitmap的ImageView参数
     */
    class ImageRequest {
        ImageView target;
        String url;
        String filePath;
        int resId;// 默认图片资源
        /**
         * A width or height of 0 means no thumbnail is cut, and the worker caches the bitmap under
         * the plain url instead of url plus sizes.
         */
        int width = 0;
        int height = 0;

        ImageRequest(ImageView view, String url, String path, int resId, int width, int height) {
            this.target = view;
            this.url = url;
            this.filePath = path;
            this.resId = resId;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 在工作线程中解码bitmap
     */
    class ImageLoadHandler extends Handler {
        /**
         * Messages run on the looper passed in, which is the image_loader thread created in
         * dispatchNext.
         */
        public ImageLoadHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    final ImageRequest imageRef;
                    Bitmap bitmap = null;
                    if ((msg.obj != null)
                            && (msg.obj instanceof ImageRequest)) {
                        imageRef = (ImageRequest) msg.obj;
                        final String url = imageRef.url;

                        if (url == null) {
                            break;
                        }

                        // The url itself is used as the file path for both the disk-cache key and
                        // decoding; filePath from the request is not read here.
                        bitmap = diskCache.get(url);
                        if (bitmap == null) {
                            final BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inSampleSize = 1;
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(url, opts);
                            // Aims for about 2,000,000 bytes at 4 bytes per pixel: a 1000x1000
                            // image gives 4,000,000 / 2,000,000 = 2 (half size), and anything
                            // under 500,000 pixels gives 0, which BitmapFactory treats as 1.
                            opts.inSampleSize = opts.outHeight * opts.outWidth * 4 / 2000000;
                            opts.inJustDecodeBounds = false;
                            Bitmap tBitmap = BitmapFactory.decodeFile(url, opts);
                            if (imageRef.width != 0 && imageRef.height != 0) {
                                bitmap = ThumbnailUtils.extractThumbnail(tBitmap, imageRef.width, imageRef.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                                // fadeIn is set here on the worker and cleared on the UI thread
                                // after the next bitmap is applied.
                                fadeIn = true;//只为缩略时才渐变
                            } else {
                                bitmap = tBitmap;
                            }
                        }

                        if (bitmap != null) {
                        	if (imageRef.width != 0 && imageRef.height != 0) {
                        		// Sized entries use url followed by width and height, so "a.jpg"
                        		// at 100x80 is keyed "a.jpg10080"; an existing entry is kept
                        		// rather than replaced.
                        		if (memoryCache.get(url + imageRef.width + imageRef.height) == null) {
                        			memoryCache.put(url + imageRef.width + imageRef.height, bitmap);
                        		}
                        	} else {
                        		if (memoryCache.get(url) == null) {
                        			memoryCache.put(url, bitmap);
                        		}
                        	}
                        }
                    }

                    if (uiHandler != null) {
                        // Sending a reply even when bitmap is null keeps runningRequests and
                        // loaderIdle in step, since the UI handler removes one running request and
                        // resets idleness for each reply.
                        final Message message = uiHandler.obtainMessage(2, bitmap);
                        uiHandler.sendMessage(message);
                    }
                    break;
                case 3:// 退出工作线程
                    Looper.myLooper().quit();
                    break;
            }
        }
    }

    // 待加载图片请求队列，最后添加的最先处理
    private Stack<ImageRequest> pendingRequests = new Stack<ImageRequest>();

    // 当前正在运行请求队列
    private Queue<ImageRequest> runningRequests = new LinkedList<ImageRequest>();

    // 加载线程是否空闲
    private boolean loaderIdle = true;

    /**
     * Starts true so the first bitmap applied fades in, even without a thumbnail.
     */
    private boolean fadeIn = true;
    
    // UI线程的Handler
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 2:// 接收完一个图片
                        // Only one request is in flight at a time, so the head of this FIFO is the
                        // request this reply belongs to.
                        ImageRequest imageRef = runningRequests.remove();
                        if (imageRef != null
                                && imageRef.target != null
                                && imageRef.target.getTag() != null
                                && imageRef.url != null) {
                        		if ((msg.obj instanceof Bitmap) && (msg.obj != null)) {
                        			final Bitmap setBitmap = (Bitmap) msg.obj;
                        			// The view may have been reused for another URL while loading;
                        			// comparing with its tag drops such stale results.
                        			if (imageRef.url.equals((String) imageRef.target.getTag())) {
		                        		applyBitmap(imageRef.target, setBitmap, fadeIn);
		                                fadeIn = false;
		                            }
                        		}
                        }
                        break;
                    default:
                        break;
                }
            }
            // Runs for every message, so the next pending request is dispatched even when this
            // result was discarded.
            loaderIdle = true;
            if (workerHandler != null) {
                dispatchNext();
            }
        }
    };

    public static ImageLoader getInstance(Context context) {
        // The UI handler is bound to the looper of the thread that constructs the loader, so
        // construction must happen on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }

        if (appContext == null) {
            // Keeps the application context in the static field rather than the context passed in.
            appContext = context.getApplicationContext();
        }

        if(instance == null) {
            instance = new ImageLoader(appContext);
        }

        return instance;
    }

    private ImageLoader(Context context) {
        // Get memory class of this device
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        if(memClass > 32) {
            // The memory class is in megabytes and capped at 32, so a 48 MB device gets 32 / 8 = 4
            // MB, that is 4,194,304 bytes of cache.
            memClass = 32;
        }
        // Use 1/8th of the available memory for this memory cache.
        int cacheSize = 1024 * 1024 * memClass / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Reports each entry's size in bytes, so the LruCache capacity above is a byte
                // budget, not an entry count.
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        // setup disk cache
        final File photoCacheDir = DiskBitmapCache.getCacheFile(context, "thumbnails");
        // 磁盘缓存上限8M
        diskCache = DiskBitmapCache.open(context, photoCacheDir, 1024 * 1024 * 8);
    }

    public void display(ImageView imageView, String url, int resId, int width, int height) throws IOException {

        if (imageView != null) {

            currentView = imageView;
            currentUrl = url;

            // A negative resId skips the placeholder and leaves the current image drawable in
            // place.
            if (resId >= 0) {
                if(imageView.getBackground() == null) {
                    imageView.setBackgroundResource(resId);
                }
                imageView.setImageDrawable(null);
            }

            if (url == null || url.equals("")) {
                return;
            }

            // The tag is what the UI handler compares against to decide whether a finished bitmap
            // still belongs to this view.
            imageView.setTag(url);

            // 从内存中读取
            currentBitmap = memoryCache.get(url + width + height);
            if (currentBitmap != null) {
                applyBitmap(imageView, currentBitmap, false);
            } else {
                String filePath = localPathFor(url);
                
                // localPathFor returns null for URLs without a dot, in which case nothing is
                // queued.
                if (filePath != null) {
                        ImageRequest request = new ImageRequest(imageView, url, filePath, resId, width, height);
                        enqueue(request);
                }

            }
        }
    }
    public void enqueue(ImageRequest imgRef) {
        Iterator<ImageRequest> itr = pendingRequests.iterator();
        while(itr.hasNext()) {
            ImageRequest tmp = itr.next();
            // Compares views by identity, so only the newest pending request per view survives; a
            // request already running is not affected.
            if(tmp.target == imgRef.target) {
                itr.remove();
            }
        }
        // A stack makes the most recently requested image load first.
        pendingRequests.push(imgRef);
        dispatchNext();
    }
    private void dispatchNext() {
        // 保证只有一个工作线程运行
        if (workerHandler == null) {
            HandlerThread imgLoadThread = new HandlerThread("image_loader");
            imgLoadThread.start();
            // getLooper waits until the new thread's looper is ready, so the handler can be
            // created right away; the thread is started only once.
            workerHandler = new ImageLoadHandler(imgLoadThread.getLooper());
        }

        // loaderIdle keeps at most one request in flight, and it is set back to true only by the
        // UI handler.
        if (loaderIdle && pendingRequests.size() > 0) {
            ImageRequest imgRfc = pendingRequests.pop();
            final Message message = workerHandler.obtainMessage(1, imgRfc);
            workerHandler.sendMessage(message);
            loaderIdle = false;
            runningRequests.add(imgRfc);
        }
    }

    private void applyBitmap(ImageView imageView, Bitmap destBitmap, boolean fadein) {
        if (fadein) {
            final TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{new ColorDrawable(android.R.color.transparent), new BitmapDrawable(destBitmap)});
            drawable.setCrossFadeEnabled(true);
            imageView.setImageDrawable(drawable);
            // Cross-fades from a transparent layer to the bitmap over 300 ms.
            drawable.startTransition(300);
        } else {
            imageView.setImageBitmap(destBitmap);
        }
    }

    public String localPathFor(String url) {
        int dot = url.lastIndexOf('.');
        if (dot == -1) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(appContext.getCacheDir().toString()).append('/');
        // The extension is taken from the last dot, so ".../pic.png" ends the path with ".png".
        sb.append(FileNameUtil.fromUrl(url)).append(url.substring(dot));

        return sb.toString();
    }
}
