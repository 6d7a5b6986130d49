/*
 * A full-screen privacy notice that cannot be cancelled. Its body text has two bold coloured
 * titles, and each opens a fixed web page in WebActivity when tapped. Declining dismisses the
 * dialog and kills the app's own process. Agreeing stores an acceptance flag, dismisses, and then
 * calls the confirmListener inherited from BaseDialog, if one is set. The caller therefore sets
 * the listener before showing the dialog and continues its start-up in it.
 */
package meta.uemapp.gfga.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import meta.uemapp.gfga.activity.WebActivity;
import meta.uemapp.gfga.appcode.AppGlobal;
import meta.uemapp.gfga.databinding.DialogPrivacyPolicyBinding;

public class PrivacyDialog extends BaseDialog {


    /**
     * The theme resource is passed straight through to AlertDialog.
     */
    public PrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window's attributes are edited and then written back at 158 so the dialog fills the
        // screen in both directions.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // With both outside-touch and back-key cancelling disabled, only the two buttons can close
        // the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.getWindow().setAttributes(lp);

        DialogPrivacyPolicyBinding binding = DialogPrivacyPolicyBinding.inflate(getLayoutInflater());

        {
            TextView textView = binding.privacyContent;

            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString stingSpan = new SpannableString("《用户协议》");

            //设置被点击文本可点击
            UserAgreementSpan userNoticeClickableSpan = new UserAgreementSpan(this);
            // The range 0 to 6 covers all six characters of the bracketed title. The exclusive
            // flags keep text appended next to it from joining the clickable span.
            stingSpan.setSpan(userNoticeClickableSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置被点击文本颜色
            ForegroundColorSpan pressedColorSpan_1 = new ForegroundColorSpan(Color.parseColor("#03A9F5"));
            // The colour span paints the title blue; the click span does not decide the colour,
            // because its underline is removed in updateDrawState.
            stingSpan.setSpan(pressedColorSpan_1, 0, 6, 0);
            //设置被点击文本字体
            StyleSpan styleSpanTitle = new StyleSpan(Typeface.BOLD);//加粗
            stingSpan.setSpan(styleSpanTitle, 0, 6, 0);

            SpannableString stingSpan2 = new SpannableString("《隐私政策》");
            PrivacyPolicySpan userPrivacyClickableSpan = new PrivacyPolicySpan(this);
            stingSpan2.setSpan(userPrivacyClickableSpan, 0, 6, 0);
            //设置被点击文本颜色
            ForegroundColorSpan pressedColorSpan_2 = new ForegroundColorSpan(Color.parseColor("#03A9F5"));
            stingSpan2.setSpan(pressedColorSpan_2, 0, 6, 0);
            //设置被点击文本字体
            StyleSpan styleSpanContent = new StyleSpan(Typeface.BOLD);//加粗
            stingSpan2.setSpan(styleSpanContent, 0, 6, 0);

            // SpannableStringBuilder.append keeps the spans of each SpannableString. The privacy
            // title comes first, then a joining word, then the user agreement title.
            builder.append("     感谢您使用我们的App！我们非常重视保护您的隐私及个人信息，依据最新的监管政策要求，更新了《隐私政策》（点击了解更新后的详情内容），特向您推送本提示。\n     请您在使用（或继续使用）我们的产品或服务前仔细阅读本")
                    .append(stingSpan2)
                    .append("及")
                    .append(stingSpan)
                    .append("。\n      您点击“同意”，即表示您已阅读并同意上述条款。我们将竭力保障您的合法权益与信息安全，并继续为您提供优质服务。");

            // Tapping a ClickableSpan only reaches its onClick once the TextView has a
            // LinkMovementMethod, which the next line installs.
            textView.setText(builder);
            //使文本中的链接可点击
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Refusing ends the app: the dialog is dismissed and the current process is killed right
        // away.
        binding.notAgree.setOnClickListener(view -> {
            this.dismiss();
            android.os.Process.killProcess(android.os.Process.myPid());
        });
        binding.agree.setOnClickListener(view -> {
            // Acceptance is recorded as the string "true" under the key confirmPrivacyPolicy
            // before the dialog closes.
            AppGlobal.putPref("confirmPrivacyPolicy", "true");

            this.dismiss();
            // The listener is an optional public field from BaseDialog; when it is null, agreeing
            // only saves the flag and dismisses.
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });


        setContentView(binding.getRoot());
    }

    /**
     * Keeps the dialog only to reach its Context when the span is tapped.
     */
    public static class UserAgreementSpan extends ClickableSpan {

        public final PrivacyDialog dialog;

        public UserAgreementSpan(PrivacyDialog dialog) {
            super();
            this.dialog = dialog;
        }

        @Override
        public void onClick(View widget) {
            // Opens the user agreement page in WebActivity over the dialog's context; the dialog
            // itself stays open.
            WebActivity.start(dialog.getContext(), "https://app.example/MyCenter2/UserAgreement");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super sets the link colour and underline from the paint; only the underline is
            // turned off afterwards.
            super.updateDrawState(ds);
            //设置去除链接中的下划线
            ds.setUnderlineText(false);
        }
    }

    public static class PrivacyPolicySpan extends ClickableSpan {

        public final PrivacyDialog dialog;

        public PrivacyPolicySpan(PrivacyDialog dialog) {
            super();
            this.dialog = dialog;
        }

        @Override
        public void onClick(View widget) {
            // Same as UserAgreementSpan, but it opens the privacy policy page.
            WebActivity.start(dialog.getContext(), "https://app.example/MyCenter2/UserPrivacyZtb");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            //设置去除链接中的下划线
            ds.setUnderlineText(false);
        }
    }
}
