/*
 * Builds one dated group of article rows: a header showing the time string, then one row per
 * article with its title and creation text. Rows for articles already recorded in
 * DBhelperManager_news get a gray title. Tapping a row opens Act_newContent for that article with
 * this group's people id.
 */
package cn.vallatro.yuzhi.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vallatro.yuzhi.Act_newContent;
import cn.vallatro.yuzhi.R;
import cn.vallatro.yuzhi.bean.Article_items_tag;
import cn.vallatro.yuzhi.db.DBhelperManager_news;

import java.util.ArrayList;
import java.util.List;

/**
 * 按时间组织的文章列表
 *
 */
public class TagListView extends LinearLayout{

	private Context context;
	private List<Article_items_tag> array;
	private String time;
	private String peopleId;

	/**
	 * Picks the marker image for every row of the group: blue when true, gray when false.
	 */
	private boolean isNew;

	public TagListView(Context context, List<Article_items_tag> array, boolean isNew, String peopleId, String time) {
		super(context);
		this.context = context;
		this.isNew = isNew;
		this.array = array;
		this.time = time;
		this.peopleId = peopleId;
		init();
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.array = new ArrayList<Article_items_tag>();
		init();
	}

	public void init() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setOrientation(VERTICAL);
		LinearLayout ll_time = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_tagtime, null);
		TextView tv_time = (TextView) ll_time.findViewById(R.id.tv_time_tagtime);
		// The header is added in every case, so an empty article list still yields a view holding
		// just the time row.
		tv_time.setText(time);

		addView(ll_time);

		for (int i = 0; i < array.size(); i++) {
			final LinearLayout ll_tagCotent = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_item_peoplehome, null);
			final TextView tv_title = (TextView) ll_tagCotent.findViewById(R.id.tv_title_peopleHomeItem);
			TextView tv_content = (TextView)ll_tagCotent.findViewById(R.id.tv_conent_peopleHomeItem);
			ImageView iv_origin = (ImageView)ll_tagCotent.findViewById(R.id.iv_origin_peopleHomeItem);
			tv_title.setText(array.get(i).getTitle());
			tv_content.setText(array.get(i).getCreate());
			// The bean is stored as the row's tag and read back both for the database check and
			// inside the click listener.
			ll_tagCotent.setTag(array.get(i));
			if (isNew) {
				iv_origin.setImageResource(R.drawable.origin_blue);
			} else {
				iv_origin.setImageResource(R.drawable.origin_gray);
			}
			if (DBhelperManager_news.getInstance(context).isExitNews_ID(((Article_items_tag)ll_tagCotent.getTag()).getId())) {
				tv_title.setTextColor(getResources().getColor(R.color.gray));
			}

			ll_tagCotent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, Act_newContent.class);
					intent.putExtra("newsID", ((Article_items_tag)ll_tagCotent.getTag()).getId());
					// peopleID comes from the constructor, not from the article, so every row in
					// the group sends the same person.
					intent.putExtra("peopleID", peopleId);
					intent.putExtra("label", "");
					context.startActivity(intent);
					// The title turns gray right after the tap, the same way stored articles are
					// shown, without rebuilding the list.
					tv_title.setTextColor(getResources().getColor(R.color.gray));
				}
			});
			addView(ll_tagCotent);
		}
	}
}
