/*
 * Shows one person's page: a header with name, picture, up to three tags and a tips text, then the
 * person's articles grouped into one TagListView per date, with buttons to track or untrack the
 * person and to share. initView reads the person id from the intent. It then either draws a stored
 * reply from DBhelperManager_peopleHome at once, or requests page 1 of the "tag" feed. handleData
 * draws each "tag" reply the same way, stores it for the next visit, and also takes the "track"
 * replies. The page and refresh fields carry the paging state between the pull-to-refresh
 * callbacks and handleData, array_date and array_data hold the article groups gathered across
 * pages, and hasTracked and isTracking keep the track button, the stored subscribe flag and the
 * broadcasts in step.
 */
package cn.vallatro.yuzhi;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vallatro.yuzhi.bean.Article_items_tag;
import cn.vallatro.yuzhi.bean.Result_track;
import cn.vallatro.yuzhi.db.DBNullException;
import cn.vallatro.yuzhi.db.DBhelperManager_people;
import cn.vallatro.yuzhi.db.DBhelperManager_peopleHome;
import cn.vallatro.yuzhi.net.AsyncDataLoaderForGet;
import cn.vallatro.yuzhi.util.AsyncImageLoader;
import cn.vallatro.yuzhi.util.StaticData;
import cn.vallatro.yuzhi.view.MyScrollView;
import cn.vallatro.yuzhi.view.PullToRefreshView;
import cn.vallatro.yuzhi.view.TagListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各个人物的首页
 *
 */
public class Act_peopleHome extends Act_base implements AsyncDataLoaderForGet.ICallBackDataGet,
        MyScrollView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    private LinearLayout ll_newsList;
    private ImageView iv_pic, iv_firstDividingLine, iv_secondDividingLine;
    private TextView tv_name, tv_firstTag, tv_secondTag, tv_thirdTag, tv_cotent, tv_expand;
    /**
     * Person id from the "peopleID" intent extra; it keys both database tables and is sent as
     * "tagid" in track requests and as "id" in feed requests.
     */
    private String peopleID;

    private ImageButton ib_track;
    private MyScrollView sv;

    private LinearLayout ll_loading;

    private boolean hasMesure = false;

    private Thread thread;

    private AsyncImageLoader asyncImageLoader;

    private PopupWindow pw_trackCancel;

    private String shareContent;

    private boolean isHide = true;
    private PullToRefreshView mPullToRefreshView;
    private static final int TIME = 20;
    /**
     * True while a track or untrack request is pending. The track button ignores taps while it is
     * set. handleData clears it when the reply comes, whatever it says.
     */
    private boolean isTracking = false;
    /**
     * Whether the person is tracked; it is read from the stored subscribe flag whenever a reply is
     * drawn and flipped by each successful track reply. It decides whether a tap sends a track
     * request or opens the untrack confirmation.
     */
    private boolean hasTracked = false;

    /**
     * Person title, used in the untrack confirmation text and in the add or delete broadcasts.
     */
    private String peopleName = "";
    /**
     * Tips text, passed to the introduction detail screen.
     */
    private String introduction = "";
    /**
     * Share fields are filled while drawing: title and summary from the person's "title" and
     * "tips", the picture from "img", and the article id and title from the last focused article
     * met in drawing order.
     */
    private String shareTitle = "";
    private String shareSummary = "";
    private String sharePicUrl = "";
    private String shareArticleId = "";
    private String shareArticleTitle = "";


    private int maxLines;
    private static final int MAX = 3;

    private String shareUrl = "";


    /**
     * Next page number to request. It starts at 1, is set back to 1 by a header refresh and goes
     * up by one after each reply that parses to the end. A footer refresh asks for the page after
     * the last one shown: loading page 1 leaves 2, a footer asks for 2 and leaves 3.
     */
    private int page = 1;
    /**
     * 1 for a header (first page) load and 2 for a footer (next page) load; it decides whether the
     * gathered lists are reset and which refresh animation is ended.
     */
    private int refresh = 1;
    /**
     * Running text of the articles objects. A header load resets it. A footer load joins the new
     * page on by dropping the old text's closing brace and the new text's opening brace, with a
     * comma between. In the code here it is only written to the log.
     */
    private StringBuffer content = new StringBuffer();

    /**
     * Parallel lists: array_date holds each article group key, and array_data holds that group's
     * JSON array text at the same index. Header loads clear them and footer loads append, so
     * groups from every loaded page are drawn again on each reply.
     */
    private List<String> array_date = new ArrayList<String>();
    private List<String> array_data = new ArrayList<String>();

    @Override
    protected void initView() {
        setContentView(R.layout.act_peoplehome);
        peopleID = getIntent().getStringExtra("peopleID");


        ll_newsList = (LinearLayout) findViewById(R.id.ll_newsList_peopleHome);

        iv_pic = (ImageView) findViewById(R.id.iv_pic_peopleHome);
        tv_name = (TextView) findViewById(R.id.tv_name_peopleHome);
        tv_firstTag = (TextView) findViewById(R.id.tv_firstTag_peopleHome);
        tv_secondTag = (TextView) findViewById(R.id.tv_secondTag_peopleHome);

        tv_thirdTag = (TextView) findViewById(R.id.tv_thirdTag_peopleHome);

        tv_cotent = (TextView) findViewById(R.id.tv_content_peopleHome);
        iv_firstDividingLine = (ImageView) findViewById(R.id.iv_dividingLineFirst_peopleHome);
        iv_secondDividingLine = (ImageView) findViewById(R.id.iv_dividingLineSecond_peopleHome);

        tv_expand = (TextView) findViewById(R.id.tv_expand_peopleHome);

        ib_track = (ImageButton) findViewById(R.id.ib_track_peopleHome);
        sv = (MyScrollView) findViewById(R.id.sv_peopleHome);
        // Scroll positions come back through onScroll, which hides or shows the introduction
        // block.
        sv.setOnScrollListener(this);

        findViewById(R.id.ib_share_newscontent).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Act_home.weiXinType = 1;

                // The first branch shares the focused article's title and adds its id as refid to
                // the link; the other shares the person's tips summary with only the person id in
                // the link.
                if (shareArticleId != "") {
                    shareContent = shareArticleTitle;
                    shareUrl = "http://share.example/app/renwu.php?id=" + peopleID + "&refid=" + shareArticleId;
                } else {
                    shareContent = shareSummary;
                    shareUrl = "http://share.example/app/renwu.php?id=" + peopleID;
                }
                showShare("people", shareTitle, shareContent, shareUrl, sharePicUrl);

            }
        });

        // Both pull directions call back into this activity: pulling down reloads page 1 and
        // pulling up loads the next page.
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_newsList_peopleHome);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        tv_expand.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the introduction detail screen with the full tips text under the
                // "introduction" extra.
                intent = new Intent(mContext, Act_introductionDetail.class);
                intent.putExtra("introduction", introduction);
                startActivity(intent);
            }
        });

        ib_track.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Taps do nothing while a request is pending. With no track yet, a track request
                // with iscancel 0 is sent at once and the button shows the in-progress image. When
                // already tracked, a confirmation popup opens instead, and only its confirm button
                // sends the untrack request.
                if (isTracking == false) {
                    if (hasTracked == false) {

                        mDataLoader_get = new AsyncDataLoaderForGet();
                        mDataLoader_get.setCallBackGet(Act_peopleHome.this);
                        Map<String, String> data_trackList = new HashMap<String, String>();
                        data_trackList.put("m", "track");
                        data_trackList.put("tagid", peopleID);
                        data_trackList.put("iscancel", "0");


                        mDataLoader_get.execute(mContext, "track", data_trackList,
                                StaticData.REQUEST_TRACK);
                        // Set right after the request is started, so further taps are ignored
                        // until handleData clears it.
                        isTracking = true;
                        ib_track.setImageResource(R.drawable.btn_tracking);

                    } else {
                        // A new popup view is inflated on every tap; pw_trackCancel points at the
                        // newest one, which both popup buttons dismiss.
                        RelativeLayout rl_item = (RelativeLayout) LayoutInflater.from(mContext)
                                .inflate(R.layout.view_trackcancel, null);
                        // Alpha 100 of the 0 to 255 range makes the popup background partly
                        // see-through over the page.
                        rl_item.getBackground().setAlpha(100);
                        TextView tv_title = (TextView) rl_item.findViewById(R.id.tv_title_trackCancel);
                        Button btn_trackCancel = (Button) rl_item.findViewById(R.id.btn_trackCancel_trackCancel);
                        Button btn_cancel = (Button) rl_item.findViewById(R.id.btn_cancel_trackCancel);

                        // The title is built as the first string, the quote string, the person's
                        // name, the quote string again and the second string.
                        tv_title.setText(getResources().getString(R.string.title_trackCancel_first) +
                                getResources().getString(R.string.yinhao) +
                                peopleName +
                                getResources().getString(R.string.yinhao) +
                                getResources().getString(R.string.title_trackCancel_second));

                        btn_cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                pw_trackCancel.dismiss();
                            }
                        });

                        btn_trackCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The popup closes before the untrack request goes out; the button
                                // image stays as it is until handleData sets it from the reply.
                                pw_trackCancel.dismiss();
                                mDataLoader_get = new AsyncDataLoaderForGet();
                                mDataLoader_get.setCallBackGet(Act_peopleHome.this);
                                Map<String, String> data_trackList = new HashMap<String, String>();
                                data_trackList.put("m", "track");
                                data_trackList.put("tagid", peopleID);
                                data_trackList.put("iscancel", "1");

                                mDataLoader_get.execute(mContext, "track", data_trackList,
                                        StaticData.REQUEST_TRACK);
                                // Blocks further taps until the untrack reply arrives.
                                isTracking = true;
                            }
                        });


                        // The popup fills the screen and is shown at the top of the root layout
                        // ll_all.
                        pw_trackCancel = new PopupWindow(rl_item, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        pw_trackCancel.showAtLocation((View) findViewById(R.id.ll_all), Gravity.TOP, 0, 0);
                    }
                }

            }
        });

        asyncImageLoader = new AsyncImageLoader(mContext);

        ll_loading = (LinearLayout) findViewById(R.id.ll_loading_peopleHome);


        // A stored reply for this person is drawn at once with no network wait; otherwise page 1
        // is requested and drawn when handleData receives it.
        if (DBhelperManager_peopleHome.getInstance(mContext).isExitPeople_ID(peopleID)) {
            DBhelperManager_peopleHome.peopleHome home = DBhelperManager_peopleHome.getInstance(mContext).inquiry(peopleID);
            try {
                JSONObject jsonObject = new JSONObject(home.getRESULT());
                // The value is not used, but getBoolean throws when "success" is missing or not a
                // boolean, and that skips the rest of the drawing.
                jsonObject.getBoolean("success");

                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject items = data.getJSONObject("items");
                JSONObject people = items.getJSONObject("people");

                tv_name.setText(people.getString("title"));
                peopleName = people.getString("title");

                // This value is also discarded, so the line only checks that "subscribe" is
                // present. The icon follows the flag stored in DBhelperManager_people, and when
                // that flag is neither "1" nor "0" the icon and hasTracked stay as they are.
                people.getString("subscribe");
                if (DBhelperManager_people.getInstance(mContext).inquiry(peopleID).getSUBSCRIBE().equals("1")) {
                    hasTracked = true;
                    ib_track.setImageResource(R.drawable.btn_tracked);
                } else if (DBhelperManager_people.getInstance(mContext).inquiry(peopleID).getSUBSCRIBE().equals("0")) {
                    hasTracked = false;
                    ib_track.setImageResource(R.drawable.btn_track);
                }


                sharePicUrl = people.getString("img");
                final String imageUrl = people.getString("img");

                // The view is tagged with its URL. When loadDrawable returns a drawable it is
                // shown at once; on null the loading placeholder is shown, and the callback sets
                // the image when it is called.
                iv_pic.setTag(imageUrl);
                Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, getPicName(imageUrl), new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        if (iv_pic != null) {
                            iv_pic.setImageDrawable(imageDrawable);
                        }
                    }
                });
                if (cachedImage == null) {
                    iv_pic.setImageResource(R.drawable.photo_loading);
                } else {
                    iv_pic.setImageDrawable(cachedImage);
                }


                shareTitle = people.getString("title");
                // Square brackets are removed and the rest is split on commas, and then each part
                // loses its first and last character, the quotes. For example ["a","b"] becomes
                // "a","b", then "a" and "b", then a and b.
                String label = people.getString("label");

                label = label.replaceAll("\\[", "");
                label = label.replaceAll("\\]", "");

                if (!label.equals("")) {
                    String[] labels = label.split(",");
                    if (labels.length > 0) {
                        tv_firstTag.setText(labels[0].substring(1, labels[0].length() - 1));
                    }
                    // The second and third tags, each with the divider before it, appear only when
                    // that part exists and is not empty.
                    if (labels.length > 1 && !labels[1].equals("")) {
                        tv_secondTag.setText(labels[1].substring(1, labels[1].length() - 1));
                        iv_firstDividingLine.setVisibility(View.VISIBLE);
                    }
                    if (labels.length > 2 && !labels[2].equals("")) {
                        tv_thirdTag.setText(labels[2].substring(1, labels[2].length() - 1));
                        iv_secondDividingLine.setVisibility(View.VISIBLE);
                    }
                }

                tv_cotent.setText(people.getString("tips"));
                introduction = people.getString("tips");

                shareSummary = people.getString("tips");

                // The same "items" object holds both the person and the articles, keyed by group.
                JSONObject items_article = data.getJSONObject("items");


                // A header load resets the running text and both group lists; a footer load joins
                // the new page's articles onto the running text and leaves the lists to grow.
                if (refresh == 1) {
                    content.setLength(0);
                    array_date.clear();
                    array_data.clear();
                    content.append(items_article.getJSONObject("articles").toString());
                } else {

                    // Example: running text {"x":1} and new page {"y":2} give {"x":1,"y":2}.
                    content.deleteCharAt(content.length() - 1);

                    StringBuffer sb = new StringBuffer(items_article.getJSONObject("articles").toString());
                    sb.deleteCharAt(0);

                    content.append(",");
                    content.append(sb.toString());
                }

                Log.e("articles", content.toString());

                // Group keys are read from the parsed object, in the order the text gives them, and
                // stored in reverse. For example, {"A|1":[{"id":"7"}],"B|2":[{"id":"8"}]} gives
                // B|2, A|1. An empty object has no keys.
                JSONArray names = items_article.getJSONObject("articles").names();
                String[] str_date = new String[names == null ? 0 : names.length()];
                for (int i = 0; i < str_date.length; i++) {
                    str_date[str_date.length - i - 1] = names.getString(i);
                }

                // On a footer load the new page's reversed keys go after those of earlier pages.
                for (int i = 0; i < str_date.length; i++) {

                    array_date.add(str_date[i]);
                }
                // Arrays are fetched by key from a fresh parse of the articles text, so each
                // group's array text lands in array_data at the same index as its key in
                // array_date.
                JSONObject articles = new JSONObject(items_article.getString("articles"));
                for (int i = 0; i < str_date.length; i++) {
                    JSONArray jsonArray = articles.getJSONArray(str_date[i]);
                    array_data.add(jsonArray.toString());

                }

                for (int i = 0; i < array_date.size(); i++) {
                    Log.e("kkl", array_date.get(i) + "---" + array_data.get(i));
                }

                // 获取所有的时间
                String[] dates = new String[array_date.size()];
                for (int i = 0; i < array_date.size(); i++) {
                    // The date is the part of each key before the first "|", so "A|1" and "A|2"
                    // both give A. dates keeps one entry per key, so dates[j] lines up with
                    // array_date[j] in the loop below.
                    dates[i] = array_date.get(i).split("\\|")[0];
                }
                List<String> data1 = new ArrayList<String>();
                // Duplicates are dropped and the first appearance is kept: A, A, B gives A, B.
                for (int i = 0; i < dates.length; i++) {
                    if (!data1.contains(dates[i])) {
                        data1.add(dates[i]);
                    }
                }

                String[] date = new String[data1.size()];
                for (int i = 0; i < data1.size(); i++) {
                    date[i] = data1.get(i);
                }

                for (int i = 0; i < date.length; i++) {
                    Log.e("date", date[i]);
                }

                // 对时间进行排序
                Arrays.sort(date, new ComparatorByDate());

                // Every reply redraws the whole list from the gathered groups, so the old views
                // are removed first.
                ll_newsList.removeAllViews();

                List<Article_items_tag> array = new ArrayList<Article_items_tag>();
                // Each distinct date gets one TagListView holding the articles of every group with
                // that date, from any loaded page, in key order. With keys A|1, B|1, A|2, the A
                // view gets the articles of A|1 and then A|2.
                for (int i = 0; i < date.length; i++) {
                    // The same list object is cleared and refilled for each date before it is
                    // passed to the next TagListView.
                    array.clear();
                    // 对重复的时间添加
                    for (int j = 0; j < array_date.size(); j++) {
                        // A key joins the one group whose value is its part before the first "|".
                        if (dates[j].equals(date[i])) {
                            JSONArray jsonArray = new JSONArray(array_data.get(j));
                            // 相同时间：放入相同时间的
                            int length = jsonArray.length();
                            for (int k = 0; k < length; k++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(k);

                                Article_items_tag article_items = new Article_items_tag();
                                article_items.setCreate(jsonObject2.getString("create"));
                                article_items.setId(jsonObject2.getString("id"));
                                article_items.setTitle(jsonObject2.getString("title"));
                                // optBoolean gives false when "focus" is missing or cannot be read
                                // as a boolean, so only articles marked true count as focused.
                                if (jsonObject2.optBoolean("focus")) {
                                    article_items.focus = true;
                                } else {
                                    article_items.focus = false;
                                }

                                array.add(article_items);

                                // Each focused article overwrites the share fields, so the last
                                // one in drawing order is what gets shared.
                                if (article_items.focus) {
                                    shareArticleId = article_items.getId();
                                    shareArticleTitle = article_items.getTitle();
                                }

                            }
                        }
                    }
                    TagListView tagListView = new TagListView(mContext, array, false, peopleID, date[i]);
                    ll_newsList.addView(tagListView);
                }
                // 响应的接口中的page+1;
                page++;
                // The stored-reply path ends the refresh animation that matches its mode itself.
                if (refresh == 1) {
                    mPullToRefreshView.onHeaderRefreshComplete();
                } else {
                    mPullToRefreshView.onFooterRefreshComplete();
                }

            } catch (JSONException e) {
                // A parse failure leaves whatever was drawn up to that point; the loading view is
                // still hidden afterwards.
                e.printStackTrace();
            }
            ll_loading.setVisibility(View.GONE);
            // By this point page has become 2; onHeaderRefresh sets it back to 1, so a header
            // refresh started here reloads the first page rather than the second.
            mPullToRefreshView.autoRefresh();
        } else {
            // The first-page request is sent without the waiting indicator; ll_loading stays
            // visible until handleData hides it.
            mDataLoader_get = new AsyncDataLoaderForGet();
            mDataLoader_get.setCallBackGet(this);
            mDataLoader_get.setShowWaitingFlag(false);
            Map<String, String> data_trackList = new HashMap<String, String>();
            data_trackList.put("m", "tag");
            data_trackList.put("id", peopleID);
            data_trackList.put("page", page + "");
            mDataLoader_get.execute(mContext, "tag", data_trackList, StaticData.REQUEST_TAG);
        }


        findViewById(R.id.ib_back_newscontent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both this button and the system back key finish with result code 101.
                Act_peopleHome.this.setResult(101);
                finish();

            }
        });


    }


    /**
     * Receives the reply of each request started here, and type tells which request it was. A
     * "tag" reply is first saved whole for this person, so the next visit takes the stored path in
     * initView, and is then drawn the same way as there. A "track" reply updates the tracking
     * state, the icon and the stored flag.
     */
    @Override
    public void handleData(Message msg, Object result, int type) {
        if (result != null && type == StaticData.REQUEST_TAG) {
            try {
                try {
                    // The raw reply is stored before any parsing; a DBNullException from the
                    // insert is only logged and drawing goes on.
                    DBhelperManager_peopleHome.getInstance(mContext).insertDate(new DBhelperManager_peopleHome.peopleHome(peopleID, (String) result));
                } catch (DBNullException e) {
                    e.printStackTrace();
                }
                JSONObject jsonObject = new JSONObject((String) result);
                jsonObject.getBoolean("success");

                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject items = data.getJSONObject("items");
                JSONObject people = items.getJSONObject("people");

                tv_name.setText(people.getString("title"));
                peopleName = people.getString("title");

                // The person row, with the subscribe flag from this reply, is stored first and
                // then read back, so the icon and hasTracked follow the stored value.
                String subscribe = people.getString("subscribe");
                try {
                    DBhelperManager_people.getInstance(mContext).insertDate(new DBhelperManager_people.peopleDB(peopleID,
                            people.getString("label"),
                            people.getString("title"),
                            people.getString("img"), subscribe));
                } catch (DBNullException e) {
                    e.printStackTrace();
                }

                if (DBhelperManager_people.getInstance(mContext).inquiry(peopleID).getSUBSCRIBE().equals("1")) {
                    this.hasTracked = true;
                    ib_track.setImageResource(R.drawable.btn_tracked);
                } else if (DBhelperManager_people.getInstance(mContext).inquiry(peopleID).getSUBSCRIBE().equals("0")) {
                    this.hasTracked = false;
                    ib_track.setImageResource(R.drawable.btn_track);
                }


                // Same image and tag handling as in initView.
                sharePicUrl = people.getString("img");
                final String imageUrl = people.getString("img");

                iv_pic.setTag(imageUrl);
                Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, getPicName(imageUrl), new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        if (iv_pic != null) {
                            iv_pic.setImageDrawable(imageDrawable);
                        }
                    }
                });
                if (cachedImage == null) {
                    iv_pic.setImageResource(R.drawable.photo_loading);
                } else {
                    iv_pic.setImageDrawable(cachedImage);
                }


                shareTitle = people.getString("title");
                String label = people.getString("label");

                label = label.replaceAll("\\[", "");
                label = label.replaceAll("\\]", "");

                if (!label.equals("")) {
                    String[] labels = label.split(",");
                    if (labels.length > 0) {
                        tv_firstTag.setText(labels[0].substring(1, labels[0].length() - 1));
                    }
                    if (labels.length > 1 && !labels[1].equals("")) {
                        tv_secondTag.setText(labels[1].substring(1, labels[1].length() - 1));
                        iv_firstDividingLine.setVisibility(View.VISIBLE);
                    }
                    if (labels.length > 2 && !labels[2].equals("")) {
                        tv_thirdTag.setText(labels[2].substring(1, labels[2].length() - 1));
                        iv_secondDividingLine.setVisibility(View.VISIBLE);
                    }
                }

                tv_cotent.setText(people.getString("tips"));
                introduction = people.getString("tips");

                shareSummary = people.getString("tips");


                JSONObject items_article = data.getJSONObject("items");

                // Same paging rule as the stored-reply path: a header load resets the running text
                // and the group lists, and a footer load appends to them.
                if (refresh == 1) {
                    content.setLength(0);
                    array_date.clear();
                    array_data.clear();
                    content.append(items_article.getJSONObject("articles").toString());
                } else {

                    content.deleteCharAt(content.length() - 1);

                    StringBuffer sb = new StringBuffer(items_article.getJSONObject("articles").toString());
                    sb.deleteCharAt(0);

                    content.append(",");
                    content.append(sb.toString());
                }

                Log.e("articles", content.toString());

                // Same keys as the cached path, read from the parsed object and reversed.
                JSONArray names = items_article.getJSONObject("articles").names();
                String[] str_date = new String[names == null ? 0 : names.length()];
                for (int i = 0; i < str_date.length; i++) {
                    str_date[str_date.length - i - 1] = names.getString(i);
                }

                for (int i = 0; i < str_date.length; i++) {

                    array_date.add(str_date[i]);
                }
                JSONObject articles = new JSONObject(items_article.getString("articles"));
                for (int i = 0; i < str_date.length; i++) {
                    JSONArray jsonArray = articles.getJSONArray(str_date[i]);
                    array_data.add(jsonArray.toString());

                }

                for (int i = 0; i < array_date.size(); i++) {
                    Log.e("kkl", array_date.get(i) + "---" + array_data.get(i));
                }

                // 获取所有的时间
                String[] dates = new String[array_date.size()];
                for (int i = 0; i < array_date.size(); i++) {
                    dates[i] = array_date.get(i).split("\\|")[0];
                }
                List<String> data1 = new ArrayList<String>();
                for (int i = 0; i < dates.length; i++) {
                    if (!data1.contains(dates[i])) {
                        data1.add(dates[i]);
                    }
                }

                String[] date = new String[data1.size()];
                for (int i = 0; i < data1.size(); i++) {
                    date[i] = data1.get(i);
                }

                for (int i = 0; i < date.length; i++) {
                    Log.e("date", date[i]);
                }

                // 对时间进行排序
                Arrays.sort(date, new ComparatorByDate());

                ll_newsList.removeAllViews();

                List<Article_items_tag> array = new ArrayList<Article_items_tag>();
                // Grouping by date and drawing one TagListView per date work as in initView, over
                // all pages gathered so far.
                for (int i = 0; i < date.length; i++) {
                    array.clear();
                    // 对重复的时间添加
                    for (int j = 0; j < array_date.size(); j++) {
                        if (dates[j].equals(date[i])) {
                            JSONArray jsonArray = new JSONArray(array_data.get(j));
                            // 相同时间：放入相同时间的
                            int length = jsonArray.length();
                            for (int k = 0; k < length; k++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(k);

                                Article_items_tag article_items = new Article_items_tag();
                                article_items.setCreate(jsonObject2.getString("create"));
                                article_items.setId(jsonObject2.getString("id"));
                                article_items.setTitle(jsonObject2.getString("title"));
                                if (jsonObject2.optBoolean("focus")) {
                                    article_items.focus = true;
                                } else {
                                    article_items.focus = false;
                                }

                                array.add(article_items);

                                if (article_items.focus) {
                                    shareArticleId = article_items.getId();
                                    shareArticleTitle = article_items.getTitle();
                                }

                            }
                        }
                    }
                    TagListView tagListView = new TagListView(mContext, array, false, peopleID, date[i]);
                    ll_newsList.addView(tagListView);
                }


                // 响应的接口中的page+1;
                page++;


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The loading view is hidden for every non-null "tag" reply, whether or not it parsed.
            ll_loading.setVisibility(View.GONE);
        } else if (type == StaticData.REQUEST_TRACK) {
            // A null result falls into the failure branch below.
            Result_track bean = (Result_track) result;
            // The icon, hasTracked and the stored flag flip according to hasTracked, so each
            // successful request toggles the state once. On failure the server message is shown,
            // the icon shows the state again and the button takes taps.
            if (bean != null && bean.isSuccess() == true) {
                // Both static flags are set on every successful reply, whichever way the state
                // moved.
                Act_home.isTracked = true;

                Act_myTracked.isTrackChanged = true;

                // Example: hasTracked false and a success reply give the tracked image, hasTracked
                // true, stored flag "1" and an add broadcast; the reverse case stores "0" and
                // broadcasts a delete.
                if (hasTracked == false) {
                    ib_track.setImageResource(R.drawable.btn_tracked);
                    hasTracked = true;
                    DBhelperManager_people.getInstance(mContext).update_subscribe(peopleID, "1");
                    updatePeoplesByBroadCast(true);
                } else {
                    ib_track.setImageResource(R.drawable.btn_track);
                    hasTracked = false;
                    DBhelperManager_people.getInstance(mContext).update_subscribe(peopleID, "0");
                    updatePeoplesByBroadCast(false);
                }
                isTracking = false;
            } else {
                // A null result shows no message; only the icon and the tap lock are restored.
                if (bean != null) {
                    showToast(bean.getMessage());
                }
                ib_track.setImageResource(hasTracked ? R.drawable.btn_tracked : R.drawable.btn_track);
                isTracking = false;
            }
        }
        // Ends the refresh animation that started a page load, also when its reply is lost or
        // cannot be read.
        if (type == StaticData.REQUEST_TAG) {
            // The refresh mode set by the pull callback decides whether the header or the footer
            // animation ends.
            if (refresh == 1) {
                mPullToRefreshView.onHeaderRefreshComplete();
            } else {
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }

    }

    /**
     * 发送人物关注增加或取消的广播
     *
     * @param isAdd
     */
    private void updatePeoplesByBroadCast(boolean isAdd) {
        // Both extras are one-element lists, holding this person's id and name, and the action
        // tells an add from a delete.
        ArrayList<String> peopleIds = new ArrayList<String>();
        peopleIds.add(peopleID);
        ArrayList<String> peopleNames = new ArrayList<String>();
        peopleNames.add(peopleName);
        Intent intent = new Intent();
        intent.putStringArrayListExtra("key_people_id", peopleIds);
        intent.putStringArrayListExtra("key_people_name", peopleNames);
        if (isAdd) {
            intent.setAction("action.broadcast.people.add");
        } else {
            intent.setAction("action.broadcast.people.del");
        }
        sendBroadcast(intent);
    }

    @Override
    public void onScroll(int scrollY) {
        // The block hides once the scroll passes 10 and shows again only at 0. Between 1 and 10 it
        // keeps its current state, so it does not toggle on every small movement near the top.
        if (scrollY > 10) {
            findViewById(R.id.rl_introduction_peopleHome).setVisibility(View.GONE);
        } else if (scrollY == 0) {
            findViewById(R.id.rl_introduction_peopleHome).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header refresh restarts from page 1 with refresh 1, so handleData clears the gathered
        // groups before drawing.
        page = 1;
        refresh = 1;
        mDataLoader_get = new AsyncDataLoaderForGet();
        mDataLoader_get.setCallBackGet(this);
        mDataLoader_get.setShowWaitingFlag(false);
        Map<String, String> data_trackList = new HashMap<String, String>();
        data_trackList.put("m", "tag");
        data_trackList.put("id", peopleID);
        data_trackList.put("page", page + "");
        mDataLoader_get.execute(mContext, "tag", data_trackList, StaticData.REQUEST_TAG);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // A footer refresh keeps page, which already points past the last loaded page, and sets
        // refresh 2 so the reply is appended to the gathered groups.
        refresh = 2;
        mDataLoader_get = new AsyncDataLoaderForGet();
        mDataLoader_get.setCallBackGet(this);
        mDataLoader_get.setShowWaitingFlag(false);
        Map<String, String> data_trackList = new HashMap<String, String>();
        data_trackList.put("m", "tag");
        data_trackList.put("id", peopleID);
        data_trackList.put("page", page + "");
        mDataLoader_get.execute(mContext, "tag", data_trackList, StaticData.REQUEST_TAG);
    }

    @Override
    public void onBackPressed() {
        // Same result code 101 as the on-screen back button.
        setResult(101);
        super.onBackPressed();
    }

    @Override
    protected boolean finishByGesture() {
        return true;
    }
}
