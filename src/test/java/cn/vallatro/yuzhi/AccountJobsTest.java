package cn.vallatro.yuzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.vallatro.yuzhi.util.Utils;
import cn.vallatro.yuzhi.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The account jobs (issue 9) against the stand-in server: login, registration, passwords, personal center, third-party sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private static final String PHONE = "13800138000", PW = "secret1";

	@Before
	public void fresh() throws Exception {
		TestSupport.freshStart();
		Act_home.isUserLoad = false;
		Act_home.isLoadWeixin = false;
		Act_home.isThirdPartyLoad = false;
		Act_home.weiXinType = 0;
	}

	@After
	public void closeWindows() {
		TestSupport.closeWindows();
	}

	// ---- jobs ----

	@Test
	public void loginFromSidebarShowsSignedInSidebar() throws Exception {
		account(PHONE, PW, "老王");
		Act_home home = home();
		click(home, R.id.tv_login_sidebar);
		Intent toLogin = next(home);
		Act_login login = start(Act_login.class, toLogin);
		type(login, R.id.et_userName_login, PHONE);
		type(login, R.id.et_password_login, PW);
		click(login, R.id.tv_done_login);
		finished(login, 101);
		assertFalse(prefs().contains("password")); // no password is kept on the device
		shadowOf(home).receiveResult(toLogin, 101, null);
		assertSignedIn(home, "老王");
	}

	@Test
	public void registrationFourStepsThenLogsInByItself() throws Exception {
		Act_home home = home();
		click(home, R.id.tv_register_siderbar);
		Intent toFirst = next(home);
		Act_registerFirst first = start(Act_registerFirst.class, toFirst);
		type(first, R.id.et_userName_registerFirst, PHONE);
		click(first, R.id.tv_done_login);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent toSecond = next(first);
		Act_registerSecond second = start(Act_registerSecond.class, toSecond);
		resend(second, PHONE);
		type(second, R.id.et_captcha_registerSecond, StubServer.lastCaptcha(PHONE));
		click(second, R.id.tv_done_login);
		Intent toThird = next(second);
		Act_registerThird third = start(Act_registerThird.class, toThird);
		type(third, R.id.et_password_registerThird, PW);
		type(third, R.id.et_confirmPassword_registerThird, PW);
		click(third, R.id.tv_done_login);
		Intent toForth = shadowOf(third).getNextStartedActivity();
		Act_registerForth forth = start(Act_registerForth.class, toForth);
		type(forth, R.id.et_nickname_registerforth, "新人");
		click(forth, R.id.tv_done_login);
		finished(forth, 404);
		assertFalse(prefs().contains("password"));
		// the chain of results hands the password on: 404 -> 303 -> 202 -> 202 -> Act_home opens the login with from=register
		shadowOf(third).receiveResult(toForth, 404, shadowOf(forth).getResultIntent());
		finished(third, 303);
		shadowOf(second).receiveResult(toThird, 303, shadowOf(third).getResultIntent());
		finished(second, 202);
		shadowOf(first).receiveResult(toSecond, 202, shadowOf(second).getResultIntent());
		finished(first, 202);
		shadowOf(home).receiveResult(toFirst, 202, shadowOf(first).getResultIntent());
		Intent toLogin = next(home);
		assertEquals("register", toLogin.getStringExtra("from"));
		finished(start(Act_login.class, toLogin), 101);
		shadowOf(home).receiveResult(toLogin, 101, null);
		assertSignedIn(home, "新人");
	}

	@Test
	public void forgottenPasswordResetsThenLoginLogsIn() throws Exception {
		account(PHONE, PW, "老王");
		Act_login login = start(Act_login.class, null);
		click(login, R.id.tv_forgetPassword_login);
		Intent toFirst = next(login);
		Act_forgetPasswordFirst first = start(Act_forgetPasswordFirst.class, toFirst);
		type(first, R.id.et_userName_registerFirst, PHONE);
		click(first, R.id.tv_done_login);
		Intent toSecond = next(first);
		Act_forgetPasswordSecond second = start(Act_forgetPasswordSecond.class, toSecond);
		resend(second, PHONE);
		type(second, R.id.et_captcha_registerSecond, StubServer.lastCaptcha(PHONE));
		click(second, R.id.tv_done_login);
		Intent toThird = next(second);
		Act_forgetPasswordThird third = start(Act_forgetPasswordThird.class, toThird);
		typeAll(third, "newpass", "newpass");
		click(third, R.id.tv_done_login);
		finished(third, 303);
		assertFalse(prefs().contains("password"));
		shadowOf(second).receiveResult(toThird, 303, shadowOf(third).getResultIntent());
		finished(second, 202);
		shadowOf(first).receiveResult(toSecond, 202, shadowOf(second).getResultIntent());
		finished(first, 101);
		shadowOf(login).receiveResult(toFirst, 101, shadowOf(first).getResultIntent());
		finished(login, 101);
		assertEquals("newpass", ((EditText) login.findViewById(R.id.et_password_login)).getText().toString());
		assertTrue(Act_home.isUserLoad);
	}

	@Test
	public void changePasswordFromPersonalCenter() throws Exception {
		account(PHONE, PW, "老王");
		signIn(PHONE, PW);
		Act_personalCenter center = start(Act_personalCenter.class, null);
		click(center, R.id.ll_changePassword);
		Intent toFirst = next(center);
		Act_changePasswordFirst first = start(Act_changePasswordFirst.class, toFirst);
		assertEquals(PHONE, ((EditText) first.findViewById(R.id.et_userName_registerFirst)).getText().toString());
		click(first, R.id.tv_done_login);
		Intent toSecond = next(first);
		Act_changePasswordSecond second = start(Act_changePasswordSecond.class, toSecond);
		type(second, R.id.et_captcha_registerSecond, StubServer.lastCaptcha(PHONE));
		click(second, R.id.tv_done_login);
		Intent toThird = next(second);
		Act_changePasswordThird third = start(Act_changePasswordThird.class, toThird);
		typeAll(third, PW, "newpass", "newpass");
		click(third, R.id.tv_done_login);
		finished(third, 303);
		assertFalse(prefs().contains("password"));
		shadowOf(second).receiveResult(toThird, 303, null);
		finished(second, 202);
		shadowOf(first).receiveResult(toSecond, 202, null);
		finished(first, 101);
		assertTrue(post("authorize", "username", PHONE, "passwd", md5("newpass")).getBoolean("success"));
	}

	@Test
	public void personalCenterShowsBindingsUploadsCameraAvatarAndLogsOut() throws Exception {
		account(PHONE, PW, "老王");
		signIn(PHONE, PW);
		Act_personalCenter center = start(Act_personalCenter.class, null);
		assertEquals(PHONE, ((TextView) center.findViewById(R.id.tv_phoneNum_personalCenter)).getText().toString());
		assertEquals(View.GONE, center.findViewById(R.id.tv_Email_personalCenter).getVisibility());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(center, R.id.ll_pic_personalCenter);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent capture = next(center);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera writes its photo where the app asked
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(center).receiveResult(capture, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> prefs().getString("userFace", "").contains("/face/"));
		assertTrue(Act_home.isChangePic);
		click(center, R.id.tv_logOut_personalCenter);
		finished(center, 303);
		assertFalse(Act_home.isUserLoad);
	}

	@Test
	public void qqFromSidebarSignsIn() throws Exception {
		Act_home home = home();
		click(home, R.id.ib_qq_siderbar);
		TestSupport.waitFor(() -> home.findViewById(R.id.ll_load_siderbar).getVisibility() == View.VISIBLE);
		assertSignedIn(home, "qzone_user");
		assertEquals("qzone_uid", prefs().getString("bindQQ", ""));
		assertTrue(Act_home.isThirdPartyLoad); // the personal center refuses to change its password
	}

	@Test
	public void sinaFromLoginScreenSignsInTwice() throws Exception {
		for (int i = 0; i < 2; i++) { // the second time the platform already holds the user
			Act_login login = start(Act_login.class, null);
			click(login, R.id.ib_sina_login);
			finished(login, 101);
			assertEquals("sinaweibo_user", prefs().getString("nickName", ""));
			assertEquals("sinaweibo_uid", prefs().getString("bindSina", ""));
		}
		assertTrue(Act_home.isThirdPartyLoad);
	}

	@Test
	public void sinaNameTakenGoesThroughSetNickName() throws Exception {
		account(PHONE, PW, "sinaweibo_user");
		Act_home home = home();
		click(home, R.id.ib_sina_siderbar);
		Intent toNick = next(home);
		assertEquals("sinaweibo_user2", toNick.getStringExtra("proposeUsername"));
		Act_setNickName nick = start(Act_setNickName.class, toNick);
		type(nick, R.id.et_nickname_setNickname, "微博来客");
		click(nick, R.id.tv_done_login);
		TestSupport.waitFor(nick::isFinishing);
		homeCtl.pause().resume();
		assertSignedIn(home, "微博来客");
		assertEquals("sinaweibo_uid", prefs().getString("bindSina", ""));
	}

	@Test
	public void weChatFromSidebarSignsIn() throws Exception {
		Act_home home = home();
		click(home, R.id.ib_weixin_siderbar);
		WXEntryActivity wx = start(WXEntryActivity.class, next(home));
		TestSupport.waitFor(wx::isFinishing);
		assertTrue(Act_home.isUserLoad);
		homeCtl.pause().resume();
		assertTrue(((TextView) home.findViewById(R.id.tv_name_siderbar)).getText().toString().startsWith("微信用户"));
		assertTrue(prefs().getString("bindWeiXin", "").startsWith("o"));
	}

	// ---- rules the jobs rest on ----

	@Test
	public void firstStepsCheckPhoneOrEmailBeforeSending() throws Exception {
		Act_registerFirst reg = start(Act_registerFirst.class, null);
		String[][] cases = { { "", "noEmailOrPhone" }, { "abc", "inputRightEmialOrPhone" }, { "12345", "inputRightEmialOrPhone" },
				{ "23800138000", "inputRightEmialOrPhone" }, { "a@b", "inputRightEmialOrPhone" } };
		for (String[] c : cases) {
			type(reg, R.id.et_userName_registerFirst, c[0]);
			click(reg, R.id.tv_done_login);
			assertEquals(c[0], string(c[1]), ShadowToast.getTextOfLatestToast());
			assertNull(c[0], ShadowAlertDialog.getLatestDialog());
		}
		type(reg, R.id.et_userName_registerFirst, "a.b@mail.example");
		click(reg, R.id.tv_done_login);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("a.b@mail.example"));
		// an account already taken: the server's message, and no captcha is sent
		account(PHONE, PW, "老王");
		type(reg, R.id.et_userName_registerFirst, PHONE);
		click(reg, R.id.tv_done_login);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(reg).getNextStartedActivity());
		// the forgotten-password step: a number that is no mobile number is refused, an unknown one gets the server's word
		Act_forgetPasswordFirst forget = start(Act_forgetPasswordFirst.class, null);
		type(forget, R.id.et_userName_registerFirst, "1380013800");
		click(forget, R.id.tv_done_login);
		assertEquals(string("inputRightEmialOrPhone"), ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_userName_registerFirst, "13900139000");
		click(forget, R.id.tv_done_login);
		TestSupport.waitFor(() -> "该账号不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(StubServer.lastCaptcha("13900139000"));
	}

	@Test
	public void loginSendsMd5AndShowsEmptyFieldsAndServerRefusal() throws Exception {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Utils.getMd5Value("123456"));
		account(PHONE, PW, "老王");
		Act_login login = start(Act_login.class, null);
		type(login, R.id.et_userName_login, PHONE);
		click(login, R.id.tv_done_login);
		assertEquals(string("noUserNameAndPassword"), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_password_login, "wrong");
		click(login, R.id.tv_done_login);
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(Act_home.isUserLoad);
	}

	@Test
	public void passwordStepsRefuseMismatchWrongOldPasswordAndThirdPartyUsers() throws Exception {
		Act_registerThird third = start(Act_registerThird.class, null);
		typeAll(third, "one", "two");
		click(third, R.id.tv_done_login);
		assertEquals(string("unequalPassword"), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) third.findViewById(R.id.et_password_registerThird)).getText().toString());
		assertEquals("", ((EditText) third.findViewById(R.id.et_confirmPassword_registerThird)).getText().toString());
		assertNull(shadowOf(third).getNextStartedActivity());
		// a wrong old password: the server's message, the screen stays
		account(PHONE, PW, "老王");
		signIn(PHONE, PW);
		Intent in = new Intent().putExtra("userName", PHONE).putExtra("token", verify(PHONE));
		Act_changePasswordThird change = start(Act_changePasswordThird.class, in);
		typeAll(change, "notmine", "newpass", "newpass");
		click(change, R.id.tv_done_login);
		TestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());
		// a third-party login may not change the password
		Act_home.isThirdPartyLoad = true;
		Act_personalCenter center = start(Act_personalCenter.class, null);
		click(center, R.id.ll_changePassword);
		assertEquals("第三方登录暂不支持此功能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(center).getNextStartedActivity());
	}

	@Test
	public void weChatFromLoginScreenAfterAShareStillSignsIn() throws Exception {
		Act_home.weiXinType = 1; // an earlier share
		Act_login login = start(Act_login.class, null);
		click(login, R.id.ib_weixin_login);
		WXEntryActivity wx = start(WXEntryActivity.class, next(login));
		TestSupport.waitFor(wx::isFinishing);
		assertTrue(Act_home.isUserLoad);
		assertTrue(Act_home.isLoadWeixin);
		assertTrue(Act_home.isThirdPartyLoad);
	}

	// ---- helpers ----

	private static <T extends Activity> T start(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in).setup().get();
	}

	private ActivityController<Act_home> homeCtl;

	private Act_home home() throws Exception {
		homeCtl = Robolectric.buildActivity(Act_home.class).setup();
		Act_home home = homeCtl.get();
		click(home, R.id.iv_menu_home);
		return home;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fills the password fields of a screen in order. */
	private static void typeAll(Activity a, String... texts) {
		int i = 0;
		for (int id : new int[] { R.id.et_password_registerThird, R.id.et_confirmPassword_registerThird, R.id.et_password_forgetPasswordThird,
				R.id.et_confirmPassword_forgetPasswordThird, R.id.et_oldPassword_changePasswordThird, R.id.et_newPassword_changePassword,
				R.id.et_confirmNewPassword_changePassword }) {
			View v = a.findViewById(id);
			if (v != null) {
				((EditText) v).setText(texts[i++]);
			}
		}
	}

	private static Intent next(Activity a) throws Exception {
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void finished(Activity a, int resultCode) throws Exception {
		TestSupport.waitFor(a::isFinishing);
		assertEquals(resultCode, shadowOf(a).getResultCode());
	}

	/** Lets the 60 s countdown run out, resends, and waits for the new captcha. */
	private static void resend(Activity a, String id) throws Exception {
		Field time = a.getClass().getDeclaredField("time");
		time.setAccessible(true);
		time.setInt(a, 0);
		ShadowToast.reset();
		a.findViewById(R.id.tv_resendCaptcha_registerSecond).performClick();
		TestSupport.waitFor(() -> ("验证码已发送至 " + id).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void assertSignedIn(Act_home home, String name) {
		assertTrue(Act_home.isUserLoad);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_load_siderbar).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.ll_unload_siderbar).getVisibility());
		assertEquals(name, ((TextView) home.findViewById(R.id.tv_name_siderbar)).getText().toString());
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	private static String string(String name) {
		Context c = RuntimeEnvironment.getApplication();
		return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
	}

	/** Signs in as the login screen does and keeps what it keeps. */
	private static void signIn(String id, String pw) throws Exception {
		String token = post("authorize", "username", id, "passwd", md5(pw)).getJSONObject("data").getString("token");
		JSONObject d = post("status", "kdppck", token).getJSONObject("data");
		prefs().edit().putString("token", token).putString("userName", id)
				.putString("bindMobile", d.getString("bindMobile")).putString("bindEmail", d.getString("bindEmail")).commit();
		Act_home.isUserLoad = true;
	}

	/** An account made on the server the way the registration screens make it. */
	private static void account(String id, String pw, String nick) throws Exception {
		JSONObject r = post("register", "username", nick, "passwd", md5(pw), "mobile", id, "token", verify(id));
		assertTrue(r.toString(), r.getBoolean("success"));
	}

	/** Asks for a captcha and checks it: the token that the next step sends. */
	private static String verify(String id) throws Exception {
		String t = post("activating", "id", id).getJSONObject("data").getString("token");
		return post("examine", "id", id, "token", t, "txt", StubServer.lastCaptcha(id)).getJSONObject("data").getString("token");
	}

	private static JSONObject post(String what, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://account.example/api/passport/" + what).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	private static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}
}
