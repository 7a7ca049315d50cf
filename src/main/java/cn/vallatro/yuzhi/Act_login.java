/*
 * Signs a user in with a username and password or through QQ, Sina Weibo or WeChat, then loads the
 * account status into the "userInfo" preferences. A password login posts "login" with an MD5 of
 * the password. handleData stores the token on success and posts "status". The status reply stores
 * profile fields, sets result 101 and closes the screen. For QQ and Sina, authorize either reuses
 * the platform's cached credentials or runs ShareSDK's user-info request, whose onComplete
 * callback does a GET on "platformcall" plus the type. A successful reply posts "platform", whose
 * token leads to the same "status" step. The type_login field carries the chosen platform across
 * these asynchronous steps, and handleMessage shows the matching toasts.
 */
package cn.vallatro.yuzhi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.vallatro.yuzhi.net.AsyncDataLoaderForGet;
import cn.vallatro.yuzhi.net.AsyncDataLoaderForPost;
import cn.vallatro.yuzhi.util.StaticData;
import cn.vallatro.yuzhi.util.Utils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives POST and GET replies through handleData, ShareSDK results through onComplete, onError
 * and onCancel, and UIHandler messages through handleMessage.
 */
public class Act_login extends Act_base implements AsyncDataLoaderForPost.ICallBackDataPost,
		PlatformActionListener, Handler.Callback, AsyncDataLoaderForGet.ICallBackDataGet {
	private EditText et_password, et_userName;
	private ImageView iv_deletePassword, iv_deleteUserName;
	private String userName = "", password = "";
	/**
	 * from is null when the starting Intent has no "from" extra; type_login holds "qq" or "sina"
	 * once a platform button is pressed.
	 */
	private String from = "", type_login = "";
	/**
	 * Holds the latest text from each field's onTextChanged so that afterTextChanged can decide
	 * whether to show that field's clear icon.
	 */
	private CharSequence inputCount_password, inputCount_userName;
	private IWXAPI api;

	@Override
	protected void initView() {
		setContentView(R.layout.act_login);
		from = getIntent().getStringExtra("from");
		Act_home.isThirdPartyLoad = false;
		ShareSDK.initSDK(mContext);
		et_password = (EditText) findViewById(R.id.et_password_login);
		et_userName = (EditText) findViewById(R.id.et_userName_login);
		iv_deletePassword = (ImageView) findViewById(R.id.iv_deletePassword_login);
		iv_deleteUserName = (ImageView) findViewById(R.id.iv_deleteUserName_login);
		((TextView) findViewById(R.id.tv_title_login))
				.setText(getResourcesString(R.string.load));
		findViewById(R.id.ib_back_login).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userName = sp.getString("userName", "");
		// The password comes only from the Intent, while the user name comes from preferences.
		// Both fields are filled only when both values are non-empty.
		password = getIntent().getStringExtra("password");
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			et_userName.setText(userName);
			et_password.setText(password);
		}
		// Sends the same login request as the done button, using the stored user name and the
		// password passed in the Intent.
		if(!TextUtils.isEmpty(from) && from.equals("register")){// coming from registration: log in right away
			mDataLoader_post = new AsyncDataLoaderForPost();
			mDataLoader_post.setCallBack(this);
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("username", userName));
			// The server receives the MD5 from Utils.getMd5Value under the key "passwd", never the
			// typed password itself.
			data.add(new BasicNameValuePair("passwd", Utils.getMd5Value(password)));
			mDataLoader_post.execute(mContext, "login", data,
					StaticData.REQUEST_LOGIN);
		}

		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing the first character, for example "a", stores a length of 1 here, so
				// afterTextChanged makes the icon VISIBLE. Deleting it brings the length back to
				// 0, and the icon becomes INVISIBLE.
				inputCount_password = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (inputCount_password.length() > 0) {
					iv_deletePassword.setVisibility(View.VISIBLE);
				} else {
					iv_deletePassword.setVisibility(View.INVISIBLE);
				}
			}
		});
		et_userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				inputCount_userName = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (inputCount_userName.length() > 0) {
					iv_deleteUserName.setVisibility(View.VISIBLE);
				} else {
					iv_deleteUserName.setVisibility(View.INVISIBLE);
				}
			}
		});
		iv_deletePassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the field also fires the password watcher, which then hides this icon.
				et_password.setText("");
			}
		});
		iv_deleteUserName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_userName.setText("");
			}
		});
		findViewById(R.id.ib_back_login).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.tv_done_login).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads both fields at click time, replacing the values loaded in
						// initView. handleData later saves this userName to preferences.
						userName = et_userName.getText().toString();
						password = et_password.getText().toString();
						if (!TextUtils.isEmpty(userName)
								&& !TextUtils.isEmpty(password)) {
							mDataLoader_post = new AsyncDataLoaderForPost();
							mDataLoader_post.setCallBack(Act_login.this);
							List<NameValuePair> data = new ArrayList<NameValuePair>();
							data.add(new BasicNameValuePair("username", userName));
							data.add(new BasicNameValuePair("passwd", Utils.getMd5Value(password)));
							mDataLoader_post.execute(mContext, "login", data,
									StaticData.REQUEST_LOGIN);
						} else {
							showToast(getResources().getString(
									R.string.noUserNameAndPassword));
						}
					}
				});
		findViewById(R.id.tv_forgetPassword_login).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						intent = new Intent(mContext,
								Act_forgetPasswordFirst.class);
						// Uses request code 101, but onActivityResult switches on the result code
						// and ignores the request code.
						startActivityForResult(intent, 101);
					}
				});
		findViewById(R.id.ib_weixin_login).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						api = WXAPIFactory.createWXAPI(mContext,
								"YOUR_WEIXIN_APP_ID", true);
						// weiXinType and isThirdPartyLoad are static fields on Act_home, so they
						// stay set after this screen closes.
						Act_home.weiXinType = 0;// 微信登录
						Act_home.isThirdPartyLoad = true;
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						api.sendReq(req);
					}
				});
		// sina
		findViewById(R.id.ib_sina_login).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// type_login must be set before authorize runs, because authorize,
						// onComplete and handleData all read it to choose the endpoint, request
						// tag and platform.
						type_login = "sina";
						authorize(new SinaWeibo(mContext));
					}
				});
		// QQ
		findViewById(R.id.ib_qq_login).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						type_login = "qq";
						authorize(new QZone(mContext));
					}
				});
		// status
		if (et_userName.getText().toString().length() > 0) {
			iv_deleteUserName.setVisibility(View.VISIBLE);
		}
		if (et_password.getText().toString().length() > 0) {
			iv_deletePassword.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Dispatches on the request tag and ignores a null reply. A JSONException is printed and
	 * swallowed, which leaves the screen open with no message to the user.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void handleData(Message msg, Object s, int tag) {
		if (s != null && (tag == StaticData.REQUEST_LOGIN)) {//login
			try {
				JSONObject jsonObject = new JSONObject(((String) s));
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				if (success) {// success
					JSONObject data = jsonObject.getJSONObject("data");
					SharedPreferences sp = getSharedPreferences("userInfo",
							MODE_PRIVATE);
					Editor editor = sp.edit();
					// Saves the new token and the login name, and removes any stored "password"
					// entry.
					editor.putString("token", data.getString("token"));
					editor.putString("userName", userName);
					editor.remove("password");
					editor.commit();
					// status
					mDataLoader_post = new AsyncDataLoaderForPost();
					mDataLoader_post.setCallBack(this);
					List<NameValuePair> data_status = new ArrayList<NameValuePair>();
					// The status request sends the token under the parameter name "kdppck".
					data_status.add(new BasicNameValuePair("kdppck", data
							.getString("token")));
					mDataLoader_post.execute(mContext, "status", data_status,
							StaticData.REQUEST_STATUS);
				} else {
					showToast(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (s != null && (tag == StaticData.REQUEST_STATUS)) {//status
			try {
				JSONObject jsonObject = new JSONObject((String) s);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				if (success) {
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					SharedPreferences sp = getSharedPreferences("userInfo",
							MODE_PRIVATE);
					Editor editor = sp.edit();
					// Marks the home screen as signed in before the profile fields are written.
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
					// Result code 101 tells the calling activity that the login and status steps
					// both succeeded.
					setResult(101);
					finish();
				} else {
					showToast(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (s != null && tag == StaticData.REQUEST_PLATFORM) {
			try {
				JSONObject jsonObject = new JSONObject((String) s);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				String data = jsonObject.getString("data");
				if (success) {// success
					SharedPreferences sp = getSharedPreferences("userInfo",
							MODE_PRIVATE);
					Editor editor = sp.edit();
					JSONObject jo = new JSONObject(data);
					String token = jo.getString("token");
					editor.putString("token", token);
					editor.commit();
					Act_home.isThirdPartyLoad = true;
					// status
					mDataLoader_post = new AsyncDataLoaderForPost();
					mDataLoader_post.setCallBack(this);
					List<NameValuePair> data_status = new ArrayList<NameValuePair>();
					data_status.add(new BasicNameValuePair("kdppck", sp
							.getString("token", "")));
					mDataLoader_post.execute(mContext, "status", data_status,
							StaticData.REQUEST_STATUS);
				} else {
					showToast(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (s != null & (tag == StaticData.REQUEST_PLATFORMCALLSINA || tag == StaticData.REQUEST_PLATFORMCALLQQ)) {// sina, qq
			try {
				// The "platform" login is posted only when the platformcall reply has success
				// true. Otherwise nothing is shown to the user.
				if (new JSONObject((String) s).getBoolean("success")) {// 提交到第三方授权登录接口
					// Builds a new platform object from type_login. Its getDb() supplies the user
					// name, user ID and token saved during authorization.
					Platform plat = type_login.equals("qq") ? new QZone(mContext) : new SinaWeibo(mContext);
					mDataLoader_post = new AsyncDataLoaderForPost();
					mDataLoader_post.setCallBack(this);
					List<NameValuePair> data_post = new ArrayList<NameValuePair>();
					data_post.add(new BasicNameValuePair("username", plat.getDb().getUserName()));
					data_post.add(new BasicNameValuePair("oauthid", plat.getDb().getUserId()));
					data_post.add(new BasicNameValuePair("platform", type_login));
					data_post.add(new BasicNameValuePair("from", "yuzhi"));
					data_post.add(new BasicNameValuePair("access_token", plat.getDb().getToken()));
					mDataLoader_post.execute(mContext, "platform", data_post, StaticData.REQUEST_PLATFORM);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 101 comes back from the forget-password flow. It reloads the stored user name,
		// takes the password from the result Intent, and logs in straight away.
		switch (resultCode) {
			case 101:
				SharedPreferences sp = getSharedPreferences("userInfo",
						MODE_PRIVATE);
				userName = sp.getString("userName", "");
				password = data.getStringExtra("password");
				if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
					et_userName.setText(userName);
					et_password.setText(password);
				}
				mDataLoader_post = new AsyncDataLoaderForPost();
				mDataLoader_post.setCallBack(this);
				List<NameValuePair> data_login = new ArrayList<NameValuePair>();
				data_login.add(new BasicNameValuePair("username", userName));
				data_login.add(new BasicNameValuePair("passwd", Utils.getMd5Value(password)));
				mDataLoader_post.execute(mContext, "login", data_login,
						StaticData.REQUEST_LOGIN);
				break;
		}
	}
	/**
	 * These codes are sent through UIHandler back to this activity's handleMessage, which maps
	 * each one to a toast.
	 */
	private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    /**
     * Posts MSG_LOGIN with the platform name, which handleMessage formats into the
     * R.string.logining toast.
     */
    private void login(String plat, String userId, HashMap<String, Object> userInfo) {
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

	// 授权
	private void authorize(Platform plat) {
		// A null platform returns at once, before any listener is attached.
		if (plat == null) {
			return;
		}
		// A valid platform with a stored user ID skips the SDK's authorization UI. It goes
		// straight to the GET on "platformcall" plus type_login, for example "platformcallqq".
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				mDataLoader_get = new AsyncDataLoaderForGet();
				mDataLoader_get.setCallBackGet(Act_login.this);
				mDataLoader_get.setShowWaitingFlag(false);
				Map<String, String> data_index = new HashMap<String, String>();
				data_index.put("access_token", plat.getDb().getToken());
				data_index.put("uid", plat.getDb().getUserId());
				data_index.put("username", plat.getDb().getUserName());
				data_index.put("platform", type_login);
				data_index.put("from", "yuzhi");
				mDataLoader_get.execute(mContext, "platformcall" + type_login, data_index,
						type_login.equals("qq") ? StaticData.REQUEST_PLATFORMCALLQQ : StaticData.REQUEST_PLATFORMCALLSINA);
				return;
			}
		}
		// Otherwise the activity registers as listener, enables SSO and calls showUser(null). The
		// outcome arrives in onComplete, onError or onCancel with ACTION_USER_INFOR.
		plat.setPlatformActionListener(Act_login.this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only a cancelled user-info request produces a toast; other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> userInfo) {//qq/sina
		// Runs the same GET that authorize uses for cached credentials. This time the token and
		// IDs come from the authorization that just finished.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			Log.e("userid", plat.getDb().getUserId());
			// The two branches differ only in the "platform" value, the endpoint and the request
			// tag. Any other type_login value sends nothing.
			if(type_login.equals("qq")){//qq
				mDataLoader_get = new AsyncDataLoaderForGet();
				mDataLoader_get.setCallBackGet(Act_login.this);
				mDataLoader_get.setShowWaitingFlag(false);
				Map<String, String> data_index = new HashMap<String, String>();
				data_index.put("access_token", plat.getDb().getToken());
				data_index.put("uid", plat.getDb().getUserId());
				data_index.put("username", plat.getDb().getUserName());
				data_index.put("platform", "qq");
				data_index.put("from", "yuzhi");
				mDataLoader_get.execute(mContext, "platformcallqq",
						data_index, StaticData.REQUEST_PLATFORMCALLQQ);
			} else if(type_login.equals("sina")){//sina
				mDataLoader_get = new AsyncDataLoaderForGet();
				mDataLoader_get.setCallBackGet(Act_login.this);
				mDataLoader_get.setShowWaitingFlag(false);
				Map<String,String> data_index = new HashMap<String, String>();
				data_index.put("access_token", plat.getDb().getToken());
				data_index.put("uid", plat.getDb().getUserId());
				data_index.put("username", plat.getDb().getUserName());
				data_index.put("platform", "sina");
				data_index.put("from", "yuzhi");
				mDataLoader_get.execute(mContext, "platformcallsina", data_index,
						StaticData.REQUEST_PLATFORMCALLSINA);
			}
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		if (action == Platform.ACTION_USER_INFOR) {
		UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		// Prints the error for every action, even though only user-info failures post
		// MSG_AUTH_ERROR.
		throwable.printStackTrace();
	}

    /**
     * Runs on the UI thread through UIHandler. Each known code is turned into a toast, and the
     * method always returns false.
     */
    public boolean handleMessage(Message msg) {
        int resId = -1;
        switch(msg.what) {
        case MSG_USERID_FOUND: {
            resId = R.string.userid_found;
        }
        break;
        case MSG_LOGIN: {
            String text = getString(R.string.logining, msg.obj);
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        } break;
        case MSG_AUTH_CANCEL: {
            resId = R.string.auth_cancel;
        } break;
        case MSG_AUTH_ERROR: {
            resId = R.string.auth_error;
        } break;
        case MSG_AUTH_COMPLETE: {
        	resId = R.string.auth_complete;
        } break;
        }
        // Toasts the string chosen above for the userid-found, cancel, error and complete
        // messages.
        if(resId > 0) {
            Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

}
