/*
 * Shows a paged list of apps fetched from the server and opens the tapped item's link in a viewer
 * activity. Loading starts in initView and is repeated by the pull-to-refresh header, which
 * reloads from page 1, and the footer, which loads the next page; all three send the same GET
 * request with the current page. The refresh field records which gesture started a request, so
 * handleData, called back with the parsed result, knows whether to replace or append the list and
 * which indicator to close. Only a successful response moves the shared page field forward.
 */
package cn.vallatro.yuzhi;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.vallatro.yuzhi.adapter.Adapter_apps;
import cn.vallatro.yuzhi.bean.AppsResult;
import cn.vallatro.yuzhi.bean.Items_apps;
import cn.vallatro.yuzhi.net.AsyncDataLoaderForGet;
import cn.vallatro.yuzhi.util.StaticData;
import cn.vallatro.yuzhi.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Act_applications extends Act_base implements PullToRefreshView.OnHeaderRefreshListener,
PullToRefreshView.OnFooterRefreshListener,AsyncDataLoaderForGet.ICallBackDataGet,AdapterView.OnItemClickListener{
	private List<Items_apps> list_newsInfo;
	private Adapter_apps adapter;
	private ListView lv;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * refresh is 1 for a reload that replaces the list and 2 for a pull-up that appends; page is
	 * the next page to request, starting at 1.
	 */
	private int refresh = 1,page = 1;
	private LinearLayout ll_noRelatedContent;
	private String url="'";

	@Override
	protected void initView() {
		setContentView(R.layout.act_applications);

		findViewById(R.id.ib_back_newscontent).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((TextView)findViewById(R.id.tv_title_newsContent)).setText(getResourcesString(R.string.applications));
		findViewById(R.id.ib_share_newscontent).setVisibility(View.INVISIBLE);

		ll_noRelatedContent = (LinearLayout) findViewById(R.id.ll_noRelatedContent_applications);
		lv = (ListView) findViewById(R.id.lv_applications);
		list_newsInfo = new ArrayList<Items_apps>();
		adapter = new Adapter_apps(mContext,list_newsInfo, lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_applications);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// The first load leaves refresh at 1, so its result replaces the list and closes the
		// header indicator.
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(this);
		mDataLoader_get.setShowWaitingFlag(false);
		Map<String, String> data = new HashMap<String, String>();
		data.put("m", "apps");
		data.put("page", page+"");
		mDataLoader_get.execute(mContext, "apps", data, StaticData.REQUEST_APPS);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting page to 1 makes the reply start the list over.
		page = 1;
		refresh = 1;
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(this);
		mDataLoader_get.setShowWaitingFlag(false);
		Map<String, String> data = new HashMap<String, String>();
		data.put("m", "apps");
		data.put("page", page+"");
		mDataLoader_get.execute(mContext, "apps", data, StaticData.REQUEST_APPS);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page is left unchanged because after a successful load it already points at the next
		// page.
		refresh = 2;
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(this);
		mDataLoader_get.setShowWaitingFlag(false);
		Map<String, String> data = new HashMap<String, String>();
		data.put("m", "apps");
		data.put("page", page+"");
		mDataLoader_get.execute(mContext, "apps", data, StaticData.REQUEST_APPS);
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		if (result != null) {
			if (type == StaticData.REQUEST_APPS) {
				AppsResult bean = (AppsResult) result;
				if (bean.isSuccess()) {
					if (refresh == 1) {
						list_newsInfo.clear();
						// The field now refers to the returned list, so the adapter is handed
						// list_newsInfo again below rather than keeping the old reference.
						list_newsInfo = bean.getData().getItems();
					} else {
						list_newsInfo.addAll(bean.getData().getItems());
					}
					// Example: page 1 loads with items, so page becomes 2 and a pull-up requests
					// page 2; if that reply is empty, page goes to 3 and back to 2.
					page ++;
					adapter.setData(list_newsInfo);
					findViewById(R.id.ll_loading_applications).setVisibility(View.GONE);
					// The no-content view shows only while the list is empty. An empty page is not
					// counted, so a later pull-up asks for the same page again.
					ll_noRelatedContent.setVisibility(list_newsInfo.size() == 0 ? View.VISIBLE : View.GONE);
					if(bean.getData().getItems().size() == 0){
						page--;
					}
				}
			}
		}
		// The matching indicator is closed even when success is false or the result is null.
		if (refresh == 1) {
			mPullToRefreshView.onHeaderRefreshComplete();
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped row, used as an index into the same list the adapter was given.
		url = list_newsInfo.get(arg2).getUrl();
		intent = new Intent();        
		intent.setAction(Intent.ACTION_VIEW);    
		Uri content_url = Uri.parse(url);   
		intent.setData(content_url);  
		startActivity(intent);
	}

}
