// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the share dialog). show() acts as
// a user who picks the platform set with setPlatform (else QZone) and sends: on the main thread it
// gives the content to the ShareContentCustomizeCallback, keeps it in lastShared (for tests), and
// reports onComplete with ACTION_SHARE to the callback.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

	/** The content of the last share sent, after the customize callback. */
	public static Platform.ShareParams lastShared;

	private final HashMap<String, Object> values = new HashMap<String, Object>();
	private String platform;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setAddress(String address) {
		values.put("address", address);
	}

	public void setTitle(String title) {
		values.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		values.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		values.put("text", text);
	}

	public void setImagePath(String imagePath) {
		values.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		values.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		values.put("url", url);
	}

	public void setSite(String site) {
		values.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		values.put("siteUrl", siteUrl);
	}

	/** Flags handed to the customize callback as ShareParams.getCustomFlag() (ShareContentCustomize reads {type, app title}). */
	public void setCustomFlag(String... flags) {
		values.put("customFlag", flags);
	}

	/** Share without the editing page: the stand-in shows no page either way. */
	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void show(final Context context) {
		final Platform.ShareParams params = new Platform.ShareParams(new HashMap<String, Object>(values));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Platform plat;
				if (SinaWeibo.NAME.equals(platform)) {
					plat = new SinaWeibo(context);
				} else if (Wechat.NAME.equals(platform)) {
					plat = new Wechat(context);
				} else if (WechatMoments.NAME.equals(platform)) {
					plat = new WechatMoments(context);
				} else {
					plat = new QZone(context);
				}
				if (customizeCallback != null) {
					customizeCallback.onShare(plat, params);
				}
				lastShared = params;
				if (callback != null) {
					callback.onComplete(plat, Platform.ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}
}
