package com.ts365.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.ts365.afinal.bitmap.core.BitmapDisplayConfig;
import com.ts365.afinal.bitmap.display.Displayer;
import com.ts365.afinal.bitmap.download.Downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shows images from URLs in ImageViews. An image comes from the memory cache, else from the disk
 * cache, else it is downloaded into the disk cache; loading runs on a pool of worker threads and the
 * result is shown through the Displayer on the UI thread, only if the ImageView still waits for that
 * URL (list rows are recycled). An empty URL or a failed download shows as a failure.
 * Configure, then init(); the displayer may also be set after init().
 */
public class FinalBitmap {

	private final Context context;
	private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The URL each ImageView waits for. */
	private final Map<ImageView, String> wanted = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Downloader downloader = new UrlDownloader();
	private int threadSize = 3;
	private int memoryCacheSizeMB = 2;
	private String diskCachePath = null;
	private File diskCacheDir;
	private ThreadPoolExecutor executor;
	private LruCache<String, Bitmap> memoryCache;
	private Displayer displayer = new Displayer() {
		@Override
		public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
			imageView.setImageBitmap(bitmap);
		}

		@Override
		public void loadFailDisplay(ImageView imageView, Bitmap bitmap) {
		}
	};

	public FinalBitmap(Context context) {
		this.context = context;
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		threadSize = size;
		return this;
	}

	/** A path under "/sdcard" lies on the external storage, wherever the system mounts it. */
	public FinalBitmap configDiskCachePath(String path) {
		if (path.startsWith("/sdcard/")) {
			path = Environment.getExternalStorageDirectory().getPath() + path.substring("/sdcard".length());
		}
		diskCachePath = path;
		return this;
	}

	/** In megabytes. */
	public FinalBitmap configMemoryCacheSize(int size) {
		memoryCacheSizeMB = size;
		return this;
	}

	public FinalBitmap configBitmapMaxWidth(int width) {
		displayConfig.setBitmapWidth(width);
		return this;
	}

	public FinalBitmap configBitmapMaxHeight(int height) {
		displayConfig.setBitmapHeight(height);
		return this;
	}

	public FinalBitmap configDisplayer(Displayer displayer) {
		this.displayer = displayer;
		return this;
	}

	/** Falls back to the app's cache folder when the disk cache path can't be made. */
	public FinalBitmap init() {
		diskCacheDir = diskCachePath == null ? null : new File(diskCachePath);
		if (diskCacheDir == null || !(diskCacheDir.isDirectory() || diskCacheDir.mkdirs())) {
			diskCacheDir = context.getCacheDir();
		}
		memoryCache = new LruCache<String, Bitmap>(memoryCacheSizeMB * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		// Idle workers end after a while, so a loader that is not used holds no threads.
		executor = new ThreadPoolExecutor(threadSize, threadSize, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "FinalBitmap");
						thread.setDaemon(true);
						return thread;
					}
				});
		executor.allowCoreThreadTimeOut(true);
		return this;
	}

	public void display(final ImageView imageView, final String url) {
		if (TextUtils.isEmpty(url)) {
			wanted.remove(imageView);
			displayer.loadFailDisplay(imageView, null);
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			wanted.remove(imageView);
			displayer.loadCompletedisplay(imageView, cached, displayConfig);
			return;
		}
		wanted.put(imageView, url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(wanted.get(imageView))) {
							return;
						}
						wanted.remove(imageView);
						if (bitmap != null) {
							displayer.loadCompletedisplay(imageView, bitmap, displayConfig);
						} else {
							displayer.loadFailDisplay(imageView, null);
						}
					}
				});
			}
		});
	}

	/** From the disk cache, downloading into it first if needed; null when that fails. */
	private Bitmap load(String url) {
		String name = cacheName(url);
		File file = new File(diskCacheDir, name);
		if (!file.exists()) {
			File part = null;
			try {
				part = File.createTempFile(name, ".part", diskCacheDir);
				OutputStream out = new FileOutputStream(part);
				boolean done = downloader.downloadToLocalStreamByUrl(url, out);
				out.close();
				if (!done || !part.renameTo(file)) {
					part.delete();
					return null;
				}
			} catch (IOException e) {
				if (part != null) {
					part.delete();
				}
				return null;
			}
		}
		Bitmap bitmap = decode(file.getPath());
		if (bitmap == null) {
			// Not an image: fetch it again next time.
			file.delete();
		}
		return bitmap;
	}

	/** Halves the image while it stays at least as large as the configured maximum. */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int maxWidth = displayConfig.getBitmapWidth();
		int maxHeight = displayConfig.getBitmapHeight();
		int sample = 1;
		while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
				|| (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static String cacheName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	/** Copies what a URL answers into the stream. */
	private static class UrlDownloader implements Downloader {
		@Override
		public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream) {
			try {
				URLConnection connection = new URL(urlString).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				InputStream in = connection.getInputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					outputStream.write(buffer, 0, n);
				}
				in.close();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}
}
