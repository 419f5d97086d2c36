package com.app.activity.persenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.app.util.MLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from URLs off the main thread and keeps the last ones in memory. The default
 * picture shows while one loads and stays when it fails.
 */
public class ImagePresenter {
	private static final LruCache<String, Bitmap> cache = new LruCache<>(32);
	private static final ExecutorService loader = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final int defaultRes;

	public ImagePresenter(int defaultRes) {
		this.defaultRes = defaultRes;
	}

	public void displayImageWithCacheable(final String url, final ImageView imageView) {
		// The tag marks the URL a recycled view wants now, so a late answer for another is dropped.
		imageView.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(defaultRes);
		loader.execute(() -> {
			Bitmap bitmap = null;
			try (InputStream in = new URL(url).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				MLog.i("ImagePresenter", url + ": " + e);
			}
			final Bitmap loaded = bitmap;
			mainHandler.post(() -> {
				if (loaded != null) {
					cache.put(url, loaded);
					if (url.equals(imageView.getTag())) {
						imageView.setImageBitmap(loaded);
					}
				}
			});
		});
	}
}
