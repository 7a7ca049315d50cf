/*
 * Shows a paged list of the people the user tracks, fetched with GET requests of type REQUEST_MY
 * into a swipe-menu list inside a pull-to-refresh view. initView builds the views and asks for
 * page 1. Pulling the header reloads from page 1 and pulling the footer asks for the next page;
 * both answers reach handleData, which replaces or extends the list depending on the refresh
 * field. Swiping a row or tapping it saves that row's notice value in sp_notice_myTracked under
 * the person's id, and tapping also opens that person's page.
 */
package cn.vallatro.yuzhi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vallatro.yuzhi.adapter.Adapter_myTracked;
import cn.vallatro.yuzhi.bean.Items_my;
import cn.vallatro.yuzhi.bean.Result_my;
import cn.vallatro.yuzhi.net.AsyncDataLoaderForGet;
import cn.vallatro.yuzhi.util.StaticData;
import cn.vallatro.yuzhi.view.PullToRefreshView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Act_myTracked extends Act_base implements AsyncDataLoaderForGet.ICallBackDataGet,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView mPullToRefreshView;
	private SwipeMenuListView lv;
	private Adapter_myTracked adapter;
	private List<Items_my> array;
	private LinearLayout ll_noRelatedContent;
	/**
	 * Next page to request. It starts at 1, rises by one after each successful answer and drops
	 * back when that answer holds no items.
	 */
	private int page = 1;
	/**
	 * A value of 1 marks a header reload that replaces the list and 2 a footer load that appends.
	 * handleData reads it to choose both the merge and which indicator to stop.
	 */
	private int refresh = 1;
	public static boolean isTrackChanged = false;//用于标识我的收藏中是否取消收藏某人
	private int selectIndex = 0;
	/**
	 * Set on a row tap and cleared in onResume, so the removal check runs only when coming back
	 * from a person's page.
	 */
	private boolean fromPeopleHome=false;

	@Override
	protected void initView() {
		setContentView(R.layout.act_mytracked);
		((TextView) findViewById(R.id.tv_title_newsContent))
				.setText(getResources().getString(R.string.sidebar_myTrack));
		findViewById(R.id.ib_share_newscontent).setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.ib_share_newscontent))
				.setImageResource(R.drawable.icon_search_down);
		findViewById(R.id.ib_share_newscontent).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						intent = new Intent(mContext, Act_search.class);
						startActivity(intent);
					}
				});
		ll_noRelatedContent = (LinearLayout) findViewById(R.id.ll_noRelatedContent_myTrack);
		findViewById(R.id.ib_back_newscontent).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_myTracked);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		array = new ArrayList<Items_my>();
		lv = (SwipeMenuListView) findViewById(R.id.lv_myTracked);
		adapter = new Adapter_myTracked(mContext, array, lv);
		lv.setAdapter(adapter);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x39,
						0x22)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("已读");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

			}
		};
		// set creator
		lv.setMenuCreator(creator);

		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				Items_my bean = array.get(position);
				switch (index) {
				case 0:
					// mark as read: remember the current notice value for this person
					sp_notice_myTracked.edit()
							.putString(array.get(position).getId(),
									array.get(position).getNotice()).commit();
					// The old notice was already saved to preferences above; doing these two steps
					// the other way round would store "0" instead.
					bean.setNotice("0");
					array.set(position, bean);
					adapter.setData(array);
					break;
				}
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				fromPeopleHome=true;
				selectIndex = arg2;
				intent = new Intent(mContext, Act_peopleHome.class);
				intent.putExtra("peopleID", array.get(arg2).getId());
				startActivityForResult(intent, 101);

				// Saves the notice as the swipe action does, but leaves the row's own notice value
				// unchanged.
				sp_notice_myTracked.edit()
						.putString(array.get(arg2).getId(),
								array.get(arg2).getNotice()).commit();
			}
		});

		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(this);
		mDataLoader_get.setShowWaitingFlag(false);
		final Map<String, String> data_index = new HashMap<String, String>();
		data_index.put("m", "my");
		data_index.put("page", String.valueOf(page));
		// This is the first load: page is still 1 and refresh is 1, so handleData replaces the
		// empty list.
		mDataLoader_get.execute(mContext, "my", data_index,
				StaticData.REQUEST_MY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (fromPeopleHome) {
			if (isTrackChanged) {
				// Removes the tapped person locally instead of requesting the list again. Clearing
				// the flag keeps a later return from removing another row.
				array.remove(selectIndex);
				adapter.setData(array);
				isTrackChanged = false;
			}
			fromPeopleHome=false;
		}
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		if (type == StaticData.REQUEST_MY) {
			Result_my bean = (Result_my) result;
			if (bean != null && bean.isSuccess()) {
				if (refresh == 1) {
					array.clear();
					// array now refers to the returned list itself rather than a refilled copy.
					array = bean.getData().getItems();
				} else {
					array.addAll(bean.getData().getItems());
				}
				// Example: page 1 succeeds, so page becomes 2. A footer pull asks for page 2, and
				// if that answer is empty, page goes to 3 and then back to 2 below.
				page++;
				adapter.setData(array);
				findViewById(R.id.ll_loading_myTracked).setVisibility(View.GONE);
				// The no-content view shows only while the list is empty. An empty page is not
				// counted, so the next footer pull asks for the same page again.
				ll_noRelatedContent.setVisibility(array.size() == 0 ? View.VISIBLE : View.GONE);
				if (bean.getData().getItems().size() == 0) {
					page--;
				}
			}

			// Runs even when the request fails or its result is null, so the pulled header or
			// footer stops waiting.
			if (refresh == 1) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. When it is 101, the rows are redrawn from the current
		// data without a new request.
		if (resultCode == 101) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refresh = 2;
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(this);
		mDataLoader_get.setShowWaitingFlag(false);
		final Map<String, String> data_index = new HashMap<String, String>();
		data_index.put("m", "my");
		// Uses page as handleData left it, one past the last page that returned items.
		data_index.put("page", String.valueOf(page));
		mDataLoader_get.execute(mContext, "my", data_index,
				StaticData.REQUEST_MY);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// page is reset before the request is built so the reload starts at the first page.
		page = 1;
		refresh = 1;
		// Each request gets a new loader, set up with this activity as its callback and with the
		// waiting indicator turned off.
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(this);
		mDataLoader_get.setShowWaitingFlag(false);
		final Map<String, String> data_index = new HashMap<String, String>();
		data_index.put("m", "my");
		data_index.put("page", String.valueOf(page));
		mDataLoader_get.execute(mContext, "my", data_index,
				StaticData.REQUEST_MY);
	}
	@Override
	protected boolean finishByGesture() {
		return true;
	}
}
