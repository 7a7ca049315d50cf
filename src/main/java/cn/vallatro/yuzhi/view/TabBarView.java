/*
 * Lays out a horizontal row of tab names, one per list item, followed by a blank spacer item. Each
 * name carries its bean as a tag, so setContentSize can later find the selected item by id and
 * restyle the row. A tap on a name only sends message 10001 with the item's id to the caller's
 * Handler, which decides what selecting it means.
 */
package cn.vallatro.yuzhi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vallatro.yuzhi.R;
import cn.vallatro.yuzhi.bean.Items_tracklistData;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能栏View
 *
 */
public class TabBarView extends LinearLayout {

	private Context mContext;
	private List<Items_tracklistData> array;
	private String focusID = "";
	private Handler handler;
	
	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.array = new ArrayList<Items_tracklistData>();
		initView();
	}

	public TabBarView(Context context,
			List<Items_tracklistData> array, Handler handler, String focusID) {
		super(context);
		mContext = context;
		this.handler = handler;
		this.array = array;
		this.focusID = focusID;
		initView();
	}

	private void initView() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		for (int i = 0; i < array.size(); i++) {
			LinearLayout item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_tabbaritem, null);
			final TextView tv_name = (TextView) item.findViewById(R.id.tv_name_menuBarsItem);
			ImageView iv_isNew = (ImageView) item.findViewById(R.id.iv_isNew_menuBarsItem);
			final Items_tracklistData bean = array.get(i);
			tv_name.setText(bean.getTitle());
			// setContentSize reads this tag back to compare ids, so it must stay the bean.
			tv_name.setTag(bean);
			tv_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Message msg = new Message();
					msg.what = 10001;
					msg.obj = bean.getId();
					handler.sendMessage(msg);
				}
			});
			// At build time only the item with id "0" starts in 20dip red. The others keep the
			// layout's style until setContentSize runs.
			if(bean.getId().equals("0")){
				tv_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
				tv_name.setTextColor(mContext.getResources().getColor(R.color.red_home_title));
			}

			// Any notice value other than "0" shows the new-mark, including an empty string.
			if (bean.getNotice().equals("0")) {
				iv_isNew.setVisibility(View.GONE);
			} else {
				iv_isNew.setVisibility(View.VISIBLE);
			}
			addView(item);
		}
		// The spacer has blank text, no tag and no click listener. It sits at index array.size(),
		// just past the range setContentSize walks.
		LinearLayout item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_tabbaritem, null);
		TextView tv_name = (TextView) item.findViewById(R.id.tv_name_menuBarsItem);
		ImageView iv_isNew = (ImageView) item.findViewById(R.id.iv_isNew_menuBarsItem);
		iv_isNew.setVisibility(View.GONE);
		tv_name.setText("     ");
		addView(item);
	}
	
	/**
	 * 选中当前按钮
	 * @param peopleID
	 */
	public void setContentSize(String peopleID){
		// The match is against the peopleID given here. The matching item gets 20dip red, and every
		// other item gets 18dip black.
		for(int i = 0; i < array.size(); i++){
			// Assumes child i is the tab for array item i, which holds because initView adds the
			// tabs first, in list order. With three items, children 0 to 2 are restyled and child
			// 3, the spacer, is left alone.
			LinearLayout linear = (LinearLayout) this.getChildAt(i); 
			TextView tv = (TextView) linear.findViewById(R.id.tv_name_menuBarsItem);
			Items_tracklistData bean = (Items_tracklistData) tv.getTag();
			if(peopleID.equals(bean.getId())){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
				tv.setTextColor(mContext.getResources().getColor(R.color.red_home_title));
			}else{
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
				tv.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			invalidate();
		}
	}
}
