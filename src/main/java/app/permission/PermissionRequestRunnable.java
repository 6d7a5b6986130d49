/*
 * Carries the arguments of one permission request so it can be queued as a Runnable. run passes
 * all five fields unchanged to PermissionHelper.requestPermissions. The fields are final and set
 * once by the constructor, so a posted instance always requests exactly what it was built with. It
 * does nothing on its own until some thread runs it.
 */
package app.permission;

import android.app.Activity;

import java.util.List;

import meta.mhelper.PermissionHelper;
import meta.uemapp.gfga.mcode.mlayactivity.PermissionGrantedListener;

/**
 * Runs PermissionHelper.requestPermissions on the thread it is posted to (requestPermissionsOnUi posts it to the UI thread).
 */
public final class PermissionRequestRunnable implements Runnable {
    public final Activity activity;
    public final List<String> pers;
    public final String explanation;
    public final PermissionGrantedListener.PermissionListener listener;
    public final PermissionGrantedListener grantedListener;

    public PermissionRequestRunnable(Activity activity, List<String> pers, String explanation, PermissionGrantedListener.PermissionListener listener, PermissionGrantedListener grantedListener) {
        this.activity = activity;
        this.pers = pers;
        this.explanation = explanation;
        this.listener = listener;
        this.grantedListener = grantedListener;
    }

    @Override
    public final void run() {
        PermissionHelper.requestPermissions(activity, pers, explanation, listener, grantedListener);
    }
}
