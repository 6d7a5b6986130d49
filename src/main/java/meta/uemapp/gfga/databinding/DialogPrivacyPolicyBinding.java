/*
 * Binds the privacy-policy dialog layout: a LinearLayout root with agree and not-agree buttons and
 * a text view for the content. bind finds the three by id in order and throws a
 * NullPointerException naming the first missing one. inflate builds the layout and delegates to
 * bind.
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

public final class DialogPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button agree;

  @NonNull
  public final Button notAgree;

  @NonNull
  public final TextView privacyContent;

  public DialogPrivacyPolicyBinding(@NonNull LinearLayout rootView, @NonNull Button agree,
      @NonNull Button notAgree, @NonNull TextView privacyContent) {
    this.rootView = rootView;
    this.agree = agree;
    this.notAgree = notAgree;
    this.privacyContent = privacyContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached root with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_privacy_policy, parent, false);
    // parent must be non-null when attachToParent is true; the inflater itself never attaches the
    // root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyPolicyBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id set for the error message.
    int id;
    missingId: {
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

      // Checked last, so it is named only when both buttons were found.
      id = R.id.privacyContent;
      TextView privacyContent = (TextView) rootView.findViewById(id);
      if (privacyContent == null) {
        break missingId;
      }

      // Throws ClassCastException if the dialog layout's top view is not a LinearLayout.
      return new DialogPrivacyPolicyBinding((LinearLayout) rootView, agree, notAgree,
          privacyContent);
    }
    // getResourceName turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
