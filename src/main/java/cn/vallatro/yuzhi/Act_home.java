/*
 * Runs the app's main screen: a welcome animation, then a tab bar of tags above a pull-to-refresh
 * news feed, plus a slide-out sidebar for login, navigation and a server-driven menu. Every
 * network reply, from the GET or the POST loader, comes back through handleData, which branches on
 * the request type. Tab choices go through handler_tabBar, which either replays feed pages cached
 * in DBhelperManager_newList or requests page 1. The fields page, refresh, isHome and peopleID are
 * shared by the tab handler, the pull callbacks and handleData, and must agree for a reply to be
 * accepted. QQ, Sina Weibo and WeChat logins chain several requests that end in a status call
 * filling the sidebar, while JPush messages and tag add/delete broadcasts arrive through receivers
 * registered in initView and unregistered in onDestroy.
 */
package cn.vallatro.yuzhi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.vallatro.yuzhi.bean.Data_init;
import cn.vallatro.yuzhi.bean.Items_indexData;
import cn.vallatro.yuzhi.bean.Items_newsList;
import cn.vallatro.yuzhi.bean.Items_tracklistData;
import cn.vallatro.yuzhi.bean.LeftMenuBean;
import cn.vallatro.yuzhi.bean.LeftMenuBean.MemuItem;
import cn.vallatro.yuzhi.bean.People;
import cn.vallatro.yuzhi.bean.Result_init;
import cn.vallatro.yuzhi.bean.Result_tracklist;
import cn.vallatro.yuzhi.bean.Result_version;
import cn.vallatro.yuzhi.db.DBNullException;
import cn.vallatro.yuzhi.db.DBhelperManager;
import cn.vallatro.yuzhi.db.DBhelperManager_newList;
import cn.vallatro.yuzhi.db.DBhelperManager_newList.newsList;
import cn.vallatro.yuzhi.db.InsertMenu;
import cn.vallatro.yuzhi.net.AsyncDataLoaderForGet;
import cn.vallatro.yuzhi.net.AsyncDataLoaderForPost;
import cn.vallatro.yuzhi.receiver.ExampleUtil;
import cn.vallatro.yuzhi.util.AsyncImageLoader;
import cn.vallatro.yuzhi.util.AsyncImageLoader.ImageCallback;
import cn.vallatro.yuzhi.util.DownAPK;
import cn.vallatro.yuzhi.util.StaticData;
import cn.vallatro.yuzhi.view.GSlideMenu;
import cn.vallatro.yuzhi.view.NewsListView_home;
import cn.vallatro.yuzhi.view.NewsListView_people;
import cn.vallatro.yuzhi.view.PullToRefreshView;
import cn.vallatro.yuzhi.view.RoundImageView;
import cn.vallatro.yuzhi.view.TabBarView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * @className Act_home
 *
 */
public class Act_home extends Act_base implements AsyncDataLoaderForGet.ICallBackDataGet, PullToRefreshView.OnHeaderRefreshListener, 
PullToRefreshView.OnFooterRefreshListener, Handler.Callback, PlatformActionListener, AsyncDataLoaderForPost.ICallBackDataPost {
    /**
     * Public static, so it can be read outside this activity; the WeChat sidebar button sets it to
     * 0 just before sending the auth request.
     */
    public static int weiXinType=0;//微信登录后的操作类型 
    /**
     * onResume resets it to false; nothing else in this class reads it.
     */
    public static boolean isTracked=false;//标识“我的关注”列表是否有增删
    /**
     * When true, onResume clears it and reloads the sidebar avatar once, first dropping the cached
     * image for the stored userFace URL.
     */
    public static boolean isChangePic=false;
    
    /**带三角形的tabBar数据列表**/
	private List<Items_tracklistData> array_tabBarItems;
	/**带要闻搜集的首页新闻列表数据**/
	private List<Items_indexData> array_newsList;
	/**标签新闻列表数据**/
	private List<Items_newsList> array_newsList_people;
	/**日期数据**/
	private List<String> array_date;
	
	/**
	 * Shared by the avatar and the menu icons. Callers treat a null return from loadDrawable as
	 * not yet available and show a placeholder or hide the icon until the callback delivers the
	 * image.
	 */
	private AsyncImageLoader asyncImageLoader;
	private LinearLayout ll_tabBar;//tabBar父view
	private LinearLayout ll_newsList;//首页面新闻内容父view
	private ScrollView sv_content;//首页滑动view
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Page number the next feed request will ask for. A tab choice or a header pull resets it to
	 * 1, and each successful page parsed raises it by one, so a footer pull asks for the page
	 * after the last one shown. handleData drops any reply whose 'page' parameter differs: once
	 * page 1 is requested, only a reply tagged "1" is used, and after it this becomes 2.
	 */
	private int page=1;//请求接口的页码数
	/**
	 * Chooses which pull indicator is released when a feed page finishes: 1 the header, 2 the
	 * footer. Only the pull callbacks set it, so a tab switch reuses whatever the last pull left.
	 */
	private int refresh=1;//刷新模式 1-下拉刷新;2-上拉加载
	/**
	 * True while the home feed (tab ID "0") is shown. It makes the pull callbacks pick the index
	 * endpoint over newslist, and handleData accepts index replies only while it holds.
	 */
	private boolean isHome=true;//首页还是二级页面，true-首页
	private LinearLayout ll_loading;//该页的loading
	private LinearLayout ll_noRelatedContent;//该页面没内容
	/**
	 * ID of the tab last chosen, "0" for home. It starts empty, so no newslist reply can match
	 * until a tab has been picked.
	 */
	private String peopleID="";//进入二级页的标签ID
	
	/**
	 * Disabled in initView until the welcome animation's last step. The back key and every sidebar
	 * click check whether it is open.
	 */
	private GSlideMenu gSlideMenu = null;
	public static boolean isForeground = false;
	
	private IWXAPI api;//微信api
	/**
	 * Set to "qq" or "sina" by the sidebar buttons. authorize and onComplete pick the lookup
	 * endpoint by it, and it is sent as the 'platform' field of the login POST.
	 */
	private String type_login="";//用户选择的登录方式
	/**
	 * onResume clears it the first time it sees it true, so the post-login sidebar refresh runs
	 * once each time it is set.
	 */
	public static boolean isLoadWeixin=false;//是否从微信登录
	public static boolean isThirdPartyLoad=false;
	/**
	 * Whether a user is logged in. initView restores it from the 'isload' preference, a successful
	 * status reply sets it, and onDestroy writes it back to that preference.
	 */
	public static boolean isUserLoad=false;
	private LinearLayout ll_home_sidebar;
	private LinearLayout ll_myTrack_sidebar;
	private LinearLayout ll_hotTrack_sidebar;
	private LinearLayout ll_commercialSector_sidebar;
	private ImageView iv_home_sidebar;
	private ImageView iv_myTrack_sidebar;
	private ImageView iv_hotTrack_sidebar;
	private ImageView iv_commercialSector_sidebar;
	private TextView tv_home_sidebar;
	private TextView tv_myTrack_sidebar;
	private TextView tv_hotTrack_sidebar;
	private TextView tv_commercialSector_sidebar;
	
	//数据提交所用变量
	private String plat_userName="";
	/**
	 * plat_userID, plat_token and plat_userName hold the third-party account from the last
	 * authorization. The platform POST and the nickname screen both read them, so authorize and
	 * onComplete fill them before sending the lookup request whose reply uses them.
	 */
	private String plat_userID="";
	private String plat_token="";
	/**
	 * Filled from the init reply and passed to the commercial section screen when its sidebar row
	 * is clicked; it stays empty until that reply succeeds.
	 */
	private String bizurl="";//商务版块的链接地址
	private String bizname="";//商务版块的名称
	private TextView tv_name_siderbar;
	private RoundImageView rav_photo_siderbar;
	/**
	 * Container for the server-provided menu rows; handlerMenuData empties and refills it.
	 */
	private LinearLayout llMoreMenu;//其他更多菜单布局

	private ImageView iv_isNew_menu;//菜单栏是否新消息
	private ImageView iv_isNew_myTrack;//我的跟踪是否新消息
	private ImageView iv_isNew_setting;//设置是否新消息
	
	/**
	 * Unread flags. Index 0 is the subscription notice (My Track badge), 1 is feedback and 2 is
	 * version, and those two share the settings badge. The menu icon badge stays visible while any
	 * of the three is true.
	 */
	private boolean[] isDisplay=new boolean[3];//是否有新消息
	
	/*key*/
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	/**
	 * Created only for a status "1" update; its decline button dismisses it.
	 */
	private PopupWindow pw_update;//版本更新
	/**
	 * Time in ms of the last menu reload that added at least one row. It starts at 0, so the first
	 * check always reloads.
	 */
	private long lastUpdateMenuTime;
	
	/**
	 * Minimum gap between menu reloads: 10*60*1000 = 600000 ms, ten minutes.
	 */
	private long MAX_UPDATE_MENU_INTERVAL=10*60*1000;
	
	/**
	 * Dispatches every network result by request type. A null result is ignored for every type,
	 * except that a feed request's closes the pulled header or footer.
	 * A feed page is taken only when it was asked for the tab shown now and is the page expected
	 * next; one that arrives after another tab was chosen is dropped.
	 */
	@Override
	public void handleData(Message msg, Object result, int type) {
		// Tag list reply. On success the list is cleared, filled by ToTrackList from the database
		// rows, and then the server items are appended after them. On failure the old list is
		// kept. In both cases the tab bar is recreated with home ("0") selected.
		if(result!=null&&type==StaticData.REQUEST_TRACKLIST) {
			Result_tracklist bean=(Result_tracklist) result;
			if(bean.isSuccess()) {
				array_tabBarItems.clear();
				ToTrackList(array_tabBarItems,DBhelperManager.getInstance(mContext).getAllData());	//获取数据库中的关注列表
				array_tabBarItems.addAll(bean.getData().getItems());
			}
			TabBarView tabBarView =new TabBarView(mContext,array_tabBarItems,handler_tabBar,"0");
			tabBarView.setContentSize("0");
			ll_tabBar.removeAllViews();
			ll_tabBar.addView(tabBarView);
		} else if(result!=null&&type==StaticData.REQUEST_INDEX&&isHome&&((Map<?,?>)msg.obj).get("page").equals(page+"")){
			try {
				//插入数据库
				try {
					// The raw reply text is stored under key "0" before parsing, even when
					// 'success' is false. handler_tabBar replays these stored pages when the home
					// tab is chosen again, and onHeaderRefresh deletes them first.
					DBhelperManager_newList.getInstance(mContext).insertDate(new newsList("0",(String)result));
				} catch (DBNullException e) {
					e.printStackTrace();
				}
				JSONObject jsonObject=new JSONObject((String)result);
				if(jsonObject.getBoolean("success")) {
					if(page==1){//如果是第一页的，就清空原始数据
						array_newsList.clear();
						array_date.clear();
					}
					// Raised before the items are parsed, so the page counts as loaded even if a
					// later getString throws.
					page++;
					JSONObject data=jsonObject.getJSONObject("data");
					String items=data.getJSONObject("items").toString();
					// An empty items object shows the no-content view. With "{}" the split below
					// yields one piece and no keys, so nothing is added but the list is still
					// redrawn.
					if(items.equals("{}")) {
						ll_noRelatedContent.setVisibility(View.VISIBLE);
					} else {
						ll_noRelatedContent.setVisibility(View.GONE);
					}	

					// items is an object whose keys each hold an array of news objects. Replacing
					// ':[{' and '}],' with '^' and splitting leaves keys at even positions and
					// array bodies at odd ones. Example with keys k1 and k2:
					// {"k1":[{A}],"k2":[{B}]} becomes {"k1"^A^"k2"^B}]}, which splits into {"k1",
					// A, "k2" and B}]}; 4 pieces give 2 keys. This holds only while no text inside
					// an item contains either sequence.
					items=items.replace(":[{", "^");
					items=items.replace("}],", "^");
					String[] str_items=items.split("\\^");//存放所有以时间为key的对象
					//时间数组
					String[] str_date=new String[str_items.length/2];
					for(int i=0;i<str_date.length;i++) {
						if(i==0) {
							//去除第一个和最后一个字符
							str_date[str_date.length-i-1]=str_items[i*2].substring(2,str_items[i*2].length()-1);
						} else {
							//去除第一个字符
							str_date[str_date.length-i-1]=str_items[i*2].substring(1,str_items[i*2].length()-1);
						}
					}
					// Items are read back from the parsed JSON object by each recovered key; the
					// split only supplies key names and order. A key missing from the object
					// throws JSONException, and the whole page is then lost after page has already
					// advanced.
					List<Items_indexData> array=new ArrayList<Items_indexData>();
					for(int i=0;i<str_date.length;i++) {
						JSONArray jsonArray=data.getJSONObject("items").getJSONArray(str_date[i]);
						for(int j=0;j<jsonArray.length();j++){
							JSONObject jsonObject3=jsonArray.getJSONObject(j);
							Items_indexData items_indexData=new Items_indexData();
							items_indexData.setCreate(jsonObject3.getString("create"));
							items_indexData.setId(jsonObject3.getString("id"));
							items_indexData.setRankdate(jsonObject3.getString("rankdate"));
							items_indexData.setTitle(jsonObject3.getString("title"));
							JSONObject jsonObject4=jsonObject3.getJSONObject("people");
							People people=new People();
							people.setId(jsonObject4.getString("id"));
							people.setImg(jsonObject4.getString("img"));
							people.setLabel(jsonObject4.getString("label"));
							people.setName(jsonObject4.getString("name"));
							items_indexData.setPeople(people);
							array.add(items_indexData);
						}
					}
					//新闻的key数组
					for(int i=0;i<str_date.length;i++) {
						if(!array_date.contains(str_date[i])) {
							array_date.add(str_date[i]);
						}
					}
					array_newsList.addAll(array);
					//刷新数据
					NewsListView_home newsListView=new NewsListView_home(mContext,array_newsList,array_date);
					ll_newsList.removeAllViews();
					ll_newsList.addView(newsListView);
					if(refresh==1){
						mPullToRefreshView.onHeaderRefreshComplete();
					} else {
						mPullToRefreshView.onFooterRefreshComplete();
					}
					// Hidden only on success. A reply with success false leaves the loading view
					// and the pulled indicator as they are.
					ll_loading.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		} else if(result!=null&&type==StaticData.REQUEST_NEWSLIST&&peopleID.equals(((Map<?,?>)msg.obj).get("id"))&&((Map<?,?>)msg.obj).get("page").equals(page+"")){
			try {
				//插入数据库
				try {
					// Stored under the tag ID, the same key that handler_tabBar looks up and
					// onHeaderRefresh deletes.
					DBhelperManager_newList.getInstance(mContext).insertDate(new newsList(peopleID,(String)result));
				} catch (DBNullException e) {
					e.printStackTrace();
				}
				JSONObject jsonObject=new JSONObject((String)result);
				if(jsonObject.getBoolean("success")) {
					if(page==1){//如果是第一页的，就清空原始数据
						array_date.clear();
						array_newsList_people.clear();
					}
					JSONObject data=jsonObject.getJSONObject("data");
					String items=data.getJSONObject("items").toString();
					
					// Here the no-content view appears only for an empty first page. An empty
					// later page hides it and keeps the items already shown.
					if(items.equals("{}")&&page==1) {
						ll_noRelatedContent.setVisibility(View.VISIBLE);
					} else {
						ll_noRelatedContent.setVisibility(View.GONE);
					}	
					// Advances even for an empty page, so the next footer pull asks for the
					// following page number.
					page++;
					
					items=items.replace(":[{", "^");
					items=items.replace("}],", "^");
					String[] str_items=items.split("\\^");//存放所有以时间为key的对象
					//时间数组
					String[] str_date=new String[str_items.length/2];
					for(int i=0;i<str_date.length;i++) {
						if(i==0) {
							//去除第一个和最后一个字符
							str_date[str_date.length-i-1]=str_items[i*2].substring(2,str_items[i*2].length()-1);
						} else {
							//去除第一个字符
							str_date[str_date.length-i-1]=str_items[i*2].substring(1,str_items[i*2].length()-1);
						}
					}
					List<Items_newsList> array=new ArrayList<Items_newsList>();
					JSONObject jsonObject2=data.getJSONObject("items");
					for(int i=0;i<str_date.length;i++) {
						JSONArray array2=jsonObject2.getJSONArray(str_date[i]);
						for(int j=0;j<array2.length();j++){
							JSONObject jsonObject3=array2.getJSONObject(j);
							Items_newsList items_newsList=new Items_newsList();
							items_newsList.setCreate(jsonObject3.getString("create"));
							items_newsList.setId(jsonObject3.getString("id"));
							items_newsList.setNewsdate(jsonObject3.getString("newsdate"));
							items_newsList.setPreview(jsonObject3.getString("preview"));
							items_newsList.setSourcename(jsonObject3.getString("sourcename"));
							items_newsList.setTitle(jsonObject3.getString("title"));
							array.add(items_newsList);
						}
					}
					//新闻的key数组
					for(int i=0;i<str_date.length;i++) {
						if(!array_date.contains(str_date[i])) {
							array_date.add(str_date[i]);
						}
					}
					array_newsList_people.addAll(array);
					//刷新数据
					NewsListView_people newsListView_people=new NewsListView_people(mContext,array_newsList_people,array_date,peopleID);
					ll_newsList.removeAllViews();
					ll_newsList.addView(newsListView_people);
					if(refresh==1){
						mPullToRefreshView.onHeaderRefreshComplete();
					} else {
						mPullToRefreshView.onFooterRefreshComplete();
					}
					ll_loading.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}  else if(result!=null&&type==StaticData.REQUEST_INIT){
			Result_init bean =(Result_init) result;
			if(bean.isSuccess()) {
				Data_init data=bean.getData();
				bizurl=data.getBizurl();
				bizname=data.getBizname();
				if(data.getBizvisiable()) {
					ll_commercialSector_sidebar.setVisibility(View.VISIBLE);
					tv_commercialSector_sidebar.setText(bizname);
				} else {
					ll_commercialSector_sidebar.setVisibility(View.GONE);
				}
			}
		}  else if(result!=null&type==StaticData.REQUEST_PLATFORMCALLSINA) {
			try {
				JSONObject jsonObject = new JSONObject((String) result);
				if(jsonObject.getBoolean("success")) {
					JSONObject data=jsonObject.getJSONObject("data");
					boolean isBindOver=data.getBoolean("isBindOver");
					String proposeUsername=data.getString("proposeUsername");
					if(isBindOver) {
						//提交到第三方授权登录接口
						mDataLoader_post = new AsyncDataLoaderForPost();
						mDataLoader_post.setCallBack(this);
						List<NameValuePair> data_post = new ArrayList<NameValuePair>();
						data_post.add(new BasicNameValuePair("username", plat_userName));
						data_post.add(new BasicNameValuePair("oauthid", plat_userID));
						data_post.add(new BasicNameValuePair("platform", type_login));
						data_post.add(new BasicNameValuePair("from", "yuzhi"));
						data_post.add(new BasicNameValuePair("access_token", plat_token));
						// The reply to this POST comes back through handleData as
						// REQUEST_PLATFORM.
						mDataLoader_post.execute(mContext, "platform", data_post, StaticData.REQUEST_PLATFORM);
					} else {//用户一旦绑定成功，后台返回proposeUsername数据就为该用户username
						if(proposeUsername.equals(plat_userName)) {
							//提交到第三方授权登录接口
							mDataLoader_post = new AsyncDataLoaderForPost();
							mDataLoader_post.setCallBack(this);
							List<NameValuePair> data_post = new ArrayList<NameValuePair>();
							data_post.add(new BasicNameValuePair("username", plat_userName));
							data_post.add(new BasicNameValuePair("oauthid", plat_userID));
							data_post.add(new BasicNameValuePair("platform", type_login));
							data_post.add(new BasicNameValuePair("from", "yuzhi"));
							data_post.add(new BasicNameValuePair("access_token", plat_token));
							mDataLoader_post.execute(mContext, "platform", data_post, StaticData.REQUEST_PLATFORM);
						} else {
							Intent intent =new Intent(this,Act_setNickName.class);
							intent.putExtra("username", plat_userName);
							Log.e("platusername", plat_userName);
							intent.putExtra("oauthid", plat_userID);
							intent.putExtra("access_token", plat_token);
							intent.putExtra("type_login", type_login);
							intent.putExtra("proposeUsername", proposeUsername);
							startActivity(intent);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(result!=null&&type==StaticData.REQUEST_PLATFORM){
			try {
				JSONObject jsonObject = new JSONObject((String) result);
				boolean success=jsonObject.getBoolean("success");
				String message=jsonObject.getString("message");
				String data=jsonObject.getString("data");
				if(success) {
					SharedPreferences sp=getSharedPreferences("userInfo", MODE_PRIVATE);
					Editor editor=sp.edit();
					JSONObject jsonObject2=new JSONObject(data);
					String token=jsonObject2.getString("token");
					editor.putString("token", token);//存储用户的token
					// The commit is done before the token is read back from sp for the status
					// request below.
					editor.commit();
					mDataLoader_post = new AsyncDataLoaderForPost();
					mDataLoader_post.setCallBack(this);
					List<NameValuePair> data3 = new ArrayList<NameValuePair>();
					data3.add(new BasicNameValuePair("kdppck", sp.getString("token", "")));
					mDataLoader_post.execute(mContext, "status", data3, StaticData.REQUEST_STATUS);
				} else {
					showToast(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(result!=null&&type==StaticData.REQUEST_STATUS) {
			try {
				JSONObject jsonObject = new JSONObject((String) result);
				boolean success=jsonObject.getBoolean("success");
				String message=jsonObject.getString("message");
				if(success) {
					JSONObject jsonObject2=jsonObject.getJSONObject("data");
					SharedPreferences sp=getSharedPreferences("userInfo", MODE_PRIVATE);
					Editor editor=sp.edit();
					isUserLoad=true;
					editor.putString("nickName",jsonObject2.getString("UserName"));
					editor.putString("userID",jsonObject2.getString("UserID"));
					editor.putString("bindEmail",jsonObject2.getString("bindEmail"));
					editor.putString("bindMobile",jsonObject2.getString("bindMobile"));
					editor.putString("bindSina",jsonObject2.getString("bindSina"));
					editor.putString("bindQQ",jsonObject2.getString("bindQQ"));
					editor.putString("userFace", jsonObject2.getString("UserFace"));
					editor.putString("bindWeiXin",jsonObject2.getString("bindWeixin"));
					editor.commit();
					tv_name_siderbar.setText(sp.getString("nickName", ""));
					String url_photo=sp.getString("userFace", "");
					// The server sends the text "null" when there is no avatar, which shows the
					// placeholder. The same check recurs in every avatar refresh in this class.
					if(url_photo.equals("null")) {
						rav_photo_siderbar.setImageResource(R.drawable.nophoto_login);
					}
					//之前只是完成保存头像和昵称， 也就是数据缓存
					asyncImageLoader.deleteImageCache(url_photo);
					if(!TextUtils.isEmpty(url_photo)&&!url_photo.equals("null")) {
						rav_photo_siderbar.setTag(url_photo);
						Drawable cachedImage = asyncImageLoader.loadDrawable(url_photo, null, new ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								if (rav_photo_siderbar != null) {
									rav_photo_siderbar.setImageDrawable(imageDrawable);
								}
							}
						});
						// A null return means the image is not ready yet: the placeholder shows
						// until the callback sets the loaded drawable.
						if(cachedImage==null){
							rav_photo_siderbar.setImageResource(R.drawable.nophoto_login);
						} else {
							rav_photo_siderbar.setImageDrawable(cachedImage);
						}
					}
					findViewById(R.id.ll_unload_siderbar).setVisibility(View.GONE);
					findViewById(R.id.ll_load_siderbar).setVisibility(View.VISIBLE);	
					//显示我的跟踪列表
					mDataLoader_get = new AsyncDataLoaderForGet();
					mDataLoader_get.setCallBackGet(this);
					Map<String ,String> data_trackList=new HashMap<String, String>();
					data_trackList.put("m", "tracklist");
					data_trackList.put("size","50");
					mDataLoader_get.execute(mContext, "tracklist", data_trackList, StaticData.REQUEST_TRACKLIST);
					loadDataForMenu();
				} else {
					showToast(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(result!=null&type==StaticData.REQUEST_PLATFORMCALLQQ) {
			try {
				JSONObject jsonObject = new JSONObject((String) result);
				if(jsonObject.getBoolean("success")) {
					//提交到第三方授权登录接口
					mDataLoader_post = new AsyncDataLoaderForPost();
					mDataLoader_post.setCallBack(this);
					List<NameValuePair> data_post = new ArrayList<NameValuePair>();
					data_post.add(new BasicNameValuePair("username", plat_userName));
					data_post.add(new BasicNameValuePair("oauthid", plat_userID));
					data_post.add(new BasicNameValuePair("platform", type_login));
					data_post.add(new BasicNameValuePair("from", "yuzhi"));
					data_post.add(new BasicNameValuePair("access_token", plat_token));
					mDataLoader_post.execute(mContext, "platform", data_post, StaticData.REQUEST_PLATFORM);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(result!=null&&type==StaticData.REQUEST_VERSION) {
			Result_version version=(Result_version) result;
			if(version.isSuccess()) {
				if(Integer.parseInt(version.getData().getId())>Integer.parseInt(getVersionCode())) {
					if(version.getData().getStatus().equals("0")) {
						new AlertDialog.Builder(this)
						.setTitle("新版本更新")  
						.setIcon(android.R.drawable.ic_dialog_info)  
						.setMessage(version.getData().getDesc())  
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
							@Override  
							public void onClick(DialogInterface dialog, int which) { 
								// DownAPK gets the download URL from this reply, and its check
								// runs only when the user confirms.
								new DownAPK(Act_home.this,version.getData().getUrl()).check();
							}  
						})  
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {   
							@Override  
							public void onClick(DialogInterface dialog, int which) {  
							}  
						}).create().show();  
					} else if(version.getData().getStatus().equals("1")) {
						LinearLayout ll=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_update, null);
						// The popup's background is made partly transparent: alpha 100 out of 255.
						ll.getBackground().setAlpha(100);
						TextView tv=(TextView) ll.findViewById(R.id.tv_update);
						TextView tv_title=(TextView) ll.findViewById(R.id.tv_update_title);
						tv.setText(version.getData().getDesc());
						tv_title.setText(version.getData().getName()+"升级提示：");
						Button bt_yes=(Button) ll.findViewById(R.id.bt_yes);
						Button bt_no=(Button) ll.findViewById(R.id.bt_no);
						tv.setText(version.getData().getDesc());
						bt_yes.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								new DownAPK(Act_home.this,version.getData().getUrl()).check();
							}
						});
						bt_no.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Declining the status "1" update closes the popup and this activity.
								pw_update.dismiss();
								finish();
							}
						});
						// Full screen, anchored to the top of the root layout rl_all.
						pw_update=new PopupWindow(ll,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
						pw_update.showAtLocation((View) findViewById(R.id.rl_all), Gravity.TOP, 0, 0);
					}
				}
			}	
		}  else if(result!=null&&type==StaticData.REQUEST_MENU){
		  
			handlerMenuData(result);
        }
		// A feed request that gets no answer still lets go of the pulled header or footer.
		if(result==null&&(type==StaticData.REQUEST_INDEX||type==StaticData.REQUEST_NEWSLIST)) {
			if(refresh==1){
				mPullToRefreshView.onHeaderRefreshComplete();
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}
	
	/**
	 * Receives tab selections from TabBarView as message 10001, with the tab ID in obj ("0" for
	 * home). It resets paging to 1 and shows the loading view. It then either replays the cached
	 * pages for that ID from DBhelperManager_newList or requests page 1 from the server, and
	 * finally rebuilds the tab bar with the chosen tab selected.
	 */
	private Handler handler_tabBar=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				peopleID=(String)msg.obj;
				page=1;
				ll_loading.setVisibility(View.VISIBLE);
				if(peopleID.equals("0")) {//是首页
					isHome=true;
					// Cached path: every stored reply for the ID is parsed in stored order, just
					// as handleData parses a live page, and page goes up once per successful
					// reply. Example: two cached pages leave page at 3, so the next footer pull
					// asks the server for page 3.
					if(DBhelperManager_newList.getInstance(mContext).isExitNews_ID(peopleID)) {
						List<newsList> newslist=DBhelperManager_newList.getInstance(mContext).inquiry_newsID(peopleID);
						for(int k=0;k<newslist.size();k++) {
							try {
								JSONObject jsonObject=new JSONObject(newslist.get(k).getRESULT());
								if(jsonObject.getBoolean("success")) {
									if(page==1){//如果是第一页的，就清空原始数据
										array_newsList.clear();
										array_date.clear();
									}
									page++;
									JSONObject data=jsonObject.getJSONObject("data");
									String items=data.getJSONObject("items").toString();
									if(items.equals("{}")) {
										ll_noRelatedContent.setVisibility(View.VISIBLE);
									} else {
										ll_noRelatedContent.setVisibility(View.GONE);
									}	
									items=items.replace(":[{", "^");
									items=items.replace("}],", "^");
									String[] str_items=items.split("\\^");//存放所有以时间为key的对象
									//时间数组
									String[] str_date=new String[str_items.length/2];
									for(int i=0;i<str_date.length;i++) {
										if(i==0) {
											//去除第一个和最后一个字符
											str_date[str_date.length-i-1]=str_items[i*2].substring(2,str_items[i*2].length()-1);
										} else {
											//去除第一个字符
											str_date[str_date.length-i-1]=str_items[i*2].substring(1,str_items[i*2].length()-1);
										}
									}
									List<Items_indexData> array=new ArrayList<Items_indexData>();
									for(int i=0;i<str_date.length;i++) {
										JSONArray jsonArray=data.getJSONObject("items").getJSONArray(str_date[i]);
										for(int j=0;j<jsonArray.length();j++){
											JSONObject jsonObject3=jsonArray.getJSONObject(j);
											Items_indexData items_indexData=new Items_indexData();
											items_indexData.setCreate(jsonObject3.getString("create"));
											items_indexData.setId(jsonObject3.getString("id"));
											items_indexData.setRankdate(jsonObject3.getString("rankdate"));
											items_indexData.setTitle(jsonObject3.getString("title"));
											JSONObject jsonObject4=jsonObject3.getJSONObject("people");
											People people=new People();
											people.setId(jsonObject4.getString("id"));
											people.setImg(jsonObject4.getString("img"));
											people.setLabel(jsonObject4.getString("label"));
											people.setName(jsonObject4.getString("name"));
											items_indexData.setPeople(people);
											array.add(items_indexData);
										}
									}
									//新闻的key数组
									for(int i=0;i<str_date.length;i++) {
										if(!array_date.contains(str_date[i])) {
											array_date.add(str_date[i]);
										}
									}
									array_newsList.addAll(array);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The view is built once after all cached pages, and the indicator chosen
						// by refresh is released just as after a live page.
						NewsListView_home newsListView=new NewsListView_home(mContext,array_newsList,array_date);
						ll_newsList.removeAllViews();
						ll_newsList.addView(newsListView);
						if(refresh==1){
							mPullToRefreshView.onHeaderRefreshComplete();
						} else {
							mPullToRefreshView.onFooterRefreshComplete();
						}
						ll_loading.setVisibility(View.GONE);
					} else {
						//如果是首页就请求index接口
						mDataLoader_get = new AsyncDataLoaderForGet();
						mDataLoader_get.setCallBackGet(Act_home.this);
						mDataLoader_get.setShowWaitingFlag(false);
						Map<String ,String> data_index=new HashMap<String, String>();
						data_index.put("m", "index");
						data_index.put("page", page+"");
						// page is 1 here, since it was reset at the top of this case.
						mDataLoader_get.execute(mContext, "index", data_index, StaticData.REQUEST_INDEX);
					}
				} else {
					isHome=false;//是二级页
					// The same cached replay for a tag's feed, keyed by the tag ID.
					if(DBhelperManager_newList.getInstance(mContext).isExitNews_ID(peopleID)) {
						List<newsList> newslist=DBhelperManager_newList.getInstance(mContext).inquiry_newsID(peopleID);
						for(int k=0;k<newslist.size();k++) {
							try {
								JSONObject jsonObject=new JSONObject(newslist.get(k).getRESULT());
								if(jsonObject.getBoolean("success")) {
									if(page==1){//如果是第一页的，就清空原始数据
										array_date.clear();
										array_newsList_people.clear();
									}
									page++;
									JSONObject data=jsonObject.getJSONObject("data");
									String items=data.getJSONObject("items").toString();
									
									// Unlike the live reply, any empty cached page shows the
									// no-content view here, even when it is not the first.
									if(items.equals("{}")) {
										ll_noRelatedContent.setVisibility(View.VISIBLE);
									} else {
										ll_noRelatedContent.setVisibility(View.GONE);
									}
									
									items=items.replace(":[{", "^");
									items=items.replace("}],", "^");
									String[] str_items=items.split("\\^");//存放所有以时间为key的对象
									//时间数组
									String[] str_date=new String[str_items.length/2];
									for(int i=0;i<str_date.length;i++) {
										if(i==0) {
											//去除第一个和最后一个字符
											str_date[str_date.length-i-1]=str_items[i*2].substring(2,str_items[i*2].length()-1);
										} else {
											//去除第一个字符
											str_date[str_date.length-i-1]=str_items[i*2].substring(1,str_items[i*2].length()-1);
										}
									}
									List<Items_newsList> array=new ArrayList<Items_newsList>();
									JSONObject jsonObject2=data.getJSONObject("items");
									for(int i=0;i<str_date.length;i++) {
										JSONArray array2=jsonObject2.getJSONArray(str_date[i]);
										for(int j=0;j<array2.length();j++){
											JSONObject jsonObject3=array2.getJSONObject(j);
											Items_newsList items_newsList=new Items_newsList();
											items_newsList.setCreate(jsonObject3.getString("create"));
											items_newsList.setId(jsonObject3.getString("id"));
											items_newsList.setNewsdate(jsonObject3.getString("newsdate"));
											items_newsList.setPreview(jsonObject3.getString("preview"));
											items_newsList.setSourcename(jsonObject3.getString("sourcename"));
											items_newsList.setTitle(jsonObject3.getString("title"));
											array.add(items_newsList);
										}
									}
									//新闻的key数组
									for(int i=0;i<str_date.length;i++) {
										if(!array_date.contains(str_date[i])) {
											array_date.add(str_date[i]);
										}
									}
									array_newsList_people.addAll(array);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						NewsListView_people newsListView_people=new NewsListView_people(mContext,array_newsList_people,array_date,peopleID);
						ll_newsList.removeAllViews();
						ll_newsList.addView(newsListView_people);
						if(refresh==1){
							mPullToRefreshView.onHeaderRefreshComplete();
						} else {
							mPullToRefreshView.onFooterRefreshComplete();
						}
						ll_loading.setVisibility(View.GONE);
					} else {
						//如果是二级页就请求newslist接口
						mDataLoader_get = new AsyncDataLoaderForGet();
						mDataLoader_get.setCallBackGet(Act_home.this);
						mDataLoader_get.setShowWaitingFlag(false);
						Map<String ,String> data_newslist=new HashMap<String, String>();
						data_newslist.put("m", "newslist");
						data_newslist.put("page", page+"");
						data_newslist.put("id", peopleID);
						mDataLoader_get.execute(mContext, "newslist", data_newslist, StaticData.REQUEST_NEWSLIST);
						// The chosen tag's notice is set to "0" so the tab bar rebuilt below shows
						// it without a count. This happens only when its feed is fetched, not when
						// it comes from the cache.
						for(int i=0;i<array_tabBarItems.size();i++) {
							Items_tracklistData data=array_tabBarItems.get(i);
							if(array_tabBarItems.get(i).getId().equals(peopleID)) {
								data.setNotice("0");
								array_tabBarItems.set(i, data);
							}
						}
					}
				}
				// Rebuilt with the chosen ID selected, replacing the TabBarView that sent the
				// message.
				TabBarView tabBarView =new TabBarView(mContext,array_tabBarItems,handler_tabBar,peopleID);
				tabBarView.setContentSize(peopleID);
				ll_tabBar.removeAllViews();
				ll_tabBar.addView(tabBarView);
				break;
			}
		}
	};

	@Override
	protected void initView() {
		// The main layout is set, and then the sidebar and the home content are inflated into the
		// slide menu in that order, so findViewById below reaches views from both.
		setContentView(R.layout.act_mainactivity);
		gSlideMenu = (GSlideMenu) findViewById(R.id.slidingMenu);
		// Swiping stays off until the last step of the welcome animation enables it.
		gSlideMenu.setEnabled(false);
		setSlideRole(R.layout.view_sidebar);
		setSlideRole(R.layout.act_home);
		
		
		asyncImageLoader = new AsyncImageLoader(mContext);
		
		// JPush and Umeng are both started with debug output off.
		JPushInterface.init(getApplicationContext());
		JPushInterface.setDebugMode(false);
		
		MobclickAgent.updateOnlineConfig(mContext);
		//友盟调试
		MobclickAgent.setDebugMode(false);
		
		//初始化动画
		iv = (ImageView) findViewById(R.id.iv_slogo);
		iv_1=(ImageView) findViewById(R.id.iv_doto1_welcome);
		iv_2=(ImageView) findViewById(R.id.iv_doto2_welcome);
		iv_3=(ImageView) findViewById(R.id.iv_doto3_welcome);
		iv_4=(ImageView) findViewById(R.id.iv_doto4_welcome);

		// Welcome sequence: the logo scales in while four dots fly in over 1000 ms.
		// TranslateAnimation values are pixel offsets from each view's laid-out place; for
		// example, dot 1 starts 200 px left and 50 px up.
		iv.clearAnimation();
		/**获取属性动画xml**/
		animation = AnimationUtils.loadAnimation(mContext, R.anim.scale);
		iv.setImageResource(R.drawable.slogo);
		iv.setAnimation(animation);
		TranslateAnimation translateAnimation1=new TranslateAnimation(-200, 0, -50, 0);
		translateAnimation1.setDuration(1000);
		iv_1.setAnimation(translateAnimation1);
		translateAnimation1.start();
		TranslateAnimation translateAnimation2=new TranslateAnimation(500, 0, -50, 0);
		translateAnimation2.setDuration(1000);
		iv_2.setAnimation(translateAnimation2);
		translateAnimation2.start();
		TranslateAnimation translateAnimation3=new TranslateAnimation(200, 0, 50, 0);
		translateAnimation3.setDuration(1000);
		iv_3.setAnimation(translateAnimation3);
		translateAnimation3.start();
		TranslateAnimation translateAnimation4=new TranslateAnimation(-200, 0, 50, 0);
		translateAnimation4.setDuration(1000);
		
		iv_4.setAnimation(translateAnimation4);
		translateAnimation4.start();
		
		// Idle motion for each dot after it arrives: 1000 ms forward, then 3 repeats in REVERSE,
		// so 4 runs and 4000 ms in all, ending back where it started.
		translateAnimation1_1=new TranslateAnimation(0, -20, 0, -30);
		translateAnimation1_1.setDuration(1000);
		translateAnimation1_1.setRepeatCount(3);
		translateAnimation1_1.setRepeatMode(Animation.REVERSE);
		
		translateAnimation2_2=new TranslateAnimation(0, 0, 0, 20);
		translateAnimation2_2.setDuration(1000);
		translateAnimation2_2.setRepeatCount(3);
		translateAnimation2_2.setRepeatMode(Animation.REVERSE);
		
		translateAnimation3_3=new TranslateAnimation(0, -20, 0, 30);
		translateAnimation3_3.setDuration(1000);
		translateAnimation3_3.setRepeatCount(3);
		translateAnimation3_3.setRepeatMode(Animation.REVERSE);
		
		translateAnimation4_4=new TranslateAnimation(0, 20, 0, 20);
		translateAnimation4_4.setDuration(1000);
		translateAnimation4_4.setRepeatCount(3);
		translateAnimation4_4.setRepeatMode(Animation.REVERSE);
		
		// Dot 4's exit. When it ends, all four dots are hidden.
		translateAnimation4_4_4=new TranslateAnimation(0, -200, 0, 50);
		translateAnimation4_4_4.setDuration(1000);
		
		// Filled in onWindowFocusChanged once the logo's position is known. Passing true makes the
		// added animations share this set's interpolator.
		animationSet=new AnimationSet(true);
		
		translateAnimation1.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The isFinishing checks in this chain stop new animations from starting on a
				// screen that is closing.
				if(!isFinishing()){
					iv_1.setAnimation(translateAnimation1_1);
					translateAnimation1_1.start();
				}
			}
		});
		
		translateAnimation2.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(!isFinishing()){
					iv_2.setAnimation(translateAnimation2_2);
					translateAnimation2_2.start();
				}
			}
		});
		
		translateAnimation3.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(!isFinishing()){
					iv_3.setAnimation(translateAnimation3_3);
					translateAnimation3_3.start();
				}
			}
		});
		
		translateAnimation4.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(!isFinishing()){
					iv_4.setAnimation(translateAnimation4_4);
					translateAnimation4_4.start();
				}
			}
		});
		
		// Only dot 1's idle motion drives the next step: when it ends, all four dots fly out and
		// the logo runs animationSet. The other dots' idle animations have no end action.
		translateAnimation1_1.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(!isFinishing()){
					TranslateAnimation translateAnimation1=new TranslateAnimation(0, -220, 0, -50);
					translateAnimation1.setDuration(1000);
					iv_1.setAnimation(translateAnimation1);
					translateAnimation1.start();
					
					TranslateAnimation translateAnimation2=new TranslateAnimation(0, 500, 0, -50);
					translateAnimation2.setDuration(1000);
					iv_2.setAnimation(translateAnimation2);
					translateAnimation2.start();
					
					TranslateAnimation translateAnimation3=new TranslateAnimation(0, 200, 0, 50);
					translateAnimation3.setDuration(1000);
					iv_3.setAnimation(translateAnimation3);
					translateAnimation3.start();
					
					iv_4.setAnimation(translateAnimation4_4_4);
					translateAnimation4_4_4.start();
					iv.setAnimation(animationSet);
					animationSet.start();
				}
			}
		});
		
		translateAnimation4_4_4.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(!isFinishing()){
					iv_4.setVisibility(View.GONE);
					iv_1.setVisibility(View.GONE);
					iv_2.setVisibility(View.GONE);
					iv_3.setVisibility(View.GONE);
				}
			}
		});
		
		// Final step. It shows the title bar, hides the logo and the welcome layer, sends four
		// independent GET requests (tag list, home feed at the current page, init, version) whose
		// replies can reach handleData in any order, and enables the slide menu.
		animationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(!isFinishing()){
					findViewById(R.id.title_home).setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);
					findViewById(R.id.rl_welcome_home).setVisibility(View.GONE);
					//获取标签数据
					mDataLoader_get = new AsyncDataLoaderForGet();
					mDataLoader_get.setCallBackGet(Act_home.this);
					mDataLoader_get.setShowWaitingFlag(false);
					Map<String ,String> data_trackList=new HashMap<String, String>();
					data_trackList.put("m", "tracklist");
					data_trackList.put("size","50");
					mDataLoader_get.execute(mContext, "tracklist", data_trackList, StaticData.REQUEST_TRACKLIST);
					//获取新闻数据
					mDataLoader_get = new AsyncDataLoaderForGet();
					mDataLoader_get.setCallBackGet(Act_home.this);
					mDataLoader_get.setShowWaitingFlag(false);
					Map<String ,String> data_index=new HashMap<String, String>();
					data_index.put("m", "index");
					data_index.put("page", page+"");
					mDataLoader_get.execute(mContext, "index", data_index, StaticData.REQUEST_INDEX);
					//初始化打开应用的时候显示商务区
					mDataLoader_get = new AsyncDataLoaderForGet();
					mDataLoader_get.setCallBackGet(Act_home.this);
					mDataLoader_get.setShowWaitingFlag(false);
					Map<String ,String> data_init=new HashMap<String, String>();
					data_init.put("m", "init");
					mDataLoader_get.execute(mContext, "init", data_init, StaticData.REQUEST_INIT);
					//获取版本信息
					mDataLoader_get = new AsyncDataLoaderForGet();
					mDataLoader_get.setCallBackGet(Act_home.this);
					mDataLoader_get.setShowWaitingFlag(false);
					Map<String ,String> data3=new HashMap<String, String>();
					data3.put("m", "version");
					data3.put("os", "Android");
					mDataLoader_get.execute(mContext, "version", data3, StaticData.REQUEST_VERSION);
					gSlideMenu.setEnabled(true);
				}
			}
		});
		
        // The fixed string is URL-decoded as US-ASCII and only logged; nothing else uses the
        // decoded text.
        String str="WX_APP_ID%3A%2F%2Foauth%3Fcode%3DWX_AUTH_CODE%26state%3D";
		try {
			Log.e("url", URLDecoder.decode(str,"US-ASCII"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// isUserLoad is restored here, before initLeftDrawer reads it to pick which sidebar panel
		// to show.
		SharedPreferences sp=getSharedPreferences("userInfo", MODE_PRIVATE);
		isUserLoad=sp.getBoolean("isload", false);
		
		// 启动应用的时候初始化mobSDK
		ShareSDK.initSDK(mContext);
		//将应用的appId注册到微信
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID", true);
        api.registerApp("WX_APP_ID");
        
        /*注册监听极光推送接收的广播*/
        registerJPushMessageReceiver();
        /*注册关注人列表修改广播监听器*/
        registerPeoplesChangedReceiver();
		// Posts a message to mHandler, which sets the device's IMEI as the JPush alias.
		setAlias();		
		
		//初始化数据列表
		array_tabBarItems=new ArrayList<Items_tracklistData>();
		array_newsList=new ArrayList<Items_indexData>();
		array_date=new ArrayList<String>();
		array_newsList_people=new ArrayList<Items_newsList>();
		//初始化view
		ll_loading=(LinearLayout) findViewById(R.id.ll_loading_home);
		ll_tabBar=(LinearLayout) findViewById(R.id.ll_tabBar_home);
		ll_newsList=(LinearLayout) findViewById(R.id.ll_newsList_home);
		sv_content=(ScrollView) findViewById(R.id.sv_content_home);
		mPullToRefreshView=(PullToRefreshView) findViewById(R.id.ptrv_newsList_home);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		ll_noRelatedContent=(LinearLayout) findViewById(R.id.ll_noRelatedContent_home);

		//存储到data数组中
		SharedPreferences.Editor editor=sp_uploadData.edit();
		editor.putString("versionCode", getVersionCode());//版本号
		editor.putString("deviceid", getDeviceID());//设备号
		editor.putString("signData", getSignData());//app进程签名
		editor.putString("IMEI", getIMEI());//手机IMEI号
		editor.putString("termcode", "android-"+getVersionRelease());//android 和 手机版本号
		editor.commit();
		//获取数据库的关注列表
		InsertMenu.insertMenu(mContext);
		ToTrackList(array_tabBarItems,DBhelperManager.getInstance(mContext).getAllData());//获取数据库中的关注列表
		TabBarView tabBarView =new TabBarView(mContext,array_tabBarItems,handler_tabBar,"0");
		tabBarView.setContentSize("0");
		ll_tabBar.addView(tabBarView);
		initLeftDrawer();
		iv_isNew_menu=(ImageView) findViewById(R.id.iv_isNew_menu_home);
		iv_isNew_myTrack=(ImageView) findViewById(R.id.iv_isNew_myTrack_sidebar);
		iv_isNew_setting=(ImageView) findViewById(R.id.iv_isNew_setting_sidebar);
		//处理推送点击的信息
		if(getIntent()!=null) {
			int type=getIntent().getIntExtra("type", 0);
			if(type==1) {//资讯
				intent =new Intent(mContext,Act_newContent.class);
				intent.putExtra("newsID",getIntent().getStringExtra("articleId"));
				intent.putExtra("peopleID",getIntent().getStringExtra("peopleId"));
				startActivity(intent);
			} else if(type==2) {//标签
				intent =new Intent(mContext,Act_peopleHome.class);
				intent.putExtra("peopleID",getIntent().getStringExtra("tagId"));
				startActivity(intent);
			} else if(type==3){//商务版块
				intent =new Intent(mContext,Act_commercialSector.class);
				intent.putExtra("bizurl",getIntent().getStringExtra("url"));
				startActivity(intent);
			} else if(type==4) {//推送信息
				boolean isOpenLeftDrawer = false;
				String notice=getIntent().getStringExtra("notice");
				try {
					// Flags are read in order. A missing key throws and skips the flags after it,
					// while flags set before it keep their badges.
					JSONObject jsonObject=new JSONObject(notice);
					if(jsonObject.getString("MySubscribe").equals("1")) {
						isDisplay[0]=true;
						isOpenLeftDrawer = true;
						iv_isNew_myTrack.setVisibility(View.VISIBLE);
					}
					if(jsonObject.getString("Feedback").equals("1")) {
						isDisplay[1]=true;
						isOpenLeftDrawer = true;
						iv_isNew_setting.setVisibility(View.VISIBLE);
					}
					if(jsonObject.getString("Version").equals("1")) {
						isDisplay[2]=true;
						isOpenLeftDrawer = true;
						iv_isNew_setting.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(isOpenLeftDrawer) {
					gSlideMenu.showLeftMenu();
				}
				if(isDisplay[0]||isDisplay[1]||isDisplay[2]) {
					iv_isNew_menu.setVisibility(View.VISIBLE);
				}
			}
		}	
		findViewById(R.id.iv_menu_home).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gSlideMenu.showLeftMenu();
				setBackgroundOnfocus(1);
			}
		});
		
		findViewById(R.id.iv_search_home).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent=new Intent(mContext,Act_search.class);
				startActivity(intent);
			}
		});
	};
	
	/*设置侧边栏视图*/
	public void setSlideRole(int res) {
		// Inflates the layout and attaches it as a child of the slide menu; does nothing while the
		// menu is null.
		if (gSlideMenu != null) {
			LayoutInflater lf = getLayoutInflater();
			lf.inflate(res, gSlideMenu, true);
		}
	}

	@Override
	protected void onResume() {
		/*从关注人界面返回时，设置标志位，跳出if块中*/
		if (isTracked) {
			isTracked = false;
		}
		// Every return to this screen highlights the home row in the sidebar.
		setBackgroundOnfocus(1);
		//成功修改头像之后刷新
		if(isChangePic) {
			isChangePic=false;
			String url_photo=getSharedPreferences("userInfo", MODE_PRIVATE).getString("userFace", "");
			if(url_photo.equals("null")) {
				rav_photo_siderbar.setImageResource(R.drawable.nophoto_login);
			}
			
			asyncImageLoader.deleteImageCache(url_photo);
			if(!TextUtils.isEmpty(url_photo)&&!url_photo.equals("null")) {
				rav_photo_siderbar.setTag(url_photo);
				Drawable cachedImage = asyncImageLoader.loadDrawable(url_photo, null, new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (rav_photo_siderbar != null) {
							rav_photo_siderbar.setImageDrawable(imageDrawable);
						}
					}
				});
				if(cachedImage==null){
					rav_photo_siderbar.setImageResource(R.drawable.nophoto_login);
				} else {
					rav_photo_siderbar.setImageDrawable(cachedImage);
				}
			}
		}
		//授权登陆后回调
		if(isLoadWeixin) {
			// Cleared first so the refresh runs once. Nothing visible happens unless isUserLoad is
			// also true, and unlike the status reply, only the tag list is reloaded here, not the
			// menu.
			isLoadWeixin=false;
			SharedPreferences sp=getSharedPreferences("userInfo", MODE_PRIVATE);
			if(isUserLoad) {
				tv_name_siderbar.setText(sp.getString("nickName", ""));
				String url_photo=sp.getString("userFace", "");
				if(url_photo.equals("null")) {
					rav_photo_siderbar.setImageResource(R.drawable.nophoto_login);
				}
				//之前只是完成保存头像和昵称， 也就是数据缓存
				asyncImageLoader.deleteImageCache(url_photo);
				if(!TextUtils.isEmpty(url_photo)&&!url_photo.equals("null")) {
					rav_photo_siderbar.setTag(url_photo);
					Drawable cachedImage = asyncImageLoader.loadDrawable(url_photo, null, new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if (rav_photo_siderbar != null) {
								rav_photo_siderbar.setImageDrawable(imageDrawable);
							}
						}
					});
					if(cachedImage==null){
						rav_photo_siderbar.setImageResource(R.drawable.nophoto_login);
					} else {
						rav_photo_siderbar.setImageDrawable(cachedImage);
					}
				}
				findViewById(R.id.ll_unload_siderbar).setVisibility(View.GONE);
				findViewById(R.id.ll_load_siderbar).setVisibility(View.VISIBLE);	
				mDataLoader_get = new AsyncDataLoaderForGet();
				mDataLoader_get.setCallBackGet(Act_home.this);
				mDataLoader_get.setShowWaitingFlag(false);
				Map<String ,String> data_trackList=new HashMap<String, String>();
				data_trackList.put("m", "tracklist");
				data_trackList.put("size","50");
				mDataLoader_get.execute(mContext, "tracklist", data_trackList, StaticData.REQUEST_TRACKLIST);
			}
		}
		
		JPushInterface.onResume(this);
		super.onResume();

		// Runs after super.onResume and reloads the server menu if more than 600000 ms have passed
		// since the last non-empty reload. Example: with the last reload at t=0, a resume at
		// t=300000 ms skips it and one at t=700000 ms reloads. An empty menu never updates
		// lastUpdateMenuTime, so it is requested on every resume.
		checkIfNeedUpdateMenu();
	}
	
	private void checkIfNeedUpdateMenu() {
		long currentTime=System.currentTimeMillis();
		if(currentTime-lastUpdateMenuTime>MAX_UPDATE_MENU_INTERVAL) {
			loadDataForMenu();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down restarts the current feed at page 1. The stored pages for its key are
		// deleted first, so the cache is rebuilt from fresh replies, and handleData clears the
		// lists when page 1 arrives.
		page=1;
		refresh=1;
		//如果是首页就请求index接口
		if(isHome) {
			DBhelperManager_newList.getInstance(mContext).delete("0");
			mDataLoader_get = new AsyncDataLoaderForGet();
			mDataLoader_get.setCallBackGet(Act_home.this);
			mDataLoader_get.setShowWaitingFlag(false);
			Map<String ,String> data_index=new HashMap<String, String>();
			data_index.put("m", "index");
			data_index.put("page", page+"");
			mDataLoader_get.execute(mContext, "index", data_index, StaticData.REQUEST_INDEX);
		} else {//如果是二级页就请求newslist接口
			DBhelperManager_newList.getInstance(mContext).delete(peopleID);
			mDataLoader_get = new AsyncDataLoaderForGet();
			mDataLoader_get.setCallBackGet(Act_home.this);
			mDataLoader_get.setShowWaitingFlag(false);
			Map<String ,String> data_newslist=new HashMap<String, String>();
			data_newslist.put("m", "newslist");
			data_newslist.put("page", page+"");
			data_newslist.put("id", peopleID);
			mDataLoader_get.execute(mContext, "newslist", data_newslist, StaticData.REQUEST_NEWSLIST);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A pull-up leaves page as it is, which already points past the last loaded page; refresh
		// 2 makes handleData release the footer.
		refresh=2;
		//如果是首页就请求index接口
		if(isHome) {
			mDataLoader_get = new AsyncDataLoaderForGet();
			mDataLoader_get.setCallBackGet(Act_home.this);
			mDataLoader_get.setShowWaitingFlag(false);
			Map<String ,String> data_index=new HashMap<String, String>();
			data_index.put("m", "index");
			data_index.put("page", page+"");
			mDataLoader_get.execute(mContext, "index", data_index, StaticData.REQUEST_INDEX);
		} else {//如果是二级页就请求newslist接口
			mDataLoader_get = new AsyncDataLoaderForGet();
			mDataLoader_get.setCallBackGet(Act_home.this);
			mDataLoader_get.setShowWaitingFlag(false);
			Map<String ,String> data_newslist=new HashMap<String, String>();
			data_newslist.put("m", "newslist");
			data_newslist.put("page", page+"");
			data_newslist.put("id", peopleID);
			mDataLoader_get.execute(mContext, "newslist", data_newslist, StaticData.REQUEST_NEWSLIST);
		}
	}

	
	private void initLeftDrawer() {
		this.ll_home_sidebar = (LinearLayout) findViewById(R.id.ll_home_sidebar);
		this.ll_myTrack_sidebar = (LinearLayout) findViewById(R.id.ll_myTrack_sidebar);
		this.ll_hotTrack_sidebar = (LinearLayout) findViewById(R.id.ll_hotTrack_sidebar);
		this.ll_commercialSector_sidebar = (LinearLayout) findViewById(R.id.ll_commercialSector_sidebar);
		// The home row starts with a fully transparent background; setBackgroundOnfocus(1) later
		// gives it alpha 100.
		ll_home_sidebar.getBackground().setAlpha(0);
		
		this.iv_home_sidebar = (ImageView) findViewById(R.id.iv_home_sidebar);
		this.iv_myTrack_sidebar = (ImageView) findViewById(R.id.iv_myTrack_sidebar);
		this.iv_hotTrack_sidebar = (ImageView) findViewById(R.id.iv_hotTrack_sidebar);
		this.iv_commercialSector_sidebar = (ImageView) findViewById(R.id.iv_commercialSector_sidebar);
		
		this.tv_home_sidebar = (TextView) findViewById(R.id.tv_home_sidebar);
		this.tv_myTrack_sidebar = (TextView) findViewById(R.id.tv_myTrack_sidebar);
		this.tv_hotTrack_sidebar = (TextView) findViewById(R.id.tv_hotTrack_sidebar);
		this.tv_commercialSector_sidebar = (TextView) findViewById(R.id.tv_commercialSector_sidebar);
		
		this.rav_photo_siderbar = (RoundImageView)findViewById(R.id.rav_photo_siderbar);
		this.tv_name_siderbar = (TextView) findViewById(R.id.tv_name_siderbar);
		
		this.llMoreMenu = (LinearLayout) findViewById(R.id.ll_more_menu);
		
		// Every sidebar action checks isOpen first, so taps are ignored while the menu is closed.
		ll_home_sidebar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(gSlideMenu.isOpen()){
					setBackgroundOnfocus(1);
					gSlideMenu.close();
				}
			}
		});
		
		ll_myTrack_sidebar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(gSlideMenu.isOpen()){
					// Opening My Track clears its unread flag, and the menu badge goes away only
					// when all three flags are false.
					iv_isNew_myTrack.setVisibility(View.GONE);
					isDisplay[0]=false;
					if(!isDisplay[0]&&!isDisplay[1]&&!isDisplay[2]) {
						iv_isNew_menu.setVisibility(View.GONE);
					}
					setBackgroundOnfocus(2);
					intent=new Intent(mContext,Act_myTracked.class);
					startActivity(intent);
				}
			}
		});
		
		ll_hotTrack_sidebar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(gSlideMenu.isOpen()){
					setBackgroundOnfocus(3);
					intent=new Intent(mContext,Act_hotTrack.class);
					startActivity(intent);
				}
			}
		});
		
		
		ll_commercialSector_sidebar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(gSlideMenu.isOpen()){
					setBackgroundOnfocus(4);
					intent=new Intent(mContext,Act_commercialSector.class);
					intent.putExtra("bizurl", bizurl);
					intent.putExtra("bizname", bizname);
					startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.tv_login_sidebar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(gSlideMenu.isOpen()){
					intent =new Intent(mContext,Act_login.class);
					// Request codes 101, 202 and 303 are passed, but onActivityResult branches on
					// the result code the child screen returns.
					startActivityForResult(intent, 101);
				}
			}
		});
		
		findViewById(R.id.tv_register_siderbar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(gSlideMenu.isOpen()){
					intent=new Intent(mContext,Act_registerFirst.class);
					startActivityForResult(intent, 202);
				}
			}
		});
		
		findViewById(R.id.ib_qq_siderbar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(gSlideMenu.isOpen()){
					// QQ and Sina set type_login before authorize, which reads it to pick the
					// lookup endpoint.
					type_login="qq";
					authorize(new QZone(mContext));
					isThirdPartyLoad=true;
				}
			}
		});
		
		findViewById(R.id.ib_sina_siderbar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(gSlideMenu.isOpen()){
					type_login="sina";
					authorize(new SinaWeibo(mContext));
					isThirdPartyLoad=true;
				}
			}
		});

		findViewById(R.id.ib_weixin_siderbar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(gSlideMenu.isOpen()){
					// WeChat login does not go through authorize. It sends an auth request with
					// scope snsapi_userinfo through api, and the sidebar refresh follows when
					// onResume sees isLoadWeixin.
					weiXinType=0;//微信登录
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					api.sendReq(req);
					isThirdPartyLoad=true;
				}
			}
		});
		
		
		rav_photo_siderbar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The avatar opens the personal center only when a user is logged in.
				if(gSlideMenu.isOpen()&&isUserLoad){
					intent=new Intent(mContext,Act_personalCenter.class);
					startActivityForResult(intent,303);
				}
			}
		});
		
		// Logged-in start: fills the name and avatar from userInfo and shows the logged-in panel
		// instead of the login buttons.
		if(isUserLoad) {
			SharedPreferences sp=getSharedPreferences("userInfo", MODE_PRIVATE);
			tv_name_siderbar.setText(sp.getString("nickName", ""));
			String url_photo=sp.getString("userFace", "");
			if(url_photo.equals("null")) {
				rav_photo_siderbar.setImageResource(R.drawable.nophoto_login);
			}
			//之前只是完成保存头像和昵称， 也就是数据缓存
			asyncImageLoader.deleteImageCache(url_photo);
			if(!TextUtils.isEmpty(url_photo)&&!url_photo.equals("null")) {
				rav_photo_siderbar.setTag(url_photo);
				Drawable cachedImage = asyncImageLoader.loadDrawable(url_photo, null, new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (rav_photo_siderbar != null) {
							rav_photo_siderbar.setImageDrawable(imageDrawable);
						}
					}
				});
				if(cachedImage==null){
					rav_photo_siderbar.setImageResource(R.drawable.nophoto_login);
				} else {
					rav_photo_siderbar.setImageDrawable(cachedImage);
				}
			}
			findViewById(R.id.ll_unload_siderbar).setVisibility(View.GONE);
			findViewById(R.id.ll_load_siderbar).setVisibility(View.VISIBLE);	
		}
		findViewById(R.id.ib_setting_sidebar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(gSlideMenu.isOpen()){
					// Settings carries both the feedback flag and the version flag, so opening it
					// clears both.
					iv_isNew_setting.setVisibility(View.GONE);
					isDisplay[1]=false;
					isDisplay[2]=false;
					if(!isDisplay[0]&&!isDisplay[1]&&!isDisplay[2]) {
						iv_isNew_menu.setVisibility(View.GONE);
					}
					intent=new Intent(mContext,Act_setting.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Highlights one sidebar row: 1 home, 2 My Track, 3 hot track, 4 commercial section. The
	 * chosen row gets white 20 dip text and its own icon variant, the others gray 18 dip text. The
	 * home row's background gets alpha 100 only for 1 and 0 otherwise. Any other index changes
	 * nothing.
	 */
	private void setBackgroundOnfocus(int index) {
		switch (index) {
		case 1:
			ll_home_sidebar.getBackground().setAlpha(100);
			iv_home_sidebar.setImageResource(R.drawable.icon_home);
			iv_myTrack_sidebar.setImageResource(R.drawable.icon_mytrack_on);
			iv_hotTrack_sidebar.setImageResource(R.drawable.icon_hottrack_down);
			iv_commercialSector_sidebar.setImageResource(R.drawable.icon_business_on);
			tv_home_sidebar.setTextColor(getResources().getColor(R.color.white));
			tv_myTrack_sidebar.setTextColor(getResources().getColor(R.color.gray));
			tv_hotTrack_sidebar.setTextColor(getResources().getColor(R.color.gray));
			tv_commercialSector_sidebar.setTextColor(getResources().getColor(R.color.gray));
			tv_home_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			tv_myTrack_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			tv_hotTrack_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			tv_commercialSector_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			break;
		case 2:
			ll_home_sidebar.getBackground().setAlpha(0);
			iv_home_sidebar.setImageResource(R.drawable.icon_home_on);
			iv_myTrack_sidebar.setImageResource(R.drawable.icon_mytrack);
			iv_hotTrack_sidebar.setImageResource(R.drawable.icon_hottrack_down);
			iv_commercialSector_sidebar.setImageResource(R.drawable.icon_business_on);
			tv_home_sidebar.setTextColor(getResources().getColor(R.color.gray));
			tv_myTrack_sidebar.setTextColor(getResources().getColor(R.color.white));
			tv_hotTrack_sidebar.setTextColor(getResources().getColor(R.color.gray));
			tv_commercialSector_sidebar.setTextColor(getResources().getColor(R.color.gray));
			tv_home_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			tv_myTrack_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			tv_hotTrack_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			tv_commercialSector_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			break;
		case 3:
			ll_home_sidebar.getBackground().setAlpha(0);
			iv_home_sidebar.setImageResource(R.drawable.icon_home_on);
			iv_myTrack_sidebar.setImageResource(R.drawable.icon_mytrack_on);
			iv_hotTrack_sidebar.setImageResource(R.drawable.icon_hottrack);
			iv_commercialSector_sidebar.setImageResource(R.drawable.icon_business_on);
			tv_home_sidebar.setTextColor(getResources().getColor(R.color.gray));
			tv_myTrack_sidebar.setTextColor(getResources().getColor(R.color.gray));
			tv_hotTrack_sidebar.setTextColor(getResources().getColor(R.color.white));
			tv_commercialSector_sidebar.setTextColor(getResources().getColor(R.color.gray));
			tv_home_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			tv_myTrack_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			tv_hotTrack_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			tv_commercialSector_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			break;
		case 4:
			ll_home_sidebar.getBackground().setAlpha(0);
			iv_home_sidebar.setImageResource(R.drawable.icon_home_on);
			iv_myTrack_sidebar.setImageResource(R.drawable.icon_mytrack_on);
			iv_hotTrack_sidebar.setImageResource(R.drawable.icon_hottrack_down);
			iv_commercialSector_sidebar.setImageResource(R.drawable.icon_business);
			tv_home_sidebar.setTextColor(getResources().getColor(R.color.gray));
			tv_myTrack_sidebar.setTextColor(getResources().getColor(R.color.gray));
			tv_hotTrack_sidebar.setTextColor(getResources().getColor(R.color.gray));
			tv_commercialSector_sidebar.setTextColor(getResources().getColor(R.color.white));
			tv_home_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			tv_myTrack_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			tv_hotTrack_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			tv_commercialSector_sidebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//登陆成功回调刷新
		if(resultCode==101) {
			SharedPreferences sp=getSharedPreferences("userInfo", MODE_PRIVATE);
			if(isUserLoad) {
				tv_name_siderbar.setText(sp.getString("nickName", ""));
				String url_photo=sp.getString("userFace", "");
				if(url_photo.equals("null")) {
					rav_photo_siderbar.setImageResource(R.drawable.nophoto_login);
				}
				//之前只是完成保存头像和昵称， 也就是数据缓存
				asyncImageLoader.deleteImageCache(url_photo);
				if(!TextUtils.isEmpty(url_photo)&&!url_photo.equals("null")) {
					rav_photo_siderbar.setTag(url_photo);
					Drawable cachedImage = asyncImageLoader.loadDrawable(url_photo, null, new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if (rav_photo_siderbar != null) {
								rav_photo_siderbar.setImageDrawable(imageDrawable);
							}
						}
					});
					if(cachedImage==null){
						rav_photo_siderbar.setImageResource(R.drawable.nophoto_login);
					} else {
						rav_photo_siderbar.setImageDrawable(cachedImage);
					}
				}
				findViewById(R.id.ll_unload_siderbar).setVisibility(View.GONE);
				findViewById(R.id.ll_load_siderbar).setVisibility(View.VISIBLE);	
				
				//显示关注列表
				mDataLoader_get = new AsyncDataLoaderForGet();
				mDataLoader_get.setCallBackGet(this);
				mDataLoader_get.setShowWaitingFlag(false);
				Map<String ,String> data_trackList=new HashMap<String, String>();
				data_trackList.put("m", "tracklist");
				data_trackList.put("size","50");
				mDataLoader_get.execute(mContext, "tracklist", data_trackList, StaticData.REQUEST_TRACKLIST);
				loadDataForMenu();
			}
		} else if(resultCode==202) {//点击注册后回调
			// 202 means registration finished: the login screen opens with 'from' set to register
			// and the password from the result, again for result 101.
			intent =new Intent(mContext,Act_login.class);
			intent.putExtra("from", "register");
			intent.putExtra("password", data.getStringExtra("password"));
			startActivityForResult(intent, 101);
		} else if(resultCode==303) {
			// 303 is the return from the personal center. If the user is no longer logged in, the
			// sidebar goes back to its login buttons and the tag list is reloaded.
			if(!isUserLoad) {
				findViewById(R.id.ll_unload_siderbar).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_load_siderbar).setVisibility(View.GONE);	
			
				mDataLoader_get = new AsyncDataLoaderForGet();
				mDataLoader_get.setCallBackGet(this);
				mDataLoader_get.setShowWaitingFlag(false);
				Map<String ,String> data_trackList=new HashMap<String, String>();
				data_trackList.put("m", "tracklist");
				data_trackList.put("size","50");
				mDataLoader_get.execute(mContext, "tracklist", data_trackList, StaticData.REQUEST_TRACKLIST);
			}
		}
	}
	
	/**第三方登录**/
	private void authorize(Platform plat) {
		// A null platform does nothing.
		if (plat == null) {
			return;
		}

		// An already valid platform with a stored user ID skips the SDK dialog: the ID, token and
		// name are copied into the plat_ fields and the matching lookup request goes out directly.
		// If the ID is empty, or type_login is neither "qq" nor "sina", control falls through to a
		// fresh authorization.
		if(plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				// MSG_USERID_FOUND shows the "user ID found" toast.
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				plat_userID=plat.getDb().getUserId();
				plat_token=plat.getDb().getToken();
				plat_userName=plat.getDb().getUserName();
				if(type_login.equals("qq")) {
					//查询腾讯的用户信息
					mDataLoader_get = new AsyncDataLoaderForGet();
					mDataLoader_get.setCallBackGet(this);
					Map<String ,String> data_index=new HashMap<String, String>();
					data_index.put("access_token", plat.getDb().getToken());
					data_index.put("uid", plat.getDb().getUserId());
					data_index.put("username", plat.getDb().getUserName());
					data_index.put("platform", "qq");
					data_index.put("from", "yuzhi");
					mDataLoader_get.execute(mContext, "platformcallqq", data_index, StaticData.REQUEST_PLATFORMCALLQQ);
					return;
				} else if(type_login.equals("sina")) {
					//查询新浪的用户信息
					mDataLoader_get = new AsyncDataLoaderForGet();
					mDataLoader_get.setCallBackGet(this);
					Map<String ,String> data_index=new HashMap<String, String>();
					data_index.put("access_token", plat.getDb().getToken());
					data_index.put("uid", plat.getDb().getUserId());
					data_index.put("username", plat.getDb().getUserName());
					data_index.put("platform", "sina");
					data_index.put("from", "yuzhi");
					mDataLoader_get.execute(mContext, "platformcallsina", data_index, StaticData.REQUEST_PLATFORMCALLSINA);
					return;
				}
			}
		}
		// Fresh authorization with SSO enabled; showUser(null) asks for the signed-in user's
		// profile, and the outcome comes back to onComplete, onError or onCancel on this activity.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// UIHandler.sendEmptyMessage(code, this) delivers the MSG_ codes here. Each shows a toast,
		// and false is returned for all of them.
		switch (msg.what) {
			case MSG_AUTH_CANCEL: {
				Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			} break;
			case MSG_AUTH_ERROR: {
				Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			} break;
			case MSG_AUTH_COMPLETE: {
				Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			} break;
			case MSG_USERID_FOUND: {
				Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
			}
			break;

			case MSG_LOGIN: {
				// The R.string.logining text is formatted with msg.obj.
				String text = getString(R.string.logining, msg.obj);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			} break;
		}
		return false;
	}

	@Override
	public void onCancel(Platform arg0, int action) {
		// Only the user-info action is reported; cancels of other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> arg2) {
		// Same steps as the already-valid branch of authorize, except that the lookup request here
		// turns off the waiting indicator.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			plat_userID=plat.getDb().getUserId();
			plat_token=plat.getDb().getToken();
			plat_userName=plat.getDb().getUserName();
			if(type_login.equals("qq")) {
				//查询腾讯的用户信息
				mDataLoader_get = new AsyncDataLoaderForGet();
				mDataLoader_get.setCallBackGet(this);
				mDataLoader_get.setShowWaitingFlag(false);
				Map<String ,String> data_index=new HashMap<String, String>();
				data_index.put("access_token", plat.getDb().getToken());
				data_index.put("uid", plat.getDb().getUserId());
				data_index.put("username", plat.getDb().getUserName());
				data_index.put("platform", "qq");
				data_index.put("from", "yuzhi");
				mDataLoader_get.execute(mContext, "platformcallqq", data_index, StaticData.REQUEST_PLATFORMCALLQQ);
			} else if(type_login.equals("sina")) {
				//查询新浪的用户信息
				mDataLoader_get = new AsyncDataLoaderForGet();
				mDataLoader_get.setCallBackGet(this);
				mDataLoader_get.setShowWaitingFlag(false);
				Map<String ,String> data_index=new HashMap<String, String>();
				data_index.put("access_token", plat.getDb().getToken());
				data_index.put("uid", plat.getDb().getUserId());
				data_index.put("username", plat.getDb().getUserName());
				data_index.put("platform", "sina");
				data_index.put("from", "yuzhi");
				mDataLoader_get.execute(mContext, "platformcallsina", data_index, StaticData.REQUEST_PLATFORMCALLSINA);
			}
		}
	}

	@Override
	public void onError(Platform arg0, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		// The stack trace is printed for every action, reported or not.
		t.printStackTrace();
	}
	
	@Override
	protected void onDestroy() {
		// Teardown: ShareSDK stops and both receivers are unregistered. The feed cache database is
		// deleted, so cached pages never outlive this activity. isUserLoad is saved for the next
		// start, and pending back-key resets are removed.
		ShareSDK.stopSDK(mContext);
		unregisterReceiver(pushMessageReceiver);
		if (peoplesBroadcastReceiver!= null) {
			unregisterReceiver(peoplesBroadcastReceiver);
		}
		DBhelperManager_newList.getInstance(mContext).deleteDatabase(mContext);
		SharedPreferences sp=getSharedPreferences("userInfo", MODE_PRIVATE);
		Editor editor=sp.edit();
		editor.putBoolean("isload", isUserLoad);
		editor.commit();
		mBackHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/*-----------------------------------------接收广播进行关注人增删显示----------------------------------*/
	/*广播动作*/
	public static final String ACTION_BROADCAST_PEOPLE_ADD = "action.broadcast.people.add";
	public static final String ACTION_BROADCAST_PEOPLE_DEL = "action.broadcast.people.del";
	/*关注人id和name的key*/
	public static final String KEY_PEOPLE_ID = "key_people_id";
	public static final String KEY_PEOPLE_NAME = "key_people_name";
	
	/**
	 * Created by registerPeoplesChangedReceiver from initView; onDestroy unregisters it only when
	 * it is set.
	 */
	PeopleBroadcastReceiver peoplesBroadcastReceiver = null;
	
	/**
	 * Listens for the add and delete actions, each carrying parallel string lists of tag IDs and
	 * names under KEY_PEOPLE_ID and KEY_PEOPLE_NAME.
	 */
	public void registerPeoplesChangedReceiver(){
		peoplesBroadcastReceiver = new PeopleBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BROADCAST_PEOPLE_ADD);
		filter.addAction(ACTION_BROADCAST_PEOPLE_DEL);
		registerAppReceiver(peoplesBroadcastReceiver, filter);
	}
	/**
	 * 监听关注人增删的广播
	 */
	private class PeopleBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				
				if (ACTION_BROADCAST_PEOPLE_ADD.equals(action)) {
					List<String> peopleIds = intent.getStringArrayListExtra(KEY_PEOPLE_ID);
					List<String> peopleNames = intent.getStringArrayListExtra(KEY_PEOPLE_NAME);
					addTabBarItems(peopleIds, peopleNames);
				} else if (ACTION_BROADCAST_PEOPLE_DEL.equals(action)) {
					List<String> peopleIds = intent.getStringArrayListExtra(KEY_PEOPLE_ID);
					List<String> peopleNames = intent.getStringArrayListExtra(KEY_PEOPLE_NAME);
					delTabBarItems(peopleIds, peopleNames);
				}
			}
		}
	}

	/**
	 * Appends an entry for each ID not already in the tab list, with notice "0" and valid "1".
	 * Both lists must be present and of equal size, or nothing changes. Duplicates are skipped,
	 * and the tab bar is redrawn with home selected while the feed is left as it is.
	 */
	private void addTabBarItems(List<String> peopleIds, List<String> peopleNames) {
		if (peopleIds == null || peopleNames == null || peopleIds.size() != peopleNames.size() || array_tabBarItems == null) {
			return;
		}
		int size = peopleIds.size();
		for (int i = 0; i < size; i++) {
			String peopleId = peopleIds.get(i);
			String peopleName = peopleNames.get(i);
			int index = contains(array_tabBarItems, peopleId);
			
			if (peopleId != null && index == -1) {
				Items_tracklistData item = new Items_tracklistData();
				item.setId(peopleId);
				item.setTitle(peopleName);
				item.setNotice("0");
				item.setValid("1");
				array_tabBarItems.add(item);
			}
		}
		
		reInitTabBarView(false);
	}

	/**
	 * Removes tab entries for the given IDs, stopping at the first exception, then redraws and
	 * returns to the home feed. The same presence and size rule as for adding applies.
	 */
	private void delTabBarItems(List<String> peopleIds, List<String> peopleNames) {
		if (peopleIds == null || peopleNames == null || peopleIds.size() != peopleNames.size() || array_tabBarItems == null) {
			return;
		}
		int size = peopleIds.size();
		for (int i = 0; i < size; i++) {
			try {
				String peopleId = peopleIds.get(i);
				String peopleName = peopleNames.get(i);
				int index = contains(array_tabBarItems, peopleId);
				
				if (peopleId != null && index > 0) {
					array_tabBarItems.remove(index);
				}
			} catch (Exception e) {
				break;
			} 
		}
		reInitTabBarView(true);
	}
	
	/**
	 * Rebuilds the tab bar with home selected. With needReset it also sends message 10001 with
	 * "0", so handler_tabBar reloads the home feed and rebuilds the tab bar a second time.
	 */
	private void reInitTabBarView(boolean needReset) {
		TabBarView tabBarView =new TabBarView(mContext, array_tabBarItems, handler_tabBar ,"0");
		tabBarView.setContentSize("0");
		ll_tabBar.removeAllViews();
		ll_tabBar.addView(tabBarView);
		
		if (needReset) {
			Message msg = new Message();
			msg.what = 10001;
			msg.obj = "0";
			handler_tabBar.sendMessage(msg);
		}
	}

	/**
	 * Linear search by ID that returns the first matching index or -1. peopleId must not be null,
	 * since equals is called on it.
	 */
	private int contains(List<Items_tracklistData> array_tabBarItems, String peopleId) {
		int size = array_tabBarItems.size();
		for (int i = 0; i < size; i++) {
			Items_tracklistData item = array_tabBarItems.get(i);
			if (peopleId.equals(item.getId())) {
				return i;
			}
		}
		
		return -1;
	}
	
	/*-------------------------------------------推送接收管理------------------------------------------*/
	
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	private static final String TAG = "JPush";

	private JPushMessageReceiver pushMessageReceiver;
	
	/**
	 * Registered with SYSTEM_HIGH_PRIORITY (1000), ahead of lower-priority receivers of the same
	 * ordered broadcast.
	 */
	public void registerJPushMessageReceiver() {
		pushMessageReceiver = new JPushMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerAppReceiver(pushMessageReceiver, filter);
	}
	
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 (TIRAMISU), registerReceiver takes an export flag, and RECEIVER_NOT_EXPORTED
		// lets only this app's own broadcasts reach the receiver. Earlier versions use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	/*极光推送接受广播*/
	public class JPushMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on which key name appears anywhere in the extras text, checked in the
			// order articleId, tagId, url, notice. The first match wins, so extras holding both
			// articleId and url open the article.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					try {
						JSONObject jsonObject=new JSONObject(extras);
						if(extras.contains("articleId")) {//打开资讯详情
							Intent i =new Intent(mContext,Act_newContent.class);
							i.putExtra("newsID",jsonObject.getString("articleId"));
							i.putExtra("peopleID",jsonObject.getString("peopleId"));
							startActivity(i);
						} else if(extras.contains("tagId")) {//打开标签主页
							Intent i =new Intent(mContext,Act_peopleHome.class);
							i.putExtra("peopleID",jsonObject.getString("tagId"));
							startActivity(i);
						} else if(extras.contains("url")) {//打开商务版块
							Intent i =new Intent(mContext,Act_commercialSector.class);
							i.putExtra("bizurl",jsonObject.getString("url"));
							startActivity(i);
						}  else if(extras.contains("notice")) {
							// Notice flags work as they do at launch, except that an open sidebar
							// is closed instead of opened.
							boolean isOpenLeftDrawer = false;
							JSONObject jsonObject2 = new JSONObject(jsonObject.getString("notice"));
							if(jsonObject2.getString("MySubscribe").equals("1")) {
								isDisplay[0]=true;
								isOpenLeftDrawer = true;
								iv_isNew_myTrack.setVisibility(View.VISIBLE);
							}
							if(jsonObject2.getString("Feedback").equals("1")) {
								isDisplay[1]=true;
								isOpenLeftDrawer = true;
								iv_isNew_setting.setVisibility(View.VISIBLE);
							}
							if(jsonObject2.getString("Version").equals("1")) {
								isDisplay[2]=true;
								isOpenLeftDrawer = true;
								iv_isNew_setting.setVisibility(View.VISIBLE);
							}
							if(isOpenLeftDrawer&&gSlideMenu.isOpen()) {
								gSlideMenu.close();
							}
							if(isDisplay[0]||isDisplay[1]||isDisplay[2]) {
								iv_isNew_menu.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Only the message text is logged; the extras are never added to showMsg.
				Log.e("message", showMsg.toString());
			}
		}
	}

	
	private void setAlias() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, getIMEI()));
	}
	
	/**
	 * Codes 1 to 5 go through UIHandler to handleMessage; 1001 and 1002 are mHandler codes.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
	
	/**
	 * JPush result codes: 0 is success; 6002 is a timeout, retried by posting the alias to
	 * mHandler again after 60000 ms if the network is up; any other code is only logged.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				String logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}

	};
	
	/**
	 * Only MSG_SET_ALIAS does any work, passing msg.obj as the alias with null tags to JPush;
	 * MSG_SET_TAGS does nothing.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null , mAliasCallback);
				break;

			case MSG_SET_TAGS:
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	ImageView iv,iv_1,iv_2,iv_3,iv_4;
	private AnimationSet animationSet;
	private Animation animation=null;
	/**
	 * The logo's top in pixels, read when the window gains focus.
	 */
	private int iv_top;//logo位置
	TranslateAnimation translateAnimation0,translateAnimation1_1,translateAnimation2_2,translateAnimation3_3,translateAnimation4_4,translateAnimation4_4_4;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Layout positions are known once the window has focus, so the logo's exit is built here.
		// It combines a scale from R.anim.scale_small with a 1000 ms move up by the logo's top
		// plus half its height, which brings its centre to its parent's top edge. Example: top 400
		// px and height 120 px give -(400+60) = -460 px. Each focus gain appends two more
		// animations to animationSet.
		if(hasFocus){
			iv_top=iv.getTop();
			  animation = AnimationUtils.loadAnimation(mContext,  //获取动画xml  
		                R.anim.scale_small); 
			  animationSet.addAnimation(animation);
				    translateAnimation0=new TranslateAnimation(0, 0, 0, -(iv_top+iv.getHeight()/2));  
				    translateAnimation0.setDuration(1000);
				    translateAnimation0.setRepeatMode(Animation.REVERSE);  
				    animationSet.addAnimation(translateAnimation0);  
		}
	}
	
	/**
	 * Back presses counted since the last reset; RESET_TIMES (5) is the message code that clears
	 * the count.
	 */
	int keyBackDownTimes = 0;
	private int RESET_TIMES = 5;

	// 退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Back closes an open sidebar first. Otherwise the first press shows a toast and schedules
		// a reset in 5000 ms, and a second press before then finishes the activity. Example:
		// presses at 0 s and 3 s exit; presses at 0 s and 6 s count the second as a first press
		// again. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (gSlideMenu.isOpen()) {
				gSlideMenu.close();
			} else {
				keyBackDownTimes++;
				if (keyBackDownTimes == 1) {
					Toast.makeText(getApplicationContext(),
							R.string.toast_finish_if_back_ag, Toast.LENGTH_LONG)
							.show();
					mBackHandler.sendEmptyMessageDelayed(RESET_TIMES, 5000);
				} else {
					keyBackDownTimes = 0;
					finish();
				} 
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * dispatchMessage is overridden, so handleMessage and posted callbacks never run; only what ==
	 * RESET_TIMES has any effect.
	 */
	Handler mBackHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == RESET_TIMES) {
				keyBackDownTimes = 0;
			}
		}
	};
	
	/**
	 * Requests the 'menu' endpoint, whose reply reaches handlerMenuData through handleData's
	 * REQUEST_MENU branch. It is called after a successful status reply, on login result 101, and
	 * from onResume once the interval has passed.
	 */
	private void loadDataForMenu(){
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(this);
		mDataLoader_get.setShowWaitingFlag(false);
		Map<String ,String> data_index=new HashMap<String, String>();
		data_index.put("m", "menu");
		mDataLoader_get.execute(mContext, "menu", data_index, StaticData.REQUEST_MENU);
	}

	private void handlerMenuData(Object result) {
		// Replaces the extra sidebar rows with the server's items. The container is emptied before
		// the item check, so a parse that yields no items leaves it empty. Each row opens the
		// commercial section screen with its uri and name. Any exception ends the loop silently,
		// keeping the rows already added.
		if (!isFinishing()) {
			try {
				LeftMenuBean bean = LeftMenuBean.getBean((String) result);
				llMoreMenu.removeAllViews();
				if (bean != null && bean.items != null && bean.items.size() > 0) {
					for (MemuItem item : bean.items) {
						View childView = LayoutInflater.from(getApplicationContext())
								.inflate(R.layout.item_left_menu, llMoreMenu, false);
						final ImageView ivIcon = (ImageView) childView.findViewById(R.id.iv_icon);
						// The icon stays invisible until an image arrives, either at once from the
						// cache or later through the callback.
						ivIcon.setVisibility(View.INVISIBLE);
						final TextView tvName = (TextView) childView.findViewById(R.id.tv_name);
						tvName.setText(item.name);
						llMoreMenu.addView(childView);
						// Set for each added row, so only a menu with at least one item counts as
						// a reload for checkIfNeedUpdateMenu.
						lastUpdateMenuTime = System.currentTimeMillis();
						final String name=item.name;
						final String uri=item.uri;
						childView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								intent=new Intent(mContext,Act_commercialSector.class);
								intent.putExtra("bizurl", uri);
								intent.putExtra("bizname", name);
								startActivity(intent);
							}
						});
						if (!isBlank(item.icon)) {
							final Drawable cachedImage = asyncImageLoader.loadDrawable(item.icon, null,new ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,String imageUrl) {
									// The callback can fire after the screen starts closing, so it
									// checks isFinishing first.
									if (!isFinishing()) {
										ivIcon.setVisibility(View.VISIBLE);
										ivIcon.setImageDrawable(imageDrawable);
									}
								}
							});
							if (cachedImage != null) {
								ivIcon.setVisibility(View.VISIBLE);
								ivIcon.setImageDrawable(cachedImage);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * True for null, empty or whitespace-only text.
	 */
	private static boolean isBlank(String data) {
		return null == data || "".equals(data.trim());
	}
}
