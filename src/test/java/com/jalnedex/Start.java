/*
 * Shares its ShadowJNIHelper, await and launch with AppTest. launch must run before any entry
 * point is called, since it sets the property that Common.getNoticeAddr reads on each call and
 * gives the phone the IDs that the printouts show. start then waits once for all three background
 * results before printing.
 */
package com.jalnedex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.jalnedex.server.GameServer;
import com.jalnedex.util.JNIHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The start (mvn -q test -Dtest=Start): runs AppActivity in Robolectric against the game's server
 * stand-in, then does the game's native part: calls each static entry point once and prints what
 * comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.ShadowJNIHelper.class, instrumentedPackages = "com.jalnedex.util.JNIHelper")
public class Start {

	/** Stands in for the game's native library: keeps and prints each notice shown. */
	@Implements(JNIHelper.class)
	public static class ShadowJNIHelper {
		/**
		 * A CopyOnWriteArrayList, so adds from another thread never clash with a test iterating
		 * it, as toString does; it is static, so AppTest clears it per test.
		 */
		public static final List<String> notices = new CopyOnWriteArrayList<String>();

		/**
		 * Robolectric calls this in place of the native method, so showNotice works without
		 * loading the game's library.
		 */
		@Implementation
		protected static void showNotice(String msg) {
			System.out.println("game shows notice: " + msg);
			notices.add(msg);
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with a 20 ms sleep cap the wait near ten seconds; each round idles first
		// because results such as dialogs reach the main thread only as posted tasks.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		// A timeout gives false and throws nothing; start ignores the result and prints whatever
		// has arrived.
		return false;
	}

	/** Points the app at the server, launches AppActivity and gives the phone an IMEI and a SIM. */
	static ActivityController<AppActivity> launch(GameServer server) {
		// Each GameServer listens on its own port, so the property is set again for each launch.
		System.setProperty("jalnedex.server", server.url());
		// setup takes the activity through create, start and resume, so its views and receiver
		// exist before any call.
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.get().getSystemService(Context.TELEPHONY_SERVICE));
		// The IDs are set on the live activity's phone; AppTest expects them back, and 46000 gives
		// provider key 1.
		phone.setDeviceId("860000000000001");
		phone.setSubscriberId("460001234567890");
		phone.setSimOperator("46000");
		phone.setSimOperatorName("中国移动");
		return app;
	}

	@Test
	public void start() throws Exception {
		GameServer server = new GameServer();
		server.notice = "今日公告";
		server.verCode = BuildConfig.VERSION_CODE + 1;
		ActivityController<AppActivity> app = launch(server);
		AppActivity activity = app.get();

		// These run back to back; the notice, event and update results are awaited below.
		AppHandler.copyToClipboard("jalnedex");
		AppHandler.dial("10086");
		AppHandler.doVibrate(200);
		AppHandler.onPressBack();
		AppHandler.sendEvent("{\"level\":3}");
		AppHandler.getNotice();
		AppHandler.isClientUpdate(server.url() + "/update");
		AdManager.showSplashStatic();
		AdManager.showBannerStatic();
		AdManager.showInsertStatic();
		AdManager.closeBannerStatic();
		await(() -> !ShadowJNIHelper.notices.isEmpty() && !server.events.isEmpty()
				&& ShadowAlertDialog.getLatestAlertDialog() != null);

		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
		// At this point the only started activity is the dialer, since the update offer is never
		// accepted.
		System.out.println("dial: " + shadowOf(activity).getNextStartedActivity().getData());
		System.out.println("vibrated ms: " + shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		System.out.println("version " + AppHandler.getGameVer() + " code " + AppHandler.getGameVerCode() + " game "
				+ AppHandler.getGameId() + " store " + AppHandler.getGameStoreType() + " exit " + AppHandler.getExitType());
		System.out.println("imei " + AppHandler.getImei() + " mac " + AppHandler.getMAC() + " sim "
				+ AppHandler.getSIMInfo() + " imsi " + AppHandler.getImsi());
		System.out.println("network ok " + AppHandler.isNetWorkOK() + " wifi " + AppHandler.isWifiNetWork() + " provider "
				+ AppHandler.getNetworkProvider());
		System.out.println("notices shown: " + ShadowJNIHelper.notices + ", events received: " + server.events);
		View banner = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
		// After closeBannerStatic the banner is expected not to be shown, and onPressBack is
		// expected not to finish the activity.
		System.out.println("banner shown after close: " + banner.isShown() + ", finishing after back: " + activity.isFinishing());
		System.out.println("update dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		app.pause().stop().destroy();
		server.stop();
	}
}
