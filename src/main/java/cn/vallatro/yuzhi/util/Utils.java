package cn.vallatro.yuzhi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.security.MessageDigest;

// 工具类
public class Utils {

	/**
	 * MD5加密，返回32位小写十六进制字符串
	 */
	public static String mD5crypt(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 密码的MD5值
	 */
	public static String getMd5Value(String s) {
		return mD5crypt(s);
	}

	/**
	 * 把图片文件缩放为指定宽高
	 */
	public static Bitmap zoomImg(String path, int newWidth, int newHeight) {
		Bitmap bm = BitmapFactory.decodeFile(path);
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
}
