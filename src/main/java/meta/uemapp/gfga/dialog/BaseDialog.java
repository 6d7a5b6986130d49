/*
 * An AlertDialog base that adds a public confirm callback, which a subclass may call once the user
 * accepts.
 */
package meta.uemapp.gfga.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class BaseDialog extends AlertDialog {

    public interface OnConfirmListener { void onConfirm(); }

    public OnConfirmListener confirmListener;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
