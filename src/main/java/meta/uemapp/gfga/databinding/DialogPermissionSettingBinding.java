/*
 * Binds the permission-setting dialog layout: a LinearLayout root with two buttons and two text
 * views. inflate builds the layout and passes its root to bind. bind looks up each view by id in
 * order and throws a NullPointerException naming the first missing id.
 */
package meta.uemapp.gfga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import meta.uemapp.gfga.R;

public final class DialogPermissionSettingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button agree;

  @NonNull
  public final Button notAgree;

  @NonNull
  public final TextView permissionContent;

  @NonNull
  public final TextView permissionTitle;

  /**
   * Stores the views as given without checks; bind is the path that verifies them.
   */
  public DialogPermissionSettingBinding(@NonNull LinearLayout rootView, @NonNull Button agree,
      @NonNull Button notAgree, @NonNull TextView permissionContent,
      @NonNull TextView permissionTitle) {
    this.rootView = rootView;
    this.agree = agree;
    this.notAgree = notAgree;
    this.permissionContent = permissionContent;
    this.permissionTitle = permissionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPermissionSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added by hand below when attachToParent is true. parent is still passed so
    // layout params are resolved against it, and it must be non-null in that case.
    View root = inflater.inflate(R.layout.dialog_permission_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionSettingBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id set for the error message.
    int id;
    missingId: {
      // agree is checked first, so it is the one named when several ids are missing.
      id = R.id.agree;
      Button agree = (Button) rootView.findViewById(id);
      if (agree == null) {
        break missingId;
      }

      id = R.id.notAgree;
      Button notAgree = (Button) rootView.findViewById(id);
      if (notAgree == null) {
        break missingId;
      }

      id = R.id.permissionContent;
      TextView permissionContent = (TextView) rootView.findViewById(id);
      if (permissionContent == null) {
        break missingId;
      }

      id = R.id.permissionTitle;
      TextView permissionTitle = (TextView) rootView.findViewById(id);
      if (permissionTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the dialog layout's top view is not a
      // LinearLayout.
      return new DialogPermissionSettingBinding((LinearLayout) rootView, agree, notAgree,
          permissionContent, permissionTitle);
    }
    // getResourceName turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
