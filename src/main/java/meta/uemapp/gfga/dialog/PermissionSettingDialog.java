/*
 * A permission rationale dialog for PermissionX's RationaleDialog. It shows a title containing the
 * app name, an explanation text, and agree and decline views from its own layout. It hands those
 * views and the caller's permission list back to the base class. The text fields override the
 * layout's defaults only when they are set before the dialog is created and are non-empty.
 */
package meta.uemapp.gfga.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import meta.uemapp.gfga.R;
import com.permissionx.guolindev.dialog.RationaleDialog;

import java.util.ArrayList;
import java.util.List;

import meta.uemapp.gfga.databinding.DialogPermissionSettingBinding;

/**
 * 针对 PermissionX 的权限设置说明对话框
 */
@TargetApi(30)
public class PermissionSettingDialog extends RationaleDialog {


    /**
     * Assigned in onCreate from the inflated layout; it stays null before then.
     */
    public DialogPermissionSettingBinding binding;

    public String content;

    public String agreeText;

    public String notAgreeText;

    /**
     * Only the four-argument constructor can set this to false, which hides the title view.
     */
    public boolean showTitle = true;

    /**
     * Both constructors replace this empty default with the caller's list, which may therefore be
     * null.
     */
    public List<String> permissions = new ArrayList<>();

    public PermissionSettingDialog(Context context, String content, List<String> permissions) {
        super(context, R.style.PermissionSettingDialog);

        this.content = content;
        // The caller's list is stored as is and handed out unchanged by getPermissionsToRequest().
        this.permissions = permissions;
    }

    public PermissionSettingDialog(Context context, String content, List<String> permissions, boolean showTitle) {
        super(context, R.style.PermissionSettingDialog);

        this.content = content;
        this.permissions = permissions;
        this.showTitle = showTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        // A transparent window background means only the inflated layout is drawn, without the
        // theme's dialog frame colour.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        binding = DialogPermissionSettingBinding.inflate(getLayoutInflater());

        {
            // The title string resource is a format pattern, and the app name is its single
            // argument.
            binding.permissionTitle.setText(String.format(getContext().getString(R.string.permission_dialog_title), getContext().getString(R.string.app_name)));
            binding.permissionTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);

            // A null or empty content keeps whatever text the layout defines.
            if (!TextUtils.isEmpty(content)) {
                binding.permissionContent.setText(content);
            }
            // agreeText and notAgreeText are read only here, so they must be set before the dialog
            // is first shown to take effect.
            if (!TextUtils.isEmpty(agreeText)) {
                binding.agree.setText(agreeText);
            }
            if (!TextUtils.isEmpty(notAgreeText)) {
                binding.notAgree.setText(notAgreeText);
            }

            setContentView(binding.getRoot());
        }
    }

    /**
     * binding is null until onCreate runs, so getNegativeButton() and getPositiveButton() need the dialog created first.
     */
    @Override
    public View getNegativeButton() {
        return binding.notAgree;
    }

    @Override
    public List<String> getPermissionsToRequest() {
        return permissions;
    }

    @Override
    public View getPositiveButton() {
        // The inflated agree view is returned as the positive button that the RationaleDialog base
        // class uses.
        return binding.agree;
    }


}
