/*
 * Helpers: isEmpty treats null or trimmed-empty text as empty, and isConnected reports whether an
 * active network exists and is connected.
 */
package cn.vallatro.yuzhi.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// 推送用到的工具方法
public class ExampleUtil {

	public static boolean isEmpty(String s) {
		// trim removes every char at or below U+0020, so text made only of spaces or tabs counts
		// as empty.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
