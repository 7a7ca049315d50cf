/*
 * Sends one account-service request as a form POST off the UI thread and reports it through
 * ICallBackDataPost. The flow matches AsyncDataLoaderForGet: positional arguments are stored,
 * publishProgress shows a spinner, a flag picks an endpoint path, and onPostExecute closes the
 * spinner and calls back with the shared Message, the response and the caller's tag. Every branch
 * goes through CommonImpl.registration, so the result is the response String or null.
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

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * POST请求方式
 * */
public class AsyncDataLoaderForPost extends AsyncTask<Object, Void, Object> {

	/**
	 * These form fields arrive as data[2]. Unlike in the GET loader they are not copied into
	 * msg.obj, so msg.obj stays null on success.
	 */
	private List<NameValuePair> paramsList = null;// 接口存储参数的对象
	private Dialog loadingDialog;// 等待进度条
	private Context mContext;// 上下文对象
	private int type;
	private boolean showWaitingFlag = true;// 是否显示等待进度条标示
	private String  showMessage     = "";//显示的提示信息
	private String urlFlag;// 接口标示

	public static final int MESSAGECODE = 0;
	public static final int EXCEPTION   = 1;

	/**
	 * what stays 0 (MESSAGECODE) unless the catch sets it to EXCEPTION and puts the exception in
	 * obj.
	 */
	private Message msg              = new Message();// 消息对象

	/* 回调对象 */
	private ICallBackDataPost callBack=null;

	@Override
	protected Object doInBackground(Object... data) {

		if (data != null) {
			this.mContext = (Context) data[0];
			/* 接口会根据不同的接口标识进行操作 */
			if (data.length >= 2) {
				this.urlFlag = (String) data[1];
			}
			if (data.length >= 3) {
				this.paramsList = (List<NameValuePair>) data[2];
			}
			//自定义标识
			if(data.length >= 4){
				// Same tag rule as the GET loader: a value that is not a decimal integer throws
				// here, outside the try.
				this.type = Integer.parseInt(data[3].toString());
			}
		}
		// Shows the spinner on the UI thread before the blocking POST starts.
		this.publishProgress();
		String result = null;
		CommonImpl commonImpl=CommonImpl.getInstance();
		try {
			Log.e("aa", "urlFlag:-------------"+urlFlag);
			// Each flag selects one path on the same account host, and the fields are posted as
			// given. An unknown flag leaves result null, which leads to the network toast.
			if(urlFlag.equals("login")){//登陆接口
				result = commonImpl.registration("https://account.example/api/passport/authorize", this.paramsList);
			}else if(urlFlag.equals("status")){//查看登陆状态接口
				result = commonImpl.registration("https://account.example/api/passport/status", this.paramsList);
			}else if(urlFlag.equals("theOnlyAvailidation")){
				result = commonImpl.registration("https://account.example/api/passport/query", this.paramsList);
			}else if(urlFlag.equals("sendCaptcha")){
				result = commonImpl.registration("https://account.example/api/passport/activating", this.paramsList);
			}else if(urlFlag.equals("examine")){
				result = commonImpl.registration("https://account.example/api/passport/examine", this.paramsList);
			}else if(urlFlag.equals("register")){
				result = commonImpl.registration("https://account.example/api/passport/register", this.paramsList);
			}else if(urlFlag.equals("forget")){
				result = commonImpl.registration("https://account.example/api/passport/forget", this.paramsList);
			}else if(urlFlag.equals("reset")){
				result = commonImpl.registration("https://account.example/api/passport/reset", this.paramsList);
			}else if(urlFlag.equals("platform")){//第三方登陆激活接口
				result = commonImpl.registration("https://account.example/api/passport/platform", this.paramsList);
			}else if(urlFlag.equals("modify")){//修改用户信息接口
				result = commonImpl.registration("https://account.example/api/passport/modify", this.paramsList);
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
		// The try stops an exception from the callback from escaping; the toast is then skipped.
		try {
			if (this.showWaitingFlag && this.loadingDialog != null
					&& this.loadingDialog.isShowing()) {
				this.loadingDialog.dismiss();
			}
			if (this.callBack != null)
				this.callBack.handleData(this.msg, result,type);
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
		// mContext must be an Activity that is not finishing. Otherwise no dialog is built, and
		// loadingDialog stays null.
		if (this.showWaitingFlag && this.mContext != null && this.showWaitingFlag) {
			Activity scontext = (Activity) this.mContext;
			if (scontext.isFinishing() == false) {
				this.loadingDialog=this.getDialog((Activity)this.mContext,showMessage);
				this.loadingDialog.show();
			}
		}
	}

	/* 设置回调对象，以便于UI中需要的数据处理 */
	public void setCallBack(ICallBackDataPost cb) {
		this.callBack = cb;
	}

	/* 页面需要重写回调函数 */
	public interface ICallBackDataPost {
		public void handleData(Message msg, Object result,int type);
	}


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

	public void setShowWaitingFlag(boolean showWaitingFlag) {
		this.showWaitingFlag = showWaitingFlag;
	}

	public String getShowMessage() {
		return showMessage;
	}

	public void setShowMessage(String showMessage) {
		this.showMessage = showMessage;
	}

}
