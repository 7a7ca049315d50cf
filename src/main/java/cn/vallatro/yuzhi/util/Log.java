/*
 * Forwards an info-level message with the caller's tag to Android's log.
 */
package cn.vallatro.yuzhi.util;

// 日志输出
public class Log {

	public static void info(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
