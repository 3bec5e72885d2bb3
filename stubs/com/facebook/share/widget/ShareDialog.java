// Stand-in for the Facebook SDK's ShareDialog: no one can sign in here, so show() reports
// onCancel to the registered callback (posted on the main Looper), unless a test's own call to
// succeedNextShareForTest made the next share succeed.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static boolean nextShareSucceeds;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /** Test hook: the next show() reports onSuccess instead of onCancel. */
    public static void succeedNextShareForTest() {
        nextShareSucceeds = true;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    /**
     * The CallbackManager is ignored here, unlike the Facebook SDK, which routes the share result
     * back through it from onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        boolean success = nextShareSucceeds;
        nextShareSucceeds = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (success) callback.onSuccess(new Sharer.Result());
            else callback.onCancel();
        });
    }
}
