package com.admin.fun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageLoader {

	MemoryCache memoryCache = new MemoryCache();
	FileCache fileCache;
	Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new FileCache();
	}

	/**
	 * Shows the picture at url from memory, else from its file in Pictures, else downloads it into
	 * that file first. Files and the network are read off the main thread; the view is set on it.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		// A memory hit sets the view at once on the caller's thread, with no file or network
		// access.
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File f = fileCache.getFile(url);
					// A file already in Pictures is used as it is and is never fetched again.
					if (!f.exists()) {
						// openStream runs before the FileOutputStream is made, so a failed
						// request, such as a 404, creates no file.
						try (InputStream is = new URL(url).openStream();
								OutputStream os = new FileOutputStream(f)) {
							byte[] buffer = new byte[8192];
							for (int n; (n = is.read(buffer)) != -1;)
								os.write(buffer, 0, n);
						}
					}
					final Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
					memoryCache.put(url, bitmap);
					// The view may only be touched on the main thread, so the bitmap is posted
					// there.
					handler.post(new Runnable() {

						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Any failure is only printed, and the view keeps whatever it showed before.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
