/*
 * Second step of a password change: the user types the verification code sent to the phone or
 * email from step one, and the screen sends it with the token for checking. A background thread
 * counts a 60-second resend delay down once per second and posts to a Handler that updates the
 * resend button on the UI thread; the shared fields time and isBlack tie the thread, the button
 * and onDestroy together. handleData takes both POST results: a resend stores the fresh token, and
 * a successful check starts Act_changePasswordThird for a result. When that step returns 303, this
 * one returns 202 and closes.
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

public class Act_changePasswordSecond extends Act_base implements AsyncDataLoaderForPost.ICallBackDataPost{

	private EditText et_captcha;
	private ImageView iv_delete;
	private TextView tv_resendCaptcha,tv_tips;
	/**
	 * Holds the latest text from onTextChanged, which the platform calls before afterTextChanged,
	 * so it is already set when the delete icon is updated.
	 */
	private CharSequence inputCount_captcha;
	private String  userName = "",token = "",captcha = "";
	private int userType = 0;
	/**
	 * Seconds left before a resend is allowed; the resend button acts only when this reaches 0.
	 */
	private int time = 60;
	private boolean isBlack = false;
	@Override
	protected void initView() {
		setContentView(R.layout.act_register_second);
		userName = getIntent().getStringExtra("userName");
		userType = getIntent().getIntExtra("userType", 0);
		token = getIntent().getStringExtra("token");
		
		((TextView)findViewById(R.id.tv_title_login)).setText(getResourcesString(R.string.changePassword));
		((TextView)findViewById(R.id.tv_done_login)).setText(getResourcesString(R.string.next));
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
		
		// userType 0 shows the text-message prompt and 1 the email prompt; any other value leaves
		// tv_tips unchanged.
		switch (userType) {
		case 0:
			tv_tips.setText(getResourcesString(R.string.inputPhoneNum)+userName+getResourcesString(R.string.SMSVerificationCode));
			break;
		case 1:
			tv_tips.setText(getResourcesString(R.string.inputPhoneEmail)+userName+getResourcesString(R.string.EmailVerificationCode));
			break;
		default:
			break;
		}
		
		et_captcha.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				inputCount_captcha = arg0;
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				if(inputCount_captcha.length() > 0){
					iv_delete.setVisibility(View.VISIBLE);
				}else{
					iv_delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				et_captcha.setText("");
			}
		});
		
		tv_resendCaptcha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Taps are ignored while a countdown runs; otherwise the delay restarts on a new
				// thread and a new code is requested for the same user name.
				if(time == 0){
					time = 60;
					Thread thread = new Thread(runnable);
					thread.start();
					mDataLoader_post = new AsyncDataLoaderForPost();
					mDataLoader_post.setCallBack(Act_changePasswordSecond.this);
					List<NameValuePair> data = new ArrayList<NameValuePair>();
					data.add(new BasicNameValuePair("id", userName));
					mDataLoader_post.execute(mContext, "sendCaptcha", data, StaticData.REQUEST_SENDCAPTCHA);
				}
			}
		});
		
		findViewById(R.id.tv_done_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				captcha = et_captcha.getText().toString();
				if(TextUtils.isEmpty(captcha)){
					showToast(getResourcesString(R.string.noCaptcha));
				}else{
					mDataLoader_post = new AsyncDataLoaderForPost();
					mDataLoader_post.setCallBack(Act_changePasswordSecond.this);
					List<NameValuePair> data = new ArrayList<NameValuePair>();
					data.add(new BasicNameValuePair("id", userName));
					// The token from step one, or from the latest resend, is sent along with the
					// typed code.
					data.add(new BasicNameValuePair("token", token));
					data.add(new BasicNameValuePair("txt", captcha));
					mDataLoader_post.execute(mContext, "examine", data, StaticData.REQUEST_EXAMINE);
				}
			}
		});
		
		// The first countdown starts as soon as the screen opens, because step one has just sent a
		// code.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		if (result != null) {
			if(type == StaticData.REQUEST_SENDCAPTCHA){
				try {
					JSONObject jsonObject = new JSONObject((String)result);
					boolean success =  jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");
					if(success){
						String data = jsonObject.getString("data");
						JSONObject jsonObject2 = new JSONObject(data);
						showToast(message);
						// A resend replaces the stored token, so the next check uses the one
						// matching the newest code.
						if(userType == 0){
							token = jsonObject2.getString("token");
						}else{
							token = jsonObject2.getString("token");
						}
					}else{
						showToast(message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(result != null && type == StaticData.REQUEST_EXAMINE){
				try {
					JSONObject jsonObject = new JSONObject((String)result);
					boolean success =  jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");
					showToast(message);
					if(success){
						String data = jsonObject.getString("data");
						JSONObject jsonObject2 = new JSONObject(data);
						// This local token, returned by the check, shadows the field and is what
						// step three receives.
						String token = jsonObject2.getString("token");
						intent = new Intent(mContext, Act_changePasswordThird.class);
						intent.putExtra("userName", userName);
						intent.putExtra("token", token);
						intent.putExtra("captcha", captcha);
						intent.putExtra("userType", userType);
						startActivityForResult(intent, 303);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 303){
			setResult(202);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		isBlack = true;// ends the countdown thread
		super.onDestroy();
	}

	// Counts the resend delay down once per second and tells the handler to update the button
	Runnable runnable = new Runnable() {
		public void run() {
			while (true) {
				try {
					// time is decremented before each one-second sleep, so starting from 60 the
					// button shows 59 after the first second and 0 after the sixtieth; then the
					// loop ends and message 0 re-enables the button.
					while (time > 0) {
						time--;
						Thread.sleep(1000);
						updata.sendEmptyMessage(1);
						// The flag is read only after a sleep, so the thread stops within a second
						// of onDestroy and sends no final message.
						if(isBlack){
							return;
						}
					}
					updata.sendEmptyMessage(0);
					return;
				} catch (Exception e) {
				}
			}
		}
	};

	
	/**
	 * Created with the activity on the UI thread, so the countdown thread changes the button only
	 * through these messages.
	 */
	private Handler updata = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				tv_resendCaptcha.setClickable(false);
				tv_resendCaptcha.setTextColor(getResourcesColor(R.color.red_home_title));
				// Shows the remaining seconds followed by a fixed suffix, in red, while the button
				// is not clickable.
				tv_resendCaptcha.setText(time+"\u79d2\u540e\u91cd\u53d1");
				tv_resendCaptcha.invalidate();
			}else if(msg.what == 0){
				tv_resendCaptcha.setTextColor(getResourcesColor(R.color.blue));
				tv_resendCaptcha.setText(getResourcesString(R.string.reacquire));
				tv_resendCaptcha.setClickable(true);
			}else {
				tv_resendCaptcha.setTextColor(getResourcesColor(R.color.blue));
				tv_resendCaptcha.setText(getResourcesString(R.string.reacquire));
				tv_resendCaptcha.setClickable(true);
			}
		}
	};
}
