package meta.uemapp.gfga.dialog;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import meta.uemapp.gfga.activity.WebActivity;

/**
 * Clickable span over the privacy policy title. A tap opens that page in WebActivity with the
 * dialog's context, and the link has no underline.
 */
public class PrivacyDialog$2 extends ClickableSpan {

    public final PrivacyDialog dialog;

    public PrivacyDialog$2(PrivacyDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onClick(View widget) {
        WebActivity.start(dialog.getContext(), "https://app.example/MyCenter2/UserPrivacyZtb");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        //设置去除链接中的下划线
        ds.setUnderlineText(false);
    }
}
