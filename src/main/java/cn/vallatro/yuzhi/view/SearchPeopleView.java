/*
 * Builds a vertical list of person rows for search results, once, at construction. Each row shows
 * the name, up to three labels, a photo and a track button. The button image comes from the local
 * people database or from the bean's own subscribe value, depending on isTrack. Tapping the button
 * hands the person's id to the caller's Handler as message 1001. Tapping the row opens
 * Act_peopleHome and sets Act_search.isTrack.
 */
package cn.vallatro.yuzhi.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vallatro.yuzhi.Act_base;
import cn.vallatro.yuzhi.Act_peopleHome;
import cn.vallatro.yuzhi.Act_search;
import cn.vallatro.yuzhi.R;
import cn.vallatro.yuzhi.bean.Peoples_items_search;
import cn.vallatro.yuzhi.db.DBhelperManager_people;
import cn.vallatro.yuzhi.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面列表
 */
public class SearchPeopleView extends LinearLayout {

	private Context mContext;
	private List<Peoples_items_search> array;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * When true, the track button image is read from DBhelperManager_people. When false, it is
	 * read from each bean's subscribe string.
	 */
	private boolean isTrack;
	/**
	 * Receives the track-button messages; the caller owns it and decides what a 1001 message does.
	 */
	private Handler handler;
	
	public SearchPeopleView(Context context,
			List<Peoples_items_search> array,Handler handler, boolean isTrack) {
		super(context);
		mContext = context;
		this.array = array;
		this.handler = handler;
		this.isTrack = isTrack;
		asyncImageLoader = new AsyncImageLoader(context);
		initView();
	}

	public SearchPeopleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.array = new ArrayList<Peoples_items_search>();
		initView();
	}

	private void initView() {

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setOrientation(VERTICAL);

		for (int i = 0; i < array.size(); i++) {
			final Peoples_items_search bean = array.get(i);
			LinearLayout item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_item_searchpeople, null);
			
			final ImageView iv_photo = (ImageView) item.findViewById(R.id.iv_pic_searchPeople_search);
			TextView tv_firstTag = (TextView) item.findViewById(R.id.tv_firstTag_searchPeople_search);
			TextView tv_secondTag = (TextView) item.findViewById(R.id.tv_secondTag_searchPeople_search);
			TextView tv_thirdTag = (TextView) item.findViewById(R.id.tv_thirdTag_searchPeople_search);
			
			ImageView iv_firstDividingLine = (ImageView) item.findViewById(R.id.iv_dividingLineFirst_searchPeople_search);
			ImageView iv_secondDividingLine = (ImageView) item.findViewById(R.id.iv_dividingLineSecond_searchPeople_search);
			
			ImageButton ib_track = (ImageButton) item.findViewById(R.id.ib_track_searchPeople_search);
			TextView tv_name =  (TextView) item.findViewById(R.id.tv_name_searchPeople_search);
			
			// Labels fill the three tag slots in order. A divider is shown only before the second
			// or third slot when that slot gets text, so two labels give one divider and one or
			// zero give none. Labels past the third are ignored.
			List<String> labels = bean.getLabel();
			if (labels.size() > 0) {
				tv_firstTag.setText(labels.get(0));
			}
			if (labels.size() > 1) {
				tv_secondTag.setText(labels.get(1));
				iv_firstDividingLine.setVisibility(View.VISIBLE);
			}
			if (labels.size() > 2) {
				tv_thirdTag.setText(labels.get(2));
				iv_secondDividingLine.setVisibility(View.VISIBLE);
			}

			
			tv_name.setText(bean.getName());
			
			// In database mode nothing is set for a person not stored locally, or whose stored
			// value is neither "1" nor "0". In that case the layout's own button image stays.
			if (isTrack) {
				if (DBhelperManager_people.getInstance(mContext).isExitMenu_ID(
						bean.getId())) {
					if (DBhelperManager_people
							.getInstance(mContext).inquiry(bean.getId()).getSUBSCRIBE()
							.equals("1")) {
						ib_track.setImageResource(R.drawable.btn_stracked);
					} else if (DBhelperManager_people
							.getInstance(mContext).inquiry(bean.getId()).getSUBSCRIBE()
							.equals("0")) {
						ib_track.setImageResource(R.drawable.btn_strack);
					}
				}
			} else {
				// The subscribe string must parse as an integer, or parseInt throws
				// NumberFormatException. The values 0, 1 and 2 pick the three button images, and
				// any other number leaves the default.
				switch (Integer.parseInt(bean.getSubscribe())) {
				case 0:
					ib_track.setImageResource(R.drawable.btn_strack);
					break;
				case 1:
					ib_track.setImageResource(R.drawable.btn_stracked);
					break;
				case 2:
					ib_track.setImageResource(R.drawable.btn_stracking);
					break;
				}
			}
			ib_track.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							 // The message carries the bean's subscribe value even in database
							 // mode, where the shown image came from the database. A value of "2"
							 // or anything else sends nothing. For example, subscribe "1" and id
							 // "42" give what 1001, obj "42" and arg1 1.
							 if (bean.getSubscribe().equals("0") || bean.getSubscribe().equals("1")) {
								Message msg = new Message();
								msg.what = 1001;
								msg.obj = bean.getId();
								msg.arg1 = Integer.parseInt(bean.getSubscribe());
								handler.sendMessage(msg);
								}
							}
					});

			// 进入人物主页
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							Act_peopleHome.class);
					intent.putExtra("peopleID", bean.getId());
					mContext.startActivity(intent);
					// Set after starting the screen. The flag is static on Act_search, so it is
					// shared across all instances.
					Act_search.isTrack = true;
				}
			});

			String imageUrl = bean.getImg();
			// No photo URL leaves the layout's default image. Otherwise a returned drawable is
			// used at once, or the loading placeholder is shown until the callback supplies the
			// photo.
			if(!TextUtils.isEmpty(imageUrl)){
				iv_photo.setTag(imageUrl);
				Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, Act_base.getPicName(imageUrl),
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								if (iv_photo != null) {
									iv_photo.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cachedImage == null) {
					iv_photo.setImageResource(R.drawable.photo_loading);
				} else {
					iv_photo.setImageDrawable(cachedImage);
				}
			}
			addView(item);
		}
	}

}
