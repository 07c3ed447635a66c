/*
 * Hosts the game as a Cocos2d-x activity and wires platform services around its lifecycle.
 * onCreate connects the HMS agent, starts its update check, builds AppHandler and PlatformSDK,
 * lays the ad banner over the content and registers a broadcast receiver that onDestroy
 * unregisters. onCreateView builds the GL surface, and immersive mode is reapplied on start and
 * resume. Pause and resume also bracket the UMGameAgent callbacks and the floating window, and the
 * back key is swallowed.
 */
package com.jalnedex;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.umeng.analytics.game.UMGameAgent;
import com.jalnedex.util.ConnectionChangeReceiver;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
	public static AppActivity sharedInstance = null;
	
	 private ConnectionChangeReceiver mNetworkStateReceiver; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Set right after super.onCreate; AppHandler's static getters pass this field as their
		// Context, so they need onCreate to have run.
		sharedInstance = this;

		// 连接华为SDK
		HMSAgent.connect(this, new ConnectHandler() {
			@Override
			public void onConnect(int rst) {
				Log.d("Game", "on connect rst:" + rst);
			}
		});
		
		HMSAgent.checkUpdate(this);

		// 游戏自己的初始化API
		new AppHandler(this); // 业务逻辑
		new PlatformSDK(this);// 平台服务
		
		// Uses a fresh AdManager rather than getInstance; its init sets AdManager's static
		// handler, which the static show and close methods post to.
		AdManager adm = new AdManager();
		adm.initBannerAndInterstitial(this);
		
		registerConnectionChangeReceiver();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		System.out.println("onCreateViewBegin");
		// Assigned before hideSystemUI, which dereferences it.
		glSurfaceView = new Cocos2dxGLSurfaceView(this);
		hideSystemUI();
		// RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		System.out.println("onCreateViewEnd");

		return glSurfaceView;
	}
	
	private Cocos2dxGLSurfaceView glSurfaceView;  
	  
    private void hideSystemUI() {  
    	System.out.println("hideSystemUI");
        //for new api versions.  
        // Immersive sticky flags exist from API 19; on older versions the system bars stay
        // visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
            // The layout flags let content draw behind the bars, the hide flags remove the status
            // and navigation bars, and sticky mode lets a swipe reveal them briefly before they
            // hide again.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE  
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  
                    | View.SYSTEM_UI_FLAG_FULLSCREEN  
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;  
            glSurfaceView.setSystemUiVisibility(uiOptions);  
        }  
    }  

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i("GAME", "onDestroy");

		// A failure to unregister is logged, so teardown still completes.
		try {
			unregisterConnectionChangeReceiver();
		} catch (Exception e) {
			Log.e("GAME", "onDestroy exception:" + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
		HMSAgent.Game.hideFloatWindow(this);
		Log.i("GAME", "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		 // Reapplied so the game returns to full screen after leaving the foreground.
		 hideSystemUI();
		UMGameAgent.onResume(this);
		HMSAgent.Game.showFloatWindow(this);
		Log.i("GAME", "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		hideSystemUI();
		Log.i("GAME", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("GAME", "onStop");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.i("GAME", "onRestart");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity's default finish never runs; other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 捕捉返回键并拦截
			Log.i("DDZ Activity", "key back");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	private void registerConnectionChangeReceiver() {  
       mNetworkStateReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter();  
        // The receiver hears connectivity changes and screen on and off events.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");  
        filter.addAction("android.intent.action.SCREEN_ON");  
        filter.addAction("android.intent.action.SCREEN_OFF");  
        registerReceiver(mNetworkStateReceiver, filter);  
    }  
  
	 private void unregisterConnectionChangeReceiver() {  
		 // Skips unregistering when registration never happened; clearAbortBroadcast then resets
		 // the receiver's abort flag.
		 if(mNetworkStateReceiver!=null){
			 unregisterReceiver(mNetworkStateReceiver);  
			 mNetworkStateReceiver.clearAbortBroadcast();  
		 }
	 }

}
