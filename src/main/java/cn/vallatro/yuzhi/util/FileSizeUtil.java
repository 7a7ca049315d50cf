/*
 * Sums the byte lengths of a file, or of everything under a directory recursively, and formats the
 * total in megabytes.
 */
package cn.vallatro.yuzhi.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件或文件夹的大小
 */
public class FileSizeUtil {

	/**
	 * 文件或文件夹（含子文件夹）的大小，以M为单位，如"0M"、"1.25M"
	 */
	public static String getAutoFileOrFilesSize(String filePath) {
		long size = getFileSizes(new File(filePath));
		// Uses 1048576 bytes per M and at most two decimals: 1310720 bytes gives 1.25M, and an
		// empty or missing path gives 0M, since length is 0 then.
		return new DecimalFormat("0.##").format(size / 1048576.0) + "M";
	}

	private static long getFileSizes(File f) {
		if (!f.isDirectory()) {
			return f.length();
		}
		long size = 0;
		File[] list = f.listFiles();
		if (list != null) {
			for (File file : list) {
				size += getFileSizes(file);
			}
		}
		return size;
	}
}
