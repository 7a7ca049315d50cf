/*
 * Builds the settings screen: a back button, a title, a push-notification switch, a cache-size
 * label with a clear action, and entries for sharing, recommended apps, about and feedback. The
 * switch image and isPushMessage are seeded from isPush() and then flipped together on each click.
 * Each click also calls setIsPush and the matching JPush stop or resume call. Clearing the cache
 * empties the album directory and asks five database managers to delete their databases.
 */
package cn.vallatro.yuzhi;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.vallatro.yuzhi.db.DBhelperManager;
import cn.vallatro.yuzhi.db.DBhelperManager_newList;
import cn.vallatro.yuzhi.db.DBhelperManager_news;
import cn.vallatro.yuzhi.db.DBhelperManager_people;
import cn.vallatro.yuzhi.db.DBhelperManager_peopleHome;
import cn.vallatro.yuzhi.util.DataCleanManager;
import cn.vallatro.yuzhi.util.FileSizeUtil;
import cn.vallatro.yuzhi.util.StaticData;

import java.io.File;

/**
 * 
 * 设置页面
 */
public class Act_setting extends Act_base {
	private ImageView iv_switchMessage;
	/**
	 * Mirrors the switch image; initView overwrites it from isPush(), so the true initializer only
	 * matters before that runs.
	 */
	private boolean isPushMessage = true;

	@Override
	protected void initView() {
		setContentView(R.layout.act_setting);

		findViewById(R.id.ib_back_newscontent).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		((TextView) findViewById(R.id.tv_title_newsContent))
				.setText(getResourcesString(R.string.setting));

		// INVISIBLE rather than GONE hides the share button while its space in the title bar stays
		// reserved.
		findViewById(R.id.ib_share_newscontent).setVisibility(View.INVISIBLE);

		iv_switchMessage = (ImageView) findViewById(R.id.iv_switchMesssage_setting);

		if (isPush()) {
			iv_switchMessage.setImageResource(R.drawable.switchon);
			isPushMessage = true;
		} else {
			iv_switchMessage.setImageResource(R.drawable.switchoff);
			isPushMessage = false;
		}

		((TextView) findViewById(R.id.tv_CacheCount_setting))
				.setText(FileSizeUtil
						.getAutoFileOrFilesSize(StaticData.ALBUM_PATH));

		// The size label is filled only once, when the screen is built; this handler does not
		// measure again but writes "0M" directly after deleting.
		findViewById(R.id.ll_cleanupCache_setting).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The return of deleteFilesByDirectory is not checked, so the label reset
						// and the five database deletions below run whatever it removed, all on
						// the UI thread.
						DataCleanManager.deleteFilesByDirectory(new File(
								StaticData.ALBUM_PATH));
						((TextView) findViewById(R.id.tv_CacheCount_setting))
								.setText("0M");

						//删除数据库
						DBhelperManager_people
								.getInstance(mContext)
								.deleteDatabase(mContext);
						
						DBhelperManager
								.getInstance(mContext)
								.deleteDatabase(mContext);
						
						DBhelperManager_newList
								.getInstance(mContext)
								.deleteDatabase(mContext);
						
						DBhelperManager_news
								.getInstance(mContext)
								.deleteDatabase(mContext);
						
						DBhelperManager_peopleHome
								.getInstance(mContext)
								.deleteDatabase(mContext);

					}
				});

		iv_switchMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The branch follows the in-memory flag, not a fresh isPush() read; e.g. from on,
				// one tap shows switchoff, stores false and stops JPush, and a second tap restores
				// all three.
				if (isPushMessage) {
					iv_switchMessage.setImageResource(R.drawable.switchoff);
					isPushMessage = false;
					setIsPush(false);
					JPushInterface.stopPush(mContext);
				} else {
					iv_switchMessage.setImageResource(R.drawable.switchon);
					isPushMessage = true;
					JPushInterface.resumePush(mContext);
					setIsPush(true);
				}
			}
		});

		findViewById(R.id.ll_shareYuZhi_setting).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// weiXinType is a static field on Act_home, so the 1 written here stays
						// for any later reader until something resets it.
						Act_home.weiXinType = 1;

						// ShareContentCustomize singles out only "people", so "default" gets its
						// general formatting if it reaches that class as customFlag[0].
						String type = "default";
						String title = "\u6b32\u77e5";
						String text = "\u6b32\u77e5\u540e\u4e8b\u5982\u4f55\uff1f";
						String url = "http://share.example/app/index.html";
						String imageUrl = "http://www.share.example/icons/app_logo.png";

						showShare(type, title, text, url, imageUrl);
					}
				});

		findViewById(R.id.ll_applicationsRecommended_setting)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// intent is an inherited field shared by all three navigation handlers;
						// each click builds a fresh one before startActivity.
						intent = new Intent(mContext, Act_applications.class);
						startActivity(intent);
					}
				});

		findViewById(R.id.ll_about_setting).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						intent = new Intent(mContext, Act_about.class);
						startActivity(intent);
					}
				});

		findViewById(R.id.tv_feedback_setting).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						intent = new Intent(mContext, Act_feedback.class);
						startActivity(intent);
					}
				});

	}

	public static String TEST_IMAGE;
	private static final String FILE_NAME = "/share_pic.jpg"; // 图片地址

}
