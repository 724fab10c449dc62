/*
 * Hooks uni-app application start to initialize the NERoomKit SDK once, with the app key and
 * server URL read through DataUtils. The outcome is only printed to the console. The sub-process
 * hook just logs and sets up no SDK.
 */
package com.wh.live;

import android.app.Application;

import com.netease.yunxin.kit.roomkit.api.NECallback2;
import com.netease.yunxin.kit.roomkit.api.NERoomKit;
import com.netease.yunxin.kit.roomkit.api.NERoomKitOptions;
import com.wh.live.utils.DataUtils;

import io.dcloud.feature.uniapp.UniAppHookProxy;

import java.util.HashMap;

import kotlin.Unit;

/**
 * uni-app 应用生命周期钩子，在 app onCreate 时初始化 NERoomKit SDK。
 */
public class LiveAppProxy implements UniAppHookProxy {

    // 生命周期钩子，在应用入口函数触发
    @Override
    public void onCreate(Application application) {

        NERoomKitOptions options = new NERoomKitOptions(DataUtils.getAppKey(application), false, null,
                DataUtils.getServerUrl(application), new HashMap<>(), null);
        // Initialization reports through the callback rather than a return value, so success or
        // failure is only known once onSuccess or onError runs.
        NERoomKit.getInstance()
                .initialize(application, options, new NECallback2<Unit>() {
                    @Override
                    public void onSuccess(Unit unit) {
                        super.onSuccess(unit);
                        System.out.println("SDK初始化成功");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        System.out.println("SDK初始化失败");
                    }
                });

    }

    // 子进程创建时触发
    @Override
    public void onSubProcessCreate(Application application) {
        // Unlike onCreate, this hook does not initialize NERoomKit.
        System.out.println("初始化onSubProcessCreate");
    }
}
