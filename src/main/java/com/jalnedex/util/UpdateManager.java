/*
 * checkUpdate and download each do their network work on a new thread and post back through
 * mHandler, where the dialogs and the installer start. The path is: POST to mCheckUrl, compare
 * verCode with AppData.getVer, offer, then save update.apk in the external cache and install it.
 * setUpdateChechURL must be called first; a null URL only ends in a logged exception.
 */
package com.jalnedex.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Asks the update URL for the newest version; the reply is
 * {"verCode":N,"force":0|1,"url":"<apk>","msg":"<text>"}. A newer version is offered in a dialog,
 * downloaded under a progress dialog and handed to the installer.
 */
@SuppressWarnings("deprecation")
public class UpdateManager {
	private static final String TAG = "UpdateManager";

	/**
	 * onForceUpdateCancel answers 退出 on a forced offer, onTipUpdateCancel answers 取消 on an
	 * optional one, and onDownloadCanceled answers 取消 during the download; none of the calls
	 * checks for a null callback.
	 */
	public interface UpdateCallback {
		void onForceUpdateCancel();

		void onDownloadCanceled();

		void onTipUpdateCancel();
	}

	private final Context mContext;
	private final UpdateCallback mCallback;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mCheckUrl;
	/**
	 * Written by the progress dialog's 取消 on the main thread and read by the download thread,
	 * hence volatile; nothing sets it back to false.
	 */
	private volatile boolean mCanceled = false;

	public UpdateManager(Context context, UpdateCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	public void setUpdateChechURL(String url) {
		mCheckUrl = url;
	}

	// 检测更新, off the main thread; the dialog is shown on it
	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject resp = new JSONObject(NetUtil.getHttpRespByPost(mCheckUrl, new ArrayList<NameValuePair>()));
					int verCode = resp.getInt("verCode");
					// E.g. with VERSION_CODE 93, a reply of 93 only logs and returns, while 94
					// goes on to the dialog.
					if (verCode <= AppData.getInstance().getVer()) {
						Log.i(TAG, "no newer version: " + verCode);
						return;
					}
					final boolean force = resp.getInt("force") == 1;
					final String apkUrl = resp.getString("url");
					final String msg = resp.getString("msg");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showUpdateDialog(force, apkUrl, msg);
						}
					});
				} catch (Exception e) {
					// Network, HTTP status and JSON failures, including a missing key, are only
					// logged; no callback runs.
					Log.e(TAG, "checkUpdate: " + e);
				}
			}
		}).start();
	}

	private void showUpdateDialog(final boolean force, final String apkUrl, String msg) {
		// A forced offer cannot be dismissed with back or a touch outside, so its only ways out
		// are 更新 and 退出.
		new AlertDialog.Builder(mContext).setMessage(msg).setCancelable(!force)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(apkUrl);
					}
				}).setNegativeButton(force ? "退出" : "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (force) {
							mCallback.onForceUpdateCancel();
						} else {
							mCallback.onTipUpdateCancel();
						}
					}
				}).show();
	}

	// 下载新版本, off the main thread; "取消" stops it
	private void download(final String apkUrl) {
		final ProgressDialog progress = new ProgressDialog(mContext);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setCancelable(false);
		progress.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCanceled = true;
				mCallback.onDownloadCanceled();
			}
		});
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = new File(mContext.getExternalCacheDir(), "update.apk");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// getContentLength connects and waits for the response headers, so a server
					// that holds back its answer stalls the thread here; it gives -1 when the
					// length is unknown.
					progress.setMax(conn.getContentLength());
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[4096];
					int done = 0;
					// mCanceled is checked before each read, so a cancel stops the copy after at
					// most one more 4096-byte chunk.
					for (int n; !mCanceled && (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						progress.setProgress(done += n);
					}
					out.close();
					in.close();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Checked again on the main thread, so a cancel that comes after the
							// last chunk still prevents the install.
							if (!mCanceled) {
								install(apk);
							}
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "download: " + e);
				}
				progress.dismiss();
			}
		}).start();
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
