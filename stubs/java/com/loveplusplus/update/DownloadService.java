// Stand-in for com.loveplusplus.update.DownloadService (an update library, not served): downloads
// the "url" extra to the cache folder, checks it against the "md5" extra and, when it matches,
// offers the package to the installer; on a mismatch it deletes the file and offers nothing.
package com.loveplusplus.update;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

public class DownloadService extends IntentService {

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		String md5 = intent.getStringExtra("md5");
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		File file = new File(dir, "update.apk");
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					digest.update(buf, 0, n);
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			String sum = String.format("%032x", new BigInteger(1, digest.digest()));
			if (!sum.equalsIgnoreCase(md5)) {
				Log.w("DownloadService", "md5 mismatch: " + sum);
				file.delete();
				return;
			}
		} catch (Exception e) {
			Log.w("DownloadService", "download failed: " + url, e);
			file.delete();
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
