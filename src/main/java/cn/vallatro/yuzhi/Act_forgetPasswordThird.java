/*
 * Third step of the password reset: it reads the user name, token and code from the intent and
 * checks that the two password fields are filled and equal. It then posts the id, the MD5 of the
 * password and the token to "reset". On success it saves the user name in the "userInfo"
 * preferences and removes the stored password. It returns result 303 with the plain password and
 * closes; Act_forgetPasswordSecond forwards that result to its own caller.
 */
package cn.vallatro.yuzhi;

import android.content.Intent;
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

/**
	 * description : 忘记密码界面 3 修改密码
	 */

public class Act_forgetPasswordThird extends Act_base implements AsyncDataLoaderForPost.ICallBackDataPost
{
	private EditText				et_password, et_confirmPassword;
	private String					password					= "";
	private String					confirmPassword				= "";
	private String					userName					= "";
	private String					token						= "";
	private String					captcha						= "";
	@Override
	protected void initView()
	{
		setContentView(R.layout.act_forgetpassword_third);
		userName = getIntent().getStringExtra("userName");
		token = getIntent().getStringExtra("token");
		captcha = getIntent().getStringExtra("captcha");
		((TextView) findViewById(R.id.tv_title_login)).setText(getResourcesString(R.string.forgetPassword_title));
		((TextView) findViewById(R.id.tv_done_login)).setText(getResourcesString(R.string.done));
		findViewById(R.id.ib_back_login).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		et_password = (EditText) findViewById(R.id.et_password_forgetPasswordThird);
		et_confirmPassword = (EditText) findViewById(R.id.et_confirmPassword_forgetPasswordThird);
		findViewById(R.id.tv_done_login).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				password = et_password.getText().toString();
				confirmPassword = et_confirmPassword.getText().toString();
				// If either field is empty, it shows a toast and sends nothing.
				if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword))
				{
					showToast(getResourcesString(R.string.noPassword));
				}
				else if (!password.equals(confirmPassword))
				{
					// On a mismatch both fields are cleared, so the user types both passwords
					// again.
					showToast(getResourcesString(R.string.unequalPassword));
					et_password.setText("");
					et_confirmPassword.setText("");
				}
				else
				{
					mDataLoader_post = new AsyncDataLoaderForPost();
					mDataLoader_post.setCallBack(Act_forgetPasswordThird.this);
					List<NameValuePair> data = new ArrayList<NameValuePair>();
					data.add(new BasicNameValuePair("id", userName));
					// Only the MD5 value is sent; the plain text stays in `password` for the
					// result intent.
					data.add(new BasicNameValuePair("passwd", Utils.getMd5Value(password)));
					data.add(new BasicNameValuePair("token", token));
					Log.e("id",userName);
					mDataLoader_post.execute(mContext, "reset", data, StaticData.REQUEST_RESET);
				}
			}
		});
	}
	
	@Override
	public void handleData(Message msg, Object result, int flag)
	{
		// A null result or any other flag is ignored; the server message is shown on both
		// outcomes.
		if (result != null && flag == StaticData.REQUEST_RESET)
		{
			JSONObject jsonObject;
			try
			{
				jsonObject = new JSONObject((String) result);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				showToast(message);
				if (success)
				{
					SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("userName", userName);
					// The user name is kept and the saved password is dropped; commit writes the
					// change before returning.
					editor.remove("password");
					editor.commit();
					// 303 is the code Act_forgetPasswordSecond checks before it forwards the data
					// and closes.
					setResult(303, new Intent().putExtra("password", password));
					finish();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
