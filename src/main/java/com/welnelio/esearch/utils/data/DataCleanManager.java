/*
 * Empties the app's internal and external cache directories recursively, deleting each
 * subdirectory's contents before the subdirectory itself, while the two top-level directories
 * remain.
 */
package com.welnelio.esearch.utils.data;

import android.content.Context;

import java.io.File;

/**
 * 清理缓存
 */
public class DataCleanManager {

	/**
	 * 清除应用的内部缓存和外部缓存（图片缓存也在其中）
	 */
	public static void cleanBaseData(Context context) {
		deleteFilesIn(context.getCacheDir());
		// getExternalCacheDir can return null when external storage is unavailable, and
		// deleteFilesIn skips null.
		deleteFilesIn(context.getExternalCacheDir());
	}

	/**
	 * 删除目录下的全部文件和子目录，目录本身保留
	 */
	private static void deleteFilesIn(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				deleteFilesIn(file);
			}
			file.delete();
		}
	}
}
