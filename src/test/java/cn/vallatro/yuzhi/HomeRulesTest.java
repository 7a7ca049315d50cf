/*
 * Checks the home screen's display rules under Robolectric: how one person's news is grouped into
 * days across pages, the day order in the home list versus a person's list, how up to three labels
 * and their dividers are drawn, and when the tab bar and sidebar notice dots show. Some tests
 * drive a full Act_home through Launch and the HomeJobsTest helpers. Others build
 * NewsListView_home, NewsListView_people or TabBarView directly from hand-made data. Every test
 * starts from TestSupport.freshStart with the static login flag cleared, and closes its windows
 * afterwards.
 */
package cn.vallatro.yuzhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.vallatro.yuzhi.bean.Items_indexData;
import cn.vallatro.yuzhi.bean.Items_newsList;
import cn.vallatro.yuzhi.bean.Items_tracklistData;
import cn.vallatro.yuzhi.bean.People;
import cn.vallatro.yuzhi.view.NewsListView_home;
import cn.vallatro.yuzhi.view.NewsListView_people;
import cn.vallatro.yuzhi.view.TabBarView;

/** The rules the home screen's jobs rest on: lists grouped by day, the label text, the notice dots. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
	@Before
	public void fresh() throws Exception {
		TestSupport.freshStart();
		// The flag is static and would otherwise carry a value from one test into the next, so
		// each test resets it before the home screen reads it.
		Act_home.isUserLoad = false;
	}

	@After
	public void closeWindows() {
		// Closing the windows after each test keeps one test's activities from staying open into
		// the next.
		TestSupport.closeWindows();
	}

	@Test
	public void aLaterPageJoinsItsDayAndDaysReadNewestFirst() throws Exception {
		Act_home home = Launch.start();
		// Broadcasting that the person with id 1 was added gives that person a tab. Clicking the
		// tab then loads that person's news list.
		HomeJobsTest.sendPeople(home, Act_home.ACTION_BROADCAST_PEOPLE_ADD, "1", "林若溪");
		HomeJobsTest.tab(home, "林若溪").performClick();
		TestSupport.waitFor(() -> !HomeJobsTest.texts(home, R.id.tv_title_newsListItem_people_home).isEmpty());
		// Pulling up by 400 pixels loads the next page. The wait ends only when page 2's article
		// makes five titles.
		HomeJobsTest.pull(home, -400);
		TestSupport.waitFor(() -> HomeJobsTest.texts(home, R.id.tv_title_newsListItem_people_home).size() == 5);
		// page 2 holds only 05-06's first article: it joins the day page 1 opened, after that day's article
		List<String> days = HomeJobsTest.texts(home, R.id.tv_date_newsListTitle);
		assertEquals(Arrays.asList("2024-05-10 星期五", "2024-05-09 星期四", "2024-05-08 星期三", "2024-05-06 星期一"), days);
		// Climbs two parents from the date text to reach the whole day's block, so the titles read
		// next are only those under that day. A change to the header nesting would break this.
		ViewGroup day = (ViewGroup) ((ViewGroup) HomeJobsTest.find(home.findViewById(R.id.ll_newsList_home), days.get(3)).getParent()).getParent();
		// Within the day, page 1's article stays first and page 2's older article is appended
		// after it, rather than a second header being added for the same day.
		assertEquals(Arrays.asList("王雨桐出任智能泳镜代言人", "林若溪发布新一代智能音箱"), Launch.texts(day, R.id.tv_title_newsListItem_people_home));

		// a tag list sorts its days newest first; the home list keeps the order it is given
		List<String> keys = new ArrayList<>(Arrays.asList("2024-05-06|星期一", "2024-05-10|星期五|晚报", "2024-05-08|星期三"));
		// Four days of items, but 2024-05-07 has no key, so neither list draws it: both lists show
		// exactly three rows.
		List<Items_newsList> news = new ArrayList<>();
		List<Items_indexData> index = new ArrayList<>();
		for (String d : new String[] { "2024-05-08", "2024-05-06", "2024-05-10", "2024-05-07" }) {
			Items_newsList n = new Items_newsList();
			n.setId(d);
			n.setNewsdate(d);
			n.setTitle("t" + d);
			n.setCreate("09:00");
			n.setSourcename("s");
			n.setPreview("");
			news.add(n);
			index.add(indexItem(d, "[]"));
		}
		// Each key is "date|weekday" with an optional third part. The home list draws days in key
		// order and puts the third part in the time view.
		View homeList = new NewsListView_home(RuntimeEnvironment.getApplication(), index, keys);
		assertEquals(Arrays.asList("2024-05-06 星期一", "2024-05-10 星期五", "2024-05-08 星期三"), Launch.texts(homeList, R.id.tv_date_newsListTitle));
		// A key without a third part shows a single space, as the first and last headers here do.
		assertEquals(Arrays.asList(" ", "晚报", " "), Launch.texts(homeList, R.id.tv_time_newsListTitle));
		assertEquals(Arrays.asList("t2024-05-06", "t2024-05-10", "t2024-05-08"), Launch.texts(homeList, R.id.tv_title_newListItem));
		// The same keys given to a person's list (person id "1") are re-sorted, so 05-10 comes
		// before 05-08 and then 05-06.
		View tagList = new NewsListView_people(RuntimeEnvironment.getApplication(), news, keys, "1");
		assertEquals(Arrays.asList("2024-05-10 星期五", "2024-05-08 星期三", "2024-05-06 星期一"), Launch.texts(tagList, R.id.tv_date_newsListTitle));
		assertEquals(Arrays.asList("t2024-05-10", "t2024-05-08", "t2024-05-06"), Launch.texts(tagList, R.id.tv_title_newsListItem_people_home));
	}

	@Test
	public void labelsShowUpToThreeTagsWithDividersBetween() throws Exception {
		// Each case gives the label JSON, the three expected tag texts, and whether the first and
		// second dividers show. Four labels show only the first three. One label shows no
		// dividers. An empty array leaves all three tags blank.
		String[][] cases = { { "[\"科技\",\"创业\"]", "科技", "创业", "", "true", "false" },
				{ "[\"科学\",\"航天\",\"工程\",\"教育\"]", "科学", "航天", "工程", "true", "true" },
				{ "[\"体育\"]", "体育", "", "", "false", "false" }, { "[]", "", "", "", "false", "false" } };
		for (String[] c : cases) {
			List<Items_indexData> one = new ArrayList<>(Arrays.asList(indexItem("2024-05-10", c[0])));
			View row = new NewsListView_home(RuntimeEnvironment.getApplication(), one, new ArrayList<>(Arrays.asList("2024-05-10|星期五")));
			// Passing c[0] as the message names the failing label array if a case does not match.
			assertEquals(c[0], Arrays.asList(c[1], c[2], c[3], c[4], c[5]), Arrays.asList(text(row, R.id.tv_firstTag_newsListItem),
					text(row, R.id.tv_secondTag_newsListItem), text(row, R.id.tv_thirdTag_newsListItem),
					"" + (row.findViewById(R.id.iv_dividingLineFirst_newsListItem).getVisibility() == View.VISIBLE),
					"" + (row.findViewById(R.id.iv_dividingLineSecond_newsListItem).getVisibility() == View.VISIBLE)));
		}
		// the server's label array, as the home list draws it
		Act_home home = Launch.start();
		// The row for this article comes from the server's reply, so its label array is drawn
		// through the same path.
		View row = HomeJobsTest.row(home, "陈思远：消费回暖迹象明显");
		assertEquals(Arrays.asList("财经", "经济学"), Arrays.asList(text(row, R.id.tv_firstTag_newsListItem), text(row, R.id.tv_secondTag_newsListItem)));
	}

	@Test
	public void noticeDotsShowUntilTheirEntryIsOpened() throws Exception {
		List<Items_tracklistData> items = new ArrayList<>();
		// Each triple is id, title and notice count. Notice "0" gives no dot and any other count
		// shows one, so the expected dots are false, true, false, true.
		for (String[] t : new String[][] { { "0", "首页", "0" }, { "2", "陈思远", "3" }, { "5", "赵启航", "0" }, { "6", "孙嘉怡", "1" } }) {
			Items_tracklistData d = new Items_tracklistData();
			d.setId(t[0]);
			d.setTitle(t[1]);
			d.setNotice(t[2]);
			items.add(d);
		}
		// "5" marks the current tab. Only that tab's name is drawn at 20 instead of 18.
		TabBarView bar = new TabBarView(RuntimeEnvironment.getApplication(), items, new Handler(Looper.getMainLooper()), "5");
		bar.setContentSize("5");
		List<Boolean> dots = new ArrayList<>();
		List<Float> sizes = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			dots.add(bar.getChildAt(i).findViewById(R.id.iv_isNew_menuBarsItem).getVisibility() == View.VISIBLE);
			sizes.add(((TextView) bar.getChildAt(i).findViewById(R.id.tv_name_menuBarsItem)).getTextSize());
		}
		assertEquals(Arrays.asList(false, true, false, true), dots);
		assertEquals(Arrays.asList(18f, 18f, 20f, 18f), sizes);

		// the menu button's dot stays while My tracks' or Settings' dot is lit
		Act_home home = Launch.home(new Intent().putExtra("type", 4).putExtra("notice", "{\"MySubscribe\":\"1\",\"Feedback\":\"1\",\"Version\":\"1\"}"));
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE), HomeJobsTest.dots(home));
		home.findViewById(R.id.ll_myTrack_sidebar).performClick();
		// Opening My tracks clears its own dot. The menu dot stays because Settings is still lit.
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE), HomeJobsTest.dots(home));
		home.findViewById(R.id.ib_setting_sidebar).performClick();
		assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE), HomeJobsTest.dots(home));
		// Runs whatever the clicks posted to the main looper before the windows close.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds one index entry for the person with id 1. Its id, rank date and title all come from
	 * the day, so a row can be traced back to its day, e.g. "t2024-05-10" for 2024-05-10.
	 */
	static Items_indexData indexItem(String day, String label) {
		People p = new People();
		p.setId("1");
		p.setName("林若溪");
		p.setImg("http://app-api.example/img/lin.png");
		p.setLabel(label);
		Items_indexData d = new Items_indexData();
		d.setId(day);
		d.setRankdate(day);
		d.setTitle("t" + day);
		d.setCreate("09:00");
		d.setPeople(p);
		return d;
	}

	/**
	 * Fails with a ClassCastException if the view with that id is not a TextView.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
