/*
 * Empties a directory tree but keeps the top directory; null or unlistable input does nothing.
 */
package cn.vallatro.yuzhi.util;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	/**
	 * 删除目录下的文件和子目录，目录本身保留
	 */
	public static void deleteFilesByDirectory(File directory) {
		File[] items = directory == null ? null : directory.listFiles();
		if (items == null) {
			return;
		}
		for (File item : items) {
			if (item.isDirectory()) {
				// Emptied first, since File.delete fails on a directory that is not empty.
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}
}
