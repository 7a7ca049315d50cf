package cn.vallatro.yuzhi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What every job test shares: the stand-in server with fresh state, and waiting for the app's loaders. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the server with fresh state and forgets the database managers an earlier test opened. */
	public static void freshStart() throws Exception {
		StubServer.start();
		StubServer.reset();
		for (String name : new String[] { "DBhelperManager", "DBhelperManager_news", "DBhelperManager_people",
				"DBhelperManager_newList", "DBhelperManager_peopleHome" }) {
			Field f = Class.forName("cn.vallatro.yuzhi.db." + name).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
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
