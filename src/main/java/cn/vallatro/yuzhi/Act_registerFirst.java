/*
 * First registration step. It accepts either an email address or a mobile number as the account
 * id, setting registerType to 1 or 0, and asks the user to confirm where the code will be sent. It
 * then chains two POSTs through handleData: "theOnlyAvailidation" checks that the id is unused,
 * and if that succeeds, "sendCaptcha" sends the code. When the code is sent, Act_registerSecond
 * opens with registerType, userName and the returned token. A 202 result coming back from that
 * chain is passed up to this activity's own caller.
 */
package cn.vallatro.yuzhi;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

/**
 * 注册第一步
 */
public class Act_registerFirst extends Act_base implements AsyncDataLoaderForPost.ICallBackDataPost {

	private EditText et_userName;
	private String userName;
	/**
	 * Set on each valid submit and read later in the sendCaptcha response handler, so it must
	 * match the userName sent in both requests.
	 */
	private int registerType = 0;// 0:手机号 1：邮箱
	/**
	 * Filled from the sendCaptcha response and handed to the next step, which sends it with the
	 * register request.
	 */
	private String token;

	@Override
	protected void initView() {
		setContentView(R.layout.act_register_first);
		((TextView) findViewById(R.id.tv_title_login)).setText(
				getResourcesString(R.string.register));
		((TextView) findViewById(R.id.tv_done_login)).setText(
				getResourcesString(R.string.next));

		findViewById(R.id.ib_back_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		et_userName = (EditText) findViewById(R.id.et_userName_registerFirst);
		findViewById(R.id.tv_done_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						userName = et_userName.getText().toString();
						if (TextUtils.isEmpty(userName)) {
							showToast(getResources().getString(
									R.string.noEmailOrPhone));
						} else {
							boolean isUesrNameRight = false;
							// An email must not be purely numeric, and a mobile must be numeric.
							// Input that passes neither check leaves isUesrNameRight false and
							// only shows a toast.
							if (!isNumeric(userName) && isEmail(userName)) {// 邮箱注册
								registerType = 1;
								isUesrNameRight = true;
							}

							else if (isNumeric(userName)
									&& isMobileNO(userName)) {// 手机号注册
								registerType = 0;
								isUesrNameRight = true;
							}

							// The confirmation text joins a resource prefix with the id the code
							// will go to.
							String message = "";
							if (isUesrNameRight) {

								if (registerType == 0) {
									message = getResourcesString(R.string.sendToPhone)
											+ userName;
								} else if (registerType == 1) {
									message = getResourcesString(R.string.sendToEmail)
											+ userName;
								}
								AlertDialog dialog = new AlertDialog.Builder(
										Act_registerFirst.this)
										.setTitle("提示")
										.setMessage(message)
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// 检测用户名唯一性
														mDataLoader_post = new AsyncDataLoaderForPost();
														// Confirming starts the uniqueness check. The
														// captcha is requested only after handleData sees
														// success.
														mDataLoader_post
																.setCallBack(Act_registerFirst.this);
														List<NameValuePair> data1 = new ArrayList<NameValuePair>();
														data1.add(new BasicNameValuePair(
																"id", userName));
														mDataLoader_post
																.execute(
																		mContext,
																		"theOnlyAvailidation",
																		data1,
																		StaticData.REQUEST_THEONLYAVAILIDATION);
														dialog.dismiss();
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).create();
								dialog.show();
							} else {
								showToast(getResources().getString(R.string.inputRightEmialOrPhone));
							}
						}

					}
				});
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		// Responses are told apart by the request type constant, and userName is reused for the
		// second request.
		if (result != null && type == StaticData.REQUEST_THEONLYAVAILIDATION) {
			try {
				JSONObject jsonObject = new JSONObject((String) result);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				// An unused id moves straight on to sending the captcha. A taken id shows the
				// server message and stops there.
				if (success) {
					mDataLoader_post = new AsyncDataLoaderForPost();
					mDataLoader_post.setCallBack(this);
					List<NameValuePair> data1 = new ArrayList<NameValuePair>();
					data1.add(new BasicNameValuePair("id", userName));
					mDataLoader_post.execute(mContext, "sendCaptcha", data1,
							StaticData.REQUEST_SENDCAPTCHA);
				} else {
					showToast(message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (result != null && type == StaticData.REQUEST_SENDCAPTCHA) {
			try {
				JSONObject jsonObject = new JSONObject((String) result);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				// The server message is shown for both success and failure.
				showToast(message);
				if (success) {
					// "data" is read as a string and parsed a second time to get the token.
					String data = jsonObject.getString("data");
					JSONObject jsonObject2 = new JSONObject(data);
					if (registerType == 1) {
						token = jsonObject2.getString("token");
					} else {
						token = jsonObject2.getString("token");
					}
					intent = new Intent(mContext, Act_registerSecond.class);
					intent.putExtra("registerType", registerType);
					intent.putExtra("userName", userName);
					intent.putExtra("token", token);
					// Request code 202; the same value as a result code comes back through
					// onActivityResult.
					startActivityForResult(intent, 202);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A 202 result from later steps is forwarded with its data, and this screen closes, so the
		// whole chain unwinds.
		if (resultCode == 202) {
			setResult(202, data);
			finish();
		}
	}
}
