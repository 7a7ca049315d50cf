package cn.vallatro.yuzhi.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.List;

import cn.vallatro.yuzhi.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tab table that Act_home fills with the home tab and reads back at start. */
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
		InsertMenu.insertMenu(context); // each start inserts again; the ID is kept once
		List<DBhelperManager.Menu_news> rows = DBhelperManager.getInstance(context).getAllData();
		assertEquals(1, rows.size());
		assertEquals("0", rows.get(0).ID);
		assertEquals("首页", rows.get(0).TITLE);
	}
}
