/*
 * Runs the second registration step, where the user types the verification code sent to the phone
 * number or email named by registerType. On arrival a background thread counts down 60 seconds and
 * posts a tick each second to the updata Handler, which keeps the resend label disabled and shows
 * the seconds left. The countdown thread, the resend click and the Handler share the time field,
 * and the thread also reads isBlack. Submitting posts the code to the "examine" request, and a
 * successful reply opens the third screen. When that chain completes, this screen passes the
 * result back to its caller.
 */
package cn.vallatro.yuzhi;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.vallatro.yuzhi.net.AsyncDataLoaderForPost;
import cn.vallatro.yuzhi.util.StaticData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_registerSecond
	extends Act_base
	implements AsyncDataLoaderForPost.ICallBackDataPost
{

	/*------------------------------------------定义变量------------------------------------------*/
	private String userName, token, captcha;

	private ImageView iv_delete;
	private EditText et_captcha;
	private TextView tv_resendCaptcha, tv_tips;

	/**
	 * Read from the intent extra and used only to pick the tip text; both values send the same
	 * examine request.
	 */
	private int registerType = 0; // 注册方式（0=手机号，1=邮箱）

	private CharSequence inputCount_captcha;

	/**
	 * Seconds left before resend is allowed. The countdown thread decrements it, the Handler reads
	 * it for the label, and the resend click resets it to 60.
	 */
	private int time = 60;
	/**
	 * Set when the whole chain finishes or the screen is destroyed, so the countdown thread returns early and sends no final
	 * message.
	 */
	private boolean isBlack = false;

	/*------------------------------------------内部处理------------------------------------------*/
	@Override
	protected void initView() {
		setContentView(R.layout.act_register_second);
		// userName, registerType and token come from the screen that started this one; token is
		// replaced when a resend succeeds.
		userName = getIntent().getStringExtra("userName");
		registerType = getIntent().getIntExtra("registerType", 0);
		token = getIntent().getStringExtra("token");
		((TextView) findViewById(R.id.tv_title_login)).setText(getResourcesString(R.string.register));
		((TextView) findViewById(R.id.tv_done_login)).setText(getResourcesString(R.string.next));
		// 返回
		findViewById(R.id.ib_back_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		iv_delete = (ImageView) findViewById(R.id.iv_delete_registerSecond);
		et_captcha = (EditText) findViewById(R.id.et_captcha_registerSecond);
		tv_resendCaptcha = (TextView) findViewById(R.id.tv_resendCaptcha_registerSecond);
		tv_tips = (TextView) findViewById(R.id.tv_tips_registerSecond);

		switch (registerType) {
		case 0:// （0=手机号）
			tv_tips.setText(getResourcesString(R.string.inputPhoneNum) + userName
				+ getResourcesString(R.string.SMSVerificationCode));
			break;
		case 1:// （1=邮箱）
			tv_tips.setText(getResourcesString(R.string.inputPhoneEmail) + userName
				+ getResourcesString(R.string.EmailVerificationCode));
			break;

		}

		// Starts the countdown at once, so resend stays disabled for the first 60 seconds on this
		// screen.
		Thread thread = new Thread(runnable);
		thread.start();

		et_captcha.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				inputCount_captcha = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// inputCount_captcha was stored by onTextChanged just before this call, so the
				// delete icon shows only while the field holds text.
				if (inputCount_captcha.length() > 0) {
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					iv_delete.setVisibility(View.INVISIBLE);
				}
			}
		});

		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_captcha.setText("");

			}

		});
		tv_resendCaptcha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing while the countdown runs. Once it reaches 0, a tap restarts the
				// count at 60 on a new thread and asks the server to send a new code to userName.
				if (time == 0) {
					time = 60;
					Thread thread = new Thread(runnable);
					thread.start();

					mDataLoader_post = new AsyncDataLoaderForPost();
					mDataLoader_post.setCallBack(Act_registerSecond.this);
					List<NameValuePair> data1 = new ArrayList<NameValuePair>();
					data1.add(new BasicNameValuePair("id", userName));
					mDataLoader_post.execute(mContext, "sendCaptcha", data1, StaticData.REQUEST_SENDCAPTCHA);
				}
			}
		});
		findViewById(R.id.tv_done_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				captcha = et_captcha.getText().toString();
				// An empty code only shows a toast, and no request is sent.
				if (TextUtils.isEmpty(captcha)) {
					showToast(getResourcesString(R.string.noCaptcha));
				} else {
					// Both registration types post the same id, token and txt fields to "examine".
					if (registerType == 0) {

						mDataLoader_post = new AsyncDataLoaderForPost();
						mDataLoader_post.setCallBack(Act_registerSecond.this);
						List<NameValuePair> data1 = new ArrayList<NameValuePair>();
						data1.add(new BasicNameValuePair("id", userName));
						data1.add(new BasicNameValuePair("token", token));
						data1.add(new BasicNameValuePair("txt", captcha));
						mDataLoader_post.execute(mContext, "examine", data1, StaticData.REQUEST_EXAMINE);

					} else if (registerType == 1) {
						mDataLoader_post = new AsyncDataLoaderForPost();
						mDataLoader_post.setCallBack(Act_registerSecond.this);
						List<NameValuePair> data1 = new ArrayList<NameValuePair>();
						data1.add(new BasicNameValuePair("id", userName));
						data1.add(new BasicNameValuePair("token", token));
						data1.add(new BasicNameValuePair("txt", captcha));
						mDataLoader_post.execute(mContext, "examine", data1, StaticData.REQUEST_EXAMINE);
					}
				}
			}
		});

	}

	@Override
	public void handleData(Message msg, Object obj, int request) {
		// Replies are routed by their request code, and a null reply is ignored. The server
		// message is shown as a toast whether or not the request succeeded.
		if (obj != null && request == StaticData.REQUEST_SENDCAPTCHA) {
			try {
				JSONObject jsonObject = new JSONObject((String) obj);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				showToast(message);
				if (success) {
					// The data field is itself a JSON string holding the new token, which replaces
					// the stored one so that the next examine sends it.
					String data = jsonObject.getString("data");
					JSONObject jsonObject2 = new JSONObject(data);
					if (registerType == 1) {
						token = jsonObject2.getString("token");
					} else {
						token = jsonObject2.getString("token");
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (obj != null && request == StaticData.REQUEST_EXAMINE) {
			try {
				JSONObject jsonObject = new JSONObject((String) obj);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				showToast(message);
				if (success) {
					String data = jsonObject.getString("data");
					// The next screen gets the token from this examine reply, not the stored one,
					// together with the typed code.
					String token2 = new JSONObject(data).getString("token");
					intent = new Intent(mContext, Act_registerThird.class);
					intent.putExtra("registerType", registerType);
					intent.putExtra("userName", userName);
					intent.putExtra("token", token2);
					intent.putExtra("captcha", captcha);
					startActivityForResult(intent, 303);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The third screen returns result code 303 once the later steps finish. This screen then
		// stops the countdown and passes the data up with code 202, so each screen in the chain
		// closes in turn.
		if (resultCode == 303) {
			isBlack = true;
			setResult(202, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		isBlack = true;// ends the countdown thread
		super.onDestroy();
	}

	/** 延时线程 **/
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Any exception, such as an interrupted sleep, falls back to this outer loop. The loop
			// keeps counting from the current value of time.
			while (true) {
				try {
					while (true) {
						// Each pass decrements first, then sleeps, then posts what=1. For example,
						// starting at 60, the first label shown a second later reads 59.
						if (time > 0) {
							time--;
							Thread.sleep(1000);
							updata.sendEmptyMessage(1);
						} else {
							break;
						}

						// Checked after every tick, so the thread stops within about a second and
						// skips the final what=0 message.
						if (isBlack) {

							return;
						}
					}
					// Reached only when time hits 0. It tells the Handler to turn the resend label
					// back on.
					updata.sendEmptyMessage(0);
					break;
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * 用来更新界面
	 **/
	private Handler updata = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The Handler is created during activity construction on the main thread, so these
			// view updates run on the UI thread even though the worker sends them. what=1 shows
			// the red disabled countdown, and every other value restores the clickable resend
			// text.
			if (msg.what == 1) {
				tv_resendCaptcha.setClickable(false);
				tv_resendCaptcha.setTextColor(getResourcesColor(R.color.red_home_title));
				tv_resendCaptcha.setText(time + "秒后重发");
				tv_resendCaptcha.invalidate();
			} else if (msg.what == 0) {
				tv_resendCaptcha.setTextColor(getResourcesColor(R.color.blue));
				tv_resendCaptcha.setText(getResourcesString(R.string.reacquire));
				tv_resendCaptcha.setClickable(true);
			} else {
				tv_resendCaptcha.setTextColor(getResourcesColor(R.color.blue));
				tv_resendCaptcha.setText(getResourcesString(R.string.reacquire));
				tv_resendCaptcha.setClickable(true);
			}
		}
	};
}
