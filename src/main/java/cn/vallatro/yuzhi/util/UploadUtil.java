/*
 * Uploads one file plus optional text fields as a multipart/form-data POST. uploadFile checks the
 * file, captures the current listener and runs toUploadFile on a new thread. That method builds
 * the body with httpmime, writes it through HttpURLConnection, reads the response and reports the
 * result. Every listener call is posted to the main looper in this order: initUpload with the file
 * size, onUploadProcess once with the full size after writing, then onUploadDone with the status
 * and body or an error text. One instance is created lazily and shared through getInstance.
 */
package cn.vallatro.yuzhi.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 以multipart/form-data上传文件
 * 
 * 在后台线程上传，进度和结果在主线程告诉监听者。
 */
public class UploadUtil {
	private static UploadUtil uploadUtil;
	/**
	 * Shared by every caller of the single instance; setting it affects only uploads started
	 * afterwards.
	 */
	private OnUploadProcessListener onUploadProcessListener;
	private Handler handler = new Handler(Looper.getMainLooper());

	private UploadUtil() {
	}

	public static UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * @param file
	 *            要上传的文件
	 * @param fileKey
	 *            表单里文件的字段名
	 * @param requestURL
	 *            上传地址
	 * @param param
	 *            同时提交的字段
	 */
	public void uploadFile(final File file, final String fileKey, final String requestURL,
			final Map<String, String> param) {
		// Captured now, so a later setOnUploadProcessListener cannot redirect this upload's
		// callbacks.
		final OnUploadProcessListener listener = onUploadProcessListener;
		if (file == null || !file.exists()) {
			// A missing file is reported as -1 through onUploadDone, still posted to the main
			// looper, and no thread is started.
			sendDone(listener, -1, "文件不存在");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				toUploadFile(file, fileKey, requestURL, param, listener);
			}
		}.start();
	}

	private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> param,
			final OnUploadProcessListener listener) {
		try {
			// httpmime writes the multipart/form-data body
			MultipartEntity entity = new MultipartEntity();
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					// Each text field is encoded as UTF-8 and added before the file part.
					entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
				}
			}
			// Guesses the MIME type from the extension; for example, photo.jpg gives image/jpeg,
			// and an unknown extension falls back to application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			entity.addPart(fileKey, new FileBody(file, type == null ? "application/octet-stream" : type));
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			// Taken from the entity because it carries the boundary string that separates the
			// parts.
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			final int fileSize = (int) file.length();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.initUpload(fileSize);
					}
				}
			});
			OutputStream out = conn.getOutputStream();
			// The body is written in a single call, so no per-chunk progress is reported.
			entity.writeTo(out);
			out.close();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onUploadProcess(fileSize);
					}
				}
			});
			// Waits for the server's reply.
			int responseCode = conn.getResponseCode();
			// At 400 or above getInputStream would throw, so the body is read from the error
			// stream; if that stream is null, the message is empty.
			InputStream input = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (input != null) {
				byte[] bytes = new byte[4096];
				int len;
				while ((len = input.read(bytes)) != -1) {
					baos.write(bytes, 0, len);
				}
				input.close();
			}
			conn.disconnect();
			// The real status is passed on, so a 4xx or 5xx response still arrives here rather
			// than as -1.
			sendDone(listener, responseCode, baos.toString("UTF-8"));
		} catch (Exception e) {
			// Connection, write and read failures report -1 with the exception message.
			sendDone(listener, -1, "上传失败：" + e.getMessage());
		}
	}

	private void sendDone(final OnUploadProcessListener listener, final int responseCode, final String message) {
		// Posting keeps every onUploadDone call on the main thread, whichever thread produced the
		// result.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// With no listener the result is dropped.
				if (listener != null) {
					listener.onUploadDone(responseCode, message);
				}
			}
		});
	}

	public interface OnUploadProcessListener {
		/**
		 * 上传完成
		 * 
		 * @param responseCode
		 *            服务器的HTTP状态码，没有连上或文件不存在时为-1
		 * @param message
		 *            服务器返回的内容或出错的原因
		 */
		void onUploadDone(int responseCode, String message);

		/**
		 * 已上传的字节数
		 */
		void onUploadProcess(int uploadSize);

		/**
		 * 开始上传，文件的字节数
		 */
		void initUpload(int fileSize);
	}
}
