/*
 * Robolectric tests read back what the app's database helpers store: the tab table and the stored
 * article and person pages. Each helper is a singleton from getInstance, and
 * TestSupport.freshStart clears those instances before each test so they open the new test's
 * storage.
 */
package cn.vallatro.yuzhi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import cn.vallatro.yuzhi.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tab table that Act_home fills with the home tab and reads back at start, and the stored pages beside it. */
@RunWith(RobolectricTestRunner.class)
public class TagTableTest {
	@Before
	public void fresh() throws Exception {
		TestSupport.freshStart();
	}

	@Test
	public void homeTabIsStoredOnceAndReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		InsertMenu.insertMenu(context);
		// Running the insert twice still leaves a single row, ID "0", titled 首页.
		InsertMenu.insertMenu(context); // each start inserts again; the ID is kept once
		List<DBhelperManager.Menu_news> rows = DBhelperManager.getInstance(context).getAllData();
		assertEquals(1, rows.size());
		assertEquals("0", rows.get(0).ID);
		assertEquals("首页", rows.get(0).TITLE);
	}

	@Test
	public void selectedTabsAreReadNewestFirst() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DBhelperManager tags = DBhelperManager.getInstance(context);
		InsertMenu.insertMenu(context);
		// Each Menu_news holds ID, title and two further values; rows with different third values
		// are inserted here.
		tags.insertDate(new DBhelperManager.Menu_news("1", "林若溪", "1", "0"));
		tags.insertDate(new DBhelperManager.Menu_news("2", "陈思远", "3", "0"));
		// The home query returns the selected rows with the newest first, then the home tab;
		// inquiry_Selected returns only row 1 and leaves out the home tab.
		List<DBhelperManager.Menu_news> home = tags.inquiry_Selected_home();
		assertEquals(2, home.size());
		assertEquals("1", home.get(0).ID);
		assertEquals("0", home.get(1).ID);
		List<DBhelperManager.Menu_news> selected = tags.inquiry_Selected();
		assertEquals(1, selected.size());
		assertEquals("林若溪", selected.get(0).TITLE);
	}

	@Test
	public void storedArticlesAndPersonPagesAreReadBackByGetAll() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DBhelperManager_news news = DBhelperManager_news.getInstance(context);
		news.insertDate(new DBhelperManager_news.newsDB("106", "{\"article\":106}"));
		// Each helper is opened before getAll, and its rows are read by the column names NEWSID or
		// PEOPLEID and RESULT.
		news.open();
		Cursor c = news.getAll();
		assertTrue(c.moveToFirst());
		assertEquals("106", c.getString(c.getColumnIndex("NEWSID")));
		assertEquals("{\"article\":106}", c.getString(c.getColumnIndex("RESULT")));
		c.close();
		DBhelperManager_peopleHome people = DBhelperManager_peopleHome.getInstance(context);
		people.insertDate(new DBhelperManager_peopleHome.peopleHome("6", "{\"people\":6}"));
		people.open();
		c = people.getAll();
		assertTrue(c.moveToFirst());
		assertEquals("6", c.getString(c.getColumnIndex("PEOPLEID")));
		assertEquals("{\"people\":6}", c.getString(c.getColumnIndex("RESULT")));
		c.close();
	}
}
