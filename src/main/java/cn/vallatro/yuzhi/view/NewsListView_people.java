/*
 * Builds a vertical list of one person's news grouped under date headers. The constructor sorts
 * the date entries with Act_base.ComparatorByDate and then splits each entry into date, weekday
 * and time parts. initView adds one header per entry, in that sorted order, and each header holds
 * every news item whose news date matches it. Rows show the title, source, time and an optional
 * preview image, grey the title once the news id is recorded, and on tap open the article screen
 * for the person given to the constructor.
 */
package cn.vallatro.yuzhi.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vallatro.yuzhi.Act_base;
import cn.vallatro.yuzhi.Act_newContent;
import cn.vallatro.yuzhi.R;
import cn.vallatro.yuzhi.bean.Items_newsList;
import cn.vallatro.yuzhi.db.DBhelperManager_news;
import cn.vallatro.yuzhi.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsListView_people extends LinearLayout {
	private Context mContext;
	private List<Items_newsList> array;
	private List<String> week, time;
	/**
	 * date is an array sized to the constructor's list, and week and time are lists filled in the
	 * same order, so index i of all three describes one header.
	 */
	private String[] date;
	private AsyncImageLoader asyncImageLoader;
	private String peopleID;

	public NewsListView_people(Context mContext, List<Items_newsList> array,
			List<String> date, String peopleID) {
		super(mContext);
		this.mContext = mContext;
		this.array = array;
		this.week = new ArrayList<String>();
		this.time = new ArrayList<String>();
		this.date = new String[date.size()];
		this.peopleID = peopleID;
		this.asyncImageLoader = new AsyncImageLoader(mContext);
		// Sorts the caller's list in place, so the caller also sees the new order. Sorting before
		// splitting makes the headers follow the comparator's order.
		Collections.sort(date, new Act_base.ComparatorByDate());
		// Each entry needs at least one "|". A missing time part is stored as a single space so
		// the indexes stay aligned.
		for (int i = 0; i < date.size(); i++) {
			String[] strs = date.get(i).split("\\|");
			this.date[i] = strs[0];
			this.week.add(strs[1]);
			if (strs.length == 3) {
				this.time.add(strs[2]);
			} else {
				this.time.add(" ");
			}
		}
		initView();
	}

	/**
	 * With a zero-length date array, initView adds no headers, so array, week and time are never
	 * read on this path.
	 */
	public NewsListView_people(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.date = new String[0];
		initView();
	}

	private void initView() {
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < date.length; i++) {
			LinearLayout item = (LinearLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.view_newlisttitle_home, null);
			TextView tv_date = (TextView) item
					.findViewById(R.id.tv_date_newsListTitle);
			TextView tv_time = (TextView) item
					.findViewById(R.id.tv_time_newsListTitle);
			LinearLayout ll_newsList = (LinearLayout) item
					.findViewById(R.id.ll_newsList_newsListTitle);
			tv_date.setText(date[i] + " " + week.get(i));
			tv_time.setText(time.get(i));
			for (int j = 0; j < array.size(); j++) {
				final Items_newsList bean = array.get(j);
				// Every item is checked against each header; an item whose news date matches no
				// header is not shown.
				if (bean.getNewsdate().equals(date[i])) {
					LinearLayout ll_item = (LinearLayout) LayoutInflater
							.from(mContext).inflate(
									R.layout.view_newslistitem_people_home,
									null);
					final TextView tv_title = (TextView) ll_item
							.findViewById(R.id.tv_title_newsListItem_people_home);
					TextView tv_from = (TextView) ll_item
							.findViewById(R.id.tv_from_newsListItem_people_home);
					final ImageView iv_pic = (ImageView) ll_item
							.findViewById(R.id.iv_pic_newsListItem_people_home);
					TextView tv_time_item = (TextView) ll_item
							.findViewById(R.id.tv_time_newsListItem_people_home);
					tv_title.setText(bean.getTitle());
					tv_from.setText(bean.getSourcename());
					tv_time_item.setText(bean.getCreate());
					// A null or empty preview hides the image entirely instead of showing the
					// placeholder. Otherwise the view is tagged with the URL and shows either a
					// returned drawable at once or the placeholder until the callback fires.
					if (!TextUtils.isEmpty(bean.getPreview())) {
						iv_pic.setVisibility(View.VISIBLE);
						iv_pic.setTag(bean.getPreview());
						Drawable cachedImage = asyncImageLoader.loadDrawable(
								bean.getPreview(),
								Act_base.getPicName(bean.getPreview()),
								new AsyncImageLoader.ImageCallback() {
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										if (iv_pic != null) {
											iv_pic.setImageDrawable(imageDrawable);
										}
									}
								});
						if (cachedImage == null) {
							iv_pic.setImageResource(R.drawable.pic_loading);
						} else {
							iv_pic.setImageDrawable(cachedImage);
						}
					} else {
						iv_pic.setVisibility(View.GONE);
					}
					if (DBhelperManager_news.getInstance(mContext)
							.isExitNews_ID(bean.getId())) {
						tv_title.setTextColor(getResources().getColor(
								R.color.gray));
					}
					ll_item.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									Act_newContent.class);
							intent.putExtra("newsID", bean.getId());
							// The person id comes from this view, not from the item, and the label
							// extra is always an empty string. The title turns grey right after
							// the screen is started.
							intent.putExtra("peopleID", peopleID);
							intent.putExtra("label", "");
							mContext.startActivity(intent);
							tv_title.setTextColor(getResources().getColor(
									R.color.gray));
						}
					});
					ll_newsList.addView(ll_item);
				}
			}
			this.addView(item);
		}
	}
}
