/*
 * Runs a login screen with an SMS-code mode and a password mode, checks input locally, then hands
 * credentials to LoginViewModel. Click handlers in initView only post values or call view-model
 * methods. The LiveData observers registered in initObserve do the visible work: they switch the
 * account field's input type and filters, show or hide the loading dialog, start a 120-second
 * resend countdown, and on a non-null login result save the bean to shared preferences and
 * UserRepository before navigating to the main route. The countdown state in countdownTimer and
 * countdownSeconds is shared by the codeSent observer and onDestroy.
 */
package meta.uemapp.gfga.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import dagger.hilt.android.AndroidEntryPoint
import java.net.URLEncoder
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern
import meta.uemapp.common.mvvm.v.BaseFrameActivity
import meta.uemapp.common.utils.StateViewEnum
import meta.uemapp.common.utils.aRouterJump
import meta.uemapp.gfga.R
import meta.uemapp.gfga.appcode.showToast
import meta.uemapp.gfga.databinding.ActivityLoginBinding
import meta.uemapp.gfga.model.LoginBean
import meta.uemapp.gfga.network.UserRepository
import meta.uemapp.gfga.util.RsaUtil
import meta.uemapp.gfga.viewmodel.LoginViewModel

/**
 * <pre>
 *     desc   : 登录界面
 * </pre>
 */
@Route(path = "/common/login")
@AndroidEntryPoint
class LoginActivity : BaseFrameActivity<ActivityLoginBinding>() {
    /**
     * 返回 [ViewModel]
     *
     * @return ViewModel
     */
    val viewModel: LoginViewModel by viewModels()

    //倒计时Timer 与秒
    private var countdownTimer: Timer? = null
    /**
     * Seconds left before the resend button is enabled again. It is put back to 120 when a
     * countdown ends or the activity is destroyed, so the next countdown starts from the full
     * value.
     */
    private var countdownSeconds = 120

    override fun initObserve() {
        // True selects SMS mode; false or null selects password mode. The current text is read
        // before the filters change, so it can be checked against the new mode's format.
        viewModel.smsLoginSelected.observe(this,
            object : Observer<Boolean?> {

                override fun onChanged(it: Boolean?) {
                    //判断输入框内手机号或其他
                    var phone = mBinding.phone.text.toString()

                    if (it == true) { //验证码登录
                        //切换到验证码Tab样式
                        mBinding.smsIndicator.setVisibility(View.VISIBLE)
                        mBinding.pwdIndicator.setVisibility(View.INVISIBLE)
                        mBinding.smsRoot.setVisibility(View.VISIBLE)
                        mBinding.pwdRoot.setVisibility(View.GONE)
                        //输入框为数字型，11位限制
                        mBinding.phone.setInputType(InputType.TYPE_CLASS_PHONE)
                        // The custom filter judges each inserted chunk as a whole. Returning null
                        // keeps it and returning "" drops all of it, so pasting "12a" inserts
                        // nothing. LengthFilter(11) then caps the total length.
                        mBinding.phone.setFilters(
                            arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
                                val name = source.toString()
                                if (TextUtils.isEmpty(name)) {
                                    return@InputFilter name
                                }
                                // 验证输入格式
                                val pattern = Pattern.compile("[0-9]+")
                                val matcher = pattern.matcher(name)
                                if (matcher.matches()) {

                                    return@InputFilter null
                                }
                                ""
                            }, InputFilter.LengthFilter(11))
                        )
                        // 判断输入框原来是否是手机号，不是则置空
                        if (!(!TextUtils.isEmpty(phone) && Pattern.compile("^1[0-9]{10}$").matcher(
                                phone
                            ).matches())
                        ) {

                            // Reached when the old text is empty or is not a 1 followed by ten
                            // digits. For example, "13800138000" survives the switch, while
                            // "user01" or "1380" is cleared.
                            mBinding.phone.setText("")
                        }
                        mBinding.phone.hint = getString(R.string.login_phone)
                        //模式下不显示忘记密码
                        mBinding.forgetPwd.setVisibility(View.INVISIBLE)
                    } else { //密码登录
                        //切换到密码Tab样式
                        mBinding.smsIndicator.setVisibility(View.INVISIBLE)
                        mBinding.pwdIndicator.setVisibility(View.VISIBLE)
                        mBinding.smsRoot.setVisibility(View.GONE)
                        mBinding.pwdRoot.setVisibility(View.VISIBLE)
                        //输入框为文本型，20位限制
                        mBinding.phone.setInputType(InputType.TYPE_CLASS_TEXT)
                        // Works the same way as the SMS filter, but it allows ASCII letters,
                        // digits and the CJK unified ideograph range, and caps the length at 20.
                        mBinding.phone.setFilters(arrayOf<InputFilter>(InputFilter { source, start, end, dest, dstart, dend ->
                            val name = source.toString()
                            if (TextUtils.isEmpty(name)) {
                                return@InputFilter name
                            }
                            // 验证输入格式
                            val pattern = Pattern.compile("[A-Za-z0-9\\u4e00-\\u9fa5]+")
                            val matcher = pattern.matcher(name)
                            if (matcher.matches()) {

                                return@InputFilter null
                            }
                            ""
                        }, LengthFilter(20)))
                        // 判断输入框原来是否是账号，不是则置空
                        if (TextUtils.isEmpty(phone) || !Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5]{1,20}$")
                                .matcher(phone)
                                .matches()
                        ) {
                            // Text is kept only if it is 1 to 20 characters from that set. A valid
                            // phone number therefore carries over from SMS mode, because digits
                            // are allowed here.
                            mBinding.phone.setText("")
                        }
                        mBinding.phone.hint = getString(R.string.login_name)
                        //模式下显示忘记密码
                        mBinding.forgetPwd.setVisibility(View.VISIBLE)
                    }
                }
            })


        // LOADING shows the dialog. Any other state, including null, dismisses it if one exists.
        viewModel.stateView.observe(this,
            object : Observer<StateViewEnum?> {
                override fun onChanged(it: StateViewEnum?) {
                    if (it == StateViewEnum.LOADING) {
                        showLoading()
                    } else {
                        loadingDialog?.dismiss()
                    }
                }
            })

        viewModel.privacyChecked.observe(this,
            object : Observer<Boolean> {
                override fun onChanged(it: Boolean) {
                    // The checkbox mirrors privacyChecked, which togglePrivacyChecked flips.
                    mBinding.privacyChk.isChecked = it
                }
            })
        viewModel.privacyChecked.observe(this,
            object : Observer<Boolean?> {
                override fun onChanged(it: Boolean?) {
                    if (it == true) {
                        // 暂无处理
                    }
                }
            })
        // A java.util.Timer fires at once and then every 1000 ms on a background thread. That is
        // why each tick moves to the main thread through runOnUiThread before it touches views.
        viewModel.codeSent.observe(this,
            object : Observer<Boolean?> {
                override fun onChanged(it: Boolean?) {
                    if (it == true) {
                        mBinding.codeEt.requestFocus()
                        "短信已发送".showToast()
                        //本地验证码倒计时，120秒
                        countdownTimer = Timer()
                        countdownTimer?.schedule(object : TimerTask() {
                            override fun run() {
                                runOnUiThread(object : Runnable {
                                    override fun run() {
                                        // Trace: the first tick turns 120 into 119 and shows
                                        // "119秒". After 120 ticks the value is 0, and the next
                                        // tick re-enables the button, restores its label and
                                        // colour, cancels the timer and resets the value to 120.
                                        if (countdownSeconds == 0) {
                                            mBinding.codeText.setEnabled(
                                                true
                                            )
                                            mBinding.codeText.text = getString(R.string.login_code_click)
                                            mBinding.codeText.setTextColor(
                                                Color.parseColor(
                                                    "#333333"
                                                )
                                            )
                                            if (countdownTimer != null) {
                                                countdownTimer?.cancel()
                                            }
                                            countdownSeconds = 120
                                        } else {
                                            countdownSeconds--
                                            mBinding.codeText.setEnabled(
                                                false
                                            )
                                            // The button stays disabled while counting, so
                                            // sendCode cannot be triggered again until the
                                            // countdown finishes.
                                            mBinding.codeText.text = "${countdownSeconds}秒"
                                            mBinding.codeText.setTextColor(
                                                Color.parseColor(
                                                    "#8c333333"
                                                )
                                            )
                                        }
                                    }
                                })
                            }
                        }, 0, 1000)
                    }
                }
            })
        // Null results are ignored. Only a non-null bean counts as a successful login.
        viewModel.loginResult.observe(this,
            object : Observer<LoginBean?> {
                override fun onChanged(it: LoginBean?) {
                    if (it != null) {
                        "登录成功".showToast()
                        // 保存登录信息
                        val repository = UserRepository.getInstance()
                        // The whole bean is stored as JSON under key "user", with its save time
                        // under "date".
                        val json = Gson().toJson(it)
                        val sharedPreferences = repository.context.getSharedPreferences("user", Context.MODE_PRIVATE)
                        val currentTimeMillis = System.currentTimeMillis()
                        sharedPreferences.edit().putString("user", json).putLong("date", currentTimeMillis).apply()
                        // The repository gets the same bean and the same timestamp that were
                        // written to preferences, so the two copies match.
                        repository.loginBean = it
                        repository.loginDate = currentTimeMillis
                        // The main route receives one "url" extra that carries the access token.
                        // The redirect URI holds three more tokens and is URL-encoded, so its "?"
                        // and "&" stay inside a single parameter value.
                        ARouter.getInstance().build("/main/main").withString(
                            "url", "https://app.example/api/authorize?access_token=${it.mAccessToken}&redirect_uri=" +
                                    URLEncoder.encode(
                                        "https://shop.example/home?token=${it.mToken}" +
                                                "&shopToken=${it.mShopToken}&mycenterToken=${it.mMyCenterToken}"
                                    )
                        ).navigation(mContext)
                        // Finishing removes the login screen, so back navigation from the main
                        // screen does not return here.
                        finish()
                    }
                }
            })
    }

    override fun initData() {}

    /**
     * Tab clicks only post to smsLoginSelected. postValue is delivered later on the main thread,
     * and the observer in initObserve then restyles the form.
     */
    @SuppressLint("SetTextI18n")
    override fun ActivityLoginBinding.initView() {

        // 切换验证码登陆，保留账号
        mBinding.tabSmsRoot.setOnClickListener(View.OnClickListener { viewModel.smsLoginSelected.postValue(true) })
        // 切换密码登陆，保留手机号
        mBinding.tabPwdRoot.setOnClickListener(View.OnClickListener { viewModel.smsLoginSelected.postValue(false) })

        // 部分文字变色和下划线
        val privacyTv = mBinding.privacyTv
        // Span offsets come from lengths of prefixes of this same literal. The first 4 characters
        // toggle consent, characters 7 to 13 open the user agreement, and 13 to the end (19) open
        // the privacy policy. Characters 4 to 7 keep the default style.
        val privacySsb = SpannableString("我已阅读并同意《用户协议》《隐私政策》")
        privacySsb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                togglePrivacyChecked()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Underlines are removed so the links appear only as coloured text.
                ds.isUnderlineText = false
            }
        }, 0, "我已阅读".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        privacySsb.setSpan(
            ForegroundColorSpan(Color.parseColor("#666666")),
            0,
            "我已阅读".length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        privacySsb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.start(
                    mContext,
                    "https://app.example/MyCenter2/UserAgreement"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, "我已阅读并同意".length, "我已阅读并同意《用户协议》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacySsb.setSpan(
            ForegroundColorSpan(
                Color.parseColor("#FF6A00")
            ),
            "我已阅读并同意".length,
            "我已阅读并同意《用户协议》".length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        privacySsb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.start(
                    mContext,
                    "https://app.example/MyCenter2/UserPrivacy"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, "我已阅读并同意《用户协议》".length, privacySsb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacySsb.setSpan(
            ForegroundColorSpan(
                Color.parseColor("#FF6A00")
            ),
            "我已阅读并同意《用户协议》".length,
            privacySsb.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        privacyTv.text = privacySsb
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan
        // onClick handlers.
        mBinding.privacyTv.movementMethod = LinkMovementMethod.getInstance()

        // 点击登陆
        mBinding.loginBtn.setOnClickListener(View.OnClickListener {
            // Only an explicit false blocks login here; a null value goes on to the input checks.
            if (viewModel.privacyChecked.value == false) {
                "请同意用户协议和隐私政策".showToast()
                return@OnClickListener
            }
            // 判断输入框内手机号或其他
            val phone: String = mBinding.phone.text.toString()
            // 验证码或登录密码
            if (viewModel.smsLoginSelected.value == true) { // 验证码
                // 验证手机号是否为中国手机号
                if (TextUtils.isEmpty(phone)) {
                    "请输入手机号".showToast()
                    return@OnClickListener
                }
                if (!TextUtils.isEmpty(phone) && Pattern.compile("^1[0-9]{10}$").matcher(phone)
                        .matches()
                ) { // 手机号，
                    val smsCode: String = mBinding.codeEt.getText().toString()
                    if (TextUtils.isEmpty(smsCode)) {
                        "请输入验证码".showToast()
                        return@OnClickListener
                    }
                    // Codes shorter than 4 characters are rejected. No upper bound is checked
                    // here.
                    if (smsCode.length < 4) {
                        "请输入正确的验证码".showToast()
                        return@OnClickListener
                    }
                    viewModel.login(phone, smsCode)
                } else {
                    "请输入正确的手机号".showToast()
                }
            } else { // 密码登陆
                if (TextUtils.isEmpty(phone)) {
                    "请输入手机号/账号".showToast()
                    return@OnClickListener
                }
                val pwd: String = mBinding.pwdEt.getText().toString()
                if (TextUtils.isEmpty(pwd)) {
                    "请输入密码".showToast()
                    return@OnClickListener
                } else {
                    // 密码RSA加密，Base64解码后转为十六进制字符串
                    val bytes = Base64.decode(RsaUtil.encrypt(pwd, getString(R.string.pub_key)), Base64.DEFAULT)
                    // The RsaUtil.encrypt result is Base64-decoded and each byte is written as two
                    // hex characters, high nibble first. The "and 0xf" masks strip the sign
                    // extension of negative bytes, so -89 (0xA7) gives indexes 10 and then 7 into
                    // RsaUtil.hexDigits.
                    val buffer = StringBuffer(bytes.size * 2)
                    for (b in bytes) {
                        buffer.append(RsaUtil.hexDigits[(b.toInt() ushr 4) and 0xf])
                        buffer.append(RsaUtil.hexDigits[b.toInt() and 0xf])
                    }
                    // The view model gets only the hex-encoded ciphertext, never the plain
                    // password.
                    viewModel.pwdLogin(phone, buffer.toString())
                }
            }
        })
        // 忘记密码
        forgetPwd.setOnClickListener(View.OnClickListener {
            //界面跳转
            //跳转修改密码界面
            aRouterJump("/main/changepwd")
        })

        // 发送验证码
        mBinding.codeText.setOnClickListener(View.OnClickListener {
            //验证手机号是否为中国手机号
            val phone: String = mBinding.phone.text.toString()
            // Uses the same two checks as the SMS login path, empty input and then the
            // 1-plus-ten-digits pattern, before a code is requested.
            if (TextUtils.isEmpty(phone)) {
                "请输入手机号".showToast()
                return@OnClickListener
            }
            if (!TextUtils.isEmpty(phone) && Pattern.compile("^1[0-9]{10}$").matcher(phone)
                    .matches()
            ) { //手机号
                viewModel.sendCode(phone)
            } else {
                "请输入正确的手机号".showToast()
            }
        })
        // 点击整个区域切换合同框状态
        mBinding.privacyLl.setOnClickListener(View.OnClickListener { togglePrivacyChecked() })
    }

    /**
     * Cancelling stops pending ticks, so runOnUiThread does not update views after the activity is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        //退出Activity销毁定时器
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
            countdownSeconds = 120
        }
    }

    /**
     * Sets a transparent status bar with dark icons and a white navigation bar with light icons.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true)
            .navigationBarDarkIcon(
                false
            ).navigationBarColor("#FFFFFF").init()
    }

    /**
     * 切换隐私协议同意状态
     */
    private fun togglePrivacyChecked() {
        // A null value counts as unchecked, so the first tap checks the box. The checkbox follows
        // through the privacyChecked observer, not by being set here.
        val currentValue = viewModel.privacyChecked.value ?: false
        viewModel.privacyChecked.postValue(!currentValue)
    }
}
