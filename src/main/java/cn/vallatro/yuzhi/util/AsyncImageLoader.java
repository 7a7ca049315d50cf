/*
 * Finds an image in three places in turn: a memory map of soft references keyed by URL, then a
 * file named picName under StaticData.ALBUM_PATH, then a download on a new thread. A hit in the
 * first two places returns the drawable at once. On a miss loadDrawable returns null, and the
 * callback runs later on the main looper if the download decodes. The map is not synchronized; the
 * background thread never writes to it directly and instead posts that write to the main looper.
 */
package cn.vallatro.yuzhi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载图片
 * 
 * 先找内存缓存，再找缓存目录（StaticData.ALBUM_PATH，设置页统计和清除的就是它）下名为picName的文件；
 * 都没有时返回null，在后台线程下载，下载完在主线程回调。
 */
public class AsyncImageLoader {
	private Context context;
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure; a cleared reference
	 * counts as a miss.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	public Drawable loadDrawable(final String imageUrl, final String picName, final ImageCallback imageCallback) {
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		// Both checks are needed, because an entry can still exist after its drawable has been
		// reclaimed.
		if (softReference != null && softReference.get() != null) {
			return softReference.get();
		}
		// A null picName skips the disk both when reading and when saving the download.
		final File file = picName == null ? null : new File(StaticData.ALBUM_PATH, picName);
		if (file != null && file.exists()) {
			Drawable drawable = toDrawable(BitmapFactory.decodeFile(file.getPath()));
			// A corrupt or partial file decodes to null and falls through to a new download, which
			// overwrites the file.
			if (drawable != null) {
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				return drawable;
			}
		}
		// Each miss starts its own thread, so two calls for the same URL before the first finishes
		// download it twice.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl, file);
				// On failure the callback is never called, so the caller gets no signal.
				if (drawable == null) {
					return;
				}
				// The cache write and the callback run on the main looper, so imageLoaded may
				// touch views; imageCallback must be non-null whenever the image is not already
				// cached.
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * 下载图片，file不为null时存一份
	 */
	private Drawable loadImageFromUrl(String imageUrl, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			// The whole body is buffered so the same bytes can be decoded and then written to
			// disk.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			conn.disconnect();
			byte[] data = baos.toByteArray();
			Drawable drawable = toDrawable(BitmapFactory.decodeByteArray(data, 0, data.length));
			// Only bytes that decode into a bitmap are saved, so a non-image response never lands
			// in the cache directory.
			if (drawable != null && file != null) {
				saveFile(file, data);
			}
			return drawable;
		} catch (Exception e) {
			Log.e("AsyncImageLoader", imageUrl + " " + e);
			return null;
		}
	}

	/**
	 * 存到缓存目录，存不下时只是不缓存
	 */
	private void saveFile(File file, byte[] data) {
		try {
			// Creates the cache directory on the first save.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
		} catch (Exception e) {
			Log.e("AsyncImageLoader", file + " " + e);
		}
	}

	private Drawable toDrawable(Bitmap bitmap) {
		// Passing resources gives the drawable the display's density.
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * 去掉内存中缓存的图片，下次重新加载
	 */
	public void deleteImageCache(String imageUrl) {
		// Only the memory entry is dropped; the file under ALBUM_PATH stays, so the next load
		// reads it back from disk.
		imageCache.remove(imageUrl);
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
