/*
 * Recursively deletes everything inside the internal and external cache directories while keeping
 * the directories themselves.
 */
package cn.rentefen.zhenchang;

import android.content.Context;

import java.io.File;

/**
 * Clears the application's cache directories (internal and external).
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied first because File.delete fails on a non-empty
				// directory.
				deleteContents(file);
			}
			file.delete();
		}
	}
}
