/*
 * Runs one GET-style request off the UI thread and hands its outcome to a screen through
 * ICallBackDataGet. The caller first sets the dialog options and the callback, then calls execute
 * with a Context, a request flag, a parameter map and an optional integer tag. doInBackground
 * stores these values, shows a spinner through publishProgress and picks a CommonImpl method by
 * the flag. onPostExecute closes the spinner and passes the shared Message, the result and the tag
 * to the callback; it also shows a network toast when the result is null. Each instance carries
 * the state and Message of one request, because an AsyncTask runs only once.
 */
package cn.vallatro.yuzhi.net;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

public class AsyncDataLoaderForGet extends AsyncTask<Object, Void, Object> {

	private Map<String, String> paramsList = null;// 接口存储参数的对象
	private Dialog loadingDialog;// 等待进度条
	private Context mContext;// 上下文对象
	/**
	 * Caller-defined tag taken from the fourth argument and handed back unchanged to the callback.
	 * It stays 0 when fewer than four arguments are given.
	 */
	private int type;
	private boolean showWaitingFlag = true;// 是否显示等待进度条标示
	private String  showMessage     = "";//显示的提示信息
	private String urlFlag;// 接口标示

	/**
	 * The Message is never sent through a Handler here; it only carries the outcome to the
	 * callback. Its what field stays 0 (MESSAGECODE) on success and becomes EXCEPTION when the
	 * catch below runs, with obj then holding the exception.
	 */
	private Message msg              = new Message();// 消息对象
	public static final int MESSAGECODE = 0;
	public static final int EXCEPTION   = 1;

	/* 回调对象 */
	private ICallBackDataGet callBack=null;

	@Override
	protected Object doInBackground(Object... data) {

		if (data != null) {

			// Arguments are positional: [0] the Context, which is later cast to Activity for the
			// dialog, [1] the flag, [2] the parameter map and [3] the tag.
			this.mContext = (Context) data[0];
			/* 接口会根据不同的接口标识进行操作 */
			if (data.length >= 2) {
				this.urlFlag = (String) data[1];
			}
			if (data.length >= 3) {
				this.paramsList = (Map<String,String>) data[2];
				// The request's parameters go back with its result, so a screen can tell which
				// request a late result answers. An exception below replaces them.
				this.msg.obj = this.paramsList;
			}
			//自定义标识
			if(data.length >= 4){
				// Any value whose toString is a decimal integer works, for example 7 or "7".
				// Anything else throws NumberFormatException here, before the try block.
				this.type = Integer.parseInt(data[3].toString());
			}
		}
		// Runs onProgressUpdate on the UI thread, which shows the spinner while the request below
		// blocks this worker thread.
		this.publishProgress();
		Object result = null;
		CommonImpl commonImpl=CommonImpl.getInstance();
		try {

			Log.e("aa", "urlFlag:-------------"+urlFlag);
			// The flag only chooses which CommonImpl method handles the reply. Every branch except
			// the platform-call and WeChat ones builds its URL with addURL from one base plus the
			// parameters, so paramsList decides what the server returns. Flags mapped to getString
			// yield the raw text, and the others yield a parsed bean or null. A flag that matches
			// none leaves result null.
			if(this.urlFlag.equals("tracklist")){
				result = commonImpl.getTracklist(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("index")){
				result = commonImpl.getString(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("newslist")){
				result = commonImpl.getString(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("article")){
				result = commonImpl.getString(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("track")){
				result = commonImpl.getTrack(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("tag")){
				result = commonImpl.getString(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("init")){
				result = commonImpl.getInit(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("my")){
				result = commonImpl.getMy(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("hot")){
				result = commonImpl.getMy(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("search")){
				result = commonImpl.getSearch(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("searchsuggest")){
				result = commonImpl.getSearchSuggest(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("platformcallqq")){//QQ登陆接口
				result = commonImpl.getPlatformcallQQ(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("platformcallsina")){//SINA登陆接口
				result = commonImpl.getPlatformcallSINA(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("apps")){//推荐软件接口
				result = commonImpl.getApps(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("access_token")){//获得微信access_token
				result = commonImpl.getAccessTokenWeiXin(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("userInfoWeixin")){//获得微信用户信息接口
				result = commonImpl.getUserInfoWeiXin(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("platformcallweixin")){//接宇智微信登录接口
				result = commonImpl.getPlatformcallWEIXIN(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("comment")){//详情评论
				result = commonImpl.getcomComment(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("addcomment")){//添加评论
				result = commonImpl.getString(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("version")){//版本更新接口
				result = commonImpl.getVersion(this.mContext, this.paramsList);
			}else if(this.urlFlag.equals("menu")){//菜单
				result = commonImpl.getString(this.mContext, this.paramsList);
			}
			
			Log.e(urlFlag, ""+result);
		} catch (Exception e) {
			e.printStackTrace();
			this.msg.what = EXCEPTION;
			this.msg.obj = e;
		}

		return result;
	}

	@Override
	/* 线程结束后，影藏进度条，并且调用回调函数传参的方法 */
	protected void onPostExecute(Object result) {
		// The callback runs before the toast. The try stops an exception thrown by the screen's
		// handleData from escaping onPostExecute: it is printed, and the toast is then skipped.
		try {
			if (this.showWaitingFlag && this.loadingDialog != null
					&& this.loadingDialog.isShowing()) {
				this.loadingDialog.dismiss();
			}
			if (this.callBack != null)
				this.callBack.handleData(this.msg, result,type);
			// Only null triggers the toast. The getString-based flags return "" when an exception
			// stops the request, so they reach the callback without a toast.
			if(result==null){
				Log.e("urlFlag", urlFlag);
				Toast.makeText(mContext, "网络异常，请检查是否已连接！",Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
			this.loadingDialog.dismiss();
		}
	}

	/* 当线程开始后，执行显示进度条 */
	@Override
	protected void onProgressUpdate(Void... values) {
		// The dialog needs an Activity window. It is skipped when the flag is off or the Activity
		// is finishing, and onPostExecute then finds loadingDialog null.
		if (this.showWaitingFlag && this.mContext != null && this.showWaitingFlag) {
			Activity scontext = (Activity) this.mContext;
			if (scontext.isFinishing() == false) {
				this.loadingDialog=this.getDialog((Activity)this.mContext,showMessage);
				this.loadingDialog.show();
			}
		}
	}

	/* 设置回调对象，以便于UI中需要的数据处理 */
	public void setCallBackGet(ICallBackDataGet cb) {
		this.callBack = cb;
	}

	/* 页面需要重写回调函数 */
	public interface ICallBackDataGet {
		public void handleData(Message msg, Object result,int type);
	}

	/**
	 * Builds the spinner but does not show it. The caller shows it and keeps it in loadingDialog
	 * so that onPostExecute or onCancelled can dismiss it.
	 */
	private ProgressDialog getDialog(Activity act,String message){
		ProgressDialog dialog=new ProgressDialog(act);
		//设置进度条风格，风格为圆形，旋转的
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		return dialog;
	}

	public boolean isShowWaitingFlag() {
		return showWaitingFlag;
	}

	/**
	 * Read on the UI thread in onProgressUpdate and onPostExecute, so set it before execute.
	 */
	public void setShowWaitingFlag(boolean showWaitingFlag) {
		this.showWaitingFlag = showWaitingFlag;
	}

	public String getShowMessage() {
		return showMessage;
	}

	/**
	 * Text for the spinner. Set it before execute, because the dialog is built as soon as the task
	 * starts.
	 */
	public void setShowMessage(String showMessage) {
		this.showMessage = showMessage;
	}

}
