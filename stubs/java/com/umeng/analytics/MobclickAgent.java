// Stand-in for Umeng's com.umeng.analytics.MobclickAgent (analytics; the served 6.0.1 has no
// updateOnlineConfig). The stand-in collects nothing: both calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}
}
