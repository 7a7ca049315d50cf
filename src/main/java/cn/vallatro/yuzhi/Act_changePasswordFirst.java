/*
 * First step of a password change: it takes an email address or phone number, asks the server to
 * send a verification code to it, and passes the returned token on to the second step. The field
 * is prefilled with the user name saved in the userInfo preferences. The POST result arrives in
 * handleData; on success it starts Act_changePasswordSecond for a result. When that step reports
 * result code 202, this screen returns 101 and closes, so the whole chain unwinds once the change
 * is done.
 */
package cn.vallatro.yuzhi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Act_changePasswordFirst extends Act_base implements AsyncDataLoaderForPost.ICallBackDataPost{

	private EditText et_userName;
	private String userName = "";
	/**
	 * 0 for a phone number, 1 for an email address; set by the validation in the done button and
	 * forwarded to the next step.
	 */
	private int userType = 0;
	@Override
	protected void initView() {
		setContentView(R.layout.act_register_first);
		
		((TextView)findViewById(R.id.tv_title_login)).setText(getResourcesString(R.string.changePassword));
		((TextView)findViewById(R.id.tv_done_login)).setText(getResourcesString(R.string.next));
		findViewById(R.id.ib_back_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		et_userName = (EditText) findViewById(R.id.et_userName_registerFirst);
		SharedPreferences sp_userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		if(!TextUtils.isEmpty(sp_userInfo.getString("userName", ""))){
			et_userName.setText(sp_userInfo.getString("userName", ""));
		}
		
		findViewById(R.id.tv_done_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				userName = et_userName.getText().toString();
				boolean isUesrNameRight = false;
				if(TextUtils.isEmpty(userName)){
					showToast(getResources().getString(R.string.noEmailOrPhone));
				}else{
					// A non-numeric entry must pass the email check and a numeric one the mobile
					// check; anything else leaves isUesrNameRight false and only shows a toast.
					if(!isNumeric(userName) && isEmail(userName)){
						userType = 1;
						isUesrNameRight = true;
					}else if(isNumeric(userName) && isMobileNO(userName)){
						userType = 0;
						isUesrNameRight = true;
					}
					
					if(isUesrNameRight){
						mDataLoader_post = new AsyncDataLoaderForPost();
						mDataLoader_post.setCallBack(Act_changePasswordFirst.this);
						List<NameValuePair> data = new ArrayList<NameValuePair>();
						data.add(new BasicNameValuePair("id", userName));
						mDataLoader_post.execute(mContext, "sendCaptcha", data, StaticData.REQUEST_SENDCAPTCHA);
					}else{
						showToast(getResources().getString(R.string.inputRightEmialOrPhone));
					}
				}
			}
		});
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		if (result != null) {
			if(type == StaticData.REQUEST_SENDCAPTCHA){
				try {
					// The server message is shown whether or not success is true; a missing key or
					// malformed body throws JSONException, which is only printed, so the next step
					// is not opened.
					JSONObject jsonObject = new JSONObject((String)result);
					boolean success =  jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");
					showToast(message);
					if(success){
						String data = jsonObject.getString("data");
						JSONObject jsonObject2 = new JSONObject(data);
						String token = "";
						if(userType == 0){
							token = jsonObject2.getString("token");
						}else{
							token = jsonObject2.getString("token");
						}
						intent = new Intent(mContext, Act_changePasswordSecond.class);
						intent.putExtra("userName", userName);
						intent.putExtra("userType", userType);
						intent.putExtra("token", token);
						startActivityForResult(intent, 201);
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
		// Only the result code is checked, not requestCode.
		if(resultCode == 202){
			setResult(101);
			finish();
		}
	}

}
