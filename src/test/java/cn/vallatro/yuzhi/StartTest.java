package cn.vallatro.yuzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: Act_welcome leads to Act_home, which shows the home tab and the first page of news from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void welcomeLeadsToHomeWithFirstPageOfNews() throws Exception {
		Act_home home = Launch.start();
		List<String> tabs = Launch.texts(home.findViewById(R.id.ll_tabBar_home), R.id.tv_name_menuBarsItem);
		assertEquals("首页", tabs.get(0));
		List<String> titles = Launch.texts(home.findViewById(R.id.ll_newsList_home), R.id.tv_title_newListItem);
		assertTrue(titles.toString(), titles.size() >= 6);
		TestSupport.closeWindows();
	}
}
