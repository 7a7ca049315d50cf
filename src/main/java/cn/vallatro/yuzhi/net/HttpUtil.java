/*
 * Sends blocking HTTP GET requests and URL-encoded POST forms with Apache HttpClient, and returns
 * the response body as a UTF-8 string. Each call builds its own client and shuts its connection
 * manager down afterwards, so no connection is reused between calls. A status other than 200 gives
 * null in both methods. getRequest lets exceptions reach the caller, while postData prints them
 * and returns null. Because the calls block, Android callers have to run them off the main thread.
 */
package cn.vallatro.yuzhi.net;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

// 网络请求
public class HttpUtil {

	/**
	 * In milliseconds, used both for setting up the connection and for waiting on socket reads.
	 */
	private static final int TIMEOUT = 20000;

	private static DefaultHttpClient getClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}

	/**
	 * GET请求，返回服务器的内容；状态码不是200时返回null
	 */
	public static String getRequest(String url) throws Exception {
		DefaultHttpClient client = getClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			// The body is read here, before the finally block shuts down the manager and with it
			// the open stream.
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * POST表单(UTF-8)，返回服务器的内容；出错时返回null
	 */
	public static String postData(String url, List<NameValuePair> params) {
		DefaultHttpClient client = getClient();
		try {
			HttpPost post = new HttpPost(url);
			// Form fields are URL-encoded as UTF-8.
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
