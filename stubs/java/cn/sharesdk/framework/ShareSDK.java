// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (Mob's sign-in and sharing service, not on Maven Central).
// Written from the app's calls only: the stand-in needs no set-up, so both calls do nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
