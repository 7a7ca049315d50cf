/*
 * Final registration step. It takes registerType, userName, token and password from the launching
 * intent and asks for a nickname. It then posts "register" with the nickname, the MD5 of the
 * password, and either the mobile or the email together with the token. On success it stores
 * nickName and userName in "userInfo", removes any saved password, and returns result 404 carrying
 * the password.
 */
package cn.vallatro.yuzhi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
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

/**
 * 注册第四步
 */
public class Act_registerForth extends Act_base implements AsyncDataLoaderForPost.ICallBackDataPost {

	private int registerType = 0;// 0:手机号 1：邮箱
	private String userName = "";
	private String token = "";
	private String captcha = "";
	private String password = "";
	private EditText et_nickName;
	private String nickName = "";

	@Override
	protected void initView() {
		setContentView(R.layout.act_register_forth);
		intent = getIntent();
		// A missing extra defaults to 0, so the request is then built as a mobile registration.
		registerType = intent.getIntExtra("registerType", 0);
		userName = intent.getStringExtra("userName");
		token = intent.getStringExtra("token");
		captcha = intent.getStringExtra("captcha");
		password = intent.getStringExtra("password");
		et_nickName = (EditText) findViewById(R.id.et_nickname_registerforth);
		((TextView) findViewById(R.id.tv_title_login)).setText(
				getResourcesString(R.string.register));
		((TextView) findViewById(R.id.tv_done_login)).setText(
				getResourcesString(R.string.done));
		findViewById(R.id.ib_back_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.tv_done_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						nickName = et_nickName.getText().toString();
						if (TextUtils.isEmpty(nickName)) {
							showToast(getResourcesString(R.string.noNickName));
						} else {
							mDataLoader_post = new AsyncDataLoaderForPost();
							mDataLoader_post.setCallBack(Act_registerForth.this);
							List<NameValuePair> data = new ArrayList<NameValuePair>();
							data.add(new BasicNameValuePair("username", nickName));
							// Only the MD5 digest from Utils.getMd5Value is sent, never the plain
							// password.
							data.add(new BasicNameValuePair("passwd", Utils.getMd5Value(password)));
							// registerType chooses whether the account id goes in the "mobile"
							// field or the "email" field. The token is sent either way.
							if (registerType == 0) {// 手机号注册
								data.add(new BasicNameValuePair("mobile", userName));
								data.add(new BasicNameValuePair("token", token));
							} else {
								data.add(new BasicNameValuePair("email", userName));
								data.add(new BasicNameValuePair("token", token));
							}
							mDataLoader_post.execute(mContext, "register", data,
									StaticData.REQUEST_REGISTER);
						}
					}
				});
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		if (result != null && type == StaticData.REQUEST_REGISTER) {
			try {
				JSONObject jsonObject = new JSONObject((String) result);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				// The server message is shown whether registration succeeded or not; on failure
				// the screen stays open.
				showToast(message);
				if (success) {
					SharedPreferences sp = getSharedPreferences("userInfo",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("nickName", nickName);
					// Any saved password is removed, while the new userName and nickName replace
					// the cached ones.
					editor.remove("password");
					editor.putString("userName", userName);
					editor.commit();

					// Result code 404 closes the step, and the plain password goes back to the
					// caller in the "password" extra.
					setResult(404, new Intent().putExtra("password", password));
					finish();

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
