/*
 * Exposes two Cordova actions that open ShareSDK's one-key share dialog over the Cordova host
 * activity. execute reads five string arguments, and both actions forward them in the same
 * positions through doShare to showOnekeyshare. ShareCallback holds the Cordova callback and
 * reports the outcome: cancel and error come back as failures, and completion comes back as
 * success with a platform code.
 */
package org.apache.cordova.share;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin that shares content through ShareSDK's one-key share dialog.
 */
public class Share extends CordovaPlugin {

  /**
   * The two share actions return true; an unknown action returns false, so Cordova reports it as
   * invalid.
   */
  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

     boolean isSuccessful = false; 
     if (action.equals("doShare")) {
        // args.getString throws JSONException when an index has no value, so fewer than five
        // arguments fail the call before any dialog opens.
        String url = args.getString(0);
        String title = args.getString(1);
        String picurl = args.getString(2);
        String friend_title = args.getString(3);
        String friend_desc = args.getString(4);
        isSuccessful = doShare(url,title,picurl,friend_title ,friend_desc,callbackContext,false);
     } else if (action.equals("doShareToWeixin")) {
         String url = args.getString(0);
         String title = args.getString(1);
         // The third argument goes into the picurl parameter, so this content becomes the dialog's
         // image path.
         String content = args.getString(2);
         String friend_title = args.getString(3);
         String friend_desc = args.getString(4);
         isSuccessful = doShare(url,title,content,friend_title ,friend_desc,callbackContext,true);
     }

     
     return isSuccessful;
  }
  


  
  public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

    public String c_url="";
    public String c_title="";
    
    public ShareContentCustomizeDemo(String url, String title) {
      if(url!=null){
        this.c_url = " 原文："+url;
      }
      if(title != null){
        this.c_title = title;
      }
      
    }
    
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
    }
  }


  /**
   * Returns true right after the dialog is requested; the real outcome reaches JavaScript later
   * through ShareCallback on the same callbackContext.
   */
  public boolean doShare(String url,String title,String picurl,String friend_title ,String friend_desc,CallbackContext callbackContext,Boolean toWeixin){
        showOnekeyshare(null, false, url,title,picurl,friend_title ,friend_desc,callbackContext,toWeixin);
      
      return true;
  }


  /**
   * title becomes the title, friend_desc the body text, and url the title link, target link and
   * site link. picurl is passed as a local image path, and no image URL is set. A non-null
   * platform preselects that target.
   */
  public void showOnekeyshare(String platform, boolean silent,String url,String title,String picurl,String friend_title ,String friend_desc,CallbackContext callbackContext,Boolean toWeixin) {
       cn.sharesdk.onekeyshare.OnekeyShare oks = new cn.sharesdk.onekeyshare.OnekeyShare();

       
       oks.setAddress(""); //分享到短信收信人地址
       oks.setTitle(title); //分享标题
       oks.setTitleUrl(url);
       oks.setText(friend_desc); 
       oks.setImagePath(picurl);
       oks.setImageUrl(null);
       
       oks.setUrl(url);
       oks.setSite("app-site.example");
       oks.setSiteUrl(url);
       oks.setSilent(silent);
       if (platform != null) {
             oks.setPlatform(platform);
       }
       oks.setCallback(new ShareCallback(callbackContext));
       oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo(url,title));
       // The dialog needs an Activity, which getContext supplies from the Cordova host.
       oks.show(getContext());
  }



  /**
   * Reports success as 1 for Wechat or WechatMoments and 2 for any other platform. Cancel and
   * error are reported as errors.
   */
  public class ShareCallback implements PlatformActionListener{
    private CallbackContext mCallbackContext;
    public ShareCallback(CallbackContext callbackContext){
      this.mCallbackContext = callbackContext;
    }
    // 取消分享
     public void onCancel(Platform arg0, int arg1) {
          System.out.println("-----------cancel");
          // Cancel goes to the error callback with the text "cancel", so JavaScript can tell it
          // from a failure only by that text.
          this.mCallbackContext.error("cancel");
     }


     // 成功分享
     public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
       System.out.println("-----------success");//1 分享到微信好友或朋友圈 2分享到其它
       String name =  arg0.getName();
       if(Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)){
         this.mCallbackContext.success(1);
       }else{
         this.mCallbackContext.success(2);
       }
     }
     public void onError(Platform arg0, int arg1, Throwable arg2) {
         System.out.println("-----------error");
         // String.valueOf gives "null" for a missing throwable and the throwable's toString
         // otherwise.
         this.mCallbackContext.error(String.valueOf(arg2));
     }
  }

  /**
   * Returns the activity that hosts the Cordova web view.
   */
  private Activity getContext() {
        return this.cordova.getActivity();
  }
}
