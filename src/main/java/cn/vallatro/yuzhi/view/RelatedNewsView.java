/*
 * Lists related articles as tappable titles, one row each. Each row opens the article screen for
 * that article's id and person id.
 */
package cn.vallatro.yuzhi.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vallatro.yuzhi.Act_newContent;
import cn.vallatro.yuzhi.R;
import cn.vallatro.yuzhi.bean.Relates_items_article;

import java.util.List;

public class RelatedNewsView extends LinearLayout {
	private Context mContext;
	private List<Relates_items_article> array;

	public RelatedNewsView(Context mContext, List<Relates_items_article> array) {
		super(mContext);
		this.mContext = mContext;
		this.array = array;
		initView();
	}

	public RelatedNewsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);
		// Rows are built only when the list holds five or fewer entries; a longer list leaves the
		// view empty.
		if (array.size() <= 5) {
			for (int i = 0; i < array.size(); i++) {
				LinearLayout item = (LinearLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.view_relatednews, null);
				TextView tv_title = (TextView) item
						.findViewById(R.id.tv_title_relatedNews);
				TextView tv_dividingLine = (TextView) item
						.findViewById(R.id.tv_dividingLine_relatedNews);
				final Relates_items_article bean = array.get(i);
				tv_title.setText(bean.getTitle());
				// The last row hides its dividing line, so dividers appear only between titles.
				if (i == array.size() - 1) {
					tv_dividingLine.setVisibility(View.GONE);
				}
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								Act_newContent.class);
						// Only the news id and person id are passed; unlike the news lists, no
						// label extra is added.
						intent.putExtra("newsID", bean.getId());
						intent.putExtra("peopleID", bean.getPeopleId());
						mContext.startActivity(intent);
					}
				});
				this.addView(item);
			}
		}

	}
}
