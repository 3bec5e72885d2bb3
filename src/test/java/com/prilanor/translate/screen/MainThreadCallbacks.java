package com.prilanor.translate.screen;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * On Android, Retrofit hands Callback results to the main thread; on the JVM it finds no Android
 * platform (java.vm.name is not Dalvik) and calls back on OkHttp's threads, where the app's views
 * and toasts can't be touched. This shadow gives Retrofit the main-looper executor Android has.
 * Use with @Config(instrumentedPackages = "retrofit2", shadows = MainThreadCallbacks.class).
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class MainThreadCallbacks {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
