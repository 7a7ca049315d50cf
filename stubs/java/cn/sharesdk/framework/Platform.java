// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (with PlatformDb and ShareParams).
// Sign-in answers as a user who accepts: showUser() stores that platform's user (id, name and
// token derived from the platform name) in the PlatformDb and reports onComplete on the main thread.
// The PlatformDb lives in SharedPreferences, so isValid() stays true for later instances.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Platform {

	public static final int ACTION_USER_INFOR = 1;
	/** Action reported by OnekeyShare after a share. */
	public static final int ACTION_SHARE = 2;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
		this.db = new PlatformDb(context.getSharedPreferences("sharesdk_" + name, Context.MODE_PRIVATE));
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.isValid();
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** Single sign-on through the platform's own app: the stand-in signs in the same way either way. */
	public void SSOSetting(boolean disable) {
	}

	/** Signs the user in (the user accepts) and reports the user's info; account null means the signed-in user. */
	public void showUser(String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String key = name.toLowerCase();
				db.save(key + "_uid", key + "_user", key + "_token");
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", db.getUserId());
				res.put("nickname", db.getUserName());
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}

	/** The signed-in user of one platform. */
	public static class PlatformDb {
		private final SharedPreferences sp;

		PlatformDb(SharedPreferences sp) {
			this.sp = sp;
		}

		void save(String userId, String userName, String token) {
			sp.edit().putString("userId", userId).putString("userName", userName)
					.putString("token", token).commit();
		}

		public String getUserId() {
			return sp.getString("userId", "");
		}

		public String getUserName() {
			return sp.getString("userName", "");
		}

		public String getToken() {
			return sp.getString("token", "");
		}

		public boolean isValid() {
			return sp.getString("token", "").length() > 0;
		}
	}

	/** The content of one share, by key ("title", "text", "url", "customFlag", ...). */
	public static class ShareParams {
		private final Map<String, Object> values;

		public ShareParams(Map<String, Object> values) {
			this.values = values;
		}

		public String getTitle() {
			return (String) values.get("title");
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public String getText() {
			return (String) values.get("text");
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public String getUrl() {
			return (String) values.get("url");
		}

		public String[] getCustomFlag() {
			return (String[]) values.get("customFlag");
		}
	}
}
