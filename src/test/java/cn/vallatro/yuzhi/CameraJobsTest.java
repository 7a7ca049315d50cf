/*
 * Robolectric tests for the camera screen, its album upload and its update check. Before each test
 * a back camera (id 0) and a front camera (id 1) are registered. start opens FdActivity and
 * dismisses the update offer, shoot feeds one zeroed preview frame and presses the shutter, and
 * frames advances the main looper in 16 ms steps while drawing DrawView until a condition holds.
 * Results are read from the grid strip's CityItem entries, from the JSON history in the
 * "catchImage" preferences, from started intents and from AlertDialog titles. Tests steer
 * StubServer through its static recognising and offline flags and compare titles with what
 * recognised fetches from the server.
 */
package cn.vallatro.yuzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.loveplusplus.update.DownloadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The camera screen (FdActivity), its album upload (ImageProcess) and its update check (Upgrade). */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
	/**
	 * Set by start, or directly by a test that has to answer the update dialog in another way.
	 */
	private FdActivity a;

	@Before
	public void fresh() throws Exception {
		TestSupport.freshStart();
		// Registers id 0 as the back camera and id 1 as the front one; the camera switch test
		// relies on this layout.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(id, info);
		}
	}

	@After
	public void closeWindows() {
		TestSupport.closeWindows();
	}

	/** Opens the screen and answers the update offer (upgrade.json names version 2) with "下次再说". */
	private void start() throws Exception {
		a = Robolectric.buildActivity(FdActivity.class).setup().get();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Clearing the dialog shadow means later dialogTitled calls, and the null check in the
		// dropped-capture test, see only dialogs raised after start.
		ShadowAlertDialog.reset();
	}

	private JavaCameraView cameraView() {
		return a.findViewById(R.id.fd_activity_surface_view);
	}

	/** The camera delivers one preview frame, then the shutter is pressed. */
	private void shoot() {
		// The camera is private to the view, so it is read by reflection to drive the shadow's
		// preview callback.
		Camera camera = ReflectionHelpers.getField(cameraView(), "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The buffer is one YUV 4:2:0 frame at 12 bits per pixel, so a 640x480 preview gives
		// 460800 bytes.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		a.findViewById(R.id.takePhoto).performClick();
	}

	/** Lets frames pass (the screen draws DrawView's animations) until done holds. */
	private void frames(BooleanSupplier done) throws Exception {
		DrawView d = a.findViewById(R.id.fd_draw_view);
		// The canvas matches DrawView's size; createBitmap throws IllegalArgumentException if the
		// view has not been laid out and its width or height is 0.
		Canvas canvas = new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888));
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each pass advances looper time by one 16 ms frame, while the 5 ms of real sleep lets
			// background work move on; after 30 s of real time the assertion fails with "timed
			// out".
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			d.draw(canvas);
			Thread.sleep(5);
		}
	}

	private FdActivity.CityItem strip(int i) {
		// The title is read with getCityName and the upload id with getCityCode, as the assertions
		// below compare them.
		return (FdActivity.CityItem) ((GridView) a.findViewById(R.id.grid)).getAdapter().getItem(i);
	}

	private JSONArray history() throws Exception {
		// Newest entry first; an absent key reads as an empty array.
		return new JSONArray(a.getSharedPreferences("catchImage", 0).getString("ids", "[]"));
	}

	private AlertDialog dialogTitled(String title) throws Exception {
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dlg).getTitle().toString());
		return dlg;
	}

	/** The title the server gives for an upload id it issued (uploads that earlier tests left running take ids too). */
	private static String recognised(String id) throws Exception {
		// Reads the title field of the server's JSON reply for that id; the stream is closed by
		// try-with-resources.
		try (java.io.InputStream in = new java.net.URL("https://app.example/bodypaint/checkFile.php?upload_id=" + id).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("title");
		}
	}

	private void assertOpensDetail(String url) {
		// Every detail page opens SecondApp with the path in "url" and mode "1".
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SecondApp.class.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("url"));
		assertEquals("1", next.getStringExtra("mode"));
	}

	/** Writes a picture of 640x480 to the file. */
	private File picture(File picture) throws Exception {
		// Creates the parent folder first so that writing the 640x480 JPEG at quality 90 cannot
		// fail on a missing directory.
		picture.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(picture)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return picture;
	}

	/** The album gives uri on a device that has no crop screen, so the picture is uploaded as it is. */
	private void pickWithoutCrop(Uri uri) {
		a.findViewById(R.id.buttonAlbum).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
		// no activity resolves, so the crop request fails as it would on a device with no crop
		// screen.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void shutterRecognisesTheFrameAndTheStripOpensItsDetailPage() throws Exception {
		start();
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(cameraView(), "mCamera")).isPreviewing());
		shoot();
		// The shutter stays disabled while the capture is processed and is enabled again once the
		// result is in the strip.
		assertFalse(a.findViewById(R.id.takePhoto).isEnabled());
		frames(() -> strip(0).getCityName() != null);
		// Index 0 is the entry this shot added, holding its upload id, title and the stored image
		// path.
		JSONObject entry = history().getJSONObject(0);
		String id = entry.getString("id");
		assertEquals(id, strip(0).getCityCode());
		assertEquals(recognised(id), strip(0).getCityName());
		assertEquals(entry.getString("title"), strip(0).getCityName());
		assertTrue(new File(entry.getString("path")).exists());
		assertTrue(a.findViewById(R.id.takePhoto).isEnabled());
		GridView grid = a.findViewById(R.id.grid);
		// A click on position 0 opens the detail page of that newest item.
		grid.performItemClick(null, 0, 0);
		assertOpensDetail("/detailed.html?id=" + id);
	}

	@Test
	public void uploadFailureOffersRetry() throws Exception {
		start();
		// The upload's temporary folder is taken by a file, so the picture cannot be written.
		File pictures = new File(a.getExternalCacheDir(), "Pictures");
		new FileOutputStream(pictures).close();
		shoot();
		AlertDialog dlg = dialogTitled("上传失败");
		assertEquals("网络连接失败", shadowOf(dlg).getMessage().toString());
		// The blocking file is removed before the retry, so the second attempt can write the
		// picture.
		pictures.delete();
		dlg.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		frames(() -> strip(0).getCityName() != null);
		assertEquals(recognised(history().getJSONObject(0).getString("id")), strip(0).getCityName());
	}

	@Test
	public void recognitionStopsPollingAfterElevenTriesAndOffersRetry() throws Exception {
		start();
		StubServer.recognising = true;
		long t0 = System.currentTimeMillis();
		shoot();
		AlertDialog dlg = dialogTitled("识别失败");
		// eleven requests, one second apart
		assertTrue(System.currentTimeMillis() - t0 >= 10000);
		assertEquals("正在识别，请稍后", shadowOf(dlg).getMessage().toString());
		StubServer.recognising = false;
		dlg.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		frames(() -> strip(0).getCityName() != null);
		// Only the successful retry is stored; the attempt that timed out leaves no history entry.
		assertEquals(1, history().length());
	}

	@Test
	public void recognitionThatLosesTheNetworkOffersRetry() throws Exception {
		start();
		StubServer.offline = true;
		shoot();
		AlertDialog dlg = dialogTitled("识别失败");
		assertEquals("网络连接失败", shadowOf(dlg).getMessage().toString());
		StubServer.offline = false;
		dlg.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		frames(() -> strip(0).getCityName() != null);
		assertEquals(recognised(history().getJSONObject(0).getString("id")), strip(0).getCityName());
	}

	@Test
	public void shootingAgainDuringTheResultAnimationRecognisesTheNewFrame() throws Exception {
		start();
		shoot();
		// While the thumbnail carries the first result down, switching the camera lets the shutter shoot again.
		frames(() -> (int) ReflectionHelpers.getField(a, "timerIndex") > 0);
		a.findViewById(R.id.change_camera).performClick();
		shoot();
		frames(() -> strip(0).getCityName() != null);
		// Both shots are stored, and the strip shows the newer one, at history index 0.
		assertEquals(2, history().length());
		assertEquals(history().getJSONObject(0).getString("id"), strip(0).getCityCode());
	}

	@Test
	public void droppedCaptureEndsWithoutAFailureDialog() throws Exception {
		start();
		StubServer.recognising = true;
		shoot();
		// Waits until the upload has given the current item an id, then switches camera so the
		// running recognition is dropped.
		TestSupport.waitFor(() -> ((FdActivity.CityItem) ReflectionHelpers.getField(a, "currentCityItem")).getCityCode() != null);
		a.findViewById(R.id.change_camera).performClick();
		// Sleeps 12.5 s of real time, longer than the eleven polls one second apart that end in a
		// failure dialog, then runs pending main-looper work before checking that no dialog
		// appeared.
		Thread.sleep(12500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(a.findViewById(R.id.takePhoto).isEnabled());
	}

	@Test
	public void historyButtonOpensTheHistoryPage() throws Exception {
		start();
		a.findViewById(R.id.button_history).performClick();
		assertOpensDetail("/history.html");
	}

	@Test
	public void albumPictureIsUploadedAndItsDetailPageOpened() throws Exception {
		start();
		a.findViewById(R.id.buttonAlbum).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A media content URI makes the screen ask the crop screen next.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The crop screen writes its square to the file it was given and returns.
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// EXTRA_OUTPUT names the file the screen will read, so the test writes a 640x640 square
		// there as the crop result.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Uses peek so the intent is still queued for assertOpensDetail to take.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		String id = history().getJSONObject(0).getString("id");
		assertEquals(recognised(id), history().getJSONObject(0).getString("title"));
		assertOpensDetail("/detailed.html?id=" + id);
	}

	@Test
	public void albumPictureIsUploadedFromItsFileWhenNoCropScreenExists() throws Exception {
		start();
		// A picture that the camera app keeps in the media store.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "album.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The media row's DATA column gives the file path, and the picture is written there so
		// that the screen can copy that file.
		try (Cursor c = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			picture(new File(c.getString(0)));
		}
		pickWithoutCrop(uri);
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// The picture's own file is copied into the history.
		assertEquals(1, history().length());
		assertOpensDetail("/detailed.html?id=" + history().getJSONObject(0).getString("id"));
	}

	@Test
	public void albumUploadThatLosesTheNetworkShowsItAndClosesTheDialog() throws Exception {
		start();
		StubServer.offline = true;
		// A file URI in the app's own files folder, uploaded with the network flagged offline.
		pickWithoutCrop(Uri.fromFile(picture(new File(a.getFilesDir(), "album.jpg"))));
		// The upload shows a dialog whose tipTextView reports progress and failure.
		TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView);
		TestSupport.waitFor(() -> tip.getText().toString().equals("网络连接失败"));
		// After 2.5 s of looper time the dialog must have closed by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void switchButtonChangesCamera() throws Exception {
		start();
		assertEquals(1, cameraView().getCameraFace());
		a.findViewById(R.id.change_camera).performClick();
		// The face value goes from 1 to 0 and back to 1, and the first switch opens camera id 1,
		// the front camera registered in fresh.
		assertEquals(0, cameraView().getCameraFace());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		a.findViewById(R.id.change_camera).performClick();
		assertEquals(1, cameraView().getCameraFace());
	}

	@Test
	public void upgradeHandsTheCheckedPackageToTheInstaller() throws Exception {
		// start is not used here, because this test answers the update dialog with its neutral
		// button instead of the negative one.
		a = Robolectric.buildActivity(FdActivity.class).setup().get();
		AlertDialog dlg = dialogTitled("更新提示");
		dlg.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(a).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		DownloadService ds = Robolectric.buildService(DownloadService.class, service).create().get();
		// onHandleIntent is called by reflection on the test thread, so the download finishes
		// before the install intent is read.
		ReflectionHelpers.callInstanceMethod(ds, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, service));
		Intent install = shadowOf(ds).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent has the package-archive type and points at a non-empty downloaded
		// file.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void cropIsTheFramedSquareScaledTo640() throws Exception {
		start();
		shoot();
		Bitmap upload = ((FdActivity.CityItem) ReflectionHelpers.getField(a, "currentCityItem")).getUploadBitmap();
		// The upload is scaled so that its longer side is 640.
		assertEquals(640, Math.max(upload.getWidth(), upload.getHeight()));
		// The upload was created from the crop, and the crop from the preview frame; the shadows
		// record each source's size and position.
		ShadowLegacyBitmap crop = (ShadowLegacyBitmap) shadowOf(shadowOf(upload).getCreatedFromBitmap());
		Bitmap frame = crop.getCreatedFromBitmap();
		assertEquals(crop.getCreatedFromWidth(), crop.getCreatedFromHeight());
		// The framed square, in the camera view that overflows the screen equally on both sides.
		JavaCameraView cam = cameraView();
		DrawView d = a.findViewById(R.id.fd_draw_view);
		Rect blank = d.getBlankRect();
		// The camera view is scaled evenly to the frame, so one factor serves both axes; a 1440 px
		// wide view over a 720 px frame gives sx 2.
		float sx = cam.getLayoutParams().width / (float) frame.getWidth();
		// Half of the view's overflow beyond DrawView is added to the framed square's offset, then
		// divided by sx. For example, a 1080 px DrawView in that 1440 px view adds 180, and
		// blank.left 100 becomes (100 + 180) / 2 = 140 frame pixels, within 1.5 px for rounding.
		float left = (blank.left + (cam.getLayoutParams().width - d.getWidth()) / 2f) / sx;
		float top = (blank.top + (cam.getLayoutParams().height - d.getHeight()) / 2f) / sx;
		assertEquals(left, crop.getCreatedFromX(), 1.5);
		assertEquals(top, crop.getCreatedFromY(), 1.5);
		assertEquals(blank.width() / sx, crop.getCreatedFromWidth(), 1.5);
	}

	@Test
	public void historyKeepsTheFiftyNewestAndDeletesTheOldestImage() throws Exception {
		JSONArray old = new JSONArray();
		String dir = ImageProcess.getDiskFileDir(RuntimeEnvironment.getApplication());
		// Fills the history newest first, old50 down to old1, so old1 is the oldest entry and sits
		// at index 49.
		for (int i = 50; i >= 1; i--) {
			old.put(new JSONObject().put("id", "old" + i).put("title", "t").put("path", "p").put("date", "d"));
		}
		new File(dir).mkdirs();
		File oldest = new File(dir, "old1.jpg");
		// Creates an empty image file for the oldest entry, so the test can check that dropping
		// the entry also deletes its file.
		new FileOutputStream(oldest).close();
		RuntimeEnvironment.getApplication().getSharedPreferences("catchImage", 0).edit().putString("ids", old.toString()).commit();
		start();
		shoot();
		frames(() -> strip(0).getCityName() != null);
		JSONArray h = history();
		assertEquals(50, h.length());
		assertEquals(recognised(h.getJSONObject(0).getString("id")), h.getJSONObject(0).getString("title"));
		// The new shot takes index 0, the list stays capped at 50, old1 falls off, and old2
		// becomes the last entry.
		assertEquals("old2", h.getJSONObject(49).getString("id"));
		assertFalse(oldest.exists());
	}
}
