/*
 * Serves decoded asset bitmaps as drawables, with one loader per application context. loadDrawable
 * checks an LRU cache on the calling thread. On a miss it queues the decode on one background
 * thread, then posts back to the main thread to cache the drawable and call the ImageLoadRequest.
 * The cache is written only from that main-thread post.
 */
package com.mivorio.dev518376.app501038;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the app's assets off the main thread and keeps them in a memory cache.
 */
public class ImageLoader {
	private static ImageLoader instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One thread decodes the assets one at a time, in request order.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final LruCache<String, BitmapDrawable> cache;

	private ImageLoader(Context context) {
		this.context = context;
		// An eighth of the heap, counted in kilobytes.
		cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// Sizes are in kilobytes to match the limit. The +1 keeps small bitmaps from
				// counting as zero, e.g. 1000 bytes gives 0 + 1 = 1.
				return value.getBitmap().getByteCount() / 1024 + 1;
			}
		};
	}

	/**
	 * The running application's one loader.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		Context application = context.getApplicationContext();
		// A different application context replaces the loader, so a new application starts with an
		// empty cache.
		if (instance == null || instance.context != application) {
			instance = new ImageLoader(application);
		}
		return instance;
	}

	/**
	 * Returns the cached drawable at once, or null; in that case the asset is decoded off the main
	 * thread and handed to the request on the main thread.
	 */
	public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadRequest request) {
		BitmapDrawable cached = cache.get(assetPath);
		if (cached != null) {
			return cached;
		}
		// Two misses for the same path each decode; the later put replaces the earlier drawable.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try (InputStream in = context.getAssets().open(assetPath)) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					Log.w("ImageLoader", "Cannot read " + assetPath, e);
					// A read failure or undecodable data means the request is never called back.
					return;
				}
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
						cache.put(assetPath, drawable);
						request.onDrawableLoaded(drawable);
					}
				});
			}
		});
		// Null tells the caller that the image will arrive through the request.
		return null;
	}
}
