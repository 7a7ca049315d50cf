/*
 * Abstract base activity whose onCreate sets mContext, opens three preference files, optionally
 * installs a right-fling detector, and only then calls the subclass's initView, so initView can
 * use all of them. dispatchTouchEvent lets the detector see every touch before normal dispatch, so
 * the swipe still works when child views consume the events. The rest are shared helpers for
 * subclasses: input checks, the push setting, the share dialog, a date comparator, text cleanup,
 * package and device identifiers, and turning saved tracked menus into tab items.
 */
package cn.vallatro.yuzhi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.vallatro.yuzhi.bean.Items_tracklistData;
import cn.vallatro.yuzhi.bean.Result_article;
import cn.vallatro.yuzhi.db.DBhelperManager;
import cn.vallatro.yuzhi.net.AsyncDataLoaderForGet;
import cn.vallatro.yuzhi.net.AsyncDataLoaderForPost;
import cn.vallatro.yuzhi.util.JsonParser;
import cn.vallatro.yuzhi.util.Utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

// 所有界面的基类
public abstract class Act_base extends Activity {

	/**
	 * Set to this in onCreate; null before onCreate runs.
	 */
	protected Context mContext;
	protected Intent intent;
	protected AsyncDataLoaderForGet mDataLoader_get;
	protected AsyncDataLoaderForPost mDataLoader_post;
	// 公共请求参数，net/CommonImpl 按文件名 "uploadData" 读取
	protected SharedPreferences sp_uploadData;
	// 热门关注、我的关注已看过的消息数，适配器按文件名读取
	protected SharedPreferences sp_notice_hotTrack;
	protected SharedPreferences sp_notice_myTracked;

	/**
	 * Stays null unless finishByGesture returned true during onCreate.
	 */
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		sp_uploadData = getSharedPreferences("uploadData", MODE_PRIVATE);
		sp_notice_hotTrack = getSharedPreferences("noticeHotTrack", MODE_PRIVATE);
		sp_notice_myTracked = getSharedPreferences("noticeMyTracked", MODE_PRIVATE);
		// Read once, during onCreate, so an override must give its answer by then; later changes
		// have no effect.
		if (finishByGesture()) {
			gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// Without both the start and end events no distance can be measured, so the
					// fling is ignored.
					if (e1 == null || e2 == null) {
						return false;
					}
					float dx = e2.getX() - e1.getX();
					float dy = e2.getY() - e1.getY();
					// 向右滑动关闭界面
					if (dx > dp2px(100) && Math.abs(dx) > Math.abs(dy) * 2) {
						finish();
						return true;
					}
					return false;
				}
			});
		}
		initView();
	}

	protected abstract void initView();

	/**
	 * 返回true时向右滑动关闭界面
	 */
	protected boolean finishByGesture() {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// The detector only watches; its result is ignored and the event always goes on to
			// super, so children still get every touch.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public String getResourcesString(int resId) {
		return getResources().getString(resId);
	}

	public int getResourcesColor(int resId) {
		return getResources().getColor(resId);
	}

	public boolean isNumeric(String str) {
		// matches needs the whole string to match, so "" and "-1" give false and "007" gives true.
		return str != null && Pattern.matches("[0-9]+", str);
	}

	public boolean isEmail(String str) {
		return str != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str);
	}

	public boolean isMobileNO(String str) {
		// Exactly 11 digits, the first 1 and the second 3 to 9: "13812345678" passes,
		// "12812345678" fails.
		return str != null && Pattern.matches("^1[3-9][0-9]{9}$", str);
	}

	// 是否接收推送消息
	public boolean isPush() {
		// Gives true until setIsPush has stored a value.
		return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("isPush", true);
	}

	public void setIsPush(boolean isPush) {
		// commit writes synchronously, so a following isPush sees the new value.
		getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("isPush", isPush).commit();
	}

	/**
	 * 一键分享，type为分享类型（default、article、people），由ShareContentCustomize按平台调整内容
	 */
	public void showShare(String type, String title, String text, String url, String imageUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		oks.setSiteUrl(url);
		// Element 0 is the share type and element 1 the app name.
		oks.setCustomFlag(new String[] { type, getResourcesString(R.string.app_name) });
		oks.setShareContentCustomizeCallback(new ShareContentCustomize());
		oks.show(this);
	}

	/**
	 * 图片的缓存文件名
	 */
	public static String getPicName(String imageUrl) {
		// A null url gives a null name and is never hashed.
		if (imageUrl == null) {
			return null;
		}
		return Utils.mD5crypt(imageUrl);
	}

	/**
	 * 按日期排序，日期新的在前；日期为 "yyyy-MM-dd" 开头的字符串
	 */
	public static class ComparatorByDate implements Comparator<String> {
		@Override
		public int compare(String lhs, String rhs) {
			// Parsing from position 0 reads only the leading date and returns null, without
			// throwing, when the text does not start with one.
			Date d1 = parse(lhs);
			Date d2 = parse(rhs);
			if (d1 != null && d2 != null && !d1.equals(d2)) {
				// Reversed order puts the newer date first: "2015-03-02" sorts before
				// "2015-03-01".
				return d2.compareTo(d1);
			}
			// Same date or unparsable text falls back to reverse string order, so "2015-03-02
			// 10:00" comes before "2015-03-02 09:00".
			return rhs.compareTo(lhs);
		}

		private Date parse(String str) {
			return new SimpleDateFormat("yyyy-MM-dd").parse(str, new ParsePosition(0));
		}
	}

	public Result_article stringToResultArticle(String json) {
		try {
			// Any parse error gives null, so callers must check for it.
			return JsonParser.getInstance().revertJsonToObj(json, Result_article.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 中文标点换为英文标点，去掉特殊字符，使TextView排版整齐
	 */
	public String stringFilter(String str) {
		if (str == null) {
			return null;
		}
		// Example: "【通知】：好！" becomes "[通知]:好!".
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
		// Both corner-bracket marks are dropped, then edge whitespace is trimmed.
		return str.replaceAll("[『』]", "").trim();
	}

	public int dp2px(int dp) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5 px.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public String getVersionCode() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// "0" stands in when the package info can't be read.
			return "0";
		}
	}

	public String getDeviceID() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// app的签名
	public String getSignData() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures != null && signatures.length > 0) {
				// Only the first signature is hashed; no signature or any exception gives "".
				return Utils.mD5crypt(signatures[0].toCharsString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getIMEI() {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// A SecurityException or a null id both fall back to ANDROID_ID.
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			// 新系统不允许读取IMEI
		}
		if (imei == null) {
			imei = getDeviceID();
		}
		return imei;
	}

	public String getVersionRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 把数据库中保存的关注列表转为标签栏的数据
	 */
	public void ToTrackList(List<Items_tracklistData> list, List<DBhelperManager.Menu_news> data) {
		// A null list of menus adds nothing; items are appended, so list is not cleared and must
		// not be null.
		if (data == null) {
			return;
		}
		for (DBhelperManager.Menu_news menu : data) {
			Items_tracklistData item = new Items_tracklistData();
			item.setId(menu.ID);
			item.setTitle(menu.TITLE);
			// A missing ISNEW becomes "0", and every item is marked valid with "1".
			item.setNotice(menu.ISNEW == null ? "0" : menu.ISNEW);
			item.setValid("1");
			list.add(item);
		}
	}
}
