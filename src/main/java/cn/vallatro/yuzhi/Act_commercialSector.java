/*
 * Shows a web page in a full-screen activity with a colored toolbar that holds a back button, a
 * centered title and, when share data came with the launching intent, a share button. onCreate
 * reads the page URL and the optional share fields from intent extras into fields, then createView
 * builds the toolbar and WebView in code and loads the page. The share button's click handler
 * later reads those fields and passes them through doShare to showOnekeyshare, which opens
 * ShareSDK's one-key share dialog. The toolbar title changes whenever the WebView reports a title
 * and again when a page finishes loading.
 */
package cn.vallatro.yuzhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import java.util.List;

import org.apache.cordova.CallbackContext;

public class Act_commercialSector extends Activity {
	/**
	 * Filled from the "shareTitle", "shareUrl" and "sharePic" extras only when "shareTitle" is
	 * present; otherwise all three stay null and the share button is not added.
	 */
	private String sharetitle;
	private String shareurl;
	private String sharepic;
	
	/**
	 * True for null, zero-length or whitespace-only text, e.g. "  " trims to length 0; the null
	 * test must come first so length() is never called on null.
	 */
	public static boolean isEmpty(String s) {
		return (s == null || s.length() == 0 || s.trim().length() == 0);
	}

	private boolean showLocationBar = true;
	private boolean openWindowHidden = false;
	/**
	 * In createView, clearAllCache removes every cookie, while clearSessionCache removes only
	 * session cookies and is checked only when clearAllCache is false.
	 */
	private boolean clearAllCache = false;
	private boolean clearSessionCache = false;

	private EditText edittext;
	private WebView inAppWebView;
	private CallbackContext callbackContext;
	private TextView titleLabel;


	/**
	 * WebViewClient that shows the loaded page's title in the toolbar
	 *
	 */
	public class InAppBrowserClient extends WebViewClient {

		private TextView titleLabel;

		public InAppBrowserClient(TextView titleLabel) {
			this.titleLabel = titleLabel;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Once a page finishes loading, the label is overwritten with the WebView's title; the
		 * WebChromeClient in createView also sets it in onReceivedTitle, so whichever callback
		 * fires last decides the text.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			this.titleLabel.setText(view.getTitle());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	
	/**
	 * Registered with the dialog as its content-customizing callback; the constructor keeps the
	 * empty defaults for a null url or title and prefixes a non-null url with a fixed label, so
	 * "u" becomes " 原文：u".
	 */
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
	 * Opens the dialog with no preset platform and silent off, so the user picks the target; it
	 * returns true as soon as the dialog is requested.
	 */
	public boolean doShare(String url,String title,String picurl){
		  showOnekeyshare(null, false, url,title,picurl);
		
		return true;
	}

	/**
	 * The title serves as both title and body text, and the url as title link, target link and
	 * site link; picurl goes in as a remote image URL with no local path. A non-null platform
	 * preselects that target. The callback is null, so no share result comes back here.
	 */
	public void showOnekeyshare(String platform, boolean silent,String url,String title,String picurl) {
          OnekeyShare oks = new OnekeyShare();
          System.out.println("---------------------"+url+";"+title+";"+picurl);
          oks.setAddress("");
          oks.setTitle(title);  
          oks.setTitleUrl(url);  
          oks.setText(title);  
          oks.setImagePath(null);
          oks.setImageUrl(picurl);
          oks.setUrl(url);  
          oks.setSite("app-site.example");  
          oks.setSiteUrl(url);  
          oks.setSilent(silent);
          if (platform != null) {
          	 oks.setPlatform(platform);
          }
          oks.setCallback(null);
          oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo(url,title));
     	  oks.show(this);
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without a "bizurl" extra, a fixed default page is loaded.
		String url = intent.hasExtra("bizurl")?intent.getStringExtra("bizurl"):"http://app-site.example";
		// shareUrl and sharePic are read whenever shareTitle exists, even if they are absent, and
		// may then reach the dialog as null.
		if(intent.hasExtra("shareTitle")){
			sharetitle = intent.getStringExtra("shareTitle");
			shareurl = intent.getStringExtra("shareUrl");
			sharepic =  intent.getStringExtra("sharePic");
		}
		// Must run after the share fields are set, because createView uses sharetitle to decide
		// whether to add the share button.
		createView(url);
	}

	/**
	 * Converts dp to pixels for the current display and truncates toward zero; e.g. 46dp gives 92
	 * pixels at density 2.0 and 69 at 1.5.
	 */
	private int dpToPixels(int dipValue) {
		int value = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dipValue,
				getResources().getDisplayMetrics());

		return value;
	}

	/**
	 * Builds the layout in code as a vertical LinearLayout: a 46dp toolbar on top and the WebView
	 * below it. The toolbar is a RelativeLayout, so its children are placed by rules rather than
	 * by the order they are added: close at the start edge, title centered, share at the right.
	 */
	@SuppressLint("NewApi")
	void createView(String url) {
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		
		
		RelativeLayout toolbar = new RelativeLayout(this);
		
		toolbar.setBackgroundColor(Color.rgb(255, 149, 0));
		
		RelativeLayout.LayoutParams toolabarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPixels(46));
		toolbar.setLayoutParams(toolabarLayoutParams);
		
		toolbar.setVerticalGravity(Gravity.CENTER);
		toolbar.setGravity(Gravity.CENTER_VERTICAL);
		
		Button share = new Button(this);
		//按钮
		RelativeLayout.LayoutParams shareLayoutParams = new RelativeLayout.LayoutParams(dpToPixels(34),
		    dpToPixels(34));
		// A 34dp square with a 2dp right margin and a 5dp top margin sits inside the 46dp bar.
		shareLayoutParams.rightMargin = dpToPixels(2);
		shareLayoutParams.topMargin =dpToPixels(5);
		
		shareLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		share.setLayoutParams(shareLayoutParams);
		share.setContentDescription("share Button");
		Resources shareactivityRes = getResources();
		// The icon is looked up by name at run time; getIdentifier returns 0 when this package has
		// no drawable with that name.
		int shareResId = shareactivityRes.getIdentifier("ic_action_share", "drawable", getPackageName());
		Drawable shareIcon = shareactivityRes.getDrawable(shareResId);
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable; the NewApi suppression on the method covers this branch.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
           share.setBackgroundDrawable(shareIcon);
		} else {
		  share.setBackground(shareIcon);
		}

		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The fields are read at click time, so the button uses the values that onCreate
				// stored.
				doShare(shareurl,sharetitle,sharepic);
			}
		});
		
		//按钮
		ImageButton close = new ImageButton(this);
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
			  dpToPixels(40),
			  dpToPixels(46));
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
		closeLayoutParams.bottomMargin =  dpToPixels(0);
		closeLayoutParams.topMargin =dpToPixels(5);
		// Clearing the background leaves only the back icon visible in the 40x46dp area.
		close.setBackground(null);
		Resources closeactivityRes = getResources();
		int closeResId = closeactivityRes.getIdentifier("icon_back_white", "drawable", getPackageName());
		Drawable closeIcon = closeactivityRes.getDrawable(closeResId);
		close.setImageDrawable(closeIcon);
		close.setLayoutParams(closeLayoutParams);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back closes the activity rather than stepping through WebView history.
				finish();
			}
		});
		
		
		//标题区域
	    TextView titleLabel = new TextView(this);
	    DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// The title is two thirds of the screen width in pixels, e.g. 720 on a 1080-pixel-wide
		// screen, which leaves room on each side for the buttons.
		RelativeLayout.LayoutParams titleLabelLayoutParams = new RelativeLayout.LayoutParams(screenWidth*2/3, RelativeLayout.LayoutParams.MATCH_PARENT);
		titleLabelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleLabelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLabel.setLayoutParams(titleLabelLayoutParams);
		titleLabel.setTextColor(Color.WHITE);
		titleLabel.setGravity(Gravity.CENTER);
		titleLabel.setSingleLine();
		// Long titles stay on one line and are cut with an ellipsis at the end; setTextSize(16) is
		// in scaled pixels.
		titleLabel.setEllipsize(TextUtils.TruncateAt.END);
		titleLabel.setTextSize(16);
		// The entry's name stands as the title until the page's own title comes.
		titleLabel.setText(getIntent().getStringExtra("bizname"));
		toolbar.addView(titleLabel);
		//webview	
		this.inAppWebView = new WebView(this);
		this.inAppWebView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	
		// The same label goes to both the WebViewClient and the WebChromeClient, so either
		// callback can update it.
		WebViewClient client = new InAppBrowserClient(titleLabel);
	
		inAppWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleLabel.setText(title);
			}
		});
		inAppWebView.setWebViewClient(client);
		
		WebSettings settings = inAppWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// JavaScript is on and may open windows without a user gesture; plugins are enabled too.
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		
		//Toggle whether this is enabled or not!
		Bundle appSettings = this.getIntent().getExtras(); 
		// Database storage stays on unless the intent carries InAppBrowserStorageEnabled set to
		// false, and with no extras at all the default is true; the data goes in the private app
		// directory "inAppBrowserDB".
		boolean enableDatabase = appSettings == null ? true : appSettings.getBoolean("InAppBrowserStorageEnabled", true);
		if (enableDatabase) {
			String databasePath = this.getApplicationContext().getDir("inAppBrowserDB", Context.MODE_PRIVATE).getPath();
			settings.setDatabasePath(databasePath);
			settings.setDatabaseEnabled(true);
		}
		// DOM storage is enabled whatever the database flag says.
		settings.setDomStorageEnabled(true);
	
		
		if (clearAllCache) {
			CookieManager.getInstance().removeAllCookie();
		} else if (clearSessionCache) {
			CookieManager.getInstance().removeSessionCookie();
		}
			
		inAppWebView.loadUrl(url);
		
				
		inAppWebView.setId(6);
		// Together with the wide viewport below, this lays pages out at their declared viewport
		// width and starts them zoomed out to fit the screen.
		inAppWebView.getSettings().setLoadWithOverviewMode(true);
		inAppWebView.getSettings().setUseWideViewPort(true);
		inAppWebView.requestFocus();
		inAppWebView.requestFocusFromTouch();
		
		toolbar.addView(close);
		// Close is added before share, which only affects drawing order. Share appears only when
		// sharetitle is non-null, non-empty and not the literal text "null".
		if(sharetitle!= null && !sharetitle.equals("") && !sharetitle.equals("null")){
			toolbar.addView(share);
		}
		main.addView(toolbar);//工具条
		main.addView(inAppWebView);//内容部
		
		//显示
		setContentView(main);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	/**
	 * True only if a running process has exactly this app's package name and foreground
	 * importance. A null process list counts as not in the foreground, and a process of this app
	 * with another name, such as one with a ":remote" suffix, does not match.
	 */
	public boolean isAppOnForeground() {  
        // Returns a list of application processes that are running on the  
        // device  
          
        ActivityManager activityManager = (ActivityManager) getApplicationContext()  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        String packageName = getApplicationContext().getPackageName();  
      
        List<RunningAppProcessInfo> appProcesses = activityManager  
                .getRunningAppProcesses();  
        if (appProcesses == null)  
            return false;  
      
        for (RunningAppProcessInfo appProcess : appProcesses) {  
            // The name of the process that this object is associated with.  
            if (appProcess.processName.equals(packageName)  
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
                return true;  
            }  
        }  
      
        return false;  
    } 
	
  }
