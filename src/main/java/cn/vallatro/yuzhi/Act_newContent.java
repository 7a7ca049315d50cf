/*
 * Shows one article, named by the newsID and peopleID intent extras, with its HTML body, source
 * line, tagged people, related news and an author bar. initView first renders any response string
 * stored for newsID in the local news table, then always requests the article again. handleData
 * renders the fresh reply, replaces the tag and related views, and stores the article and the
 * author locally. The handler given to each OtherPeopleVIew turns a tags string into a track
 * request. The track reply edits the shared tags list, broadcasts newly tracked people and drops
 * the cached article.
 */
package cn.vallatro.yuzhi;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vallatro.yuzhi.bean.Items_article;
import cn.vallatro.yuzhi.bean.Items_track;
import cn.vallatro.yuzhi.bean.Relates_items_article;
import cn.vallatro.yuzhi.bean.Result_article;
import cn.vallatro.yuzhi.bean.Result_track;
import cn.vallatro.yuzhi.bean.Tags_items_data_article;
import cn.vallatro.yuzhi.db.DBNullException;
import cn.vallatro.yuzhi.db.DBhelperManager_news;
import cn.vallatro.yuzhi.db.DBhelperManager_people;
import cn.vallatro.yuzhi.net.AsyncDataLoaderForGet;
import cn.vallatro.yuzhi.util.AsyncImageLoader;
import cn.vallatro.yuzhi.util.StaticData;
import cn.vallatro.yuzhi.view.MyScrollView;
import cn.vallatro.yuzhi.view.OtherPeopleVIew;
import cn.vallatro.yuzhi.view.RelatedNewsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Network replies arrive through handleData and scroll offsets through onScroll; both are
 * registered on this instance, in updateNewsData and initView.
 */
public class Act_newContent extends Act_base implements AsyncDataLoaderForGet.ICallBackDataGet, MyScrollView.OnScrollListener { // 文章内容页
	/**
	 * Both IDs start empty and are replaced from the intent in initView; they feed the share link,
	 * the news and people table lookups and the article request.
	 */
	private String newsID = "";
	private String peopleID = "";
	/**
	 * The share fields are filled when an article is rendered; a share before that sends an empty
	 * title, text and picture URL.
	 */
	private String shareTitle = "";
	private String shareContent = "";
	private String sharePicUrl = "";
	
	private WebView wv;
	private TextView tv_from;
	private TextView tv_title;
	private LinearLayout ll_otherPeople;
	private LinearLayout ll_relateNews;
	private ImageView iv_pic;
	private TextView tv_name;
	private TextView tv_firstTag;
	private TextView tv_secondTag;
	private TextView tv_thridTag;
	private ImageView iv_firstDividingLine;
	private ImageView iv_secondDividingLine;
	private LinearLayout ll_loading;
	private LinearLayout rl_title;
	private MyScrollView sv;
	
	/**
	 * tags is shared by both reply types: the article reply replaces it with the server list, and
	 * the track reply changes subscribe flags in place and rebuilds the people view from it.
	 */
	private List<Tags_items_data_article> tags;
	private List<Relates_items_article> relates;
	private List<String> labels;
	
	private AsyncImageLoader asyncImageLoader;
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.act_newscontent);
		
		// getStringExtra returns null when an extra is missing, so the empty defaults above are
		// overwritten even then.
		newsID = getIntent().getStringExtra("newsID");
		peopleID = getIntent().getStringExtra("peopleID");
		asyncImageLoader = new AsyncImageLoader(mContext);
		wv = (WebView) findViewById(R.id.wv_newsContent);
		tv_from = (TextView) findViewById(R.id.tv_from_newsContent);
		tv_title = (TextView) findViewById(R.id.tv_title_newContent);
		tv_title.getPaint().setFakeBoldText(true);
		ll_otherPeople = (LinearLayout) findViewById(R.id.ll_otherPeople_newsContent);
		ll_relateNews = (LinearLayout) findViewById(R.id.ll_relateNews_newsContent);
		iv_pic = (ImageView) findViewById(R.id.iv_pic_newsContent);
		tv_name = (TextView) findViewById(R.id.tv_name_newsContent);
		tv_firstTag = (TextView) findViewById(R.id.tv_firstTag_newsContent);
		tv_secondTag = (TextView) findViewById(R.id.tv_secondTag_newsContent);
		tv_thridTag = (TextView) findViewById(R.id.tv_thirdTag_newsContent);
		iv_firstDividingLine = (ImageView) findViewById(R.id.iv_dividingLineFirst_newsContent);
		iv_secondDividingLine = (ImageView) findViewById(R.id.iv_dividingLineSecond_newsContent);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading_newsContent);
		rl_title=(LinearLayout) findViewById(R.id.title_newsContent);
		sv = (MyScrollView) findViewById(R.id.sv_newsContent);
		sv.setOnScrollListener(this);
		
		// Sets the static Act_home.weiXinType to 1 before showShare, and builds the shared link
		// from the current newsID and peopleID.
		findViewById(R.id.ib_share_newscontent).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Act_home.weiXinType=1;
				showShare("article", shareTitle, shareContent, "http://www.newsapp.example/share/content.php?id="+newsID+"&peopleId="+peopleID, sharePicUrl);
			}
		});
		// Tapping the title bar scrolls the page back to the top.
		rl_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sv.fullScroll(View.FOCUS_UP);
			}
		});
		tags = new ArrayList<Tags_items_data_article>();
		relates = new ArrayList<Relates_items_article>();
		labels = new ArrayList<String>();

		
		
		// Opens the author's home screen; any subscription change made there is picked up by
		// onResume on return.
		findViewById(R.id.ll_bottom_newsContent).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
				Intent intent = new Intent(mContext, Act_peopleHome.class);
				intent.putExtra("peopleID", peopleID);
				startActivity(intent);
            }
        });
		
		findViewById(R.id.ib_back_newscontent).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
            	Act_newContent.this.finish();
            }
        });
		
		// A stored response for newsID is parsed and rendered at once, with the loading view
		// hidden, so the page shows content before the network reply arrives.
		if (DBhelperManager_news.getInstance(mContext).isExitNews_ID(newsID)){
			ll_loading.setVisibility(View.GONE);
			DBhelperManager_news.newsDB bean = DBhelperManager_news.getInstance(mContext).inquiry(newsID);
			Result_article result_article = stringToResultArticle(bean.getRESULT());
			Items_article items = result_article.getData().getItems();
			// The null base URL means the page has no origin. The inline style fixes text at 17px
			// with 26px line height, justifies it, and caps images at the page width; the article
			// HTML follows the opening body tag.
			wv.loadDataWithBaseURL(null,
                    "<html> \n<head> \n<style type=\"text/css\">div,p,span,td{font-size:17px;line-height:26px;text-align: justify;text-justify:inter-ideograph;}\n img{max-width:100%;color:#4d4d4d} body{background-color:#fafafa;}</style>\n</head> \n<body>"
                            + result_article.getData().getItems()
                                    .getArticle().getContent(),
                    "text/html", "UTF-8", null);
			tv_title.setText(items.getArticle().getTitle());
			shareTitle = items.getArticle().getTitle();
			shareContent=items.getArticle().getTitle();
			tv_from.setText(items.getArticle().getFrom() + "  " + items.getArticle().getCreate());
			tags = items.getTags();
			
			// The "other people" heading is shown only when the article has at least one tag; with
			// none, no OtherPeopleVIew is added.
			if (tags.size() == 0) {
				findViewById(R.id.tv_otherPeople_newsContent).setVisibility(View.GONE);
			} else {
				findViewById(R.id.tv_otherPeople_newsContent).setVisibility(View.VISIBLE);
				OtherPeopleVIew otherPeopleVIew = new OtherPeopleVIew(mContext,
						tags, handler,false,false);
				ll_otherPeople.addView(otherPeopleVIew);
			}
			// This path adds views without clearing the containers; handleData clears them first,
			// so the refreshed views replace these instead of stacking below them.
			relates = items.getRelates();
			if (relates.size() == 0) {
				findViewById(R.id.tv_otherNews_newsContent).setVisibility(View.GONE);
			} else {
				findViewById(R.id.tv_otherNews_newsContent).setVisibility(View.VISIBLE);
				RelatedNewsView relatedNewsView = new RelatedNewsView(mContext,
						relates);
				ll_relateNews.addView(relatedNewsView);
			}
			
			// Subscription state comes from the local people table, when it has a row for peopleID:
			// "1" hides the track button and shows check-out-more, "0" does the reverse. Any other
			// value leaves both views as they are.
			if (DBhelperManager_people.getInstance(mContext).isExitMenu_ID(peopleID)){
			if (DBhelperManager_people.getInstance(mContext).inquiry(peopleID).getSUBSCRIBE().equals("1")){
                    findViewById(R.id.iv_track_newsContent).setVisibility(View.GONE);
                    findViewById(R.id.ll_checkOutMore_newsContent).setVisibility(View.VISIBLE);
            }else if (DBhelperManager_people.getInstance(mContext).inquiry(peopleID).getSUBSCRIBE().equals("0")){
                findViewById(R.id.iv_track_newsContent).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_checkOutMore_newsContent).setVisibility(View.GONE);
            }
			}
			


			labels = items.getPeople().getLabel();
			if (labels.size() > 0) {
				// The first label string has every square bracket removed and is split on commas.
				// Each piece then loses its first and last character. For example ["a","bc"]
				// becomes "a","bc", which splits into "a" and "bc" and shows as a and bc. Each
				// piece must therefore be at least two characters long. An empty list "[]" leaves
				// nothing and shows no tag.
				String label = labels.get(0).replaceAll("\\[", "");
				label = label.replaceAll("\\]", "");
				if (!label.equals("")) {
					String[] labels = label.split(",");
					if (labels.length > 0) {
						tv_firstTag.setText(labels[0].substring(1, labels[0].length() - 1));
					}
					if (labels.length > 1 &&!labels[1].equals("")) {
						tv_secondTag.setText(labels[1].substring(1,labels[1].length() - 1));
						iv_firstDividingLine.setVisibility(View.VISIBLE);
					}
					if (labels.length > 2 &&!labels[2].equals("")) {
						tv_thridTag.setText(labels[2].substring(1, labels[2].length() - 1));
						iv_secondDividingLine.setVisibility(View.VISIBLE);
					}
				}
			}
			Log.e("getPreview", "" + items.getArticle().getPreview());
			// TextUtils.isEmpty covers both null and "", so either falls back to the fixed app
			// icon URL for sharing.
			if(!TextUtils.isEmpty(items.getArticle().getPreview())){
				sharePicUrl=items.getArticle().getPreview();
			}else{
				sharePicUrl="http://www.newsapp.example/icons/app_icon.png";
			}
			tv_name.setText(items.getPeople().getName());
			iv_pic.setTag(items.getPeople().getImg());
			// A non-null return is used as an image that is available now; otherwise the
			// placeholder shows until imageLoaded sets the downloaded drawable. getPicName
			// supplies the file name.
			Drawable cachedImage = asyncImageLoader.loadDrawable(items.getPeople().getImg(),getPicName(items.getPeople().getImg()),new AsyncImageLoader.ImageCallback() 
	        { 
		        @Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) 
		        {
		            if (iv_pic != null) 
		            {
		                iv_pic.setImageDrawable(imageDrawable); 
		            }
		        } 
	        });
	    	if (cachedImage == null)
			{
	    		iv_pic.setImageResource(R.drawable.photo_loading); 
			}
			else
			{
				iv_pic.setImageDrawable(cachedImage); 
			} 
			findViewById(R.id.ll_bottom_newsContent).setVisibility(View.VISIBLE);
			// The article is requested again even after a cache hit, so stored content is always
			// refreshed from the server.
			updateNewsData();
		} else {
			updateNewsData();
		}		
	}

	/**
	 * Builds a fresh loader for each request, with m=article, the article id and the people id.
	 * The loader's own waiting indicator is off; ll_loading is hidden in handleData once a
	 * successful reply is rendered. The reply comes back to handleData with type REQUEST_ARTICLE.
	 */
	private void updateNewsData() {
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(this);
		mDataLoader_get.setShowWaitingFlag(false);
		Map<String, String> data_trackList = new HashMap<String, String>();
		data_trackList.put("m", "article");
		data_trackList.put("id", newsID);
		data_trackList.put("peopleId", peopleID);
		mDataLoader_get.execute(mContext, "article", data_trackList,
				StaticData.REQUEST_ARTICLE);
	}
	
	
	
	@Override
	protected void onResume()
    {
           // Re-reads the author's subscription flag on every resume, so a change stored while
           // this screen was in the background shows on return. When there is no row for peopleID,
           // the views keep their current state.
           if (DBhelperManager_people.getInstance(mContext).isExitMenu_ID(peopleID)){
        		   if (DBhelperManager_people.getInstance(mContext).inquiry(peopleID).getSUBSCRIBE().equals("1")){
                           findViewById(R.id.iv_track_newsContent).setVisibility(View.GONE);
                           findViewById(R.id.ll_checkOutMore_newsContent).setVisibility(View.VISIBLE);
                   }else if (DBhelperManager_people.getInstance(mContext).inquiry(peopleID).getSUBSCRIBE().equals("0")){
                       findViewById(R.id.iv_track_newsContent).setVisibility(View.VISIBLE);
                       findViewById(R.id.ll_checkOutMore_newsContent).setVisibility(View.GONE);
                   }
           }
           
           super.onResume();
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void handleData(final Message msg, final Object result, int type) {
		// The article reply arrives as a string that stringToResultArticle parses. On an
		// unsuccessful reply nothing is updated and the loading view stays as it was.
		if (result != null && type == StaticData.REQUEST_ARTICLE) {
			Result_article bean = stringToResultArticle((String) result);
			if (bean.isSuccess()) {
				Items_article items = bean.getData().getItems();
				try {
					// Stores the raw reply string under newsID; this is the string initView parses
					// on the next open. A DBNullException is only logged and rendering continues.
					DBhelperManager_news.getInstance(mContext).insertDate(
							new DBhelperManager_news.newsDB(newsID, ((String) result)));
				} catch (DBNullException e) {
					e.printStackTrace();
				}
				wv.loadDataWithBaseURL(null,
	                    "<html> \n<head> \n<style type=\"text/css\">div,p,span,td{font-size:17px;line-height:26px;text-align: justify;text-justify:inter-ideograph;}\n img{max-width:100%;color:#4d4d4d} body{background-color:#fafafa;}</style>\n</head> \n<body>"
	                            + items.getArticle()
	                                    .getContent(),
	                    "text/html", "UTF-8", null);
				tv_title.setText(items.getArticle().getTitle());
				shareTitle = items.getArticle().getTitle();
				shareContent=items.getArticle().getTitle();
				tv_from.setText(items.getArticle().getFrom() + "  " + items.getArticle().getCreate());
				tags = items.getTags();
				
				if (tags.size() == 0) {
					findViewById(R.id.tv_otherPeople_newsContent).setVisibility(View.GONE);
				} else {
					findViewById(R.id.tv_otherPeople_newsContent).setVisibility(View.VISIBLE);
					OtherPeopleVIew otherPeopleVIew = new OtherPeopleVIew(mContext,
							tags, handler,false,false);
					// Clears any view added from the cached render before adding the fresh one.
					ll_otherPeople.removeAllViews();
					ll_otherPeople.addView(otherPeopleVIew);
				}
				relates = items.getRelates();
				if (relates.size() == 0) {
					findViewById(R.id.tv_otherNews_newsContent).setVisibility(View.GONE);
				} else {
					findViewById(R.id.tv_otherNews_newsContent).setVisibility(View.VISIBLE);
					RelatedNewsView relatedNewsView = new RelatedNewsView(mContext,
							relates);
					ll_relateNews.removeAllViews();
					ll_relateNews.addView(relatedNewsView);
				}
				// Here the subscription state comes from the server reply, not the people table;
				// values other than "1" or "0" leave both views unchanged.
				String subscribe = items.getPeople().getSubscribe();
				if (subscribe.equals("1")) {
					findViewById(R.id.iv_track_newsContent).setVisibility(View.GONE);
                    findViewById(R.id.ll_checkOutMore_newsContent).setVisibility(View.VISIBLE);
				}else if(subscribe.equals("0")){
					findViewById(R.id.iv_track_newsContent).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_checkOutMore_newsContent).setVisibility(View.GONE);
				}
				labels = items.getPeople().getLabel();

				if (labels.size() > 0) {
					// Uses the same parsing as initView. Only the first label string is read, and
					// at most three pieces are shown; a missing second or third piece leaves its
					// text and divider as they were.
					String label = labels.get(0);
					label = label.replaceAll("\\[", "");
					label = label.replaceAll("\\]", "");
					if (!label.equals("")) {
						String[] labels = label.split(",");
						if (labels.length > 0) {
							tv_firstTag.setText(labels[0].substring(1,labels[0].length() - 1));
						}
						if (labels.length > 1 &&!labels[1].equals("")) {
							tv_secondTag.setText(labels[1].substring(1, labels[1].length() - 1));
							iv_firstDividingLine.setVisibility(View.VISIBLE);
						}
						if (labels.length > 2 && !labels[2].equals("")) {
							tv_thridTag.setText(labels[2].substring(1,labels[2].length() - 1));
							iv_secondDividingLine.setVisibility(View.VISIBLE);
						}
					}
				}
				
				if(!TextUtils.isEmpty(items.getArticle().getPreview())){
					sharePicUrl=items.getArticle().getPreview();
				}else{
					sharePicUrl="http://www.newsapp.example/icons/app_icon.png";
				}
				
				tv_name.setText(items.getPeople().getName());
				iv_pic.setTag(items.getPeople().getImg());
				Drawable cachedImage = asyncImageLoader.loadDrawable(items.getPeople().getImg(),getPicName(items.getPeople().getImg()),new AsyncImageLoader.ImageCallback() 
		        { 
			        @Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) 
			        {
			            if (iv_pic != null) 
			            {
			                iv_pic.setImageDrawable(imageDrawable); 
			            }
			        } 
		        });
		    	if (cachedImage == null)
				{
		    		iv_pic.setImageResource(R.drawable.photo_loading); 
				}
				else
				{
					iv_pic.setImageDrawable(cachedImage); 
				}
				
				findViewById(R.id.ll_bottom_newsContent).setVisibility(View.VISIBLE);
				try {
					// Stores the author under the server's people id, with the label list in its
					// toString form. onResume and initView look rows up by the intent's peopleID,
					// so they find this row only when the two ids match.
					DBhelperManager_people.getInstance(mContext).insertDate(new DBhelperManager_people.peopleDB(items.getPeople().getId(),items.getPeople().getLabel().toString(),items.getPeople().getName(),items.getPeople().getImg(),items.getPeople().getSubscribe()));
				} catch (DBNullException e) {
					e.printStackTrace();
				}
				
				// The loading view is hidden only here, after a successful reply has been fully
				// rendered.
				ll_loading.setVisibility(View.GONE);

			}
		} else if (result != null && type == StaticData.REQUEST_TRACK) {
			// Unlike the article branch, the track reply is used as an already parsed Result_track
			// object.
			Result_track bean = (Result_track) result;
			if (bean.isSuccess()) {
				Act_home.isTracked = true;
				List<Items_track> items = bean.getData().getItems();
				ArrayList<String> peopleIds=new ArrayList<String>();
				ArrayList<String> peopleNames=new ArrayList<String>();
				// Each returned item is matched against each tag by id. For example, tags A, B, C
				// and a reply containing only B set B's flag to "1" and give peopleIds [B] and
				// peopleNames [B's name]. A repeated item id adds that person twice.
				for (int i = 0; i < items.size(); i++) {
					for (int j = 0; j < tags.size(); j++) {
						if (tags.get(j).getId().equals(items.get(i).getId())) {
							tags.get(j).setSubscribe("1");
							peopleIds.add(tags.get(j).getId());
							peopleNames.add(tags.get(j).getName());
						}
					}
				}
				// The broadcast is sent only when at least one tag matched.
				if(peopleIds.size()>0){
					updatePeoplesByBroadCast(peopleIds, peopleNames);
				}
			}
			// The people view is rebuilt from tags whether or not the track call succeeded.
			OtherPeopleVIew otherPeopleVIew = new OtherPeopleVIew(mContext,
					tags, handler,false,false);
			ll_otherPeople.removeAllViews();
			ll_otherPeople.addView(otherPeopleVIew);
			// The cached reply still holds the old subscribe flags, so it is deleted; the next
			// open of this article waits for the network instead.
			DBhelperManager_news.getInstance(mContext).delete(newsID);
			// falg stays true only when no tag has subscribe "0"; an empty tags list also leaves
			// it true.
			boolean falg = true;
			for (int i = 0; i < tags.size(); i++) {
				if (tags.get(i).getSubscribe().equals("0")) {
					falg = false;
				}
			}
			if (falg) {
				// After a one-second sleep off the main thread, message 100003 is posted to the
				// handler, which rebuilds the people view on the thread that owns the handler.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);

							Message msg = new Message();
							msg.what = 100003;
							handler.sendMessage(msg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();

			}

		}

	}
	
	/**
	 * Sends the tracked ids and names as two parallel lists, matched by index, with the people-add
	 * action for any receiver registered elsewhere in the app.
	 */
	private void updatePeoplesByBroadCast(ArrayList<String> peopleIds,ArrayList<String> peopleNames){
		Intent intent=new Intent();
		intent.putStringArrayListExtra("key_people_id", peopleIds);
		intent.putStringArrayListExtra("key_people_name", peopleNames);
		intent.setAction("action.broadcast.people.add");
		sendBroadcast(intent);
	}

	/**
	 * Created in a field initializer without a Looper, so it is bound to the thread that
	 * constructs the activity, and handleMessage runs there. Message codes other than the two
	 * cases below are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100002:
				// msg.obj must be a String. It is sent as the tags parameter with iscancel=0, and
				// the reply reaches handleData as REQUEST_TRACK.
				String tagss = (String) msg.obj;
				mDataLoader_get = new AsyncDataLoaderForGet();
				mDataLoader_get.setCallBackGet(Act_newContent.this);
				Map<String, String> data_trackList = new HashMap<String, String>();
				data_trackList.put("m", "track");
				data_trackList.put("tags", tagss);
				data_trackList.put("iscancel", "0");
				mDataLoader_get.execute(mContext, "track", data_trackList,
						StaticData.REQUEST_TRACK);
				break;
			case 100003:
				// Same rebuild as after a track reply, but with the last constructor flag set to
				// true.
				OtherPeopleVIew otherPeopleVIew = new OtherPeopleVIew(mContext,
						tags, handler,false,true);
				ll_otherPeople.removeAllViews();
				ll_otherPeople.addView(otherPeopleVIew);
				break;
			}
		}
	};

	@Override
	public void onScroll(int scrollY) {
		// Any downward scroll sets the title background to alpha 157 of 255; only at the very top
		// (scrollY 0) is it fully opaque again. getBackground must be non-null.
		if(scrollY>0){
			rl_title.getBackground().setAlpha(157);
		}else{
			rl_title.getBackground().setAlpha(255);
		}
	}

	@Override
	protected boolean finishByGesture() {
		return true;
	}
}
