/*
 * Receives JPush broadcasts and routes them by action. A received notification is cleared while
 * SecondApp.isForeground is 1, an opened notification starts SecondApp with any usable extras, and
 * a custom message is rebroadcast for Act_home. The static isEmpty helper decides whether the
 * extras string is worth parsing.
 */
package cn.vallatro.yuzhi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// Clears every shown notification when SecondApp reports 1, and leaves them in place
			// for null or any other value.
			if (SecondApp.isForeground != null && SecondApp.isForeground == 1){
				JPushInterface.clearAllNotifications(context);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			System.out.println(SecondApp.isForeground);
			// Null or 0 only launches the activity; -1 also broadcasts SecondApp.MESSAGE_RECEIVED_ACTION with
			// the same extras.
			if (SecondApp.isForeground == null || SecondApp.isForeground == 0) {
				bundle.getString(JPushInterface.EXTRA_MESSAGE);
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Intent msgIntent = new Intent(context, SecondApp.class);
				// Extras are forwarded only if they are non-blank and parse as a JSON object with
				// at least one key. A parse failure drops them silently and still launches the
				// activity.
				if (!isEmpty(extra)) {
					try {
						JSONObject extraJson = new JSONObject(extra);
						if (extraJson != null && extraJson.length() > 0) {
							msgIntent.putExtra("extras", extra);
						}
					} catch (JSONException e) {
					}
				}
				// The receiver's Context is not an activity, so starting one from it needs
				// NEW_TASK.
				msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(msgIntent);
			}
			else if (SecondApp.isForeground == -1){
				bundle.getString(JPushInterface.EXTRA_MESSAGE);
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Intent msgIntent = new Intent(context, SecondApp.class);
				Intent jpushIntent = new Intent(SecondApp.MESSAGE_RECEIVED_ACTION);
				if (!isEmpty(extra)) {
					try {
						JSONObject extraJson = new JSONObject(extra);
						if (extraJson != null && extraJson.length() > 0) {
							jpushIntent.putExtra("extras", extra);
							msgIntent.putExtra("extras", extra);
						}
					} catch (JSONException e) {
					}
				}
				msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(msgIntent);
				// The activity is started before the broadcast is sent, and both carry the same
				// extras.
				context.sendBroadcast(jpushIntent);
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// A custom message goes on to Act_home's push receiver.
			Intent msgIntent = new Intent(Act_home.MESSAGE_RECEIVED_ACTION);
			// The message and extras are passed through as raw strings, without the JSON check
			// used for opened notifications.
			msgIntent.putExtra(Act_home.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(Act_home.KEY_EXTRAS, bundle.getString(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msgIntent);
		}
	}

	/**
	 * Whitespace-only strings count as empty. For example, "  " returns true, while "{}" returns
	 * false.
	 */
	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0 || string.trim().length() == 0;
	}
}
