/*
 * First step of password recovery. It checks whether the entered name is an email address or a
 * mobile number and posts it to the "forget" endpoint. On success it starts
 * Act_forgetPasswordSecond with the user name, user type and the token returned by the server,
 * using request code 201. When that screen returns result code 202, this one passes its data up
 * with result code 101 and closes. It reuses the act_register_first layout.
 */
package cn.vallatro.yuzhi;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.vallatro.yuzhi.net.AsyncDataLoaderForPost;
import cn.vallatro.yuzhi.util.StaticData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_forgetPasswordFirst extends Act_base implements
		AsyncDataLoaderForPost.ICallBackDataPost {

	private EditText et_userName;

	private String userName = "";
	private int userType = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.act_register_first);
		((TextView) findViewById(R.id.tv_title_login))
				.setText(getResourcesString(R.string.forgetPassword_title));
		((TextView) findViewById(R.id.tv_done_login))
				.setText(getResourcesString(R.string.next));
		findViewById(R.id.ib_back_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		et_userName = (EditText) findViewById(R.id.et_userName_registerFirst);
		findViewById(R.id.tv_done_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						userName = et_userName.getText().toString();
						if (TextUtils.isEmpty(userName))
							showToast(getResources().getString(
									R.string.noEmailOrPhone));
						else {
							// A non-numeric email sets userType 1 and a numeric mobile number sets
							// userType 0. Anything else gets an error toast and no request is
							// sent.
							boolean isUesrNameRight = false;
							if (!isNumeric(userName) && isEmail(userName)) {
								userType = 1;
								isUesrNameRight = true;
							} else if (isNumeric(userName)
									&& isMobileNO(userName)) {
								userType = 0;
								isUesrNameRight = true;
							}
							if (isUesrNameRight) {
								mDataLoader_post = new AsyncDataLoaderForPost();
								mDataLoader_post.setCallBack(Act_forgetPasswordFirst.this);
								List<NameValuePair> data = new ArrayList<NameValuePair>();
								// Only the typed identifier is sent, under "id".
								data.add(new BasicNameValuePair("id",
										userName));
								mDataLoader_post.execute(mContext, "forget",
										data, StaticData.REQUEST_FORGET);
							} else
								showToast(getResources().getString(
										R.string.inputRightEmialOrPhone));
						}
					}
				});
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		if (result != null && type == StaticData.REQUEST_FORGET) {
			try {
				// "data" must be a JSON object string; if it or "success" or "message" is missing,
				// the exception skips both the toast and the navigation.
				JSONObject jsonObject = new JSONObject((String) result);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				String data = jsonObject.getString("data");
				JSONObject jsonObject2 = new JSONObject(data);
				String token;
				showToast(message);
				if (success) {
					if (userType == 0)
						token = jsonObject2.getString("token");
					else
						token = jsonObject2.getString("token");
					intent = new Intent(mContext,
							Act_forgetPasswordSecond.class);
					intent.putExtra("userName", userName);
					intent.putExtra("userType", userType);
					intent.putExtra("token", token);
					// The request code 201 is not checked on return; onActivityResult looks only
					// at the result code.
					startActivityForResult(intent, 201);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than 202, including a back press, leaves this screen open for
		// another try.
		if (resultCode == 202) {
			setResult(101, data);
			finish();
		}
	}
}
