/*
 * Tests the settings screen and the pages it leads to. Covered: the push switch read from the
 * "setting" preferences, the cache size shown in megabytes and the cleanup that empties the album
 * folder and the databases, the share entry and the entries that open other pages, the about
 * page's back button, and feedback sending, listing and paging through pull-to-refresh. open()
 * builds a page with an empty intent. image() reads the resource a drawable came from. pull()
 * fakes a drag gesture. albumFile() creates a file of a given size under StaticData.ALBUM_PATH.
 */
package cn.vallatro.yuzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.vallatro.yuzhi.util.StaticData;
import cn.vallatro.yuzhi.view.PullToRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings, feedback and about (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
	@Before
	public void fresh() throws Exception {
		TestSupport.freshStart();
		Act_home.isUserLoad = false;
	}

	@After
	public void closeWindows() {
		TestSupport.closeWindows();
	}

	static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c, new Intent()).setup().get();
	}

	static int image(View v) {
		// The shadow records which drawable resource an image was created from, so it can be
		// compared to an R.drawable id.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Drags the list's pull-to-refresh down (header) or up (footer) and lets go. */
	static void pull(PullToRefreshView v, boolean down) {
		// The drag starts a third of the way down for a pull-down, or two thirds down for a
		// pull-up. It moves 30 pixels ten times, 300 in all, 10 ms apart, and lifts at 200 ms.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = down ? v.getHeight() / 3f : v.getHeight() * 2 / 3f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			y += down ? 30 : -30;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
	}

	static File albumFile(String name, int bytes) throws Exception {
		File f = new File(StaticData.ALBUM_PATH, name);
		// Creating the parent folders lets names with a folder, such as "old/b", be used.
		f.getParentFile().mkdirs();
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			// Setting the length alone gives the file its exact size without writing any content.
			r.setLength(bytes);
		}
		return f;
	}

	@Test
	public void pushSwitchShowsSavedStateAndFlipsIt() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// commit() writes the switch state before the page opens and reads it.
		app.getSharedPreferences("setting", 0).edit().putBoolean("isPush", false).commit();
		Act_setting a = open(Act_setting.class);
		View sw = a.findViewById(R.id.iv_switchMesssage_setting);
		assertEquals(R.drawable.switchoff, image(sw));
		sw.performClick();
		assertEquals(R.drawable.switchon, image(sw));
		// Each click flips both the icon and the saved push state.
		assertTrue(a.isPush());
		sw.performClick();
		assertEquals(R.drawable.switchoff, image(sw));
		assertFalse(a.isPush());
	}

	@Test
	public void cleaningEmptiesTheImageCacheAndTheTables() throws Exception {
		// the icons the recommended apps page fetched from the server land in the image cache
		Act_applications apps = open(Act_applications.class);
		File dir = new File(StaticData.ALBUM_PATH);
		// Opening the recommended apps page downloads four icons into the album folder.
		TestSupport.waitFor(() -> dir.list() != null && dir.list().length == 4);
		// 3 << 19 is 1,572,864 bytes, which is 1.5 × 1,048,576.
		albumFile("big", 3 << 19); // and a large picture: 1.5M in all
		Context app = apps.getApplicationContext();
		// Five empty databases are created. After cleanup the app has none left.
		for (String db : new String[] { "people.db", "tag.db", "newslist.db", "newsinfo.db", "peoplehome.db" })
			app.openOrCreateDatabase(db, 0, null).close();
		Act_setting a = open(Act_setting.class);
		assertEquals("1.5M", text(a, R.id.tv_CacheCount_setting));
		a.findViewById(R.id.ll_cleanupCache_setting).performClick();
		assertEquals("0M", text(a, R.id.tv_CacheCount_setting));
		assertEquals(0, dir.list().length);
		assertEquals(0, app.databaseList().length);
	}

	@Test
	public void cacheSizeCountsNestedFoldersAndAMissingFolderIsEmpty() throws Exception {
		// With no album folder at all, the size reads "0M".
		assertEquals("0M", text(open(Act_setting.class), R.id.tv_CacheCount_setting));
		albumFile("a", 1 << 20);
		albumFile("old/b", 1 << 18);
		Act_setting a = open(Act_setting.class);
		// 1 << 20 is 1 MB and 1 << 18 is 0.25 MB, the second inside a subfolder, so 1.25M shows
		// that nested folders are counted.
		assertEquals("1.25M", text(a, R.id.tv_CacheCount_setting));
		a.findViewById(R.id.ll_cleanupCache_setting).performClick();
		File dir = new File(StaticData.ALBUM_PATH);
		// Cleanup deletes the folder's contents but keeps the folder itself.
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);
		assertEquals("0M", text(open(Act_setting.class), R.id.tv_CacheCount_setting));
	}

	@Test
	public void sharingTheAppAndTheEntries() throws Exception {
		// Clearing the last shared item first lets the wait below see only this click's share.
		OnekeyShare.lastShared = null;
		Act_setting a = open(Act_setting.class);
		a.findViewById(R.id.ll_shareYuZhi_setting).performClick();
		TestSupport.waitFor(() -> OnekeyShare.lastShared != null);
		assertEquals("欲知后事如何？", OnekeyShare.lastShared.getText());
		assertEquals("http://share.example/app/index.html", OnekeyShare.lastShared.getUrl());
		int[] ids = { R.id.ll_applicationsRecommended_setting, R.id.ll_about_setting, R.id.tv_feedback_setting };
		Class<?>[] to = { Act_applications.class, Act_about.class, Act_feedback.class };
		for (int i = 0; i < 3; i++) {
			a.findViewById(ids[i]).performClick();
			// Each entry starts its own page, checked in the order of the two arrays.
			assertEquals(to[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aboutPage() {
		Act_about a = open(Act_about.class);
		assertEquals("关于", text(a, R.id.tv_title_newsContent));
		a.findViewById(R.id.ib_back_newscontent).performClick();
		assertTrue(a.isFinishing());
	}

	static String row(ListView lv, int i) {
		// Builds the row straight from the adapter without a recycled view. The user's own message
		// is in content2.
		View v = lv.getAdapter().getView(i, null, lv);
		return ((TextView) v.findViewById(R.id.content2)).getText().toString();
	}

	static void send(Act_feedback a, String s) throws Exception {
		ListView lv = a.findViewById(R.id.lv_feedback);
		// Rows are counted before sending, so the wait ends once the sent message adds one row.
		int n = lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
		((EditText) a.findViewById(R.id.tv_content_feedback)).setText(s);
		a.findViewById(R.id.ib_send_feedback).performClick();
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n + 1);
	}

	@Test
	public void feedbackSendsAndListsComments() throws Exception {
		Act_feedback a = open(Act_feedback.class);
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_loading_feedback).getVisibility() == View.GONE);
		EditText et = a.findViewById(R.id.tv_content_feedback);
		View send = a.findViewById(R.id.ib_send_feedback);
		et.setText("希望增加夜间模式");
		// The send icon is enabled while there is text. After sending, the box is cleared and the
		// icon shows as disabled.
		assertEquals(R.drawable.send, image(send));
		send(a, "希望增加夜间模式");
		assertEquals("", et.getText().toString());
		ListView lv = a.findViewById(R.id.lv_feedback);
		assertEquals("希望增加夜间模式", row(lv, 0));
		assertEquals(R.drawable.send_disable, image(send));
		Object loader = a.mDataLoader_get;
		send.performClick(); // empty text sends nothing
		// The loader object is unchanged, so the click with empty text started no new request.
		assertSame(loader, a.mDataLoader_get);
		// the server kept it: a new visit lists it
		Act_feedback b = open(Act_feedback.class);
		ListView lv2 = b.findViewById(R.id.lv_feedback);
		// A new visit lists the saved message plus the feedback desk's reply, two rows in all.
		TestSupport.waitFor(() -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == 2);
		assertEquals("希望增加夜间模式", row(lv2, 0));
		// with the feedback desk's reply, in the other side's bubble
		View reply = lv2.getAdapter().getView(1, null, lv2);
		// Replies use the other bubble, layout1 and content1.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.layout1).getVisibility());
		assertEquals("感谢您的反馈，我们会尽快处理。", ((TextView) reply.findViewById(R.id.content1)).getText().toString());
	}

	@Test
	public void feedbackPagesByPullUpAndReloadsByPullDown() throws Exception {
		Act_feedback a = open(Act_feedback.class);
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_loading_feedback).getVisibility() == View.GONE);
		for (int i = 1; i <= 11; i++)
			send(a, "意见" + i);
		Act_feedback b = open(Act_feedback.class);
		ListView lv = b.findViewById(R.id.lv_feedback);
		// Eleven messages give eleven messages and eleven replies. Page 1 holds ten of each, 20
		// rows.
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 20);
		// page 1 holds the ten newest, oldest of them first, each followed by its reply
		assertEquals("意见2", row(lv, 0));
		// 意见2 to 意见11 are the ten newest, oldest first and each followed by its reply, so 意见11 is
		// at row 18 and its reply at row 19.
		assertEquals("意见11", row(lv, 18));
		// Scrolling to the last row lets the pull-up reach the footer. The idle lets the list lay
		// out first.
		lv.setSelection(19);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		PullToRefreshView ptr = b.findViewById(R.id.ptrv_feedback);
		pull(ptr, false);
		// Page 2 adds the oldest message, 意见1, and its reply, for 22 rows.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 22);
		assertEquals("意见1", row(lv, 20));
		lv.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pull(ptr, true);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 20);
		// Pulling down reloads only page 1, so the list drops back to 20 rows and starts again at
		// 意见2.
		assertEquals("意见2", row(lv, 0));
	}
}
