/*
 * Shared constants: the image cache directory on external storage and the integer codes that tag
 * each kind of network request. ALBUM_PATH is computed once, when the class loads, from the
 * external storage root, and it ends in a slash so a file name can be appended to it.
 */
package cn.vallatro.yuzhi.util;

import android.os.Environment;

// 常量
public class StaticData {
	// 图片缓存目录
	public static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/yuzhi/cache/";

	// 请求标识：GET 和 POST 的结果在同一个 handleData 中处理，所以各不相同
	public static final int REQUEST_TRACKLIST = 101;
	/**
	 * Codes run one after another from 101 to 128, one per request kind; a new kind has to take an
	 * unused value such as 129 so that it stays distinct.
	 */
	public static final int REQUEST_INDEX = 102;
	public static final int REQUEST_NEWSLIST = 103;
	public static final int REQUEST_INIT = 104;
	public static final int REQUEST_VERSION = 105;
	public static final int REQUEST_MENU = 106;
	public static final int REQUEST_PLATFORMCALLQQ = 107;
	public static final int REQUEST_PLATFORMCALLSINA = 108;
	public static final int REQUEST_ARTICLE = 109;
	public static final int REQUEST_TRACK = 110;
	public static final int REQUEST_TAG = 111;
	public static final int REQUEST_MY = 112;
	public static final int REQUEST_HOT = 113;
	public static final int REQUEST_SEARCH = 114;
	public static final int REQUEST_SEARCHSUGGEST = 115;
	public static final int REQUEST_APPS = 116;
	public static final int REQUEST_COMMENT = 117;
	public static final int REQUEST_ADDCOMMENT = 118;
	public static final int REQUEST_LOGIN = 119;
	public static final int REQUEST_STATUS = 120;
	public static final int REQUEST_THEONLYAVAILIDATION = 121;
	public static final int REQUEST_SENDCAPTCHA = 122;
	public static final int REQUEST_EXAMINE = 123;
	public static final int REQUEST_REGISTER = 124;
	public static final int REQUEST_FORGET = 125;
	public static final int REQUEST_RESET = 126;
	public static final int REQUEST_PLATFORM = 127;
	public static final int REQUEST_MODIFY = 128;
}
