/*
 * Turns static calls into Android work done through a message handler. The constructor stores the
 * context and creates AppCmdHandler. The static methods in the cocos jni section pack their
 * argument into a Message, either under the Bundle key content or in obj, and post it; the handler
 * then dispatches by code to clipboard, dial, update check, notice and event work. Notice and
 * event requests post device fields to the notice address on new threads. The getters read AppData
 * or Common, or query utilities with AppActivity.sharedInstance.
 */
package com.jalnedex;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnedex.util.AppData;
import com.jalnedex.util.AppUtil;
import com.jalnedex.util.JNIHelper;
import com.jalnedex.util.NetUtil;
import com.jalnedex.util.UpdateManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppHandler {

	private static Context mContext = null;

	/**
	 * Static and set by each constructor call, so the last AppHandler built receives every posted
	 * command; it is null before the first one, and posting then throws NullPointerException.
	 */
	private static Handler mHandler = null;
	private static final int COMMAND_COPY_TO_CLIPBOARD = 1003; // 复制字符串到剪切板
	private static final int COMMAND_DIAL = 1004; // 拨号
	private static final int COMMAND_PRESS_BACK = 1005; // 是否返回
	private static final int COMMAND_CHECK_UPDATE = 1006; // 检测更新
	private static final int COMMAND_SEND_NOTICE = 1007; // 公告
	private static final int COMMAND_SEND_EVENT = 1008; // 发送事件到服务器

	/**
	 * Replaced each time checkUpdate gets a usable URL.
	 */
	private UpdateManager updateManager;

	//取消更新
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
		
		@Override
		public void onForceUpdateCancel() {
			// Cancelling a forced update ends the process; cancelling a download or an optional
			// update does nothing.
			System.exit(0);
		}
		
		@Override
		public void onDownloadCanceled() {
		}
		
		@Override
		public void onTipUpdateCancel() {
		}
	};

	public AppHandler(Context context) {
		mContext = context;
		// Handler() binds to the Looper of the constructing thread, so commands run there;
		// AppActivity constructs this in onCreate, on the main thread.
		mHandler = new AppCmdHandler();
	}

	public boolean pressBack(final Context context) {
		// Always returns false and has no side effect; the back command discards the result.
		return false;
	}

	/**
	 * Runs on its own thread, as the notice request does, so this blocking POST does not stall the
	 * handler thread; failures are only logged.
	 */
	private void sendEventToServer(String data) {
		try {
			// Gathers the same device fields as the notice request, plus dataType 1 and the
			// caller's data string.
			int appId = AppData.getInstance().getAid();
			int ch = AppData.getInstance().getCh();
			int appVersion = AppData.getInstance().getVer();
			String did = AppData.getInstance().getDid();
			String deviceModel = Build.MODEL;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("aid", "" + appId));
			params.add(new BasicNameValuePair("ch", "" + ch));
			params.add(new BasicNameValuePair("ver", "" + appVersion));
			params.add(new BasicNameValuePair("imei", did));
			params.add(new BasicNameValuePair("model", deviceModel));
			params.add(new BasicNameValuePair("dataType", "" + 1));

			params.add(new BasicNameValuePair("data", data));

			// The response is ignored; any exception lands in the catch below and is only logged.
			NetUtil.getHttpRespByPost(Common.getNoticeAddr(), params);
		} catch (Exception e) {
			Log.e("sendEventToServer", e.toString());
		}
	}

	private void sendNoticeReq() {
		// Starts a new thread per request, since Android rejects network access on the main
		// thread, where this handler runs when it is built in onCreate.
		Thread noticeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int appId = AppData.getInstance().getAid();
					int ch = AppData.getInstance().getCh();
					int appVersion = AppData.getInstance().getVer();
					String did = AppData.getInstance().getDid();
					String deviceModel = Build.MODEL;

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("aid", "" + appId));
					params.add(new BasicNameValuePair("ch", "" + ch));
					params.add(new BasicNameValuePair("ver", "" + appVersion));
					params.add(new BasicNameValuePair("imei", did));
					params.add(new BasicNameValuePair("model", deviceModel));

					String respData = NetUtil.getHttpRespByPost(
							Common.getNoticeAddr(), params);
					// A reply that is not JSON, or that lacks a key, throws JSONException, which
					// the catch logs.
					JSONObject data = new JSONObject(respData);

					int statusCode = data.getInt("respCode");
					// Only respCode 1 shows a notice, passing respMsg to JNIHelper.showNotice from
					// this background thread.
					if (1 == statusCode) {

						String msg = data.getString("respMsg");
						JNIHelper.showNotice(msg);
					}
				} catch (Exception e) {
					Log.e("sendNoticeReq", e.toString());
				}
			}
		});
		noticeThread.start();
	}
	
	private void checkUpdate(String url) {
		// Needs a non-null URL longer than 5 characters: "abcde" is skipped and "http:/" passes.
		if (url!=null&&url.length()>5){
			updateManager = new UpdateManager(mContext,appUpdateCb);
			updateManager.setUpdateChechURL(url);
			updateManager.checkUpdate();
		}
	}

	private class AppCmdHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case COMMAND_COPY_TO_CLIPBOARD: {
				// Reads the content key that dial and copyToClipboard put in the Bundle.
				Bundle data = msg.getData();
				String str = data.getString("content");
				AppUtil.copyStr(mContext, str);
				break;
			}
			case COMMAND_DIAL: {
				Bundle data = msg.getData();
				String str = data.getString("content");
				AppUtil.dial(mContext, str);
				break;
			}
			case COMMAND_PRESS_BACK:
				pressBack(mContext);
				break;
			case COMMAND_CHECK_UPDATE: {
				// The update URL travels in msg.obj, not in the Bundle like the other string
				// commands.
				String url = (String)msg.obj;
				checkUpdate(url);
				break;
			}
			case COMMAND_SEND_NOTICE:
				sendNoticeReq();
				break;
			case COMMAND_SEND_EVENT: {
				Bundle data = msg.getData();
				// Final so the runnable can capture it; each event gets its own thread for the
				// same main-thread reason as the notice request.
				final String str = data.getString("content");
				new Thread(new Runnable() {
					@Override
					public void run() {
						sendEventToServer(str);
					}
				}).start();
				break;
			}
			default:
				break;
			}
		}
	}

	/************************************************** cocos jni **************************************************/

	// 在java端检测是否需要需要更新客户端
	public static void isClientUpdate(String url){
		Message msg = new Message();
		msg.what = COMMAND_CHECK_UPDATE;
		msg.obj = url;
		// Every posting method needs mHandler to have been set by the constructor first.
		mHandler.sendMessage(msg);
	}
	
	public static void dial(String number) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("content", number);
		msg.setData(data);
		msg.what = COMMAND_DIAL;
		mHandler.sendMessage(msg);
	}

	public static void copyToClipboard(String content) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("content", content);
		msg.setData(data);
		msg.what = COMMAND_COPY_TO_CLIPBOARD;
		mHandler.sendMessage(msg);
	}

	public static void onPressBack() {
		Message msg = new Message();
		msg.what = COMMAND_PRESS_BACK;
		mHandler.sendMessage(msg);
	}

	public static void getNotice() {
		Log.e("ttt", "getNotice");

		Message msg = new Message();
		msg.what = COMMAND_SEND_NOTICE;
		mHandler.sendMessage(msg);
	}

	public static String getImei() {
		return AppData.getInstance().getDid();
	}

	public static int getGameVerCode() {
		return AppData.getInstance().getVer();
	}

	public static int getGameStoreType() {
		return Common.STORE_TYPE;
	}

	public static int getGameId() {
		return Common.APP_ID;
	}

	public static int getExitType() {
		return Common.EXIT_TYPE;
	}

	public static String getGameVer() {
		return AppData.getInstance().getVerName();
	}

	/**
	 * These device queries use AppActivity.sharedInstance as the Context, which is null until that
	 * activity's onCreate runs.
	 */
	public static String getMAC() {
		return AppUtil.getMAC(AppActivity.sharedInstance);
	}

	public static String getSIMInfo() {
		return AppUtil.getSIMInfo(AppActivity.sharedInstance);
	}

	public static String getImsi() {
		return AppUtil.getImsi(AppActivity.sharedInstance);
	}

	// 发送事件到服务器
	public static void sendEvent(String dataStr) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("content", dataStr);
		msg.setData(data);
		msg.what = COMMAND_SEND_EVENT;
		mHandler.sendMessage(msg);
	}

	// 是否网络正常
	public static boolean isNetWorkOK() {
		// The same sharedInstance precondition applies to the network queries and to vibration.
		return NetUtil.isNetworkConnected(AppActivity.sharedInstance);
	}

	public static boolean isWifiNetWork() {
		return NetUtil.isWifiConnected(AppActivity.sharedInstance);
	}

	// 获取网络运营商
	public static int getNetworkProvider() {
		return NetUtil.getProviderKey(AppActivity.sharedInstance);
	}
	
	//震动
	public static void doVibrate(int duration){
		// duration is passed to AppUtil.doVibrate unchanged.
		AppUtil.doVibrate(AppActivity.sharedInstance, duration);
	}
}
