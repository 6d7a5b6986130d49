/*
 * Holds typed references to the views of the change-password layout, found once by id so callers
 * need no casts or lookups. inflate builds the layout and passes the root to bind. bind checks
 * each required child in turn and throws a NullPointerException naming the first id it cannot
 * find. On success the root must be a LinearLayout.
 */
package meta.uemapp.gfga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import meta.uemapp.gfga.R;

public final class ActivityChangePwdBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final Button changePwdBtn;

  @NonNull
  public final EditText code;

  @NonNull
  public final TextView codeText;

  @NonNull
  public final EditText phone;

  @NonNull
  public final LinearLayout phoneLl;

  @NonNull
  public final EditText pwd;

  @NonNull
  public final EditText pwdAgain;

  /**
   * Only assigns fields and makes no checks, so callers that skip bind must supply non-null views
   * themselves.
   */
  public ActivityChangePwdBinding(@NonNull LinearLayout rootView, @NonNull ImageView back,
      @NonNull Button changePwdBtn, @NonNull EditText code, @NonNull TextView codeText,
      @NonNull EditText phone, @NonNull LinearLayout phoneLl, @NonNull EditText pwd,
      @NonNull EditText pwdAgain) {
    this.rootView = rootView;
    this.back = back;
    this.changePwdBtn = changePwdBtn;
    this.code = code;
    this.codeText = codeText;
    this.phone = phone;
    this.phoneLl = phoneLl;
    this.pwd = pwd;
    this.pwdAgain = pwdAgain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached root with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater. The root is added below by hand, and parent
    // must be non-null when attachToParent is true. Passing parent lets the inflater create layout
    // params for it even when the root is not attached.
    View root = inflater.inflate(R.layout.activity_change_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePwdBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id set for the error message.
    int id;
    missingId: {
      // Views are checked in this order, so when several ids are missing the message names the
      // earliest one, back here.
      id = R.id.back;
      ImageView back = (ImageView) rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.changePwdBtn;
      // Cast to Button. A view with this id of another type throws ClassCastException instead of
      // the missing-view error.
      Button changePwdBtn = (Button) rootView.findViewById(id);
      if (changePwdBtn == null) {
        break missingId;
      }

      id = R.id.code;
      EditText code = (EditText) rootView.findViewById(id);
      if (code == null) {
        break missingId;
      }

      id = R.id.codeText;
      TextView codeText = (TextView) rootView.findViewById(id);
      if (codeText == null) {
        break missingId;
      }

      id = R.id.phone;
      EditText phone = (EditText) rootView.findViewById(id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.phoneLl;
      // phoneLl must be a LinearLayout, not just any ViewGroup, or the cast fails.
      LinearLayout phoneLl = (LinearLayout) rootView.findViewById(id);
      if (phoneLl == null) {
        break missingId;
      }

      id = R.id.pwd;
      EditText pwd = (EditText) rootView.findViewById(id);
      if (pwd == null) {
        break missingId;
      }

      id = R.id.pwdAgain;
      EditText pwdAgain = (EditText) rootView.findViewById(id);
      if (pwdAgain == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's top view is not a LinearLayout.
      return new ActivityChangePwdBinding((LinearLayout) rootView, back, changePwdBtn, code,
          codeText, phone, phoneLl, pwd, pwdAgain);
    }
    // getResourceName gives the full package:type/entry name of the id that caused the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
