/*
 * Hosts a Cordova web view whose start page is chosen from the launching intent's "mode", "url"
 * and JSON "extras" values. While it loads, an orange toolbar with a back button sits over the web
 * view and a frame-animated loading dialog is shown. Both are dismissed when Cordova reports the
 * page finished, or three seconds after the views are created, whichever runs first. A broadcast
 * receiver is registered before the first load, so an intent with the action below reloads the
 * index page with a new contentid. The static isForeground flag is 0 until the first resume, then
 * 1 while resumed and -1 after a pause.
 */
package cn.vallatro.yuzhi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class SecondApp extends CordovaActivity
{
    /**
     * Action string the receiver's filter matches; senders must use exactly this value.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "SecondApp";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Static, so other classes can read the foreground state without holding this activity.
     */
    public static Integer isForeground = 0;
    private MessageReceiver mMessageReceiver;
    public FrameLayout rl;
    private AnimationDrawable AniDraw;//加载动画的逐帧图片由AnimationDrawable播放
    private Dialog loadingDialog;
    private  ImageView animationIV;
    private  TextView tipTextView; 
    RelativeLayout toolbar;
    private String tipTextViewText;//所要显示的字符串  


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered before loading, so broadcasts that arrive during the first load still reach
        // the receiver.
        registerMessageReceiver();

          Intent intent = getIntent();
          String extras=intent.getStringExtra(KEY_EXTRAS);
          String mlunchUrl="file:///android_asset/www/index.html";
        if(intent.hasExtra("mode")){
            Bundle b = intent.getExtras();
            if(b.getString("mode").equals("1")){
            mlunchUrl="file:///android_asset/www"+b.getString("url");
            }
            else if(b.getString("mode").equals("2")){
            mlunchUrl="file://"+b.getString("url");
            }else{
                mlunchUrl=b.getString("url");
            }
        }
        if(!isEmpty(extras)){
        try {
            JSONObject extraJson = new JSONObject(extras);
            if (intent.hasExtra("url") && !intent.hasExtra("mode")){
               Bundle b = intent.getExtras();
               mlunchUrl+=b.getString("url");
            }
            // A missing contentid key throws JSONException, which is caught. The URL then keeps
            // any url suffix already added but gets no query.
            mlunchUrl+="?contentid="+extraJson.get("contentid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        }
          // launchUrl is the CordovaActivity field, so the parent class sees the chosen page too.
          launchUrl = mlunchUrl;
          loadUrl(launchUrl);
    }


 @SuppressLint("NewApi")
@Override
protected void createViews() {
    // The parent builds appView first. It is then placed inside a FrameLayout, which draws later
    // children such as the toolbar on top of it.
    super.createViews();

    rl = new FrameLayout(this);
    rl.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));

    setContentView(rl);
    rl.addView(appView.getView());

    toolbar = new RelativeLayout(this);
    toolbar.setBackgroundColor(Color.rgb(255, 149, 0));
     
    RelativeLayout.LayoutParams toolabarLayoutParams = new RelativeLayout.LayoutParams(
           RelativeLayout.LayoutParams.MATCH_PARENT,this.dpToPixels(46));
    toolabarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    toolbar.setGravity(Gravity.CENTER_VERTICAL);
    toolbar.setLayoutParams(toolabarLayoutParams);

    Button close = new Button(this);
    RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(this.dpToPixels(34),RelativeLayout.LayoutParams.WRAP_CONTENT);
    closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    closeLayoutParams.leftMargin=this.dpToPixels(2);
    close.setLayoutParams(closeLayoutParams);

     Resources closeactivityRes = getResources();
        // The icon is looked up by name at run time.
        int closeResId = closeactivityRes.getIdentifier("icon_back_white","drawable",getPackageName());
        Drawable closeIcon = closeactivityRes.getDrawable(closeResId);
                 // setBackground exists only from API 16, so older devices use the older setter.
                 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    close.setBackgroundDrawable(closeIcon);
                } else {
                     close.setBackground(closeIcon);
                }

    close.setLayoutParams(closeLayoutParams);

    close.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v) {
               SecondApp.this.finish();
            }            
    });
    toolbar.addView(close);

    TextView text = new TextView(this);
    text.setTextSize(16.8f);
    text.getPaint().setFakeBoldText(true); 
    text.setTextColor(Color.rgb(255, 255, 255));

    RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

    text.setLayoutParams(textLayoutParams);

    rl.addView(toolbar);

    // A three-second timer is posted alongside the dialog, so the overlay is removed even if no
    // page-finished message ever arrives. When this runs on the UI thread, runOnUiThread executes
    // the runnable at once, and the Handler binds to the main looper.
    showLoadingDialog(this);
    Runnable runnable = new Runnable() {
         public void run() {
        Handler handler = new Handler();  
      handler.postDelayed(new Runnable() {  
  
      @SuppressLint("NewApi")
      @Override  
      public void run() {  
           loadingDialog.dismiss();  
          rl.removeView(toolbar);  
      }  
      }, 3000); 
     }
    };
    runOnUiThread(runnable);

    
}

    /**
     * Calls getView by reflection. If the lookup or the call throws, appView itself is treated as
     * the View.
     */
    private View getView() {
        View view;
        try {
            Method getViewMethod = appView.getClass().getMethod("getView");
            view = (View) getViewMethod.invoke(appView);
        } catch (Exception e) {
            view = (View) appView;
        }
        return view;
    }

    /** 
     * 显示加载动画对话框
     * @param context The context used to inflate the layout and create the dialog
     */ 
    public void showLoadingDialog(Context context) {  

        // The dialog and its views are built only once and reused. Only the animation setup below
        // runs on every call.
        if (loadingDialog == null) {  

            View v = LayoutInflater.from(context).inflate(R.layout.app_loading, null);// 得到加载view
          
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

            animationIV = (ImageView) v.findViewById(R.id.animationIV);//获取动画的图片  
            tipTextView = (TextView) v.findViewById(R.id.tipTextView);//加载提示文本  
            tipTextView.setVisibility(View.GONE);
               
           loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog  
            loadingDialog.setCancelable(true); // 可以用“返回键”取消
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局  
  
        }  

        // Resetting the background gives a fresh AnimationDrawable, so the frame animation
        // restarts from its first frame each time the dialog is shown.
        animationIV.setBackgroundResource(R.drawable.tenpay_loading);
        AniDraw = (AnimationDrawable) animationIV.getBackground();
        //开始动画  
        AniDraw.start();
        loadingDialog.show();  

    }  
    
    public void doHideLoadingDialog(String message) {
     // Does nothing if the dialog was never created or is already hidden. The dismiss and the 500
     // ms toolbar fade are posted to the UI thread.
     if (loadingDialog != null)
         if (loadingDialog.isShowing()) {
             Runnable runnable = new Runnable() {
         public void run() {
            loadingDialog.dismiss();
                 YoYo.with(Techniques.FadeOut).duration(500).playOn(toolbar);
            }
           };
                runOnUiThread(runnable);
          }
    }

    @SuppressLint("NewApi")
    public void stopLoading() {
        doHideLoadingDialog(null);
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Cordova posts "onPageFinished" once a page has loaded.
        if ("onPageFinished".equals(id)) stopLoading();
        return super.onMessage(id, data);
    }

     private int dpToPixels(int dipValue)
    {
        // The float result is truncated to an int. For example, 46 dp at density 1.5 gives 69 px,
        // and at density 2.0 gives 92 px.
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
              (float)dipValue,
              getResources().getDisplayMetrics()
    );

    return value;
    }

    public static boolean isEmpty(String s) {
        // Null, "" and whitespace-only strings all count as empty.
        return null == s || s.length() == 0 || s.trim().length() == 0;
    }
    @Override
        public void onDestroy(){
            super.onDestroy();
        }

     @Override
    public void onResume(){
        super.onResume();
        isForeground = 1;// 应用回到前台时设置标志位
    }

    @Override
    public void onPause() {
        isForeground = -1; // 应用退到后台时设置标志位
        super.onPause();
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only changes delivery order for ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // From Android 13 a runtime receiver says whether other apps may reach it; MyReceiver is this app's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, filter);
        }
    }

     /**
      * As an inner class it can call the activity's loadUrl. It always reloads the bundled index
      * with the new contentid and ignores any mode or url extras.
      */
     public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {

              String extras=intent.getStringExtra(KEY_EXTRAS);
              if(!isEmpty(extras)){
              try{
                JSONObject extraJson = new JSONObject(extras);
                loadUrl("file:///android_asset/www/index.html"+"?contentid="+extraJson.get("contentid"));
              }
              catch (JSONException e) {
                  e.printStackTrace();
              }
              }
        }
    }
}
}
