/*
 * Gives typed access to the views of the login layout, whose root is a ScrollView. inflate builds
 * the layout and hands its root to bind. bind looks up each child by id in a fixed order and stops
 * at the first missing one with a NullPointerException carrying that id's resource name. The
 * returned object exposes the views only as final fields and holds no other state.
 */
package meta.uemapp.gfga.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import meta.uemapp.gfga.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final EditText codeEt;

  @NonNull
  public final TextView codeText;

  @NonNull
  public final TextView forgetPwd;

  /**
   * Typed as TextView, so bind accepts any TextView subclass with this id, a Button included.
   */
  @NonNull
  public final TextView loginBtn;

  @NonNull
  public final EditText phone;

  /**
   * Cast to CheckBox in bind; a view of another type with this id fails there with
   * ClassCastException.
   */
  @NonNull
  public final CheckBox privacyChk;

  @NonNull
  public final LinearLayout privacyLl;

  @NonNull
  public final TextView privacyTv;

  @NonNull
  public final EditText pwdEt;

  /**
   * Declared as plain View, so any view type with this id passes bind.
   */
  @NonNull
  public final View pwdIndicator;

  @NonNull
  public final LinearLayout pwdRoot;

  /**
   * Like pwdIndicator, this is bound without a cast.
   */
  @NonNull
  public final View smsIndicator;

  @NonNull
  public final LinearLayout smsRoot;

  @NonNull
  public final TextView tabPwd;

  @NonNull
  public final LinearLayout tabPwdRoot;

  @NonNull
  public final TextView tabSms;

  @NonNull
  public final LinearLayout tabSmsRoot;

  /**
   * Stores the views as given without any checks; bind is the path that verifies them.
   */
  public ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull EditText codeEt,
      @NonNull TextView codeText, @NonNull TextView forgetPwd, @NonNull TextView loginBtn,
      @NonNull EditText phone, @NonNull CheckBox privacyChk, @NonNull LinearLayout privacyLl,
      @NonNull TextView privacyTv, @NonNull EditText pwdEt, @NonNull View pwdIndicator,
      @NonNull LinearLayout pwdRoot, @NonNull View smsIndicator, @NonNull LinearLayout smsRoot,
      @NonNull TextView tabPwd, @NonNull LinearLayout tabPwdRoot, @NonNull TextView tabSms,
      @NonNull LinearLayout tabSmsRoot) {
    this.rootView = rootView;
    this.codeEt = codeEt;
    this.codeText = codeText;
    this.forgetPwd = forgetPwd;
    this.loginBtn = loginBtn;
    this.phone = phone;
    this.privacyChk = privacyChk;
    this.privacyLl = privacyLl;
    this.privacyTv = privacyTv;
    this.pwdEt = pwdEt;
    this.pwdIndicator = pwdIndicator;
    this.pwdRoot = pwdRoot;
    this.smsIndicator = smsIndicator;
    this.smsRoot = smsRoot;
    this.tabPwd = tabPwd;
    this.tabPwdRoot = tabPwdRoot;
    this.tabSms = tabSms;
    this.tabSmsRoot = tabSmsRoot;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached root with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater; the root is added below by hand, so parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id set for the error message.
    int id;
    missingId: {
      // Checked first: when several ids are missing, the message names whichever comes earliest in
      // this sequence.
      id = R.id.codeEt;
      EditText codeEt = (EditText) rootView.findViewById(id);
      if (codeEt == null) {
        break missingId;
      }

      id = R.id.codeText;
      TextView codeText = (TextView) rootView.findViewById(id);
      if (codeText == null) {
        break missingId;
      }

      id = R.id.forgetPwd;
      TextView forgetPwd = (TextView) rootView.findViewById(id);
      if (forgetPwd == null) {
        break missingId;
      }

      id = R.id.loginBtn;
      TextView loginBtn = (TextView) rootView.findViewById(id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.phone;
      EditText phone = (EditText) rootView.findViewById(id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.privacyChk;
      // The cast here means a view with this id of another type throws ClassCastException instead
      // of the missing-view error.
      CheckBox privacyChk = (CheckBox) rootView.findViewById(id);
      if (privacyChk == null) {
        break missingId;
      }

      id = R.id.privacyLl;
      LinearLayout privacyLl = (LinearLayout) rootView.findViewById(id);
      if (privacyLl == null) {
        break missingId;
      }

      id = R.id.privacyTv;
      TextView privacyTv = (TextView) rootView.findViewById(id);
      if (privacyTv == null) {
        break missingId;
      }

      id = R.id.pwdEt;
      EditText pwdEt = (EditText) rootView.findViewById(id);
      if (pwdEt == null) {
        break missingId;
      }

      id = R.id.pwdIndicator;
      // No cast, so only an absent id can fail here.
      View pwdIndicator = rootView.findViewById(id);
      if (pwdIndicator == null) {
        break missingId;
      }

      id = R.id.pwdRoot;
      LinearLayout pwdRoot = (LinearLayout) rootView.findViewById(id);
      if (pwdRoot == null) {
        break missingId;
      }

      id = R.id.smsIndicator;
      // Same as pwdIndicator: only the id's presence is checked.
      View smsIndicator = rootView.findViewById(id);
      if (smsIndicator == null) {
        break missingId;
      }

      id = R.id.smsRoot;
      LinearLayout smsRoot = (LinearLayout) rootView.findViewById(id);
      if (smsRoot == null) {
        break missingId;
      }

      id = R.id.tabPwd;
      TextView tabPwd = (TextView) rootView.findViewById(id);
      if (tabPwd == null) {
        break missingId;
      }

      id = R.id.tabPwdRoot;
      LinearLayout tabPwdRoot = (LinearLayout) rootView.findViewById(id);
      if (tabPwdRoot == null) {
        break missingId;
      }

      id = R.id.tabSms;
      TextView tabSms = (TextView) rootView.findViewById(id);
      if (tabSms == null) {
        break missingId;
      }

      id = R.id.tabSmsRoot;
      LinearLayout tabSmsRoot = (LinearLayout) rootView.findViewById(id);
      if (tabSmsRoot == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's top view is not a ScrollView.
      return new ActivityLoginBinding((ScrollView) rootView, codeEt, codeText, forgetPwd, loginBtn,
          phone, privacyChk, privacyLl, privacyTv, pwdEt, pwdIndicator, pwdRoot, smsIndicator,
          smsRoot, tabPwd, tabPwdRoot, tabSms, tabSmsRoot);
    }
    // getResourceName turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
