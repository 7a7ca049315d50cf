/*
 * Finishes a third-party sign-in by letting the user pick a nickname. The intent supplies the
 * platform, oauth id, access token, the name already in use and a proposed one; Done posts these
 * with the typed name to "platform". On success the returned token is saved in the "userInfo"
 * preferences and a "status" post with that token follows; its reply stores the profile fields and
 * closes the screen. A failure from either call shows the server message.
 */
package cn.vallatro.yuzhi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Act_setNickName extends Act_base implements AsyncDataLoaderForPost.ICallBackDataPost {

	private String openid = "";
	private String access_token = "";
	private String username = "";
	private EditText et_username;
	private String proposeUsername = "";
	private String type_login = "";
	
	@Override
	protected void initView() {
		setContentView(R.layout.act_setnickname);
		
		type_login = getIntent().getStringExtra("type_login");
		openid = getIntent().getStringExtra("oauthid");
		access_token = getIntent().getStringExtra("access_token");
		// username first fills the notice about the name in use; Done later overwrites it with the
		// typed name.
		username = getIntent().getStringExtra("username");
		proposeUsername = getIntent().getStringExtra("proposeUsername");
		
		((TextView)findViewById(R.id.tv_title_login)).setText(getResourcesString(R.string.setnNickname));
		((TextView)findViewById(R.id.tv_done_login)).setText(getResourcesString(R.string.done));
		((TextView) findViewById(R.id.tv_exitNickname_setNickname))
				.setText(getResourcesString(R.string.yinhao) + username
						+ getResourcesString(R.string.yinhao)
						+ getResourcesString(R.string.exitNickname));
		
		et_username = (EditText) findViewById(R.id.et_nickname_setNickname);
		et_username.setText(proposeUsername);
		
		findViewById(R.id.ib_back_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.tv_done_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				username = et_username.getText().toString();
				// An empty nickname sends nothing and shows no message.
				if(!TextUtils.isEmpty(username)){
					mDataLoader_post = new AsyncDataLoaderForPost();
					mDataLoader_post.setCallBack(Act_setNickName.this);

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("username",username));
					params.add(new BasicNameValuePair("oauthid",openid));
					// platform is passed through exactly as the type_login extra arrived.
					params.add(new BasicNameValuePair("platform",type_login));
					params.add(new BasicNameValuePair("from", "yuzhi"));
					params.add(new BasicNameValuePair("access_token", access_token));
					mDataLoader_post.execute(mContext,"platform", params, StaticData.REQUEST_PLATFORM);
				}
			}
		});
		
	}
	
	@Override
	public void handleData(Message msg, Object result, int type) {
		if (result != null && type == StaticData.REQUEST_PLATFORM) {// 第三方平台登录
			try {
				// result must be the raw JSON string; malformed text or any missing key throws
				// JSONException, which is only logged, so nothing is saved.
				JSONObject jsonObject = new JSONObject((String) result);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				String data = jsonObject.getString("data");
				// code is read but unused; if it is absent the getString call still throws before
				// the token is saved.
				jsonObject.getString("code");
				if (success) {
					SharedPreferences sp = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					String token = new JSONObject(data).getString("token");
					editor.putString("token", token);// 登录的token
					// commit returns after writing, so the token read back for kdppck below is the
					// new one.
					editor.commit();
					
					mDataLoader_post = new AsyncDataLoaderForPost();
					mDataLoader_post.setCallBack(Act_setNickName.this);
					mDataLoader_post.setShowWaitingFlag(true);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("kdppck", sp.getString("token", "")));
					// The reply to this request is the REQUEST_STATUS branch below.
					mDataLoader_post.execute(mContext,"status", params, StaticData.REQUEST_STATUS);
				} else {
					showToast(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (result != null && type == StaticData.REQUEST_STATUS) {// 登录状态检测
			try {
				JSONObject jsonObject = new JSONObject((String) result);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				if (success) {

					// Each profile field is read with getString, so a single missing key throws
					// and skips both the commit and finish.
					JSONObject dataObject = jsonObject.getJSONObject("data");

					SharedPreferences sp = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
					Editor editor = sp.edit();

					Act_home.isUserLoad = true;
					editor.putString("nickName", dataObject.getString("UserName"));// 登录用户的昵称
					editor.putString("userID", dataObject.getString("UserID"));
					editor.putString("bindEmail", dataObject.getString("bindEmail"));
					editor.putString("bindMobile",dataObject.getString("bindMobile"));
					editor.putString("bindSina", dataObject.getString("bindSina"));
					editor.putString("bindQQ", dataObject.getString("bindQQ"));
					editor.putString("userFace", dataObject.getString("UserFace"));
					editor.putString("bindWeiXin",dataObject.getString("bindWeixin"));
					editor.commit();
					Act_home.isLoadWeixin = true;
					// The screen closes only after the profile fields have been committed.
					finish();
				} else {
					showToast(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
