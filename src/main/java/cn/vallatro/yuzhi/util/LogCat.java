/*
 * Writes info-level messages to Android's log under the fixed tag yuzhi.
 */
package cn.vallatro.yuzhi.util;

import android.util.Log;

// 日志输出
public class LogCat {

	private static final String TAG = "yuzhi";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
