/*
 * Runs the search screen: on opening it requests hot keywords and shows them as tappable tags. A
 * query can come from the typed text, a tag or the history list, and each sends a "search" GET
 * whose reply fills a people panel and an article panel, or shows the no-result panel. Past
 * queries are kept as one comma-joined string in preferences and listed newest first when the
 * input is touched. A follow tap goes through the handler, which sends a "track" request; its
 * reply updates the local people table, broadcasts the change and re-runs the last search. Every
 * loader here reports to handleData, which tells replies apart by request type.
 */
package cn.vallatro.yuzhi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.vallatro.yuzhi.adapter.Adapter_pup_search;
import cn.vallatro.yuzhi.bean.Articles_items_search;
import cn.vallatro.yuzhi.bean.Items_search;
import cn.vallatro.yuzhi.bean.Items_searchSuggest;
import cn.vallatro.yuzhi.bean.Peoples_items_search;
import cn.vallatro.yuzhi.bean.Result_search;
import cn.vallatro.yuzhi.bean.Result_searchSuggest;
import cn.vallatro.yuzhi.bean.Result_track;
import cn.vallatro.yuzhi.db.DBhelperManager_people;
import cn.vallatro.yuzhi.net.AsyncDataLoaderForGet;
import cn.vallatro.yuzhi.util.StaticData;
import cn.vallatro.yuzhi.view.SearchNewsView;
import cn.vallatro.yuzhi.view.SearchPeopleView;
import cn.vallatro.yuzhi.view.TextLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Act_search extends Act_base implements
		AsyncDataLoaderForGet.ICallBackDataGet {
	private TextView tv_search;
	private LinearLayout ll_people, ll_searchSuggest, ll_news, ll_noRelatedContent, ll_newsTitle, ll_peopleTitle;
	private EditText et_search;
	private TextLayout textLayout;
	private SharedPreferences sp_searchHistory;
	private ListView lv_historySearch;
	private List<String> array_historySearch;
	private Adapter_pup_search adapter_historySearch;
	/**
	 * Static, so it can be set from outside this instance; onResume reads it once to rebuild the
	 * people panel with the flag passed through, then resets it.
	 */
	public static boolean isTrack = false;
	private List<Peoples_items_search> array_people;
	private List<Articles_items_search> array_news;
	private List<Items_searchSuggest> array_searchSuggest;
	private CharSequence inputText_search;
	/**
	 * Last query sent; the track reply re-runs the search with this value, so the button, tag and
	 * history paths each set it before sending.
	 */
	private String searchContent = "";
	private int[] colors = { R.color.randomColor1, R.color.randomColor2, R.color.randomColor3, R.color.randomColor4, R.color.randomColor5,};
	private int[] textSize = { 12, 14, 16, 18, 20,};
	/**
	 * This is set by a suggestion tap and cleared by any search reply. While it is true,
	 * further suggestion taps are ignored; the other search paths neither check nor set it.
	 */
	private boolean isloading = false;
	/**
	 * Id and follow state of the person whose track request is pending; the handler sets both
	 * before sending, and the track reply reads them.
	 */
	private String trackPeopleID = "";
	private int trackSubscribe = 0;
	private List<Integer> paddingLefts;
	private int count;
	private DisplayMetrics displayMetrics;
	@Override
	protected void initView() {
		setContentView(R.layout.act_search);
		// History is one string under "searchHistoryData" with a comma after each query, e.g.
		// "news,sports," after two new queries.
		sp_searchHistory = getSharedPreferences("searchHistory", MODE_PRIVATE);
		lv_historySearch = (ListView) findViewById(R.id.lv_searchHistory_search);
		array_historySearch = new ArrayList<String>();
		adapter_historySearch = new Adapter_pup_search(mContext,array_historySearch);
		lv_historySearch.setAdapter(adapter_historySearch);
		lv_historySearch.setOnItemClickListener(onItemClickListener_historySearch);
		
		((TextView) findViewById(R.id.tv_title_login)).setText(getResourcesString(R.string.search));
		findViewById(R.id.tv_done_login).setVisibility(View.INVISIBLE);// 隐藏右边按钮
		findViewById(R.id.ib_back_login).setOnClickListener(	new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Act_search.this.finish();
			}
		});
		et_search = (EditText) findViewById(R.id.et_content_search);
		tv_search = (TextView) findViewById(R.id.tv_search_search);
		ll_people = (LinearLayout) findViewById(R.id.ll_searchPeople_search);
		ll_news = (LinearLayout) findViewById(R.id.ll_searchNews_search);
		ll_noRelatedContent = (LinearLayout) findViewById(R.id.ll_noRelatedContent_search);
		ll_newsTitle = (LinearLayout) findViewById(R.id.ll_searchNewsTitle_search);
		ll_peopleTitle = (LinearLayout) findViewById(R.id.ll_searchPeopleTitle_search);
		
		ll_searchSuggest = (LinearLayout) findViewById(R.id.ll_hotSearch_search);
		textLayout = (TextLayout) findViewById(R.id.tl_hotSearch_search);
		
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		// Example: a 1080-pixel-wide screen gives count1 = 1080/80 = 13 and count2 = 1080/100 =
		// 10, so count is 23 and paddingLefts holds 0, 90, ..., 1080 followed by 100, 200, ...,
		// 900.
		int count1 = width / (40 * 2);
		int count2 = width / (50 * 2);
		count = count1 + count2;
		paddingLefts = new ArrayList<Integer>();
		for (int i = 0; i < count1; i++) {
			paddingLefts.add(i * 90);
		}
		for (int i = 1; i < count2; i++) {
			paddingLefts.add(i * 100);
		}

		array_people = new ArrayList<Peoples_items_search>();
		array_news = new ArrayList<Articles_items_search>();
		array_searchSuggest = new ArrayList<Items_searchSuggest>();
		
		// The hot-keyword request goes out as soon as the views exist; its reply is the
		// REQUEST_SEARCHSUGGEST branch of handleData.
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(Act_search.this);
		Map<String, String> data = new HashMap<String, String>();
		data.put("m", "searchsuggest");
		mDataLoader_get.execute(mContext,"searchsuggest", data, StaticData.REQUEST_SEARCHSUGGEST);
		
		tv_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchContent = et_search.getText().toString();
				// Empty input only shows a toast; nothing is stored or sent.
				if (TextUtils.isEmpty(searchContent)) {
					showToast(getResourcesString(R.string.noSearchContent));
				} else {
					// The stored string is split on commas and compared exactly, so a query
					// already present is not appended again; String.split drops the empty piece
					// left by the final comma.
					String str = sp_searchHistory.getString("searchHistoryData", "");
					boolean isExit = false;
					if(!TextUtils.isEmpty(str)){
						String[] strs = str.split(",");
						for (int i = 0; i < strs.length; i++) {
							if(strs[i].equals(searchContent)){
								isExit = true;
							}
						}
					}
					
					//判断搜索关键词是否已经存在，不存在添加进历史
					if(!isExit){
						// Appending keeps the oldest query first; initDataHistorySearch reverses
						// the order for display.
						StringBuffer sb = new StringBuffer(str);
						sb.append(searchContent + ",");
						
						SharedPreferences.Editor editor = sp_searchHistory.edit();
						editor.putString("searchHistoryData", sb.toString());
						editor.commit();
					} 	
					
					mDataLoader_get = new AsyncDataLoaderForGet();
					mDataLoader_get.setCallBackGet(Act_search.this);
					Map<String, String> data = new HashMap<String, String>();
					data.put("m", "search");
					data.put("key", searchContent);
					mDataLoader_get.execute(mContext,"search", data,StaticData.REQUEST_SEARCH);	
				}
			}
		});
		
		et_search.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Pressing the field reopens the history list and clears the results and hot
				// keywords; returning false leaves the touch unconsumed, so the EditText still
				// handles focus and cursor.
				case MotionEvent.ACTION_DOWN:
					initDataHistorySearch();
					lv_historySearch.setVisibility(View.VISIBLE);
					ll_noRelatedContent.setVisibility(View.GONE);
					ll_peopleTitle.setVisibility(View.GONE);
					ll_people.removeAllViews();
					ll_newsTitle.setVisibility(View.GONE);
					ll_searchSuggest.setVisibility(View.GONE);
					ll_news.removeAllViews();
					break;
				default:
					break;
				}
				return false;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// onTextChanged runs before afterTextChanged, so inputText_search is set when
				// read below.
				inputText_search = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// History shows only while the field is empty and hides as soon as anything is
				// typed.
				if (inputText_search.length() > 0) {
					lv_historySearch.setVisibility(View.GONE);
				} else {
					lv_historySearch.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isTrack){
			SearchPeopleView searchPeopleView = new SearchPeopleView(mContext,
					array_people,handler, isTrack);
			ll_people.removeAllViews();
			ll_people.addView(searchPeopleView);//添加人物view
			isTrack = false;
		}
	}
	
	@Override
	public void handleData(Message msg, Object result, int type) {
		// Any search reply, also a failed or lost one, lets the suggestions take taps again.
		if(type == StaticData.REQUEST_SEARCH){
			isloading = false;
		}
		// A null result skips every branch below, so the screen keeps what it showed before.
		if(result != null && type == StaticData.REQUEST_SEARCH){
			ll_searchSuggest.setVisibility(View.GONE);
			Result_search bean = (Result_search) result;
			Items_search items = bean.getData().getItems();
			// With both lists empty the no-result panel replaces both sections; otherwise each
			// section is filled or cleared on its own.
			if (items.getPeoples().size() == 0 && items.getArticles().size() == 0) {
				ll_noRelatedContent.setVisibility(View.VISIBLE);
				ll_peopleTitle.setVisibility(View.GONE);
				ll_people.removeAllViews();
				ll_newsTitle.setVisibility(View.GONE);
				ll_news.removeAllViews();
			} else {
				ll_noRelatedContent.setVisibility(View.GONE);
				if(items.getPeoples().size() > 0){
					// Replacing array_people here makes the follow handler and the track reply
					// work on the list now shown.
					array_people = items.getPeoples();
					SearchPeopleView searchPeopleView = new SearchPeopleView(mContext,
							array_people,handler, false);
					ll_people.removeAllViews();
					ll_people.addView(searchPeopleView);//添加人物view
					ll_peopleTitle.setVisibility(View.VISIBLE);
				}else {
					ll_peopleTitle.setVisibility(View.GONE);
					ll_people.removeAllViews();
				}
				if(items.getArticles().size() > 0){
					array_news = items.getArticles();
					SearchNewsView newsView = new SearchNewsView(mContext,
							array_news);
					ll_news.removeAllViews();
					ll_news.addView(newsView);
					ll_newsTitle.setVisibility(View.VISIBLE);
				}else {
					ll_newsTitle.setVisibility(View.GONE);
					ll_news.removeAllViews();
				}
			}
		}else if(result != null && type == StaticData.REQUEST_SEARCHSUGGEST){
			Result_searchSuggest bean = (Result_searchSuggest) result;
			// The hot-keyword panel appears only on a successful reply; on failure it stays as it
			// was.
			if(bean.isSuccess()){
				ll_searchSuggest.setVisibility(View.VISIBLE);
				array_searchSuggest = bean.getData().getItems();
				addSearchSuggest(array_searchSuggest);
			}
		}else if (result != null && type == StaticData.REQUEST_TRACK) {// 人物追踪
			Result_track bean = (Result_track) result;
			if (bean.isSuccess()) {
				Act_home.isTracked = true;
				String temppeopleId = null;
				String temppeopleName = null;
				// Finds the name of the followed person in the current results; if several entries
				// share the id the last one wins, and if none matches no broadcast is sent.
				if(array_people != null && trackPeopleID != null){
					for(Peoples_items_search item : array_people){
						if(item != null && trackPeopleID.equals(item.getId())){
							
							temppeopleId = trackPeopleID;
							temppeopleName = item.getName();
						}
					}
				}
				
				// trackSubscribe 0 marks the person followed in the local table and 1 unfollowed;
				// any other value changes no row but still counts as an add for the broadcast.
				boolean isAdd = true;
				if (trackSubscribe == 0) {
					DBhelperManager_people.getInstance(mContext).update_subscribe( trackPeopleID, "1");
					isAdd = true;
				} else if (trackSubscribe == 1) {//取消追踪
					DBhelperManager_people.getInstance(mContext).update_subscribe( trackPeopleID, "0");
					isAdd = false;
				}
				
				if(temppeopleId != null && temppeopleName != null){
					updatePeoplesMenuByBroadCast(isAdd, temppeopleId, temppeopleName);
				}
				
				// Repeating the last search without the waiting dialog reloads the people list,
				// replacing the entries the handler had set to "2".
				mDataLoader_get = new AsyncDataLoaderForGet();
				mDataLoader_get.setCallBackGet(Act_search.this);
				// 关闭进度窗口
				mDataLoader_get.setShowWaitingFlag(false);
				Map<String, String> data = new HashMap<String, String>();
				data.put("m", "search");
				data.put("key", searchContent);
				mDataLoader_get.execute(mContext, "search", data,StaticData.REQUEST_SEARCH);
			}
		}
	}
	
	private void updatePeoplesMenuByBroadCast(boolean isAdd,String peopleID,String peopleName){//isAdd是否增加（true：增加，false：删除）
		// Each broadcast carries one id and one name, each wrapped in a one-element list; only the
		// action differs between add and delete.
		ArrayList<String> peopleIds = new ArrayList<String>();
		peopleIds.add(peopleID);
		ArrayList<String> peopleNames = new ArrayList<String>();
		peopleNames.add(peopleName);
		Intent intent = new Intent();
		intent.putStringArrayListExtra("key_people_id", peopleIds);
		intent.putStringArrayListExtra("key_people_name", peopleNames);
		if(isAdd){//如果增加
			intent.setAction("action.broadcast.people.add");
		}else {//删除
			intent.setAction("action.broadcast.people.del");
		}
		sendBroadcast(intent);
	}
	
	private void addSearchSuggest(List<Items_searchSuggest> beans){
		// A null or empty list leaves the tag layout untouched.
		if(beans != null && beans.size() > 0){
			List<String> keys = new ArrayList<String>();
			for (Items_searchSuggest item : beans) {
				keys.add(item.getKeyword());
			}
			OnClickListener lister = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The keyword comes from the tapped view's tag; any exception in this
						// block, such as a failed cast, is caught below and dropped.
						String key = (String) v.getTag();
						if (!isloading) {
							searchContent = key;
							et_search.setText(key);
							mDataLoader_get = new AsyncDataLoaderForGet();
							mDataLoader_get.setCallBackGet(Act_search.this);
							Map<String, String> data = new HashMap<String, String>();
							data.put("m", "search");
							data.put("key", key);
							mDataLoader_get.execute(mContext, "search", data,StaticData.REQUEST_SEARCH);
							// Set after the request is sent, so further tag taps are ignored until
							// a search reply clears it in handleData.
							isloading = true;
							
							//添加搜索历史过程
							String str = sp_searchHistory.getString("searchHistoryData", "");
							boolean isExit = false;
							if(!TextUtils.isEmpty(str)){
								String[] strs = str.split(",");
								for (int i = 0; i < strs.length; i++) {
									if(strs[i].equals(searchContent)){
										isExit = true;
									}
								}
							}
							//判断搜索关键词是否已经存在，不存在添加进历史
							if(!isExit){
								StringBuffer sb = new StringBuffer(str);
								sb.append(searchContent + ",");
								
								SharedPreferences.Editor editor = sp_searchHistory.edit();
								editor.putString("searchHistoryData", sb.toString());
								editor.commit();
							}
						}
					} catch (Exception e) {
					}
				}
			};
			textLayout.init(keys, lister);
			textLayout.show();
		}
	}

	//搜索的历史记录
	private void initDataHistorySearch(){
		// Rebuilt from preferences on each touch. Example: stored "a,b,c," splits to a, b, c and
		// is listed as c, b, a, followed by one fixed last entry that the item click treats as
		// clearing history.
		array_historySearch.clear();
		String str = sp_searchHistory.getString("searchHistoryData", "");
		if(!TextUtils.isEmpty(str)){
			String[] strs = str.split(",");
			for (int i = 0; i < strs.length; i++) {
				array_historySearch.add(strs[ strs.length - i -1]);
			}
			// Added only when history exists, so an empty history shows an empty list with no
			// clear entry.
			array_historySearch.add("\u6e05\u9664\u5386\u53f2\u8bb0\u5f55");
		}
		adapter_historySearch.setData(array_historySearch);
	}
	
	
	/**
	 * This handler is given to each SearchPeopleView; message 1001 carries the person id in obj
	 * and the follow state in arg1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:// 人物关注
				//点了之后界面上设置为2
				final String id = (String)msg.obj;
				final int subscribe = msg.arg1;
				trackPeopleID = id;
				trackSubscribe = subscribe;
				mDataLoader_get = new AsyncDataLoaderForGet();
				mDataLoader_get.setCallBackGet(Act_search.this);
				mDataLoader_get.setShowWaitingFlag(false);
				Map<String, String> data_trackList = new HashMap<String, String>();
				data_trackList.put("m", "track");
				data_trackList.put("tagid", id);
				// An arg1 other than 0 or 1 sends the request with no iscancel parameter.
				if (subscribe == 0) {// 0:添加人物关注   1:取消人物关注
					data_trackList.put("iscancel", "0");
				} else if (subscribe == 1) {
					data_trackList.put("iscancel", "1");
				}
				mDataLoader_get.execute(mContext,"track", data_trackList, StaticData.REQUEST_TRACK);
				
				// Before any reply, every result with that id is set to "2" and the panel is
				// redrawn, so the row changes at once.
				for (int i = 0; i < array_people.size(); i++) {
					if(array_people.get(i).getId().equals(id)){
						Peoples_items_search item = array_people.get(i);
						item.setSubscribe("2");
						array_people.set(i, item);
					}
				}
				SearchPeopleView searchPeopleView = new SearchPeopleView(mContext,array_people, handler, false);
				ll_people.removeAllViews();
				ll_people.addView(searchPeopleView);//添加人物view
				break;
			}
		};
	};
	
	OnItemClickListener onItemClickListener_historySearch = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			lv_historySearch.setVisibility(View.GONE);
			// The last row is the entry appended by initDataHistorySearch; clearing empties the
			// stored string but not the in-memory list, which is reloaded on the next touch.
			if(position == array_historySearch.size() -1){//点击了清空历史记录
				SharedPreferences.Editor editor = sp_searchHistory.edit();
				editor.putString("searchHistoryData", "");
				editor.commit();
			}else {//点击某个历史记录进行搜索
				// Any other row searches for that entry; history is not updated since the entry
				// already comes from it.
				et_search.setText(array_historySearch.get(position));
				searchContent = array_historySearch.get(position);
				mDataLoader_get = new AsyncDataLoaderForGet();
				mDataLoader_get.setCallBackGet(Act_search.this);
				Map<String, String> data = new HashMap<String, String>();
				data.put("m", "search");
				data.put("key", array_historySearch.get(position));
				mDataLoader_get.execute(mContext,"search", data, StaticData.REQUEST_SEARCH);	
			}
		}
	};
}
