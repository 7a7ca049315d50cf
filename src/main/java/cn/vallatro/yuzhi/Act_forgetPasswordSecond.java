/*
 * Second step of the password reset: it shows where the verification code was sent, takes the code
 * the user types, and posts it with the user name and token to "examine". On success it opens the
 * third step with the returned token and the typed code. It forwards that step's result code 303
 * back to its own caller as 202. A background countdown thread lowers `time` once a second and
 * posts to the `updata` Handler, which keeps the resend link disabled and relabelled until `time`
 * reaches 0. A resend click acts only at 0: it restarts the countdown and posts "forget" to get a
 * new token, so `time` is shared between the UI thread and the countdown thread.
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

/**
 * ClassName : Act_forgetPasswordSecond.java
 * Description : 验证码验证界面
 */
public class Act_forgetPasswordSecond extends Act_base implements AsyncDataLoaderForPost.ICallBackDataPost
{

	/**
	 * Account id sent as "id" in every request and shown inside the tips text.
	 */
	private String				userName			= "";							//用户名
	/**
	 * Token read from the intent; a successful resend replaces it, and it is sent with the code to
	 * "examine".
	 */
	private String				token				= "";
	private String				captcha				= "";							//验证码
	/**
	 * 0 selects the SMS wording and 1 the email wording; any other value leaves the tips text as
	 * the layout has it.
	 */
	private int					userType			= 0;
	/** ui组件 */
	private ImageView			iv_delete;
	private EditText			et_captcha;
	private TextView			tv_resendCaptcha, tv_tips;
	/**
	 * Last text seen by onTextChanged; TextWatcher calls onTextChanged before afterTextChanged, so
	 * afterTextChanged always reads the current text here.
	 */
	private CharSequence		inputCount_captcha;
	/**
	 * Seconds left before a resend is allowed; it starts at 60 because initView starts a countdown
	 * as soon as the page opens.
	 */
	private int					time				= 60;
	/**
	 * Set in onDestroy; the countdown loop checks it after each tick and returns.
	 */
	private boolean				isBlack				= false;

	@Override
	protected void initView()
	{
		setContentView(R.layout.act_register_second);
		userName = getIntent().getStringExtra("userName");
		userType = getIntent().getIntExtra("userType", 0);
		token = getIntent().getStringExtra("token");
		((TextView) findViewById(R.id.tv_title_login)).setText(getResourcesString(R.string.forgetPassword_title));
		((TextView) findViewById(R.id.tv_done_login)).setText(getResourcesString(R.string.next));
		findViewById(R.id.ib_back_login).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		iv_delete = (ImageView) findViewById(R.id.iv_delete_registerSecond);
		et_captcha = (EditText) findViewById(R.id.et_captcha_registerSecond);
		tv_resendCaptcha = (TextView) findViewById(R.id.tv_resendCaptcha_registerSecond);
		tv_tips = (TextView) findViewById(R.id.tv_tips_registerSecond);
		// Picks the tip wording by account type, then wraps userName between the two strings.
		switch (userType)
		{
		case 0:
			tv_tips.setText(getResourcesString(R.string.inputPhoneNum) + userName + getResourcesString(R.string.SMSVerificationCode));
			break;
		case 1:
			tv_tips.setText(getResourcesString(R.string.inputPhoneEmail) + userName + getResourcesString(R.string.EmailVerificationCode));
			break;
		}
		et_captcha.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				inputCount_captcha = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
				// Non-empty text shows the clear icon; for example, one typed digit shows it and
				// tapping iv_delete empties the field and hides it again.
				if (inputCount_captcha.length() > 0)
				{
					iv_delete.setVisibility(View.VISIBLE);
				}
				else
				{
					iv_delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		iv_delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				et_captcha.setText("");
			}
		});
		tv_resendCaptcha.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicks during a countdown do nothing; only at 0 does a click restart the timer
				// and request a new code.
				if (time == 0)
				{
					// time is reset before the thread starts, so the new thread counts down from
					// 60 instead of posting 0 at once.
					time = 60;
					new Thread(runnable).start();
					mDataLoader_post = new AsyncDataLoaderForPost();
					mDataLoader_post.setCallBack(Act_forgetPasswordSecond.this);
					List<NameValuePair> data = new ArrayList<NameValuePair>();
					data.add(new BasicNameValuePair("id", userName));
					// The reply arrives in handleData under REQUEST_FORGET, which replaces the
					// token field.
					mDataLoader_post.execute(mContext, "forget", data, StaticData.REQUEST_FORGET);
				}
			}
		});
		findViewById(R.id.tv_done_login).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				captcha = et_captcha.getText().toString();
				// An empty code shows a toast and sends nothing.
				if (TextUtils.isEmpty(captcha))
				{
					showToast(getResourcesString(R.string.noCaptcha));
				}
				else
				{
					mDataLoader_post = new AsyncDataLoaderForPost();
					mDataLoader_post.setCallBack(Act_forgetPasswordSecond.this);
					List<NameValuePair> data = new ArrayList<NameValuePair>();
					data.add(new BasicNameValuePair("id", userName));
					data.add(new BasicNameValuePair("token", token));
					data.add(new BasicNameValuePair("txt", captcha));
					// The reply arrives in handleData under REQUEST_EXAMINE.
					mDataLoader_post.execute(mContext, "examine", data, StaticData.REQUEST_EXAMINE);
				}
			}
		});
		// First countdown, so the resend link stays disabled for the first 60 seconds on the page.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	@Override
	public void handleData(Message msg, Object result, int flag)
	{
		// A null result is ignored; otherwise the result is read as a JSON string with "success"
		// and "message", and a JSONException is only printed.
		if (result != null && flag == StaticData.REQUEST_FORGET)
		{
			JSONObject jsonObject;
			try
			{
				jsonObject = new JSONObject((String) result);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				if (success)
				{
					// "data" is itself a JSON string, so it is parsed a second time to read
					// "token"; both account types read the same key.
					String data = jsonObject.getString("data");
					JSONObject jsonObject2 = new JSONObject(data);
					showToast(message);
					if (userType == 0)
					{
						token = jsonObject2.getString("token");
					}
					else
					{
						token = jsonObject2.getString("token");
					}
				}
				else
				{
					showToast(message);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if (result != null && flag == StaticData.REQUEST_EXAMINE)
		{
			JSONObject jsonObject;
			try
			{
				jsonObject = new JSONObject((String) result);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				// The server message is shown whether the check passed or failed.
				showToast(message);
				if (success)
				{
					String data = jsonObject.getString("data");
					JSONObject jsonObject2 = new JSONObject(data);
					// This local token is the one passed on to the third step; the token field
					// keeps its old value.
					String token = jsonObject2.getString("token");
					intent = new Intent(mContext, Act_forgetPasswordThird.class);
					intent.putExtra("userName", userName);
					intent.putExtra("token", token);
					intent.putExtra("captcha", captcha);
					// onActivityResult checks the result code, not this request code.
					startActivityForResult(intent, 303);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	Runnable	runnable	= new Runnable()
							{
								@Override
								public void run()
								{
									// Each pass lowers time, sleeps one second, then posts what=1
									// to show the remaining seconds; for example, from 60 the
									// first label reads 59 after one second, and after 60 passes
									// the next pass posts 0 and the thread ends.
									while (true)
									{
										try
										{
											if (time > 0)
											{
												time--;
												Thread.sleep(1000);
												// The Handler is created as a field on the UI
												// thread, so view changes run there and not on this
												// worker thread.
												updata.sendEmptyMessage(1);
											}
											else
											{
												updata.sendEmptyMessage(0);
												return;
											}
											// Checked only after a tick, so the thread can outlive
											// onDestroy by up to one second.
											if (isBlack)
											{
												return;
											}
										}
										catch (Exception e)
										{
										}
									}
								}
							};
	private Handler	updata	= new Handler()
							{
								public void handleMessage(android.os.Message msg)
								{
									// what=1 disables the link and shows the seconds left in red;
									// 0 and any other value enable it again in blue with the
									// reacquire text.
									if (msg.what == 1)
									{
										tv_resendCaptcha.setClickable(false);
										tv_resendCaptcha.setTextColor(getResourcesColor(R.color.red_home_title));
										tv_resendCaptcha.setText(time + "秒后重发");
										tv_resendCaptcha.invalidate();
									}
									else if (msg.what == 0)
									{
										tv_resendCaptcha.setTextColor(getResourcesColor(R.color.blue));
										tv_resendCaptcha.setText(getResourcesString(R.string.reacquire));
										tv_resendCaptcha.setClickable(true);
									}
									else
									{
										tv_resendCaptcha.setTextColor(getResourcesColor(R.color.blue));
										tv_resendCaptcha.setText(getResourcesString(R.string.reacquire));
										tv_resendCaptcha.setClickable(true);
									}
								};
							};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 303 is the result code Act_forgetPasswordThird sets after a successful reset; its data,
		// which carries "password", goes back to this page's caller as 202 and this page closes.
		if (resultCode == 303)
		{
			setResult(202, data);
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		isBlack = true;// ends the countdown thread
		super.onDestroy();
	}
}
