package com.admin.fun;

import android.os.Environment;

import java.io.File;

public class FileCache {

	private File cacheDir;

	public FileCache() {
		// Pictures are kept in the public Pictures directory, where SingleItemView reads them.
		cacheDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	/** The file is named by the part of url after its last '-', as in SingleItemView.edit(). */
	public File getFile(String url) {
		// Only the part after the last '-' names the file: ".../img/funny-pic.jpg" gives
		// "pic.jpg". A url without '-' gives index 0, so the whole url is used.
		return new File(cacheDir, url.substring(url.lastIndexOf('-') + 1));
	}
}
