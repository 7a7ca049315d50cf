package cn.vallatro.yuzhi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cn.vallatro.yuzhi.util.StaticData;

import stubserver.StubServer;

/** What every job test shares: the stand-in server with fresh state, and waiting for the app's loaders. */
public final class TestSupport {
	private TestSupport() {
	}

	/**
	 * Starts the server with fresh state and forgets the database managers an earlier test opened; empties the
	 * image cache, whose folder is fixed once per run (StaticData.ALBUM_PATH) while each test gets new storage.
	 */
	public static void freshStart() throws Exception {
		StubServer.start();
		StubServer.reset();
		for (String name : new String[] { "DBhelperManager", "DBhelperManager_news", "DBhelperManager_people",
				"DBhelperManager_newList", "DBhelperManager_peopleHome" }) {
			Field f = Class.forName("cn.vallatro.yuzhi.db." + name).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		delete(new File(StaticData.ALBUM_PATH));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
			children[i].delete();
		}
	}

	/** Closes the test's windows, so that a late result from a loader's thread lays out nothing in the next test. */
	public static void closeWindows() {
		WindowManagerGlobal.getInstance().closeAll(null, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, as the loaders' results arrive from their threads. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
