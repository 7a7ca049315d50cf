/*
 * Robolectric tests that build the article, person and introduction activities from intent extras,
 * wait for their loading views to hide, and then check the text, icons, broadcasts, started
 * intents and database rows they produce. The static helpers are shared by the tests: build packs
 * string extras, article and person wait until loading ends, groups turns the person page's day
 * list into one token per day, and drag and tap send touch streams. Several tests hold the
 * StubServer class lock while building a page, so the page can only draw from its stored copy.
 * Other tests change StubServer flags or the static Act_home.isTracked before they act.
 */
package cn.vallatro.yuzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.vallatro.yuzhi.bean.Tags_items_data_article;
import cn.vallatro.yuzhi.db.DBhelperManager_news;
import cn.vallatro.yuzhi.db.DBhelperManager_people;
import cn.vallatro.yuzhi.view.OtherPeopleVIew;
import cn.vallatro.yuzhi.view.TagListView;
import stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The article page, the person page and the introduction page against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePeopleJobsTest {
	/**
	 * Runs before every test, so each test starts from whatever state TestSupport.freshStart sets
	 * up and not from rows or flags left by an earlier test.
	 */
	@Before
	public void fresh() throws Exception {
		TestSupport.freshStart();
	}

	@After
	public void closeWindows() {
		TestSupport.closeWindows();
	}

	/**
	 * Extras come as alternating key and value strings, so build(C, "newsID", "106", "peopleID",
	 * "6") puts two extras; an odd count throws ArrayIndexOutOfBoundsException when it reads
	 * extras[k + 1].
	 */
	static <T extends Activity> ActivityController<T> build(Class<T> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		// Returns the controller before any lifecycle step, so callers decide when to call setup,
		// pause or resume.
		return Robolectric.buildActivity(c, i);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search in child order that returns the first descendant of type c. Each child is
	 * tested before its own subtree is searched, and the result is null when nothing matches.
	 */
	static <V extends View> V find(ViewGroup g, Class<V> c) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (c.isInstance(v)) {
				return c.cast(v);
			}
			if (v instanceof ViewGroup && find((ViewGroup) v, c) != null) {
				return find((ViewGroup) v, c);
			}
		}
		return null;
	}

	/**
	 * Waits for two things: the loading view must be gone, and a row for newsID must be in the
	 * news table. Callers can then rely on the stored copy being present.
	 */
	static Act_newContent article(String newsID, String peopleID) throws Exception {
		Act_newContent a = build(Act_newContent.class, "newsID", newsID, "peopleID", peopleID).setup().get();
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_loading_newsContent).getVisibility() == View.GONE
				&& DBhelperManager_news.getInstance(a).isExitNews_ID(newsID));
		return a;
	}

	/**
	 * Unlike article, this waits only for the loading view, because the person page is not checked
	 * against a stored row here.
	 */
	static Act_peopleHome person(String id) throws Exception {
		Act_peopleHome a = build(Act_peopleHome.class, "peopleID", id).setup().get();
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_loading_peopleHome).getVisibility() == View.GONE);
		return a;
	}

	/**
	 * Compares icons by the R.drawable id that the Robolectric shadow records for the drawable,
	 * not by pixels.
	 */
	static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Takes the newest broadcast the application sent; if none was sent, get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	static Intent lastBroadcast() {
		List<Intent> l = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return l.get(l.size() - 1);
	}

	/** Day headers of the person page, top to bottom, with the number of articles under each. */
	static String groups(Act_peopleHome a) {
		// Every child of this list is cast to TagListView, so any other kind of child would throw
		// ClassCastException.
		LinearLayout list = a.findViewById(R.id.ll_newsList_peopleHome);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TagListView g = (TagListView) list.getChildAt(i);
			// One child of each group holds the day header, which is why the count subtracts one
			// and why the click on the person page uses child 1 as the first article; a day D with
			// two articles gives "Dx2", and tokens are joined by spaces with the trailing one
			// trimmed.
			b.append(((TextView) g.findViewById(R.id.tv_time_tagtime)).getText()).append('x').append(g.getChildCount() - 1).append(' ');
		}
		return b.toString().trim();
	}

	// ---- Act_newContent ----

	@Test
	public void articleShowsWhatTheServerSentAndIsDrawnFromTheCacheNextTime() throws Exception {
		// article() returns only after the row for "106" is stored, which the cached second visit
		// below depends on.
		Act_newContent a = article("106", "6");
		assertEquals("孙嘉怡小说将改编电影", text(a, R.id.tv_title_newContent));
		assertEquals("文学报  2024-05-07 19:40", text(a, R.id.tv_from_newsContent));
		assertEquals("孙嘉怡", text(a, R.id.tv_name_newsContent));
		assertEquals("文学", text(a, R.id.tv_firstTag_newsContent));
		assertEquals("作家", text(a, R.id.tv_secondTag_newsContent));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bottom_newsContent).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_track_newsContent).getVisibility());
		ViewGroup others = a.findViewById(R.id.ll_otherPeople_newsContent);
		assertEquals("赵启航", ((TextView) others.findViewById(R.id.tv_name_checkPeopleItem)).getText().toString());
		// The related-news container's first child is a row group holding three article views.
		assertEquals(3, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.ll_relateNews_newsContent)).getChildAt(0)).getChildCount());

		// second visit: the server is held back, so what shows comes from the stored copy
		synchronized (StubServer.class) {
			Act_newContent b = build(Act_newContent.class, "newsID", "106", "peopleID", "6").setup().get();
			assertEquals("孙嘉怡小说将改编电影", text(b, R.id.tv_title_newContent));
			assertEquals("作家", text(b, R.id.tv_secondTag_newsContent));
			// The loading view is already gone right after setup, while the lock keeps any reply
			// from arriving, so the stored copy is drawn during setup.
			assertEquals(View.GONE, b.findViewById(R.id.ll_loading_newsContent).getVisibility());
		}
	}

	@Test
	public void anArticleWhosePersonHasNoLabelsShowsAndOpensAgainFromTheStoredCopy() throws Exception {
		Act_newContent a = article("105", "5");
		assertEquals("赵启航", text(a, R.id.tv_name_newsContent));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bottom_newsContent).getVisibility());
		synchronized (StubServer.class) {
			// Same cached second visit as the test above, for a person whose page has no labels,
			// so the stored copy must rebuild without them.
			Act_newContent b = build(Act_newContent.class, "newsID", "105", "peopleID", "5").setup().get();
			assertEquals("赵启航新片开机", text(b, R.id.tv_title_newContent));
			assertEquals("赵启航", text(b, R.id.tv_name_newsContent));
			assertEquals(View.VISIBLE, b.findViewById(R.id.ll_bottom_newsContent).getVisibility());
		}
	}

	@Test
	public void trackingTheCheckedPeopleMarksThemTrackedAndTellsHome() throws Exception {
		// isTracked is static, so it is reset first; otherwise the wait below could pass on a
		// value left by another test.
		Act_home.isTracked = false;
		Act_newContent a = article("106", "6");
		ViewGroup others = a.findViewById(R.id.ll_otherPeople_newsContent);
		others.findViewById(R.id.iv_track_checkpeople).performClick();
		TestSupport.waitFor(() -> Act_home.isTracked);
		Intent sent = lastBroadcast();
		assertEquals("action.broadcast.people.add", sent.getAction());
		// The extras are ArrayLists, and a one-element list prints as "[5]".
		assertEquals("[5]", sent.getStringArrayListExtra("key_people_id").toString());
		assertEquals("[赵启航]", sent.getStringArrayListExtra("key_people_name").toString());
		// Tracking removed the stored article row, which is why the later article() call has to
		// wait for the server to store it again.
		assertFalse(DBhelperManager_news.getInstance(a).isExitNews_ID("106"));
		// every tag is tracked now: a second later the strip is rebuilt without its button
		ViewGroup now = a.findViewById(R.id.ll_otherPeople_newsContent);
		TestSupport.waitFor(() -> now.findViewById(R.id.iv_track_checkpeople).getVisibility() == View.GONE);
		assertEquals(View.GONE, now.findViewById(R.id.iv_check_checkPeopleItem).getVisibility());
		// the server keeps it: the next visit shows the tag as tracked
		Act_newContent b = article("106", "6");
		assertEquals(View.GONE, ((ViewGroup) b.findViewById(R.id.ll_otherPeople_newsContent)).findViewById(R.id.iv_check_checkPeopleItem).getVisibility());
	}

	@Test
	public void theStoredArticleOpensFromTheTabOfAPersonTrackedOnIt() throws Exception {
		Act_home home = Launch.start();
		HomeJobsTest.row(home, "周明轩参观智能硬件实验室").performClick();
		// The article is built from the intent that home itself started, so its extras match what
		// a real tap on the row passes.
		Act_newContent a = Robolectric.buildActivity(Act_newContent.class, shadowOf(home).getNextStartedActivity()).setup().get();
		TestSupport.waitFor(() -> DBhelperManager_news.getInstance(a).isExitNews_ID("111"));
		((ViewGroup) a.findViewById(R.id.ll_otherPeople_newsContent)).findViewById(R.id.iv_track_checkpeople).performClick();
		// Home gains a tab for the newly tracked person once tracking is done.
		TestSupport.waitFor(() -> HomeJobsTest.tab(home, "林若溪") != null);
		TestSupport.waitFor(() -> ((ViewGroup) a.findViewById(R.id.ll_otherPeople_newsContent)).findViewById(R.id.iv_track_checkpeople).getVisibility() == View.GONE);
		// tracking drops the stored copy; reading the article again from the home list stores it anew
		HomeJobsTest.row(home, "周明轩参观智能硬件实验室").performClick();
		// The controller is not kept; this build only makes the article store its row again.
		Robolectric.buildActivity(Act_newContent.class, shadowOf(home).getNextStartedActivity()).setup();
		TestSupport.waitFor(() -> DBhelperManager_news.getInstance(a).isExitNews_ID("111"));
		HomeJobsTest.tab(home, "林若溪").performClick();
		TestSupport.waitFor(() -> HomeJobsTest.texts(home, R.id.tv_title_newsListItem_people_home).contains("周明轩参观智能硬件实验室"));
		HomeJobsTest.row(home, "周明轩参观智能硬件实验室").performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		// Opened from the person's tab, the article carries that person's id rather than the id it
		// was first opened with.
		assertEquals("1", open.getStringExtra("peopleID"));
		Act_newContent b = Robolectric.buildActivity(Act_newContent.class, open).setup().get();
		assertEquals("周明轩参观智能硬件实验室", text(b, R.id.tv_title_newContent));
		assertEquals("航天时报  2024-05-09 12:00", text(b, R.id.tv_from_newsContent));
		// The name is waited for rather than asserted, since it can be set after setup returns.
		TestSupport.waitFor(() -> "林若溪".equals(text(b, R.id.tv_name_newsContent)));
	}

	@Test
	public void shareSendsTheArticleTitleAndLink() throws Exception {
		Act_newContent a = article("106", "6");
		a.findViewById(R.id.ib_share_newscontent).performClick();
		// Running the posted main-looper work lets the share call finish before
		// OnekeyShare.lastShared is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("孙嘉怡小说将改编电影", OnekeyShare.lastShared.getText());
		// The share link carries both the newsID and the peopleID extras of the page.
		assertEquals("http://www.newsapp.example/share/content.php?id=106&peopleId=6", OnekeyShare.lastShared.getUrl());
	}

	@Test
	public void bottomBarOpensThePersonAndARelatedArticleOpensItsPage() throws Exception {
		Act_newContent a = article("106", "6");
		a.findViewById(R.id.ll_bottom_newsContent).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Act_peopleHome.class.getName(), i.getComponent().getClassName());
		assertEquals("6", i.getStringExtra("peopleID"));
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.ll_relateNews_newsContent)).getChildAt(0)).getChildAt(0).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Act_newContent.class.getName(), i.getComponent().getClassName());
		assertEquals("105", i.getStringExtra("newsID"));
		assertEquals("5", i.getStringExtra("peopleID"));
	}

	@Test
	public void theTrackButtonOffersOnlyTheShownPeople() throws Exception {
		Act_newContent a = article("106", "6");
		// an article naming five others: the four the strip shows are tracked, the fifth is not
		List<Tags_items_data_article> tags = new ArrayList<>();
		String[] names = { "林若溪", "陈思远", "周明轩", "王雨桐", "赵启航" };
		for (int i = 0; i < names.length; i++) {
			Tags_items_data_article t = new Tags_items_data_article();
			t.setId("" + (i + 1));
			t.setName(names[i]);
			t.setImg("http://app-api.example/img/lin.png");
			// Only the fifth tag is unsubscribed; since that person is not among those the strip
			// shows, nothing shown is left to track.
			t.setSubscribe(i < 4 ? "1" : "0");
			tags.add(t);
		}
		// The strip is built directly from the hand-made tags, so no server reply is involved in
		// this check.
		OtherPeopleVIew strip = new OtherPeopleVIew(a, tags, new Handler(Looper.getMainLooper()), false, false);
		// no one shown is left to track, so no button offers to
		assertEquals(View.GONE, ((View) strip.findViewById(R.id.iv_track_checkpeople).getParent()).getVisibility());
	}

	// ---- Act_peopleHome ----

	@Test
	public void personShowsNameLabelsIntroductionAndArticlesByDayNewestFirst() throws Exception {
		Act_peopleHome a = person("1");
		assertEquals("林若溪", text(a, R.id.tv_name_peopleHome));
		assertEquals("科技", text(a, R.id.tv_firstTag_peopleHome));
		assertEquals("创业", text(a, R.id.tv_secondTag_peopleHome));
		// Only the start is compared, because the full introduction text is checked on the
		// introduction page.
		assertTrue(text(a, R.id.tv_content_peopleHome).startsWith("林若溪，虚构的科技公司创始人"));
		// Four days with one article each, listed newest first.
		assertEquals("2024-05-10x1 2024-05-09x1 2024-05-08x1 2024-05-06x1", groups(a));
		ImageView pic = a.findViewById(R.id.iv_pic_peopleHome);
		// The picture loads asynchronously, so the test waits until the drawable becomes a
		// BitmapDrawable.
		TestSupport.waitFor(() -> pic.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
	}

	@Test
	public void pullUpAddsTheNextPageIntoItsDayAndPullDownReloads() throws Exception {
		Act_peopleHome a = person("1");
		View pull = a.findViewById(R.id.ptrv_newsList_peopleHome);
		// Moving the finger from y 600 to y 100 is a pull up; the next page's article belongs to
		// the last day shown, so that group grows to x2 instead of a new group being added.
		drag(pull, 600, 100);
		TestSupport.waitFor(() -> groups(a).endsWith("2024-05-06x2"));
		assertEquals("2024-05-10x1 2024-05-09x1 2024-05-08x1 2024-05-06x2", groups(a));
		// A pull down reloads the first page only, so the last group drops back to one article.
		drag(pull, 100, 600);
		TestSupport.waitFor(() -> groups(a).endsWith("2024-05-06x1"));
	}

	/**
	 * Sends DOWN at fromY, then ten MOVE events each a tenth of the way, then UP at toY, one
	 * millisecond apart at x 100. From 600 to 100 the moves land at 550, 500 and so on down to
	 * 100.
	 */
	static void drag(View v, int fromY, int toY) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int k = 1; k <= 10; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * k / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void trackAndUntrackWithTheConfirmPopupFlipTheButtonAndThePeopleTable() throws Exception {
		Act_peopleHome a = person("2");
		ImageView track = a.findViewById(R.id.ib_track_peopleHome);
		assertEquals(R.drawable.btn_track, icon(track));
		track.performClick();
		// The in-progress icon is set during the click itself, before any reply, so it can be
		// asserted without waiting.
		assertEquals(R.drawable.btn_tracking, icon(track));
		TestSupport.waitFor(() -> icon(track) == R.drawable.btn_tracked);
		// The people table row for person "2" now has SUBSCRIBE "1", and an add broadcast was
		// sent.
		assertEquals("1", DBhelperManager_people.getInstance(a).inquiry("2").getSUBSCRIBE());
		assertEquals("action.broadcast.people.add", lastBroadcast().getAction());

		track.performClick();
		// Untracking asks first: the popup's title names the person, and its confirm button sends
		// the untrack request.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("确定不再跟踪\"陈思远\"吗？", ((TextView) popup.findViewById(R.id.tv_title_trackCancel)).getText().toString());
		popup.findViewById(R.id.btn_trackCancel_trackCancel).performClick();
		TestSupport.waitFor(() -> icon(track) == R.drawable.btn_track);
		assertEquals("0", DBhelperManager_people.getInstance(a).inquiry("2").getSUBSCRIBE());
		Intent del = lastBroadcast();
		assertEquals("action.broadcast.people.del", del.getAction());
		assertEquals("[2]", del.getStringArrayListExtra("key_people_id").toString());
	}

	@Test
	public void aFailedTrackShowsTheServersMessageAndTheButtonTakesTapsAgain() throws Exception {
		// The server knows no person "99", so the track request fails; the server's message is
		// shown as a toast and the icon goes back to btn_track.
		Act_peopleHome a = person("99");
		ImageView track = a.findViewById(R.id.ib_track_peopleHome);
		track.performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有这个人物", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_track, icon(track));
		// a tap whose request gets no answer: the button is back as it was
		StubServer.unavailable = true;
		track.performClick();
		assertEquals(R.drawable.btn_tracking, icon(track));
		TestSupport.waitFor(() -> icon(track) == R.drawable.btn_track);
	}

	@Test
	public void aReloadThatFailsOrGetsNoAnswerLetsGoOfTheHeader() throws Exception {
		Act_peopleHome a = person("99"); // the server knows no such person: its reply holds no page
		ViewGroup pull = a.findViewById(R.id.ptrv_newsList_peopleHome);
		// The pull view's first child is its header TextView.
		TextView header = (TextView) pull.getChildAt(0);
		// The same pull down is run twice, first with the server answering and then with it
		// unavailable. Each time the header must show its refreshing text at once and then return
		// to its idle text.
		for (boolean answered : new boolean[] { true, false }) {
			StubServer.unavailable = !answered;
			drag(pull, 100, 600);
			assertEquals("正在刷新...", header.getText().toString());
			TestSupport.waitFor(() -> header.getText().toString().equals("下拉刷新"));
		}
	}

	@Test
	public void shareAndAnArticleOfThePersonPage() throws Exception {
		Act_peopleHome a = person("1");
		a.findViewById(R.id.ib_share_newscontent).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("林若溪", OnekeyShare.lastShared.getTitle());
		// The share link carries the person id and a refid equal to the newsID that the first
		// article below opens, 113.
		assertEquals("http://share.example/app/renwu.php?id=1&refid=113", OnekeyShare.lastShared.getUrl());

		TagListView first = (TagListView) ((ViewGroup) a.findViewById(R.id.ll_newsList_peopleHome)).getChildAt(0);
		// Child 0 of a day group is its header, so child 1 is the group's first article.
		first.getChildAt(1).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Act_newContent.class.getName(), i.getComponent().getClassName());
		assertEquals("113", i.getStringExtra("newsID"));
		assertEquals("1", i.getStringExtra("peopleID"));
	}

	// ---- Act_introductionDetail ----

	@Test
	public void introductionShowsItsTextAndAShortTapClosesIt() throws Exception {
		Act_peopleHome p = person("1");
		p.findViewById(R.id.tv_expand_peopleHome).performClick();
		// The introduction page is built from the intent the person page started on the expand
		// tap.
		Act_introductionDetail a = Robolectric.buildActivity(Act_introductionDetail.class, shadowOf(p).getNextStartedActivity()).setup().get();
		View tv = a.findViewById(R.id.tv_content_introductionDetails);
		assertEquals("林若溪，虚构的科技公司创始人，长期关注人工智能与智能硬件。", ((TextView) tv).getText().toString());
		tap(tv, 300); // a long touch (reading, scrolling) keeps the page
		assertFalse(a.isFinishing());
		tap(tv, 0);
		assertTrue(a.isFinishing());
	}

	/**
	 * Sends DOWN, sleeps holdMillis of real time, then sends UP. Both events carry the same event
	 * time t, so only the real pause between them tells a 300 ms hold from a quick tap.
	 */
	static void tap(View v, long holdMillis) throws InterruptedException {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(holdMillis);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	// ---- rules ----

	@Test
	public void aDayWithSeveralArticlesIsOneGroupAlsoWhenDrawnFromTheStoredCopy() throws Exception {
		// Person 5 has one day with two articles, which must form a single x2 group both from the
		// server reply and, inside the lock, from the stored copy.
		assertEquals("2024-05-09x1 2024-05-07x2", groups(person("5")));
		synchronized (StubServer.class) { // held back: this is the stored copy
			assertEquals("2024-05-09x1 2024-05-07x2", groups(build(Act_peopleHome.class, "peopleID", "5").setup().get()));
		}
	}

	@Test
	public void theTrackedStateKeptInThePeopleTableIsWhatTheOtherPagesShow() throws Exception {
		// The article page for person 2 is opened first while that person is untracked, so its
		// track icon is visible.
		ActivityController<Act_newContent> art = build(Act_newContent.class, "newsID", "102", "peopleID", "2").setup();
		TestSupport.waitFor(() -> art.get().findViewById(R.id.ll_loading_newsContent).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, art.get().findViewById(R.id.iv_track_newsContent).getVisibility());
		ActivityController<Act_search> search = build(Act_search.class).setup();
		((TextView) search.get().findViewById(R.id.et_content_search)).setText("陈思远");
		search.get().findViewById(R.id.tv_search_search).performClick();
		ViewGroup found = search.get().findViewById(R.id.ll_searchPeople_search);
		TestSupport.waitFor(() -> found.getChildCount() > 0);
		((ViewGroup) found.getChildAt(0)).getChildAt(0).performClick(); // opens the person, Act_search.isTrack
		// Both pages are paused so that their resume below has to pick up the tracked state set on
		// the person page in between.
		art.pause();
		search.pause();

		Act_peopleHome p = person("2");
		ImageView track = p.findViewById(R.id.ib_track_peopleHome);
		track.performClick();
		TestSupport.waitFor(() -> icon(track) == R.drawable.btn_tracked);

		art.resume();
		// After resume, the article hides its track icon and shows the check-out-more view, which
		// reflects the tracked state.
		assertEquals(View.GONE, art.get().findViewById(R.id.iv_track_newsContent).getVisibility());
		assertEquals(View.VISIBLE, art.get().findViewById(R.id.ll_checkOutMore_newsContent).getVisibility());
		search.resume();
		// The search row's track button now shows the btn_stracked icon.
		assertEquals(R.drawable.btn_stracked, icon(((ViewGroup) found.getChildAt(0)).getChildAt(0).findViewById(R.id.ib_track_searchPeople_search)));
		synchronized (StubServer.class) { // the stored copy says untracked; the people table says tracked
			Act_peopleHome again = build(Act_peopleHome.class, "peopleID", "2").setup().get();
			// Inside the lock only the stored copy is available, yet the icon is btn_tracked, so
			// the people table state wins.
			assertEquals(R.drawable.btn_tracked, icon(again.findViewById(R.id.ib_track_peopleHome)));
		}
	}
}
