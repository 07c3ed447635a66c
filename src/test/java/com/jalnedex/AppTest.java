/*
 * Robolectric tests that launch AppActivity against a new local GameServer for each test, call the
 * AppHandler and AdManager static entry points, then check shadowed services, the server's records
 * or the notices ShadowJNIHelper kept. Work posted to the main looper shows only after idle runs
 * it. Background requests are waited for with Start.await when a result is expected, or with
 * settle when its absence is checked.
 */
package com.jalnedex;

import static com.jalnedex.Start.ShadowJNIHelper.notices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnedex.server.GameServer;

import java.io.File;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * instrumentedPackages has Robolectric instrument JNIHelper, which is outside the Android
 * packages, so ShadowJNIHelper can replace its native showNotice and no native library is loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.ShadowJNIHelper.class, instrumentedPackages = "com.jalnedex.util.JNIHelper")
public class AppTest {
	private GameServer server;
	private ActivityController<AppActivity> app;
	private AppActivity activity;

	@Before
	public void launch() throws Exception {
		// notices is static and outlives each test, so it is emptied before the next launch.
		notices.clear();
		// A new server per test binds a fresh port and starts with no notice and with verCode and
		// force at 0.
		server = new GameServer();
		app = Start.launch(server);
		activity = app.get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives a background request time to end, for checks that nothing came of it. */
	private static void settle() throws InterruptedException {
		// The sleep gives the worker thread time to finish, and idle then runs anything it posted,
		// such as an update dialog, before the checks.
		Thread.sleep(1000);
		idle();
	}

	/**
	 * Child 0 is the game view and child 1 the ad banner, as the tests below expect.
	 */
	private View contentChild(int index) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(index);
	}

	private ShadowTelephonyManager phone() {
		return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void startShowsFullScreenGameViewConsumesBackAndUnregistersOnDestroy() {
		View game = contentChild(0);
		assertTrue(game instanceof Cocos2dxGLSurfaceView);
		assertTrue((game.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// The connectivity receiver must be registered while the activity lives and gone after
		// destroy.
		assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(change));
		app.pause().stop().destroy();
		assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(change));
	}

	@Test
	public void pressBackFromGameKeepsActivity() {
		AppHandler.onPressBack();
		idle();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void copyToClipboardPutsText() {
		AppHandler.copyToClipboard("jalnedex");
		idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("jalnedex", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void dialOpensDialerOnNumber() {
		AppHandler.dial("10086");
		idle();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void doVibrateVibratesForGivenTime() {
		AppHandler.doVibrate(300);
		assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void gameAndDeviceFacts() {
		assertEquals("1.2.3", AppHandler.getGameVer());
		assertEquals(93, AppHandler.getGameVerCode());
		assertEquals("860000000000001", AppHandler.getImei());
		assertEquals("460001234567890", AppHandler.getImsi());
		assertEquals("中国移动", AppHandler.getSIMInfo());
		assertEquals("02:00:00:00:00:00", AppHandler.getMAC());
	}

	@Test
	public void phoneRefusingIdsGivesAndroidIdAndNoImsi() {
		// With the permission refused, the shadow throws SecurityException for the IDs, so the
		// expected values are the ANDROID_ID set here and the "" that AppUtil.getImsi gives.
		phone().setReadPhoneStatePermission(false);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", AppHandler.getImei());
		assertEquals("", AppHandler.getImsi());
	}

	@Test
	public void networkFactsFollowActiveNetworkAndSimOperator() {
		// These first checks expect the shadow's default active network: connected, but not Wi-Fi.
		assertTrue(AppHandler.isNetWorkOK());
		assertFalse(AppHandler.isWifiNetWork());
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(AppHandler.isWifiNetWork());
		network.setActiveNetworkInfo(null);
		assertFalse(AppHandler.isNetWorkOK());
		assertFalse(AppHandler.isWifiNetWork());
		String[] operators = { "46000", "46001", "46011", "31026" };
		for (int key = 0; key < 4; key++) {
			phone().setSimOperator(operators[key]);
			// (key + 1) % 4 maps 46000 to 1, 46001 to 2, 46011 to 3 and 31026 to 0.
			assertEquals((key + 1) % 4, AppHandler.getNetworkProvider());
		}
	}

	@Test
	public void sendEventPostsEventToServer() throws Exception {
		// While this lock is held, the server's /notice handler can neither record nor answer the
		// event, so any wait for that answer on this thread would stall until the request timed
		// out.
		synchronized (server.events) { // the main thread must not wait for the server's answer
			AppHandler.sendEvent("{\"level\":3}");
			idle();
		}
		assertTrue(Start.await(() -> !server.events.isEmpty()));
		assertTrue(ShadowLog.getLogsForTag("sendEventToServer").isEmpty());
		Map<String, String> event = server.events.get(0);
		assertEquals("{\"level\":3}", event.get("data"));
		// dataType 1 is what makes the server file the request as an event rather than a notice
		// query; 93 and the IMEI come from BuildConfig and Start.launch.
		assertEquals("1", event.get("dataType"));
		assertEquals("93", event.get("ver"));
		assertEquals("860000000000001", event.get("imei"));
	}

	@Test
	public void noticeShownOnlyForRespCodeOneFromServer() throws Exception {
		server.notice = "今日公告";
		AppHandler.getNotice();
		assertTrue(Start.await(() -> !notices.isEmpty()));
		// A null notice makes the server answer respCode 0, and the stopped server below makes the
		// request fail; neither may add a notice, so only the first one remains.
		server.notice = null;
		AppHandler.getNotice();
		settle();
		server.stop();
		AppHandler.getNotice();
		settle();
		assertEquals("[今日公告]", notices.toString());
	}

	private AlertDialog offer(int force) throws Exception {
		// ShadowAlertDialog keeps the latest dialog across offers, so a new offer is told apart by
		// identity.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// One above the build's code, e.g. 93 gives 94, which the dialog message then shows.
		server.verCode = BuildConfig.VERSION_CODE + 1;
		server.force = force;
		AppHandler.isClientUpdate(server.url() + "/update");
		assertTrue(Start.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void updateIgnoresShortUrlAndSameVersion() throws Exception {
		// The size check below expects exactly one UpdateManager log, the same-version one, so
		// this short URL must log nothing under that tag.
		AppHandler.isClientUpdate("http:");
		server.verCode = BuildConfig.VERSION_CODE;
		AppHandler.isClientUpdate(server.url() + "/update");
		assertTrue(Start.await(() -> !ShadowLog.getLogsForTag("UpdateManager").isEmpty()));
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, ShadowLog.getLogsForTag("UpdateManager").size());
	}

	@Test
	public void updateOptionalCanBeCancelledForcedOnlyQuits() throws Exception {
		AlertDialog tip = offer(0);
		assertEquals("发现新版本 94", shadowOf(tip).getMessage());
		assertTrue(shadowOf(tip).isCancelable());
		assertEquals("取消", tip.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// An AlertDialog button dismisses its dialog after its listener runs, which isShowing then
		// confirms.
		tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(tip.isShowing());
		AlertDialog forced = offer(1);
		assertFalse(shadowOf(forced).isCancelable());
		assertEquals("退出", forced.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void updateDownloadsApkThenInstalls() throws Exception {
		offer(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Start.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must be the whole 262144-byte APK the server serves.
		assertEquals(server.apk.length, new File(install.getData().getPath()).length());
	}

	@Test
	public void cancelledDownloadInstallsNothing() throws Exception {
		// Holding apk keeps /update.apk from answering, so the download thread is still waiting
		// when 取消 is clicked on the progress dialog, which is the latest AlertDialog.
		synchronized (server.apk) {
			offer(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
		}
		settle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void adCallsShowThenCloseBanner() {
		// Only visibility is checked: VISIBLE after the show calls and INVISIBLE, not GONE, after
		// close.
		View banner = contentChild(1);
		AdManager.showSplashStatic();
		AdManager.showBannerStatic();
		AdManager.showInsertStatic();
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		AdManager.closeBannerStatic();
		idle();
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}
}
