/*
 * Extracts the files of a zip stored in assets into a pic folder under the app's internal files
 * directory, flattening any folders in the archive. Util uses the same directory path to find
 * images that were loaded from local files.
 */
package com.welnelio.esearch.utils.data;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 assets 中的图片包
 */
public class UnZip {
	private static final String PIC_DIR = "pic";

	/**
	 * 图片目录：应用 files 目录下的 pic
	 */
	public static String getPicDataBasePath(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator
				+ PIC_DIR;
	}

	/**
	 * 把 assets 中的 zip 包的文件解压到图片目录（不保留包内的目录层次）
	 */
	public static void unZipAssets(Context context, String assetName)
			throws IOException {
		File dir = new File(getPicDataBasePath(context));
		// The result of mkdirs is ignored; if the directory cannot be made, the first
		// FileOutputStream throws.
		dir.mkdirs();
		ZipInputStream zin = new ZipInputStream(context.getAssets().open(
				assetName));
		try {
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				// Only the last path segment is kept, so entries with the same file name in
				// different folders overwrite each other, and every file lands directly in dir.
				File file = new File(dir, new File(entry.getName()).getName());
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					// read returns -1 at the end of the current entry, not of the whole archive.
					while ((len = zin.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zin.close();
		}
	}
}
