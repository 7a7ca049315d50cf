/*
 * Shows a horizontal strip of up to four people, each with a check mark, plus a track button that
 * sends the checked people's ids to a Handler. The constructor derives per-person state from each
 * entry's subscribe value, and initView builds the rows and wires the listeners. All listeners
 * share the isCheck, isSubscribe, isLoading and count_canCheck fields. Tapping a photo opens that
 * person's page, and every tap is ignored while isLoading is true.
 */
package cn.vallatro.yuzhi.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vallatro.yuzhi.Act_base;
import cn.vallatro.yuzhi.Act_peopleHome;
import cn.vallatro.yuzhi.R;
import cn.vallatro.yuzhi.bean.Items_track;
import cn.vallatro.yuzhi.bean.Tags_items_data_article;
import cn.vallatro.yuzhi.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OtherPeopleVIew extends HorizontalScrollView {
	private Context mContext;
	private List<Tags_items_data_article> array;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Per-person state: 0 means already subscribed, 2 means checked and 1 means unchecked. People
	 * who are not subscribed start at 2, so they begin checked.
	 */
	private int[] isCheck;
	private boolean[] isSubscribe;
	private Handler handler;
	private boolean isLoading;
	/**
	 * Counts the people across the whole array whose subscribe value is not "1", and is set only
	 * at construction. When it is zero, the track button shows the already-tracked image.
	 */
	private int count_canCheck = 0;
	private boolean allTrack = false;

	public OtherPeopleVIew(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.array = new ArrayList<Tags_items_data_article>();
		initView();
	}

	public OtherPeopleVIew(Context mContext,
			List<Tags_items_data_article> array, Handler handler,
			boolean isLoading,boolean allTrack) {
		super(mContext);
		this.mContext = mContext;
		this.array = array;
		this.allTrack = allTrack;
		this.asyncImageLoader = new AsyncImageLoader(mContext);
		isSubscribe = new boolean[array.size()];
		isCheck = new int[array.size()];
		this.handler = handler;
		this.isLoading = isLoading;
		for (int i = 0; i < array.size(); i++) {
			// Only the exact string "1" counts as subscribed. For six people where only the first
			// is "1", isSubscribe becomes [true, false x5], isCheck becomes [0,2,2,2,2,2] and
			// count_canCheck is 5.
			if (array.get(i).getSubscribe().equals("1")) {
				isSubscribe[i] = true;
				isCheck[i] = 0;
			} else {
				isSubscribe[i] = false;
				isCheck[i] = 2;
				count_canCheck++;
			}
		}
		initView();
	}

	/**
	 * Changes only the flag the listeners read and requests a redraw; the track button image set
	 * earlier is left as it is.
	 */
	public void setIsLoading(boolean isLoading) {
		this.isLoading = isLoading;
		invalidate();
	}

	/**
	 * Compares every pair and sets subscribe to "1" on each array entry whose id equals a tracked
	 * item's id. isSubscribe, isCheck and the rows already built are left unchanged.
	 */
	public void setData(List<Items_track> items) {
		for (int i = 0; i < items.size(); i++) {
			for (int j = 0; j < array.size(); j++) {
				if (array.get(j).getId().equals(items.get(i).getId())) {
					array.get(j).setSubscribe("1");
				}
			}
		}
		invalidate();
	}

	private void initView() {
		this.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.view_checkpeople, null);
		final LinearLayout item_track = (LinearLayout) LayoutInflater.from(
				mContext).inflate(R.layout.view_check_checkpeople, null);
		final ImageView iv_track = (ImageView) item_track
				.findViewById(R.id.iv_track_checkpeople);
		// Only the first four people get rows. isCheck still covers the whole array; getCheckedCount
		// counts the four shown.
		int count;
		if (array.size() <= 4)
			count = array.size();
		else
			count = 4;
		for (int i = 0; i < count; i++) {
			final int index = i;
			LinearLayout item = (LinearLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.view_checkpeopleitem, null);
			final ImageView iv_pic = (ImageView) item
					.findViewById(R.id.iv_pic_checkPeopleItem);
			final RelativeLayout rl_check = (RelativeLayout) item
					.findViewById(R.id.rl_check_checkPeopleItem);
			final ImageView iv_check = (ImageView) item
					.findViewById(R.id.iv_check_checkPeopleItem);
			TextView tv_name = (TextView) item
					.findViewById(R.id.tv_name_checkPeopleItem);
			final Tags_items_data_article bean = array.get(i);
			tv_name.setText(bean.getName());
			ll.addView(item);
			// Subscribed people get no check mark, and the check listener skips them as well, so
			// tapping their check area does nothing.
			if (isSubscribe[i])
				iv_check.setVisibility(View.GONE);
			else
				iv_check.setVisibility(View.VISIBLE);

			iv_pic.setTag(bean.getImg());
			Drawable cachedImage = asyncImageLoader.loadDrawable(bean.getImg(),
					Act_base.getPicName(bean.getImg()), new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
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

			rl_check.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isLoading) {
						if (!isSubscribe[index]) {
							// Toggles between checked (2) and unchecked (1) and swaps the mark
							// image. The button is then re-evaluated: it shows the already-tracked
							// image when nobody could be checked, hides when none of the four
							// shown is checked, and otherwise shows the track image.
							if (isCheck[index] == 2) {
								iv_check.setImageResource(R.drawable.select_off);
								isCheck[index] = 1;
							} else if (isCheck[index] == 1) {
								iv_check.setImageResource(R.drawable.select_check);
								isCheck[index] = 2;
							}
							if (count_canCheck == 0) {
								item_track.setVisibility(View.VISIBLE);
								iv_track.setImageResource(R.drawable.btn_justtracked);
							} else if (getCheckedCount() == 0) {
								item_track.setVisibility(View.GONE);
							} else if (getCheckedCount() > 0) {
								item_track.setVisibility(View.VISIBLE);
								iv_track.setImageResource(R.drawable.btn_justtrack);
							}
						}
					}
				}
			});
			iv_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isLoading){
						Intent intent = new Intent(mContext, Act_peopleHome.class);
						intent.putExtra("peopleID", bean.getId());
						mContext.startActivity(intent);
					}
				}
			});
		}
		iv_track.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCheckedCount above zero means at least one id plus a trailing comma is
				// appended, so the character removed is always that comma. If the four shown have
				// ids a, b, c and d and only a is subscribed, msg.obj is "b,c,d".
				if (!isLoading && getCheckedCount() > 0) {
					Message msg = new Message();
					msg.what = 100002;
					StringBuffer sb = new StringBuffer();
					int count;
					if (array.size() <= 4)
						count = array.size();
					else
						count = 4;
					for (int i = 0; i < count; i++) {
						if (isCheck[i] == 2)
							sb.append(array.get(i).getId() + ",");
					}
					sb.deleteCharAt(sb.length() - 1);
					msg.obj = sb.toString();
					handler.sendMessage(msg);
					// Marks the view busy, so every tap is ignored until setIsLoading(false) is
					// called, and shows the in-progress image.
					isLoading = true;
					iv_track.setImageResource(R.drawable.btn_justtracking);
				}
			}
		});
		ll.addView(item_track);
		// The initial button state follows the same rules as a check tap. When the view is created
		// while loading, it shows the in-progress image instead.
		if (!isLoading) {
			if (count_canCheck == 0) {
				item_track.setVisibility(View.VISIBLE);
				iv_track.setImageResource(R.drawable.btn_justtracked);
			} else if (getCheckedCount() == 0) {
				item_track.setVisibility(View.GONE);
			} else if (getCheckedCount() > 0) {
				item_track.setVisibility(View.VISIBLE);
				iv_track.setImageResource(R.drawable.btn_justtrack);
			}
		} else {
			item_track.setVisibility(View.VISIBLE);
			iv_track.setImageResource(R.drawable.btn_justtracking);
		}
		
		// With allTrack set, only the button image is hidden; its container keeps the visibility
		// chosen above.
		if(allTrack){
			iv_track.setVisibility(View.GONE);
		}
		this.addView(ll);
	}

	/**
	 * Counts checked entries among the four people shown, as the track button sends only those.
	 */
	private int getCheckedCount() {
		int count = 0;
		for (int i = 0; i < isCheck.length && i < 4; i++) {
			if (isCheck[i] == 2)
				count++;
		}
		return count;
	}
}
