/*
 * Shows a paged list of "hot" people fetched by GET, with pull-down to reload from page 1 and
 * pull-up to append the next page. `page` holds the next page to request, and `refresh` records
 * whether the pending reply replaces (1) or appends (2). initView and both pull listeners send the
 * same request; handleData applies the reply to `array` and the adapter, then closes the matching
 * refresh indicator. Tapping a row saves its notice under its id in sp_notice_hotTrack and opens
 * that person's home page; a returned result code 101 redraws the list.
 */
package cn.vallatro.yuzhi;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.vallatro.yuzhi.adapter.Adapter_hotTrack;
import cn.vallatro.yuzhi.bean.Items_my;
import cn.vallatro.yuzhi.bean.Result_my;
import cn.vallatro.yuzhi.net.AsyncDataLoaderForGet;
import cn.vallatro.yuzhi.util.StaticData;
import cn.vallatro.yuzhi.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Act_hotTrack extends Act_base implements AsyncDataLoaderForGet.ICallBackDataGet, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener
{
	private ListView						lv;
	private Adapter_hotTrack				adapter;
	/**
	 * Next page to fetch; it is raised after each successful reply, so the first load asks for 1
	 * and the first pull-up asks for 2.
	 */
	private int								page						= 1;
	/**
	 * 1 means a reload that replaces the list, 2 an append; it is set before each request and read
	 * when the reply arrives.
	 */
	private int								refresh						= 1;
	private PullToRefreshView				mPullToRefreshView;
	/**
	 * The list the adapter shows; a reload swaps in a new list object, so adapter.setData is
	 * called after each reply.
	 */
	private List<Items_my>					array;
	private ImageButton						ib_search;
	private LinearLayout					ll_noRelatedContent;

	@Override
	protected void initView()
	{
		setContentView(R.layout.act_hottrack);
		((TextView) findViewById(R.id.tv_title_newsContent)).setText(getResources().getString(R.string.sidebar_hotTrack));

		ib_search = (ImageButton) findViewById(R.id.ib_share_newscontent);
		ib_search.setVisibility(View.VISIBLE);
		ib_search.setImageResource(R.drawable.icon_search_down);
		ib_search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				intent = new Intent(mContext, Act_search.class);
				startActivity(intent);
			}
		});
		ll_noRelatedContent = (LinearLayout) findViewById(R.id.ll_noRelatedContent_hotTrack);
		findViewById(R.id.ib_back_newscontent).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_hotTrack);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		array = new ArrayList<Items_my>();
		lv = (ListView) findViewById(R.id.lv_hottrack);
		adapter = new Adapter_hotTrack(mContext, array, lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// The tapped row's notice is saved under its id before the person page opens.
				sp_notice_hotTrack.edit().putString(array.get(position).getId(), array.get(position).getNotice()).commit();
				intent = new Intent(mContext, Act_peopleHome.class);
				intent.putExtra("peopleID", array.get(position).getId());
				startActivityForResult(intent, 101);
			}
		});
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(this);
		// No waiting dialog is shown; the ll_loading_hotTrack layout covers the screen until the
		// first successful reply hides it.
		mDataLoader_get.setShowWaitingFlag(false);
		Map<String, String> data_index = new HashMap<String, String>();
		data_index.put("m", "hot");
		data_index.put("page", page + "");
		mDataLoader_get.execute(mContext, "hot", data_index, StaticData.REQUEST_HOT);
	}

	@Override
	public void handleData(Message msg, Object result, int flag)
	{
		if (flag == StaticData.REQUEST_HOT)
		{
			Result_my bean = (Result_my) result;
			// A null or failed reply leaves the list and page unchanged, but the refresh indicator
			// below still closes.
			if (bean != null && bean.isSuccess())
			{
				if (refresh == 1)
				{
					// The old list is cleared and replaced by the new page's list, so a reload
					// never mixes old and new rows.
					array.clear();
					array = bean.getData().getItems();
				}
				else
				{
					array.addAll(bean.getData().getItems());
				}
				// For example, after the first load page is 2, so the next pull-up fetches page 2
				// and leaves page at 3.
				page++;
				adapter.setData(array);
				findViewById(R.id.ll_loading_hotTrack).setVisibility(View.GONE);
				// The no-content view shows only while the list is empty. An empty page is not
				// counted, so the next pull-up asks for the same page again.
				ll_noRelatedContent.setVisibility(array.size() == 0 ? View.VISIBLE : View.GONE);
				if (bean.getData().getItems().size() == 0)
				{
					page--;
				}
			}
			// Closes whichever indicator started the request, even after a failed reply, so the
			// spinner does not stay open.
			if (refresh == 1)
			{
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			else
			{
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A returned 101 only redraws the rows already loaded; it does not fetch again.
		if (resultCode == 101)
		{
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// page is left unchanged because it already names the next page to append.
		refresh = 2;
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(this);
		mDataLoader_get.setShowWaitingFlag(false);
		Map<String, String> data_index = new HashMap<String, String>();
		data_index.put("m", "hot");
		data_index.put("page", page + "");
		mDataLoader_get.execute(mContext, "hot", data_index, StaticData.REQUEST_HOT);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// page goes back to 1 so the reload starts from the first page.
		page = 1;
		refresh = 1;
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(this);
		mDataLoader_get.setShowWaitingFlag(false);
		Map<String, String> data_index = new HashMap<String, String>();
		data_index.put("m", "hot");
		data_index.put("page", page + "");
		mDataLoader_get.execute(mContext, "hot", data_index, StaticData.REQUEST_HOT);
	}
}
