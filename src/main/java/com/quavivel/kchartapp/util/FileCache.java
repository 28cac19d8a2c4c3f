/*
 * Maps string keys to files in the app's cache directory by their hash code. It only builds File
 * objects; it never creates, reads or deletes files.
 */
package com.quavivel.kchartapp.util;

import android.content.Context;

import java.io.File;

/**
 * Files in the app's cache directory, one per key.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getCacheDir();
	}

	/**
	 * The file for key, named by the key's hash code. The same key always gives the same file.
	 */
	public File getFile(String key) {
		// Two different keys with the same hash code share one file.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}
}
