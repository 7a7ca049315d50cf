package cn.vallatro.yuzhi.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Message;

import cn.vallatro.yuzhi.Act_base;
import cn.vallatro.yuzhi.Act_home;
import cn.vallatro.yuzhi.Act_setNickName;
import cn.vallatro.yuzhi.net.AsyncDataLoaderForGet;
import cn.vallatro.yuzhi.net.AsyncDataLoaderForPost;
import cn.vallatro.yuzhi.util.StaticData;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

// 微信回调界面：微信登录后用code换access_token，取微信用户信息，再走宇智的第三方登录
public class WXEntryActivity extends Act_base implements IWXAPIEventHandler,
		AsyncDataLoaderForGet.ICallBackDataGet, AsyncDataLoaderForPost.ICallBackDataPost {
	private static final int REQUEST_ACCESS_TOKEN = 1;
	private static final int REQUEST_USERINFO_WEIXIN = 2;
	private static final int REQUEST_PLATFORMCALLWEIXIN = 3;
	private IWXAPI api;
	private String access_token = "", openid = "", nickname = "";

	@Override
	protected void initView() {
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID", true);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// weiXinType 0：登录，1：分享
		if (Act_home.weiXinType == 0 && resp.errCode == 0 && resp instanceof SendAuth.Resp) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("code", ((SendAuth.Resp) resp).code);
			get("access_token", data, REQUEST_ACCESS_TOKEN);
		} else {
			finish();
		}
	}

	private void get(String urlFlag, Map<String, String> data, int type) {
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(this);
		mDataLoader_get.execute(mContext, urlFlag, data, type);
	}

	private void post(String urlFlag, List<NameValuePair> data, int type) {
		mDataLoader_post = new AsyncDataLoaderForPost();
		mDataLoader_post.setCallBack(this);
		mDataLoader_post.execute(mContext, urlFlag, data, type);
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		if (result == null) {
			finish();
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject((String) result);
			if (jsonObject.has("errcode")) {// 微信接口出错
				showToast(jsonObject.getString("errmsg"));
				finish();
			} else if (type == REQUEST_ACCESS_TOKEN) {
				access_token = jsonObject.getString("access_token");
				openid = jsonObject.getString("openid");
				Map<String, String> data = new HashMap<String, String>();
				data.put("access_token", access_token);
				data.put("openid", openid);
				get("userInfoWeixin", data, REQUEST_USERINFO_WEIXIN);
			} else if (type == REQUEST_USERINFO_WEIXIN) {
				nickname = jsonObject.getString("nickname");
				Map<String, String> data = new HashMap<String, String>();
				data.put("access_token", access_token);
				data.put("uid", openid);
				data.put("username", nickname);
				data.put("platform", "weixin");
				data.put("from", "yuzhi");
				get("platformcallweixin", data, REQUEST_PLATFORMCALLWEIXIN);
			} else if (type == REQUEST_PLATFORMCALLWEIXIN) {
				JSONObject data = jsonObject.getJSONObject("data");
				String proposeUsername = data.optString("proposeUsername");
				if (!jsonObject.getBoolean("success")) {
					showToast(jsonObject.getString("message"));
					finish();
				} else if (data.getBoolean("isBindOver") || proposeUsername.equals(nickname)) {
					//提交到第三方授权登录接口
					List<NameValuePair> data_post = new ArrayList<NameValuePair>();
					data_post.add(new BasicNameValuePair("username", nickname));
					data_post.add(new BasicNameValuePair("oauthid", openid));
					data_post.add(new BasicNameValuePair("platform", "weixin"));
					data_post.add(new BasicNameValuePair("from", "yuzhi"));
					data_post.add(new BasicNameValuePair("access_token", access_token));
					post("platform", data_post, StaticData.REQUEST_PLATFORM);
				} else {// 昵称已被使用，另设昵称
					intent = new Intent(mContext, Act_setNickName.class);
					intent.putExtra("username", nickname);
					intent.putExtra("oauthid", openid);
					intent.putExtra("access_token", access_token);
					intent.putExtra("type_login", "weixin");
					intent.putExtra("proposeUsername", proposeUsername);
					startActivity(intent);
					finish();
				}
			} else if (type == StaticData.REQUEST_PLATFORM) {
				if (jsonObject.getBoolean("success")) {
					SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
					sp.edit().putString("token", jsonObject.getJSONObject("data").getString("token")).commit();
					List<NameValuePair> data_status = new ArrayList<NameValuePair>();
					data_status.add(new BasicNameValuePair("kdppck", sp.getString("token", "")));
					post("status", data_status, StaticData.REQUEST_STATUS);
				} else {
					showToast(jsonObject.getString("message"));
					finish();
				}
			} else if (type == StaticData.REQUEST_STATUS) {
				if (jsonObject.getBoolean("success")) {
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
					Act_home.isUserLoad = true;
					editor.putString("nickName", jsonObject2.getString("UserName"));
					editor.putString("userID", jsonObject2.getString("UserID"));
					editor.putString("bindEmail", jsonObject2.getString("bindEmail"));
					editor.putString("bindMobile", jsonObject2.getString("bindMobile"));
					editor.putString("bindSina", jsonObject2.getString("bindSina"));
					editor.putString("bindQQ", jsonObject2.getString("bindQQ"));
					editor.putString("userFace", jsonObject2.getString("UserFace"));
					editor.putString("bindWeiXin", jsonObject2.getString("bindWeixin"));
					editor.commit();
					Act_home.isLoadWeixin = true;// Act_home回到前台时刷新侧边栏
				} else {
					showToast(jsonObject.getString("message"));
				}
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
		}
	}
}
