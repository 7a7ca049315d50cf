// Stand-in for the Cordova plug-in class org.apache.cordova.device.FileHelper (not served): turns a
// picked image's content:// Uri (MediaStore DATA column) or file:// Uri into a file path.
package org.apache.cordova.device;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileHelper {

	/** The file path of uri, or null when the content provider gives none. */
	public static String getRealPath(Uri uri, Activity activity) {
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = activity.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		}
		return uri.getPath();
	}
}
