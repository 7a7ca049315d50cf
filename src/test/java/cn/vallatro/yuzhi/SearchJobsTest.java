/*
 * Drives Act_search against the local server: the hot keywords shown on opening, people and
 * article results, the no-result panel, the empty-keyword toast, search history with its clearing
 * row, tracking a person from the results, and opening a result's page. Each test builds a fresh
 * activity and waits for the hot keywords to load. people() and news() return null when their
 * section holds no view, and the tests read that as "no results". history() taps the input box to
 * bring up the history list, then reads its adapter entries joined by commas.
 */
package cn.vallatro.yuzhi;

import static cn.vallatro.yuzhi.ArticlePeopleJobsTest.build;
import static cn.vallatro.yuzhi.ArticlePeopleJobsTest.icon;
import static cn.vallatro.yuzhi.ArticlePeopleJobsTest.lastBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import cn.vallatro.yuzhi.view.SearchNewsView;
import cn.vallatro.yuzhi.view.SearchPeopleView;
import cn.vallatro.yuzhi.view.TextLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The search page against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	Act_search a;

	@Before
	public void fresh() throws Exception {
		TestSupport.freshStart();
		// The flag is static and is reset here because one test expects opening a person to set it
		// to true.
		Act_search.isTrack = false;
		a = build(Act_search.class).setup().get();
		// No test starts until the hot keywords have arrived from the server.
		TestSupport.waitFor(() -> hot().getChildCount() > 0);
	}

	@After
	public void closeWindows() {
		TestSupport.closeWindows();
	}

	TextLayout hot() {
		return a.findViewById(R.id.tl_hotSearch_search);
	}

	ViewGroup people() {
		ViewGroup g = a.findViewById(R.id.ll_searchPeople_search);
		// The cast requires the section's single child to be the results view. An empty section
		// means nothing was drawn.
		return g.getChildCount() == 0 ? null : (SearchPeopleView) g.getChildAt(0);
	}

	ViewGroup news() {
		ViewGroup g = a.findViewById(R.id.ll_searchNews_search);
		return g.getChildCount() == 0 ? null : (SearchNewsView) g.getChildAt(0);
	}

	/** Texts of the rows of a result section, each row's name or title. */
	static String rows(ViewGroup section, int textId) {
		StringBuilder b = new StringBuilder();
		// A null section gives "". Otherwise each row adds its text and a space, and the trailing
		// space is trimmed, so three rows read "A B C".
		for (int i = 0; section != null && i < section.getChildCount(); i++) {
			b.append(((TextView) section.getChildAt(i).findViewById(textId)).getText()).append(' ');
		}
		return b.toString().trim();
	}

	void typeAndSearch(String key) throws Exception {
		((EditText) a.findViewById(R.id.et_content_search)).setText(key);
		a.findViewById(R.id.tv_search_search).performClick();
		// The hot keyword panel hides whether or not the search finds anything, so this wait also
		// works for a no-result keyword in the history test.
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_hotSearch_search).getVisibility() == View.GONE);
	}

	String history() {
		// A touch-down at (5, 5) on the input box brings up the history list. Its adapter then
		// holds the keywords, newest first, plus a final clearing row. With no history it is empty
		// and the result is "".
		a.findViewById(R.id.et_content_search).dispatchTouchEvent(
				MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		ListAdapter l = ((ListView) a.findViewById(R.id.lv_searchHistory_search)).getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getCount(); i++) {
			b.append(l.getItem(i)).append(i < l.getCount() - 1 ? "," : "");
		}
		return b.toString();
	}

	ImageView trackButton() {
		// Only valid after a search that returned at least one person, since people() is null
		// otherwise.
		return people().getChildAt(0).findViewById(R.id.ib_track_searchPeople_search);
	}

	@Test
	public void hotKeywordsShowOnOpening() {
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_hotSearch_search).getVisibility());
		// All six hot keywords are laid out as children, and the sixth is visible.
		assertEquals(6, hot().getChildCount());
		assertEquals("林若溪", ((TextView) hot().getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, hot().getChildAt(5).getVisibility());
	}

	@Test
	public void typedKeywordShowsPeopleAndArticlesOrNoResults() throws Exception {
		typeAndSearch("林若溪");
		assertEquals("林若溪", rows(people(), R.id.tv_name_searchPeople_search));
		assertEquals("科技", ((TextView) people().findViewById(R.id.tv_firstTag_searchPeople_search)).getText().toString());
		assertEquals("林若溪公司完成新一轮融资 林若溪与陈思远对谈创业环境 林若溪发布新一代智能音箱",
				rows(news(), R.id.tv_title_newsListItem_people_home));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_searchPeopleTitle_search).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_searchNewsTitle_search).getVisibility());

		((EditText) a.findViewById(R.id.et_content_search)).setText("火星");
		a.findViewById(R.id.tv_search_search).performClick();
		// A second search on the same page with no match shows the no-result panel. Both result
		// sections are emptied and the articles title hides.
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_noRelatedContent_search).getVisibility() == View.VISIBLE);
		assertEquals(null, people());
		assertEquals(null, news());
		assertEquals(View.GONE, a.findViewById(R.id.ll_searchNewsTitle_search).getVisibility());
	}

	@Test
	public void emptyKeywordShowsItsToastAndSendsNothing() throws Exception {
		// Nothing has been typed, so the click only shows the toast.
		a.findViewById(R.id.tv_search_search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// The sleep and idle give any work the click posted a chance to run, so the checks that
		// the hot panel still shows and no history entry was added actually mean something.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_hotSearch_search).getVisibility());
		assertEquals("", history());
	}

	@Test
	public void tappedHotKeywordSearchesIt() throws Exception {
		// Tapping the second hot keyword copies it into the input box and runs the search.
		hot().getChildAt(1).performClick();
		TestSupport.waitFor(() -> people() != null);
		assertEquals("陈思远", ((EditText) a.findViewById(R.id.et_content_search)).getText().toString());
		assertEquals("陈思远", rows(people(), R.id.tv_name_searchPeople_search));
		assertEquals(3, news().getChildCount());
	}

	@Test
	public void historyListSearchesAnEntryAndItsLastRowClearsIt() throws Exception {
		typeAndSearch("火星");
		typeAndSearch("孙嘉怡");
		// Two searches give the newest keyword first, then the older one, then the clearing row.
		assertEquals("孙嘉怡,火星,清除历史记录", history());
		ListView lv = a.findViewById(R.id.lv_searchHistory_search);
		assertEquals(View.VISIBLE, lv.getVisibility());
		// Position 0 searches that history entry again.
		lv.performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> news() != null);
		assertEquals("孙嘉怡谈写作习惯 孙嘉怡新书签售 孙嘉怡小说将改编电影", rows(news(), R.id.tv_title_newsListItem_people_home));
		// Brings the history list back up so its last row, position 2, can be tapped to clear it.
		history();
		lv.performItemClick(null, 2, 2);
		assertEquals("", history());
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void trackAndUntrackAPersonFromTheResults() throws Exception {
		typeAndSearch("赵启航");
		assertEquals(R.drawable.btn_strack, icon(trackButton()));
		synchronized (stubserver.StubServer.class) { // the reply is held back while the row shows it pending
			trackButton().performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The pending icon is checked inside the block because once the reply is released it
			// turns into the tracked icon.
			assertEquals(R.drawable.btn_stracking, icon(trackButton()));
		}
		TestSupport.waitFor(() -> icon(trackButton()) == R.drawable.btn_stracked);
		assertEquals("action.broadcast.people.add", lastBroadcast().getAction());
		// The add broadcast carries the tracked person's id as a string list.
		assertEquals("[5]", lastBroadcast().getStringArrayListExtra("key_people_id").toString());

		// A second click on a tracked person untracks them and sends the delete broadcast.
		trackButton().performClick();
		TestSupport.waitFor(() -> icon(trackButton()) == R.drawable.btn_strack);
		assertEquals("action.broadcast.people.del", lastBroadcast().getAction());
	}

	@Test
	public void aPersonOrAnArticleOfTheResultsOpensItsPage() throws Exception {
		typeAndSearch("周明轩");
		people().getChildAt(0).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Act_peopleHome.class.getName(), i.getComponent().getClassName());
		assertEquals("3", i.getStringExtra("peopleID"));
		assertTrue(Act_search.isTrack);
		news().getChildAt(0).performClick();
		// getNextStartedActivity removes the intent it returns, so this call sees the article's
		// intent and not the person's.
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Act_newContent.class.getName(), i.getComponent().getClassName());
		assertEquals("111", i.getStringExtra("newsID"));
		// The article intent carries the searched person's id along with the article id.
		assertEquals("3", i.getStringExtra("peopleID"));
	}

	// ---- rules ----

	@Test
	public void historyIsNewestFirstAndARepeatedKeywordKeepsItsPlace() throws Exception {
		typeAndSearch("林若溪");
		typeAndSearch("火星");
		typeAndSearch("林若溪");
		hot().getChildAt(2).performClick(); // the hot keywords come back only on a new page, so tap the kept view
		TestSupport.waitFor(() -> "周明轩".equals(rows(people(), R.id.tv_name_searchPeople_search)));
		// Searches ran in the order 林若溪, 火星, 林若溪, 周明轩. The repeated keyword is not moved to the
		// front and is not added twice, so 火星 stays ahead of it.
		assertEquals("周明轩,火星,林若溪,清除历史记录", history());
	}
}
