/*
 * Shows the user's feedback thread as a chat list and lets them send new feedback. Comment pages
 * are fetched from the "comment" endpoint through AsyncDataLoaderForGet. handleData flattens each
 * comment and its replies into Messge rows in datas, which the adapter from setadapter draws as
 * own or reply bubbles. Pulling down reloads page 1 and replaces the list; pulling up fetches the
 * next page and appends to it. The shared page and refresh fields tell handleData which case it is
 * handling. Sending calls "addcomment" and, on success, appends the sent text locally without
 * refetching.
 */
package cn.vallatro.yuzhi;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vallatro.yuzhi.bean.Items_comment;
import cn.vallatro.yuzhi.bean.Messge;
import cn.vallatro.yuzhi.bean.ReplyItem;
import cn.vallatro.yuzhi.bean.Result_comment;
import cn.vallatro.yuzhi.net.AsyncDataLoaderForGet;
import cn.vallatro.yuzhi.util.StaticData;
import cn.vallatro.yuzhi.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_feedback extends Act_base implements AsyncDataLoaderForGet.ICallBackDataGet,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	private EditText et_content;
	/**
	 * Holds the latest text seen by onTextChanged; afterTextChanged reads it to choose the send
	 * icon.
	 */
	private CharSequence inputCount_content;
	/**
	 * Next page to request: raised after each successful load and reset to 1 by a header refresh.
	 */
	private int page = 1;
	ArrayList<Messge> datas;
	ListView mListView;
	/**
	 * 1 means a header reload (clear datas first); 2 means a footer load (append).
	 */
	private int refresh = 1;
	/**
	 * Keeps the last sent text so the success branch can show it after the input field has been
	 * cleared.
	 */
	private String content = "";

	@Override
	protected void initView() {
		setContentView(R.layout.act_feedback);
		findViewById(R.id.ib_back_newscontent).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.tv_title_newsContent))
				.setText(getResourcesString(R.string.feedback));
		// INVISIBLE hides the share button but keeps its space in the title bar.
		findViewById(R.id.ib_share_newscontent).setVisibility(View.INVISIBLE);
		et_content = (EditText) findViewById(R.id.tv_content_feedback);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_feedback);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		datas = new ArrayList<Messge>();
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(Act_feedback.this);
		// No waiting dialog; instead, ll_loading_feedback is hidden when a comment result arrives.
		mDataLoader_get.setShowWaitingFlag(false);
		Map<String, String> data_index = new HashMap<String, String>();
		data_index.put("m", "comment");
		data_index.put("page", page + "");
		mDataLoader_get.execute(mContext, "comment", data_index,
				StaticData.REQUEST_COMMENT);
		mListView = (ListView) findViewById(R.id.lv_feedback);
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(getResources().getColor(R.color.bg_default));
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				inputCount_content = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Relies on onTextChanged having stored the text first; typing "a" shows send, and
				// deleting it back to empty shows send_disable.
				if (inputCount_content.length() > 0)
					((ImageButton) findViewById(R.id.ib_send_feedback))
							.setImageResource(R.drawable.send);
				else
					((ImageButton) findViewById(R.id.ib_send_feedback))
							.setImageResource(R.drawable.send_disable);

			}
		});
		findViewById(R.id.ib_send_feedback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				content = et_content.getText().toString();
				// Empty input sends nothing. The field is cleared as soon as the request starts,
				// not when the reply arrives, which is why content keeps the text.
				if(!TextUtils.isEmpty(content)){
					mDataLoader_get = new AsyncDataLoaderForGet();
					mDataLoader_get.setCallBackGet(Act_feedback.this);
					Map<String,String> data = new HashMap<String, String>();
					data.put("m", "addcomment");
					data.put("content", content);
					mDataLoader_get.execute(mContext, "addcomment", data, StaticData.REQUEST_ADDCOMMENT);
					et_content.setText("");
				}
			}
		});
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		// Comment pages arrive as a parsed Result_comment, while the addcomment reply arrives as a
		// raw JSON string parsed below.
		if (result != null && type == StaticData.REQUEST_COMMENT) {
			Result_comment bean = (Result_comment) result;
			if (bean.isSuccess()) {
				if (refresh == 1)
					datas.clear();
				List<Items_comment> items = bean.getData().getItems();
				// Comments are walked last to first, and each comment's replies follow it, also
				// last to first; items [A, B], where B has replies [r1, r2], become rows B, r2,
				// r1, A.
				for (int i =  items.size() - 1; i >= 0; i--) {
					Items_comment item = items.get(i);
					Messge messge = new Messge();
					messge.createTime = item.getCreate();
					messge.fromSelf = true;
					messge.msg = item.getContent();
					datas.add(messge);
					List<ReplyItem> replyItems = item.getReply();
					for(int j = replyItems.size()-1;j>=0;j--){
						ReplyItem replyItem = replyItems.get(j);
						Messge messge1 = new Messge();
						messge1.createTime = replyItem.getCreate();
						messge1.fromSelf = false;
						messge1.msg = replyItem.getContent();
						datas.add(messge1);
					}
				}
				// page advances only on success, so a failed load asks for the same page again on
				// the next pull.
				page++;
				// A new adapter is set on each load, and the list then jumps to the last row.
				setadapter();
				mListView.setSelection(datas.size() - 1);
				// Ends whichever pull animation started this request, as chosen by refresh.
				if (refresh == 1)
					mPullToRefreshView.onHeaderRefreshComplete();
				else
					mPullToRefreshView.onFooterRefreshComplete();
			}
			// The loading view is hidden for any non-null comment result, whether or not it
			// succeeded.
			findViewById(R.id.ll_loading_feedback).setVisibility(View.GONE);
		}else if(result != null && type == StaticData.REQUEST_ADDCOMMENT){
			try {
				JSONObject jsonObject = new JSONObject((String) result);
				boolean success = jsonObject.getBoolean("success");
				String message = jsonObject.getString("message");
				if(success){
					// The new row is stamped with the device's local time, not a server time.
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm");
					String date = sDateFormat.format(new Date());
					Messge messge1 = new Messge();
					messge1.createTime = date;
					messge1.fromSelf = true;
					messge1.msg = content;
					datas.add(messge1);
					setadapter();
					mListView.setSelection(datas.size() - 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new adapter over datas. getItem returns null and getItemId returns 0, so only
	 * getCount and getView carry data.
	 */
	private void setadapter() {
		mListView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder holder;
				// Recycled rows bring their ViewHolder in the tag, so the child lookups run once
				// per inflated row.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(Act_feedback.this)
							.inflate(R.layout.dialog_list_item, null);
					holder.layout1 = (LinearLayout) convertView
							.findViewById(R.id.layout1);
					holder.layout2 = (RelativeLayout) convertView
							.findViewById(R.id.layout2);
					holder.msgTime = (TextView) convertView
							.findViewById(R.id.msgTime);
					holder.content1 = (TextView) convertView
							.findViewById(R.id.content1);
					holder.content2 = (TextView) convertView
							.findViewById(R.id.content2);
					holder.photo2 = (ImageView) convertView
							.findViewById(R.id.photo2);
					holder.delBt = (ImageView) convertView
							.findViewById(R.id.delBt);
					convertView.setTag(holder);
				} else
					holder = (ViewHolder) convertView.getTag();

				Messge msg = datas.get(position);
				holder.msgTime.setText(msg.createTime);
				// Every field is set on each call because rows are reused. The delete icon is
				// always hidden; own messages show layout2 with content2, and replies show layout1
				// with content1.
				holder.delBt.setVisibility(View.GONE);
				if (msg.fromSelf) {
					holder.layout1.setVisibility(View.GONE);
					holder.layout2.setVisibility(View.VISIBLE);
					holder.content2.setText(msg.msg);
				} else {
					holder.layout1.setVisibility(View.VISIBLE);
					holder.layout2.setVisibility(View.GONE);
					holder.content1.setText(msg.msg);
				}
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return datas.size();
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Setting refresh to 1 makes handleData clear datas before adding page 1.
		page = 1;
		refresh = 1;
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(Act_feedback.this);
		mDataLoader_get.setShowWaitingFlag(false);
		Map<String, String> data_index = new HashMap<String, String>();
		data_index.put("m", "comment");
		data_index.put("page", page + "");
		mDataLoader_get.execute(mContext, "comment", data_index,
				StaticData.REQUEST_COMMENT);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page is left alone because it already points one past the last page loaded.
		refresh = 2;
		mDataLoader_get = new AsyncDataLoaderForGet();
		mDataLoader_get.setCallBackGet(Act_feedback.this);
		mDataLoader_get.setShowWaitingFlag(false);
		Map<String, String> data_index = new HashMap<String, String>();
		data_index.put("m", "comment");
		data_index.put("page", page + "");
		mDataLoader_get.execute(mContext, "comment", data_index,
				StaticData.REQUEST_COMMENT);
	}

	/**
	 * Cached in each row's tag to avoid repeated findViewById calls.
	 */
	private static class ViewHolder {
		public LinearLayout layout1;
		public RelativeLayout layout2;
		public TextView msgTime;
		public TextView content1;
		public TextView content2;
		public ImageView photo2;
		public ImageView delBt;
	}
}
