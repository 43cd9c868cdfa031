/*
 * Removes images loaded from the local brand picture directory from the image loader's shared
 * memory cache. It matches cache keys against the file-scheme form of that directory's path.
 */
package com.welnelio.esearch.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.welnelio.esearch.utils.data.UnZip;

import java.util.ArrayList;
import java.util.List;

/**
 * 杂项工具
 */
public class Util {

	/**
	 * 离开品牌页面时，把本地图片目录里的品牌图片从图片加载器的内存缓存中移除
	 */
	public static void removeBitmapFromFile(Context context) {
		String prefix = ImageDownloader.Scheme.FILE.wrap(UnZip
				.getPicDataBasePath(context));
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		// The keys are copied first so that removing entries does not change the collection being
		// looped over.
		List<String> keys = new ArrayList<String>(cache.keys());
		for (String key : keys) {
			// Keys from other sources, such as network URLs, stay in the cache.
			if (key.startsWith(prefix)) {
				cache.remove(key);
			}
		}
	}
}
