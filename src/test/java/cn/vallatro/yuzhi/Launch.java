package cn.vallatro.yuzhi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here: the stand-in server, then Act_welcome as the launcher starts it,
 * its animation on into Act_home, and prints the tabs and the first page of news that Act_home shows.
 * Run: mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/** Launches the app and returns the home screen once its first page of news is drawn. */
	public static Act_home start() throws Exception {
		TestSupport.freshStart();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Act_welcome welcome = Robolectric.buildActivity(Act_welcome.class, launcher).setup().get();
		Intent next = null;
		for (int i = 0; i < 60 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			next = shadowOf(welcome).getNextStartedActivity();
		}
		Act_home home = home(next);
		ViewGroup news = home.findViewById(R.id.ll_newsList_home);
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return !texts(news, R.id.tv_title_newListItem).isEmpty();
		});
		return home;
	}

	/**
	 * Starts Act_home with the given intent and lets its welcome animation end, which sends its first requests.
	 * Robolectric runs a view animation to its end at once, before the window gets focus; on a device focus comes
	 * with the first frame, so the logo's last animation set is filled by then. Give focus, then hand the filled
	 * set to the logo again.
	 */
	public static Act_home home(Intent intent) {
		Act_home home = Robolectric.buildActivity(Act_home.class, intent).setup().windowFocusChanged(true).get();
		View logo = home.findViewById(R.id.iv_slogo);
		logo.setAnimation(logo.getAnimation());
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The texts of the views with the given id under root, in the order they are drawn. */
	public static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<>();
		if (root.getId() == id && root instanceof TextView) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i), id));
			}
		}
		return out;
	}

	@Test
	public void run() throws Exception {
		Act_home home = start();
		System.out.println("Tabs: " + texts(home.findViewById(R.id.ll_tabBar_home), R.id.tv_name_menuBarsItem));
		System.out.println("News:");
		for (String title : texts(home.findViewById(R.id.ll_newsList_home), R.id.tv_title_newListItem)) {
			System.out.println("  " + title);
		}
	}
}
