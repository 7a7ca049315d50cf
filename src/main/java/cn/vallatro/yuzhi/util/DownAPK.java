/*
 * Downloads an installer from apkUrl to yuzhi.apk in the app's external files directory, then
 * hands it to the package installer. check shows a non-cancelable horizontal progress dialog, runs
 * download on a new thread, and returns progress and the final result to the UI thread through
 * runOnUiThread. On failure it shows a toast; on success it starts an ACTION_VIEW intent for the
 * file. check must be called on the UI thread, because it creates and shows the dialog directly.
 */
package cn.vallatro.yuzhi.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的安装包，下载完交给安装程序
 */
public class DownAPK {
	private Activity activity;
	private String apkUrl;
	private ProgressDialog progressDialog;

	public DownAPK(Activity activity, String apkUrl) {
		this.activity = activity;
		this.apkUrl = apkUrl;
	}

	/**
	 * 有存储空间时显示进度框并开始下载
	 */
	public void check() {
		File dir = activity.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable.
		if (dir == null) {
			Toast.makeText(activity, "SD卡不可用，无法下载", Toast.LENGTH_SHORT).show();
			return;
		}
		// The name is fixed, so each download overwrites the previous file.
		final File apkFile = new File(dir, "yuzhi.apk");
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载新版本");
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				final boolean done = download(apkFile);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (done) {
							install(apkFile);
						} else {
							Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	private boolean download(File apkFile) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// This is -1 when the server sends no Content-Length, and progress updates are then
			// skipped.
			final int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buffer = new byte[4096];
			int len, count = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				count += len;
				if (length > 0) {
					// Widened to long so count*100 cannot overflow past about 21 MB; for example,
					// 1,500,000 of 3,000,000 bytes gives 50.
					final int progress = (int) (count * 100L / length);
					// Posts one update per chunk read, at most 4 KB each.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.setProgress(progress);
						}
					});
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one in the middle of the transfer, makes check show the
			// failure toast.
			return false;
		}
	}

	private void install(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because the intent is started as a separate task for the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
