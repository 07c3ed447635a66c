/*
 * Shows and hides ad placeholders on an activity by routing requests through a message handler.
 * Each static posting method sends one code to the static handler, and AdHandler calls the
 * matching instance method on that handler's thread, passing the saved ctx. The banner is a
 * full-screen overlay holding a bottom-centred container, and showing or closing it only toggles
 * the overlay's visibility. The splash path only logs, and the interstitial path also clears the
 * closed flag.
 */
package com.jalnedex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class AdManager {
	public static final String TAG = "ADManager";

	/**
	 * Static so the static posting methods can reach it; it stays null until
	 * initBannerAndInterstitial runs, so posting earlier throws NullPointerException.
	 */
	private static Handler handler = null;

	// 开屏容器
	private RelativeLayout splashContainer;
	private RelativeLayout splashRootLayout;
	
	//banner 根容器
	private RelativeLayout bannerRootLayout;

	//banner 容器
	private RelativeLayout bannerContainer;
	
	// 插屏广告是否关闭
	private static boolean isInsertClosed = false;

	private Context ctx;

	private static AdManager adsManager;

	private static final int SHOW_BANNER = 1009; // 显示底部广告条

	private static final int SHOW_INTERSTITIAL = 1010; // 显示插屏广告

	private static final int CLOSE_BANNER = 1011;// 隐藏banner条

	private static final int SHOW_SPLASH = 1012;// 显示开屏

	/**
	 * Lazily creates a shared instance on first call, without locking; instances made with new are
	 * separate, and handler belongs to whichever instance last ran initBannerAndInterstitial.
	 */
	public static AdManager getInstance() {
		if (adsManager == null) {
			adsManager = new AdManager();
		}
		return adsManager;
	}

	public static void showBannerStatic() {
		Message msg = new Message();
		msg.what = SHOW_BANNER;
		handler.sendMessage(msg);
	}

	public static void showSplashStatic() {
		Message msg = new Message();
		msg.what = SHOW_SPLASH;
		handler.sendMessage(msg);
	}
	
	public static void showInsertStatic() {
		Message msg = new Message();
		msg.what = SHOW_INTERSTITIAL;
		handler.sendMessage(msg);
	}

	public static void closeBannerStatic() {
		Message msg = new Message();
		msg.what = CLOSE_BANNER;
		handler.sendMessage(msg);
	}

	/**
	 * The context must be an Activity because initBannar casts it; handler is assigned only after
	 * the banner views are built.
	 */
	public void initBannerAndInterstitial(final Context context) {
		this.ctx = context;
		initBannar(context);
		initInsert(context);
		initSplash(context);
		handler = new AdHandler();
		
	}

	private void initSplash(final Context context) {
		
	}

	@SuppressWarnings("deprecation")
	public void initBannar(final Context context) {

		// The root overlay fills the activity and is stacked on top of the existing content by
		// addContentView.
		bannerRootLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		((Activity) context).addContentView(bannerRootLayout, layoutParams);

		// The container takes its content's width and a height of changeDensity(context, 100),
		// pinned to the bottom and centred horizontally.
		RelativeLayout.LayoutParams containerLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, changeDensity(context,100));
		containerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		containerLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		
		bannerContainer = new RelativeLayout(context);
		bannerRootLayout.addView(bannerContainer, containerLayoutParam);

	}

	public void initInsert(final Context context) {
		
	}

	// 显示开屏
		@SuppressWarnings("deprecation")
		public void showSplash() {		
			Log.d(TAG, "on show splash");
	}
	
	// 关闭banner广告
		public void closeBanner() {
			Log.d(TAG, "on close banner");
			// Hides the overlay rather than removing it, so showBannar can make it visible again;
			// INVISIBLE still keeps its layout space.
			if (bannerRootLayout != null) {
				bannerRootLayout.setVisibility(View.INVISIBLE);
	        }
		}

	// 显示banner广告
	public void showBannar(final Context context) {
		Log.d(TAG, "on show banner");
		// initBannar sets both banner layouts together, so a non-null container means the root is
		// set too.
		if (bannerContainer == null) {
			Log.d(TAG, "on show banner bannerContainer is null");
			return;
		}
		bannerRootLayout.setVisibility(View.VISIBLE);

		Log.d(TAG, "on show banner end");
	}

	// 显示插屏广告
	public void showInsert(final Context context) {
		Log.d(TAG, "on show insert");

		isInsertClosed = false;
	}

	// dp 转 px（按密度的一半换算）
	private int changeDensity(Context context, int value) {
		float density = context.getResources().getDisplayMetrics().density;
		// Uses half the usual dp-to-px scale, rounded: density 3.0 and value 100 give 3.0*100/2 +
		// 0.5 = 150.5, truncated to 150 px.
		return (int) ((density * value / 2.0F) + 0.5F);
	}

	/**
	 * Codes without a case are ignored.
	 */
	private class AdHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case SHOW_SPLASH:
				showSplash();
				break;
			case SHOW_BANNER:
				showBannar(ctx);
				break;
			case SHOW_INTERSTITIAL:
				showInsert(ctx);
				break;
			case CLOSE_BANNER:
				closeBanner();
				break;
			default:
				break;
			}
		}
	}

}
