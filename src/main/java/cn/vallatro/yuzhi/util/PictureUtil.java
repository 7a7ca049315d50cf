/*
 * Prepares a photo for saving. getSmallBitmap decodes it reduced by a power of two,
 * readPictureDegree reads its EXIF orientation, and save rotates the bitmap upright and writes it
 * as an 80-quality JPEG into dir. getAlbumDir makes sure a target directory exists.
 */
package cn.vallatro.yuzhi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的缩小、旋转和保存
 */
public class PictureUtil {

	/**
	 * 把图片缩小、按拍摄方向转正后存成JPEG
	 * 
	 * @param filePath
	 *            原图路径
	 * @param dir
	 *            保存的目录
	 * @param fileName
	 *            保存的文件名
	 */
	public static void save(String filePath, File dir, String fileName) throws IOException {
		Bitmap bm = getSmallBitmap(filePath);
		if (bm == null) {
			// decodeFile returns null for a missing or non-image file; this turns that case into
			// an IOException.
			throw new IOException("无法读取图片：" + filePath);
		}
		int degree = readPictureDegree(filePath);
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// The pixels themselves are rotated, because compress writes no orientation tag into
			// the output.
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		}
		// dir must already exist; getAlbumDir can create it.
		FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		fos.close();
	}

	/**
	 * 读出图片的宽高，按480x800缩小后再读入
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles while halving once more would still leave height at least 800 or width at least
		// 480. For 2448x3264: 3264/2 and 3264/4 stay at or above 800, but 3264/8 and 2448/8 fall
		// short, so the value stops at 4, giving 612x816.
		while (options.outHeight / (inSampleSize * 2) >= 800 || options.outWidth / (inSampleSize * 2) >= 480) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 照片的拍摄方向（度）
	 */
	private static int readPictureDegree(String path) {
		// Mirrored or unknown orientations and read errors all give 0.
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 取得保存图片的目录，没有时建立
	 */
	public static File getAlbumDir(String path) {
		File dir = new File(path);
		// mkdirs also creates missing parent directories.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
