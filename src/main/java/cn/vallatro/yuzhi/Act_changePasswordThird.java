/*
 * Lets a signed-in user change their password. The user name, token and user type come from the
 * launching screen's intent. On the done button, the three password fields are checked, then the
 * old and new passwords, as returned by Utils.getMd5Value, are posted with the tokens to the
 * "modify" endpoint. The reply arrives in handleData, which shows the server message. On success
 * it removes the saved password from the "userInfo" preferences and returns result code 303 to the
 * caller.
 */
package cn.vallatro.yuzhi;

import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.vallatro.yuzhi.net.AsyncDataLoaderForPost;
import cn.vallatro.yuzhi.util.StaticData;
import cn.vallatro.yuzhi.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_changePasswordThird extends Act_base implements
		AsyncDataLoaderForPost.ICallBackDataPost {

	private EditText et_oldPassword;
	private EditText et_newPassword;
	private EditText et_confirmNewPassword;

	private String oldPassword = "";
	private String newPassword = "";
	private String confirmPassword = "";
	private String userName = "";
	private String token = "";
	private String captcha = "";
	private int userType = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.act_changepassword_third);
		// Missing string extras leave these fields null, replacing the empty-string defaults; a
		// missing userType falls back to 0.
		userName = getIntent().getStringExtra("userName");
		token = getIntent().getStringExtra("token");
		captcha = getIntent().getStringExtra("captcha");
		userType = getIntent().getIntExtra("userType", 0);
		((TextView) findViewById(R.id.tv_title_login))
				.setText(getResourcesString(R.string.changePassword));
		((TextView) findViewById(R.id.tv_done_login))
				.setText(getResourcesString(R.string.done));
		findViewById(R.id.ib_back_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		et_confirmNewPassword = (EditText) findViewById(R.id.et_confirmNewPassword_changePassword);
		et_newPassword = (EditText) findViewById(R.id.et_newPassword_changePassword);
		et_oldPassword = (EditText) findViewById(R.id.et_oldPassword_changePasswordThird);
		findViewById(R.id.tv_done_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						oldPassword = et_oldPassword.getText().toString();
						newPassword = et_newPassword.getText().toString();
						confirmPassword = et_confirmNewPassword.getText()
								.toString();
						// Emptiness is checked before equality, so the mismatch toast only appears
						// once all three fields hold text; for example, "abc" and "abd" give
						// unequalNewPassword.
						if (TextUtils.isEmpty(oldPassword)
								|| TextUtils.isEmpty(newPassword)
								|| TextUtils.isEmpty(confirmPassword)) {
							showToast(getResourcesString(R.string.noPassword));
						} else if (!newPassword.equals(confirmPassword))
							showToast(getResourcesString(R.string.unequalNewPassword));
						else {
							mDataLoader_post = new AsyncDataLoaderForPost();
							mDataLoader_post.setCallBack(Act_changePasswordThird.this);
							List<NameValuePair> data = new ArrayList<NameValuePair>();
							// Types 0 and 1 both add the intent's token; any other userType sends
							// no "token" parameter.
							switch (userType) {
							case 0:
								data.add(new BasicNameValuePair("token", token));
								break;
							case 1:
								Log.e("email", userName);
								data.add(new BasicNameValuePair("token", token));
								break;
							}
							// Both passwords are sent as the values returned by Utils.getMd5Value
							// rather than as the typed text.
							data.add(new BasicNameValuePair("passwd", Utils
									.getMd5Value(newPassword)));
							data.add(new BasicNameValuePair("passwd_old", Utils
									.getMd5Value(oldPassword)));
							// "kdppck" carries the token saved in the "userInfo" preferences,
							// separate from the intent's token; it is an empty string when none
							// was saved.
							SharedPreferences sp = getSharedPreferences(
									"userInfo", MODE_PRIVATE);
							data.add(new BasicNameValuePair("kdppck", sp
									.getString("token", "")));
							mDataLoader_post.execute(mContext, "modify", data,
									StaticData.REQUEST_MODIFY);
						}
					}
				});
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		// A null result, or a reply tagged with another request type, is ignored and the screen
		// stays as it is.
		if (result != null && type == StaticData.REQUEST_MODIFY) {
			try {
				JSONObject jsonObject = new JSONObject((String) result);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				showToast(message);
				if (success) {
					// After a successful change, a later read of "password" from "userInfo" finds
					// nothing; the caller sees 303 in its onActivityResult.
					getSharedPreferences("userInfo", MODE_PRIVATE).edit().remove("password").commit();
					setResult(303);
					finish();
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing "success" or "message" key only prints the trace: no
				// toast is shown and the screen stays open.
				e.printStackTrace();
			}
		}
	}

}
