/*
 * The singleton keeps one executor and one view-to-url map shared by every caller. displayImage
 * records the wanted url before queueing, and the main-thread step checks it under the same lock,
 * so the map is the only link between a queued load and the view it is for.
 */
package com.melmemex.sdk_oversea.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.melmemex.sdk_oversea.bean.BitmapWrapper;
import com.melmemex.sdk_oversea.cache.BaseBitmapCache;
import com.melmemex.sdk_oversea.cache.BitmapCaches;
import com.melmemex.sdk_oversea.cache.HeadBitmapCache;
import com.melmemex.sdk_oversea.util.BitmapDecoder;
import com.melmemex.sdk_oversea.util.FileNameUtils;
import com.melmemex.sdk_oversea.util.Logger;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows avatars. On a background thread an avatar is taken from the head cache (memory, then its
 * file), else from the file an upload left in the cache folder (StorageUtils.moveFile), else
 * downloaded and put in the head cache. It is then set on the view on the main thread, unless the
 * view has been given another url meanwhile. BitmapCaches.initialize must have run (initSDK).
 */
public final class ImageLoader {
    /**
     * Created lazily by the synchronized getInstance; contexts passed in later are ignored.
     */
    private static ImageLoader instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most two loads run at once while the rest wait in the queue; daemon threads do not keep
     * the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** The url each view should show last; guarded by itself. */
    private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void displayImage(final ImageView imageView, final String url) {
        if (imageView == null || url == null || url.length() == 0) {
            return;
        }
        synchronized (requests) {
            // A later call for the same view overwrites the url, so an older load that ends
            // afterwards is dropped below.
            requests.put(imageView, url);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // On failure nothing is posted and the view keeps its current image.
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (requests) {
                            // E.g. the view asks for A, then B, and A's load ends first: the map
                            // holds B, so A's bitmap is discarded.
                            if (!url.equals(requests.get(imageView))) {
                                return;
                            }
                            // Removed once shown; if the same url was queued twice for one view,
                            // only the first to arrive is applied, and the second finds no entry
                            // and stops.
                            requests.remove(imageView);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /** Runs off the main thread. Null when the image cannot be had. */
    private Bitmap load(String url) {
        BaseBitmapCache cache = BitmapCaches.getCache(BitmapCaches.CacheType.TYPE_HEAD);
        BitmapWrapper wrapper = cache.get(HeadBitmapCache.TAG, url);
        if (wrapper != null && wrapper.getBitmap() != null) {
            return wrapper.getBitmap();
        }
        Bitmap bitmap = BitmapDecoder.decodeFile(
                new File(BitmapCaches.getCachePath() + FileNameUtils.toSafeName(url)));
        if (bitmap == null) {
            byte[] bytes = new ApiClient(context).download(url);
            if (bytes != null && bytes.length > 0) {
                // Bytes that are not an image make decodeByteArray return null, which ends in the
                // null return below.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        if (bitmap == null) {
            Logger.debug("ImageLoader", "no image for " + url);
            return null;
        }
        // Every bitmap loaded from the file or the network is put in the head cache with the
        // current time, so the next request finds it at the first step.
        wrapper = new BitmapWrapper();
        wrapper.setBitmap(bitmap);
        wrapper.setLastUpdateTime(System.currentTimeMillis());
        cache.put(HeadBitmapCache.TAG, url, wrapper);
        return bitmap;
    }
}
