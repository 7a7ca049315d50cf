/*
 * Builds the request URLs for the app API and the account service, performs the requests through
 * HttpUtil, and turns JSON replies into bean objects with JsonParser. Both loaders get the single
 * shared instance and call one method per request on their worker thread. addURL and addURL_login
 * append the same signed query from SharedPreferences, followed by the caller's parameters. Every
 * request method except registration catches its own exceptions, so callers get a null bean or an
 * empty string instead of an exception.
 */
package cn.vallatro.yuzhi.net;

import android.content.Context;
import android.content.SharedPreferences;

import cn.vallatro.yuzhi.Act_home;
import cn.vallatro.yuzhi.bean.AppsResult;
import cn.vallatro.yuzhi.bean.Result_article;
import cn.vallatro.yuzhi.bean.Result_comment;
import cn.vallatro.yuzhi.bean.Result_init;
import cn.vallatro.yuzhi.bean.Result_my;
import cn.vallatro.yuzhi.bean.Result_search;
import cn.vallatro.yuzhi.bean.Result_searchSuggest;
import cn.vallatro.yuzhi.bean.Result_track;
import cn.vallatro.yuzhi.bean.Result_tracklist;
import cn.vallatro.yuzhi.bean.Result_version;
import cn.vallatro.yuzhi.util.JsonParser;
import cn.vallatro.yuzhi.util.Log;
import cn.vallatro.yuzhi.util.Utils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.protocol.HTTP;

public class CommonImpl {

	/**
	 * Created lazily by getInstance. The class keeps no per-request fields, so one instance serves
	 * every loader.
	 */
	public static CommonImpl instance;

	private static String tag = CommonImpl.class.getSimpleName();

	private CommonImpl() {

	}

	/**
	 * The outer test skips the lock once the instance exists. The inner test stops two threads
	 * that both passed the first test from each creating an instance.
	 */
	public static CommonImpl getInstance() {

		if (instance == null) {
			synchronized (CommonImpl.class) {
				if (instance == null) {
					instance = new CommonImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * 登录注册接口
	 * 
	 */
	public String registration(String url, List<NameValuePair> paramsList) {
		String result = HttpUtil.postData(url, paramsList);
		return result;
	}

	/**
	 * 拼接除登陆外所有接口
	 * 
	 * @param context
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public String addURL(Context context, Map<String, String> data)
			throws Exception {
		StringBuilder sb = new StringBuilder();
		SharedPreferences sp = context.getSharedPreferences("uploadData",
				context.MODE_PRIVATE);
		// Stored values fall back to defaults when absent: versionCode and IMEI fall back to "0",
		// and termcode to an empty string.
		String versionCodeString = sp.getString("versionCode", "0");
		// API version sent as v; it is also the first part of the signed string.
		int v = 2;
		String apicodeString = String.valueOf(v);
		String imei = sp.getString("IMEI", "0");
		String termcode = sp.getString("termcode", "");
		Long timestamp = System.currentTimeMillis();
		// The signed string joins version, method name, millisecond timestamp and a fixed suffix,
		// giving "2" + "GET" + T + suffix for a timestamp T. The same T goes out as t, so sign and
		// t must both come from this one value.
		String signData = apicodeString + "GET" + timestamp
				+ "SIGN_SECRET_PLACEHOLDER";
		// Only the mD5crypt output is placed in the URL; the fixed suffix itself is never sent.
		signData = Utils.mD5crypt(signData);
		String deviceid = sp.getString("deviceid", "");
		// Query order is v, sign, t, deviceid, termcode, project, c. The deviceid parameter
		// carries the stored IMEI value.
		String url = "https://app-api.example/api/wtk?" 
				+ "v="+ apicodeString + "&sign=" + signData + "&t="
				+ timestamp + "&deviceid=" + imei + "&termcode=" + termcode
				+ "&project=yuzhi" + "&c=" + versionCodeString;
		SharedPreferences sp_userInfo = context.getSharedPreferences(
				"userInfo", context.MODE_PRIVATE);
		// sid is added only while Act_home.isUserLoad is set. A missing token gives an empty sid.
		if (Act_home.isUserLoad) {
			url += "&sid=" + sp_userInfo.getString("token", "");
		}

		// With no parameters, the signed URL is returned as it is, without a trailing '&'.
		if (data.size() == 0) {
			return url;
		}
		try {
			sb.append(url);
			if (data != null) {
				sb.append("&");
				// Keys and values are URL-encoded as UTF-8 and joined in the map's iteration
				// order, with '&' only between entries. For example, a map iterating q="a b", then
				// page="2", adds "&q=a+b&page=2".
				Set<Map.Entry<String, String>> entries = data.entrySet();
				for (Iterator<Map.Entry<String, String>> it = entries
						.iterator(); it.hasNext();) {
					Map.Entry<String, String> entry = it.next();
					sb.append(URLEncoder.encode(entry.getKey(),
							HTTP.UTF_8)).append('=')
							.append(URLEncoder.encode(entry.getValue(),
									HTTP.UTF_8));
					if (it.hasNext()) {
						sb.append('&');
					}
				}
			}
		} catch (Exception e) {
		}
		return sb.toString();
	}

	/**
	 * 拼接登陆接口
	 * 
	 * @param baseURL
	 * @param context
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public String addURL_login(String baseURL, Context context,
			Map<String, String> data) throws Exception {
		// Same signed query as addURL, including sid when logged in, but placed on the caller's
		// base URL. The three platform-call methods below use it.
		StringBuilder sb = new StringBuilder();
		SharedPreferences sp = context.getSharedPreferences("uploadData",
				Context.MODE_PRIVATE);
		String versionCodeString = sp.getString("versionCode", "0");
		int v = 2;
		String apicodeString = String.valueOf(v);
		String imei = sp.getString("IMEI", "0");
		String termcode = sp.getString("termcode", "");
		Long timestamp = System.currentTimeMillis();
		String signData = apicodeString + "GET" + timestamp
				+ "SIGN_SECRET_PLACEHOLDER";
		signData = Utils.mD5crypt(signData);
		String url = baseURL + "?" + "v=" + apicodeString + "&sign="
				+ signData + "&t=" + timestamp + "&deviceid=" + imei
				+ "&termcode=" + termcode + "&project=yuzhi" + "&c="
				+ versionCodeString;

		SharedPreferences sp_userInfo = context.getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		if (Act_home.isUserLoad) {
			url += "&sid=" + sp_userInfo.getString("token", "");
		}

		if (data.size() == 0) {
			return url;
		}
		try {
			sb.append(url);
			if (data != null) {
				sb.append("&");
				Set<Map.Entry<String, String>> entries = data.entrySet();
				for (Iterator<Map.Entry<String, String>> it = entries
						.iterator(); it.hasNext();) {
					Map.Entry<String, String> entry = it.next();
					sb.append(URLEncoder.encode(entry.getKey(),
							HTTP.UTF_8)).append('=')
							.append(URLEncoder.encode(entry.getValue(),
									HTTP.UTF_8));
					if (it.hasNext()) {
						sb.append('&');
					}
				}
			}
		} catch (Exception e) {
		}
		return sb.toString();
	}

	/**
	 * Returns the response text as HttpUtil.getRequest gives it. If building the URL or the
	 * request throws, the empty string set here is returned.
	 */
	public String getString(Context context, Map<String, String> data) {
		String result = "";
		try {
			String url = addURL(context, data);
			Log.info("URL=", url);
			result = HttpUtil.getRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Every bean getter below follows this pattern: addURL, a GET, then JsonParser into the named
	 * class. Any exception thrown along the way is printed, and null is returned.
	 */
	public Result_tracklist getTracklist(Context context,
			Map<String, String> data) {
		Result_tracklist bean = null;
		try {
			String url = addURL(context, data);
			Log.info("URL=", url);
			String result = HttpUtil.getRequest(url);
			// "".equals(null) is false, so the null test after it still guards the parse. An empty
			// or null reply yields a null bean.
			if (!"".equals(result) && result != null) {
				JsonParser parser = JsonParser.getInstance();
				bean = parser.revertJsonToObj(result, Result_tracklist.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	public Result_version getVersion(Context context, Map<String, String> data) {
		Result_version bean = null;
		try {
			String url = addURL(context, data);
			Log.info("URL=", url);
			String result = HttpUtil.getRequest(url);
			if (!"".equals(result) && result != null) {
				JsonParser parser = JsonParser.getInstance();
				bean = parser.revertJsonToObj(result, Result_version.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	public Result_article getArticle(Context context, Map<String, String> data) {
		Result_article bean = null;
		try {
			String url = addURL(context, data);
			Log.info("URL=", url);
			String result = HttpUtil.getRequest(url);
			if (!"".equals(result) && result != null) {
				JsonParser parser = JsonParser.getInstance();
				bean = parser.revertJsonToObj(result, Result_article.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	public Result_init getInit(Context context, Map<String, String> data) {
		Result_init bean = null;
		try {
			String url = addURL(context, data);
			Log.info("URL=", url);
			String result = HttpUtil.getRequest(url);
			if (!"".equals(result) && result != null) {
				JsonParser parser = JsonParser.getInstance();
				bean = parser.revertJsonToObj(result, Result_init.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	public Result_track getTrack(Context context, Map<String, String> data) {
		Result_track bean = null;
		try {
			String url = addURL(context, data);
			Log.info("URL=", url);
			String result = HttpUtil.getRequest(url);
			if (!"".equals(result) && result != null) {
				JsonParser parser = JsonParser.getInstance();
				bean = parser.revertJsonToObj(result, Result_track.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * AsyncDataLoaderForGet also routes the hot flag here, so both the my and hot replies are
	 * parsed into Result_my.
	 */
	public Result_my getMy(Context context, Map<String, String> data) {
		Result_my bean = null;
		try {
			String url = addURL(context, data);
			Log.info("URL=", url);
			String result = HttpUtil.getRequest(url);
			if (!"".equals(result) && result != null) {
				JsonParser parser = JsonParser.getInstance();
				bean = parser.revertJsonToObj(result, Result_my.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	public Result_search getSearch(Context context, Map<String, String> data) {
		Result_search bean = null;
		try {
			String url = addURL(context, data);
			Log.info("URL=", url);
			String result = HttpUtil.getRequest(url);
			if (!"".equals(result) && result != null) {
				JsonParser parser = JsonParser.getInstance();
				bean = parser.revertJsonToObj(result, Result_search.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	public Result_searchSuggest getSearchSuggest(Context context,
			Map<String, String> data) {
		Result_searchSuggest bean = null;
		try {
			String url = addURL(context, data);
			Log.info("URL=", url);
			String result = HttpUtil.getRequest(url);
			if (!"".equals(result) && result != null) {
				JsonParser parser = JsonParser.getInstance();
				bean = parser.revertJsonToObj(result,
						Result_searchSuggest.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	public Result_comment getcomComment(Context context,
			Map<String, String> data) {
		Result_comment bean = null;
		try {
			String url = addURL(context, data);
			Log.info("URL=", url);
			String result = HttpUtil.getRequest(url);
			if (!"".equals(result) && result != null) {
				JsonParser parser = JsonParser.getInstance();
				bean = parser.revertJsonToObj(result, Result_comment.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	public AppsResult getApps(Context context, Map<String, String> data) {
		AppsResult bean = null;
		try {
			String url = addURL(context, data);
			Log.info("URL=", url);
			String result = HttpUtil.getRequest(url);
			if (!"".equals(result) && result != null) {
				JsonParser parser = JsonParser.getInstance();
				bean = parser.revertJsonToObj(result, AppsResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	// QQ登陆接口:
	public String getPlatformcallQQ(Context context, Map<String, String> data) {
		String result = "";
		try {
			// Only this base URL differs between the QQ, SINA and WEIXIN calls. addURL_login adds
			// the signed query and the caller's parameters, and the reply is returned as raw text.
			String baseURL = "https://account.example/passport/platformcall/qq/yuzhi";
			String url = addURL_login(baseURL, context, data);
			Log.info("URL=", url);
			result = HttpUtil.getRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// SINA登陆接口:
	public String getPlatformcallSINA(Context context, Map<String, String> data) {
		String result = "";
		try {
			String baseURL = "https://account.example/passport/platformcall/sina/yuzhi";
			String url = addURL_login(baseURL, context, data);
			Log.info("URL=", url);
			result = HttpUtil.getRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// WEIXIN登陆接口:
	public String getPlatformcallWEIXIN(Context context,Map<String, String> data){
		String result = "";
		try {
			String baseURL = "https://account.example/passport/platformcall/weixin/yuzhi";
			String url = addURL_login(baseURL, context, data);
			Log.info("URL=", url);
			result = HttpUtil.getRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获得微信access_token
	public String getAccessTokenWeiXin(Context context,Map<String, String> data){
		String result = "";
		try {
			// Goes straight to the WeChat OAuth endpoint with fixed app credentials and grant type
			// already in the query. The caller's entries, such as the authorization code, are
			// encoded and appended without the signed query used elsewhere.
			String baseURL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=WEIXIN_APP_ID_PLACEHOLDER&secret=WEIXIN_APP_SECRET_PLACEHOLDER&grant_type=authorization_code";
			StringBuilder sb = new StringBuilder();
			if (data.size() == 0) {
				return baseURL;
			} 
			try {
				sb.append(baseURL);
				if (data != null) {
					sb.append("&");
					Set<Map.Entry<String, String>> entries = data.entrySet();
					for (Iterator<Map.Entry<String, String>> it = entries.iterator(); it.hasNext();) {
						Map.Entry<String, String> entry = it.next();
						sb.append(URLEncoder.encode(entry.getKey(),HTTP.UTF_8)).append('=').append(URLEncoder.encode(entry.getValue(),HTTP.UTF_8));
						if (it.hasNext()) {
							sb.append('&');
						}
					}
				}
			} catch (Exception e) {
			}
			String URL = sb.toString();
			result = HttpUtil.getRequest(URL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	// 获得微信用户信息
	public String getUserInfoWeiXin(Context context,Map<String, String> data){
		String result = "";
		try {
			// access_token and openid are read from the map and inserted without URL encoding. A
			// missing key becomes the text "null" in the URL.
			String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+data.get("access_token")+"&openid="+data.get("openid");
			result = HttpUtil.getRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
