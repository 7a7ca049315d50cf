/*
 * Builds a vertical list of news items grouped under date headers. The constructor splits each
 * date entry into date, weekday and time parts and keeps them in three parallel lists. initView
 * then inflates one header per entry and fills it with every item whose rank date matches that
 * header's date. Each item row shows the person's name, up to three labels, the title, the time
 * and a photo. A row is greyed when its news id is already recorded, and a tap on it opens the
 * article screen.
 */
package cn.vallatro.yuzhi.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vallatro.yuzhi.Act_base;
import cn.vallatro.yuzhi.Act_newContent;
import cn.vallatro.yuzhi.R;
import cn.vallatro.yuzhi.bean.Items_indexData;
import cn.vallatro.yuzhi.db.DBhelperManager_news;
import cn.vallatro.yuzhi.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsListView_home extends LinearLayout {
	private Context mContext;
	private List<Items_indexData> array;
	/**
	 * date, week and time are parallel lists: index i of each comes from the i-th constructor date
	 * entry, and initView reads all three by that same index.
	 */
	private List<String> date, week, time;
	private AsyncImageLoader asyncImageLoader;

	public NewsListView_home(Context mContext, List<Items_indexData> array,
			List<String> date) {
		super(mContext);
		this.mContext = mContext;
		this.array = array;
		this.date = new ArrayList<String>();
		this.week = new ArrayList<String>();
		this.time = new ArrayList<String>();
		this.asyncImageLoader = new AsyncImageLoader(mContext);
		// Each entry must hold at least one "|", because strs[1] is read unconditionally. "D|W|T"
		// gives date D, week W and time T. "D|W" stores a single space as the time, so the three
		// lists stay the same length.
		for (int i = 0; i < date.size(); i++) {
			String[] strs = date.get(i).split("\\|");
			this.date.add(strs[0]);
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
	 * Used when the view is inflated from XML. With array and date empty, initView only sets the
	 * layout and orientation, so week and time are never read.
	 */
	public NewsListView_home(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.array = new ArrayList<Items_indexData>();
		this.date = new ArrayList<String>();
		initView();
	}

	private void initView() {
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);
		// Every item is scanned once per header. An item appears under each header that has its
		// rank date, and it is not shown at all when no header matches.
		for (int i = 0; i < date.size(); i++) {
			LinearLayout item = (LinearLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.view_newlisttitle_home, null);
			TextView tv_date = (TextView) item
					.findViewById(R.id.tv_date_newsListTitle);
			TextView tv_time = (TextView) item
					.findViewById(R.id.tv_time_newsListTitle);
			LinearLayout ll_newsList = (LinearLayout) item
					.findViewById(R.id.ll_newsList_newsListTitle);
			tv_date.setText(date.get(i) + " " + week.get(i));
			tv_time.setText(time.get(i));
			for (int j = 0; j < array.size(); j++) {
				final Items_indexData bean = array.get(j);
				if (bean.getRankdate().equals(date.get(i))) {
					final LinearLayout ll_newsListItem = (LinearLayout) LayoutInflater
							.from(mContext).inflate(
									R.layout.view_newslistitem_home_home, null);
					final TextView tv_name = (TextView) ll_newsListItem
							.findViewById(R.id.tv_name_newsListItem);
					final TextView tv_firstTag = (TextView) ll_newsListItem
							.findViewById(R.id.tv_firstTag_newsListItem);
					final TextView tv_secondTag = (TextView) ll_newsListItem
							.findViewById(R.id.tv_secondTag_newsListItem);
					final TextView tv_thirdTag = (TextView) ll_newsListItem
							.findViewById(R.id.tv_thirdTag_newsListItem);
					final TextView tv_title = (TextView) ll_newsListItem
							.findViewById(R.id.tv_title_newListItem);
					TextView tv_time_item = (TextView) ll_newsListItem
							.findViewById(R.id.tv_time_newsListItem);
					final ImageView iv_pic = (ImageView) ll_newsListItem
							.findViewById(R.id.iv_pic_newsListItem);
					final ImageView iv_dividingLineFirst = (ImageView) ll_newsListItem
							.findViewById(R.id.iv_dividingLineFirst_newsListItem);
					final ImageView iv_dividingLineSecond = (ImageView) ll_newsListItem
							.findViewById(R.id.iv_dividingLineSecond_newsListItem);
					tv_name.setText(bean.getPeople().getName());
					tv_title.setText(bean.getTitle());
					ll_newsList.addView(ll_newsListItem);
					tv_time_item.setText(bean.getCreate());
					String tempLabel = bean.getPeople().getLabel();
					// Labels arrive as a bracketed, comma-separated list. After the brackets are
					// removed, the text is split on commas and each piece loses its first and last
					// character.
					tempLabel = tempLabel.replaceAll("\\[", "");
					tempLabel = tempLabel.replaceAll("\\]", "");
					// brackets are already stripped, so an empty list is ""
					if (!tempLabel.equals("")) {
						String[] label = tempLabel.split(",");
						if (label.length > 0) {
							// substring(1, length - 1) drops one character from each end, so a
							// quoted piece such as "A" becomes A. Two such pieces fill the first
							// two tags and show the first divider; any pieces past the third are
							// ignored.
							tv_firstTag.setText(label[0].substring(1,
									label[0].length() - 1));
						}
						if (label.length > 1 && !label[1].equals("")) {
							tv_secondTag.setText(label[1].substring(1,
									label[1].length() - 1));
							iv_dividingLineFirst.setVisibility(View.VISIBLE);
						}
						if (label.length > 2 && !label[2].equals("")) {
							tv_thirdTag.setText(label[2].substring(1,
									label[2].length() - 1));
							iv_dividingLineSecond.setVisibility(View.VISIBLE);
						}
					}
					ll_newsListItem.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									Act_newContent.class);
							// Starts the article screen with the news id, the person's id and the
							// raw label string. It then greys the name and title right away, so
							// the row reads as visited without rebuilding the list.
							intent.putExtra("newsID", bean.getId());
							intent.putExtra("peopleID", bean.getPeople()
									.getId());
							intent.putExtra("label", bean.getPeople().getLabel());
							mContext.startActivity(intent);
							tv_name.setTextColor(getResources().getColor(
									R.color.gray));
							tv_title.setTextColor(getResources().getColor(
									R.color.gray));
						}
					});
					// The row's image view is tagged with the image URL. A non-null drawable
					// returned by loadDrawable is shown at once; otherwise the placeholder stays
					// until the callback sets the loaded drawable.
					iv_pic.setTag(bean.getPeople().getImg());
					Drawable cachedImage = asyncImageLoader.loadDrawable(bean
							.getPeople().getImg(), Act_base.getPicName(bean
							.getPeople().getImg()),
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(
										Drawable imageDrawable, String imageUrl) {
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

					// Items for which isExitNews_ID returns true start out greyed, which matches
					// the colour a tap applies.
					if (DBhelperManager_news.getInstance(mContext)
							.isExitNews_ID(bean.getId())) {
						tv_name.setTextColor(getResources().getColor(
								R.color.gray));
						tv_title.setTextColor(getResources().getColor(
								R.color.gray));
					}

				}
			}
			this.addView(item);
		}
	}
}
