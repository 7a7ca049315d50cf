/*
 * Builds a vertical list of article rows from the list given to the constructor. The rows are
 * built once, at construction, so later changes to the list do not change them. Each row shows the
 * title, the source and the creation text. It also shows an optional picture fetched through
 * AsyncImageLoader, and tapping the row opens Act_newContent for that article.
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
import cn.vallatro.yuzhi.bean.Articles_items_search;
import cn.vallatro.yuzhi.util.AsyncImageLoader;

import java.util.List;

/**
 * 搜索结果页文章列表List
 *
 */
public class SearchNewsView extends LinearLayout {

	private Context mContext;
	private List<Articles_items_search> array;
	private AsyncImageLoader asyncImageLoader;

	public SearchNewsView(Context context,
			List<Articles_items_search> array
			) {
		super(context);
		mContext = context;
		this.array = array;
		asyncImageLoader = new AsyncImageLoader(mContext);
		initView();
		
	}

	public SearchNewsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setOrientation(VERTICAL);

		// Each bean gets its own inflated row. bean and iv_pic are final, so the image callback
		// and the click listener made in this pass keep pointing at this row's data.
		for (int j = 0; j < array.size(); j++) {
			final Articles_items_search bean = array.get(j);
			LinearLayout ll_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_newslistitem_people_home, null);
			TextView tv_title = (TextView) ll_item.findViewById(R.id.tv_title_newsListItem_people_home);
			TextView tv_from = (TextView) ll_item.findViewById(R.id.tv_from_newsListItem_people_home);
			final ImageView iv_pic = (ImageView) ll_item.findViewById(R.id.iv_pic_newsListItem_people_home);
			TextView tv_time_item = (TextView) ll_item.findViewById(R.id.tv_time_newsListItem_people_home);
		
		
		tv_title.setText(bean.getTitle());
		tv_from.setText(bean.getSourcename());
		tv_time_item.setText(bean.getCreate());
		
		// An empty or null image URL hides the picture with GONE. Otherwise the picture is made
		// visible and tagged with its URL before loading starts.
		if(!TextUtils.isEmpty(bean.getImg())){
			iv_pic.setVisibility(View.VISIBLE);
			iv_pic.setTag(bean.getImg());
			Drawable cachedImage = asyncImageLoader.loadDrawable(bean.getImg(), Act_base.getPicName(bean.getImg()),
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if (iv_pic != null) {
								iv_pic.setImageDrawable(imageDrawable);
							}
						}
					});
			// A non-null result from loadDrawable is shown at once. On null the loading
			// placeholder is shown until the callback sets the picture that arrives later.
			if (cachedImage == null) {
				iv_pic.setImageResource(R.drawable.pic_loading);
			} else {
				iv_pic.setImageDrawable(cachedImage);
			}
		}else{
			iv_pic.setVisibility(View.GONE);
		}
		ll_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The people ID comes from the article itself, and the label is always sent as an
				// empty string.
				Intent intent = new Intent(mContext, Act_newContent.class);
				intent.putExtra("newsID", bean.getId());
				intent.putExtra("peopleID", bean.getPeopleId());
				intent.putExtra("label", "");
				mContext.startActivity(intent);
				
			}
		});
		addView(ll_item);
		}
	}
}
