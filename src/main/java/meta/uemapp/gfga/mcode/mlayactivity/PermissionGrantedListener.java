/*
 * Declares PermissionListener, a single-method callback for a granted permission.
 */
package meta.uemapp.gfga.mcode.mlayactivity;

public abstract class PermissionGrantedListener{
    public interface PermissionListener {
        void onPermissionGranted();
    }
}
