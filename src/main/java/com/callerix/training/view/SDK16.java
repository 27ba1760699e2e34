/*
 * Forwards a Runnable to View.postOnAnimation, an API 16 call; callers must check the SDK level
 * first.
 */
package com.callerix.training.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(final View view, final Runnable r) {
        view.postOnAnimation(r);
    }
}
