/*
 * Adapts a PermissionX RequestCallback to PermissionHelper. Each result is handed to
 * PermissionHelper.onPermissionResult together with the stored PermissionListener, with null as
 * the second argument. The stored grantedListener is kept in a field, but onResult never reads it.
 */
package app.permission;

import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

import meta.mhelper.PermissionHelper;
import meta.uemapp.gfga.mcode.mlayactivity.PermissionGrantedListener;

public final class PermissionRequestCallback implements RequestCallback {
    public final PermissionGrantedListener.PermissionListener permissionListener;
    public final PermissionGrantedListener grantedListener;

    public PermissionRequestCallback(PermissionGrantedListener.PermissionListener permissionListener, PermissionGrantedListener grantedListener) {
        this.permissionListener = permissionListener;
        this.grantedListener = grantedListener;
    }

    @Override
    public final void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        PermissionHelper.onPermissionResult(permissionListener, null, allGranted, grantedList, deniedList);
    }
}
