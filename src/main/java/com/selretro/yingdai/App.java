/*
 * Starts the application: after the base class set-up it initialises EasyCore, publishes itself
 * and a WeChat API handle through static fields, sets Glide's view tag id and configures the video
 * player. Code elsewhere can read the static fields only after onCreate has run.
 */
package com.selretro.yingdai;

import androidx.multidex.MultiDex;

import com.branevia.activity.MyApplication;
import com.bumptech.glide.request.target.ViewTarget;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.selretro.yingdai.safe.EasyCore;
import com.selretro.yingdai.wxapi.PayConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

// MyApplication's set-up (its static appContext and the crash handler, which the conferencing part
// relies on) runs first, through super.onCreate().
public class App extends MyApplication {
    /**
     * Assigned in onCreate, so it stays null until the application has been created.
     */
    public static App instance;
    /**
     * Shared WeChat handle, registered under the app id that PayConfig supplies.
     */
    public static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        EasyCore.init(this);
        instance = this;
        // Glide keeps its request under this resource id, which leaves each view's plain tag free
        // for other use.
        ViewTarget.setTagId(R.string.app_name);
        MultiDex.install(this);
        // Logging is off, and playback goes through the IJK player factory.
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setLogEnabled(false)
                .setPlayerFactory(IjkPlayerFactory.create())
                .build());
        wxApi = WXAPIFactory.createWXAPI(this, PayConfig.INSTANCE.getWxAppId(), false);
        // Registering with the same app id the handle was created with lets the handle be used for
        // WeChat calls.
        wxApi.registerApp(PayConfig.INSTANCE.getWxAppId());
    }
}
