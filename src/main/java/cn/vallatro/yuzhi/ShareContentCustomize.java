/*
 * Rewrites the share title and text for each target platform. customFlag[0] picks the share type
 * and customFlag[1] gives the app title. A default title and text are set first, then overridden
 * for the Wechat, QQ and QZone platform names.
 */
package cn.vallatro.yuzhi;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

// customFlag[0] 为分享类型（如 default、people），customFlag[1] 为应用标题

public class ShareContentCustomize implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		String name = platform.getName();

		String[] customFlag = paramsToShare.getCustomFlag();
		// customFlag needs at least two entries, or these reads throw
		// ArrayIndexOutOfBoundsException.
		String type = customFlag[0];
		String appTitle = customFlag[1];

		String contentTitle = paramsToShare.getTitle();
		String contentText = paramsToShare.getText();
		String contentUrl = paramsToShare.getUrl();

		//设置缺省内容
		paramsToShare.setTitle(appTitle);
		paramsToShare.setText(contentText + " " + appTitle + " " + contentUrl);

		// With content title T and app title A, a "people" share to Moments or Favorites gets "T -
		// A"; any other type gets "T A".
		if ("WechatMoments".equals(name) || "WechatFavorite".equals(name)) {
			if("people".equals(type)) {
				paramsToShare.setTitle(String.format("%1$s - %2$s", contentTitle, appTitle));	
			} else {
				paramsToShare.setTitle(String.format("%1$s %2$s", contentTitle, appTitle));
			}
			paramsToShare.setText(contentText + " " + appTitle);
		}

		if ("QQ".equals(name) || "Wechat".equals(name)) {
			if("people".equals(type)) {
				paramsToShare.setTitle(contentTitle);	
			}
			paramsToShare.setText(contentText);
		}

		if ("QZone".equals(name)) {
			if("people".equals(type)) {
				paramsToShare.setTitle(contentTitle);
				paramsToShare.setText(contentText + " " + appTitle);
			} else {
				paramsToShare.setText(contentText);
			}
		}
	}
}
