/*
 * A password-reset screen in which the user enters a phone number, requests an SMS code, then
 * submits that code and a new password typed twice. initView wires the click listeners, and each
 * checks the input locally before calling ChangePwdViewModel.sendCode or changePwd. initObserve
 * shows or dismisses the loading dialog from stateView. When codeSentEvent reports true, it starts
 * a countdown that ticks once per second and keeps the code button disabled. The timer and
 * countdownSeconds are shared by that countdown task and onDestroy, which cancels the timer and
 * resets the counter.
 */
package meta.uemapp.gfga.activity

import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern
import meta.uemapp.common.mvvm.v.BaseFrameActivity
import meta.uemapp.common.utils.StateViewEnum
import meta.uemapp.common.utils.toast
import meta.uemapp.gfga.R
import meta.uemapp.gfga.appcode.AppGlobal
import meta.uemapp.gfga.databinding.ActivityChangePwdBinding
import meta.uemapp.gfga.viewmodel.ChangePwdViewModel

@Route(path = "/main/changepwd")
@AndroidEntryPoint
class ChangePwdActivity : BaseFrameActivity<ActivityChangePwdBinding>() {
    /**
     * Holds the running countdown Timer; a new one is created on each successful code send, and it
     * is cancelled when the count reaches zero or in onDestroy.
     */
    private var timer: Timer? = null
    /**
     * Seconds left in the countdown; reset to 120 whenever the countdown ends or the activity is
     * destroyed.
     */
    private var countdownSeconds = 120

    override fun initObserve() {
        viewModel.stateView.observe(this) {
            if (it == StateViewEnum.LOADING) {
                showLoading()
            } else {
                loadingDialog?.dismiss()
            }
        }
        viewModel.codeSentEvent.observe(this) {
            if (it == true) {
                mBinding.code.requestFocus()
                AppGlobal.showToast("短信已发送")
                timer =  Timer()
                // The task runs at once (delay 0) and then every 1000 ms. Timer runs tasks on its
                // own background thread, so the body hops to the UI thread before touching views.
                timer?.schedule(object :TimerTask(){
                    override fun run() {
                        runOnUiThread {
                            if (countdownSeconds==0){
                                mBinding.codeText.isEnabled = true
                                mBinding.codeText.text = getString(R.string.get_code)
                                mBinding.codeText.setTextColor(Color.parseColor("#333333"))
                                timer?.cancel()
                                countdownSeconds=120
                            }else{
                                // The counter is decremented before it is shown, so the first tick
                                // displays "119秒". After 120 ticks it reaches 0, and the next tick
                                // re-enables the button, keeping it disabled for about two
                                // minutes.
                                countdownSeconds--
                                mBinding.codeText.isEnabled = false
                                mBinding.codeText.text = "${countdownSeconds}秒"
                                mBinding.codeText.setTextColor(Color.parseColor("#8c333333"))
                            }

                        }
                    }
                },0,1000L)
            }
        }
    }

    override fun ActivityChangePwdBinding.initView() {
        back.setOnClickListener { v ->
            hideKeyboard(this@ChangePwdActivity)
            finish()
        }
        // The checks run in this order: phone not empty, phone format, code present and at least 4
        // characters, password present, confirmation present, both equal. The first one that fails
        // shows a toast and stops the submit.
        changePwdBtn.setOnClickListener { v ->
            val phone = mBinding.phone.text.toString()
            if (TextUtils.isEmpty(phone)) {
                toast("手机号为空")
                return@setOnClickListener
            }
            val sendCode = mBinding.code.text.toString()
            val pwd = mBinding.pwd.text.toString()
            val againPwd = mBinding.pwdAgain.text.toString()
            // The pattern accepts exactly eleven digits starting with 1. A ten-digit string, or
            // one starting with 2, is rejected.
            if (TextUtils.isEmpty(phone) || !Pattern.compile("^1[0-9]{10}$").matcher(phone)
                    .matches()
            ) {
                toast("请输入正确的手机号")
                return@setOnClickListener
            }
            //判断验证码是否为空或符合规则
            if (TextUtils.isEmpty(sendCode)) {
                toast("请输入验证码")
                return@setOnClickListener
            } else if (sendCode.length < 4) {
                toast("请输入正确的验证码")
                return@setOnClickListener
            }
            //是否设置密码
            if (TextUtils.isEmpty(pwd)) {
                toast("请输入密码")
                return@setOnClickListener
            } else if (TextUtils.isEmpty(againPwd)) {
                toast("请确认密码")
                return@setOnClickListener
            } else if (pwd != againPwd) {
                toast("请输入相同的密码")
                return@setOnClickListener
            }
            hideKeyboard(this@ChangePwdActivity)
            // Only true closes the screen; false or null leaves it open with the inputs kept.
            val changeCallBack: (Boolean?) -> Unit =
                {
                    if (it == true) {
                        finish()
                        toast("密码修改成功，请使用新密码重新登录")
                    }
                }
            // pwd fills both password arguments; againPwd is already known to equal it from the
            // check above.
            viewModel.changePwd(
                phone,
                sendCode,
                pwd,
                pwd,
                changeCallBack
            )
        }
        // Repeats the submit handler's phone checks, then asks for the SMS. The countdown starts
        // only once codeSentEvent reports true.
        codeText.setOnClickListener {
            val phone = mBinding.phone.text.toString()
            if (TextUtils.isEmpty(phone)) {
                toast("请输入手机号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(phone) || !Pattern.compile("^1[0-9]{10}$")
                    .matcher(phone).matches()
            ) {
                toast("请输入正确的手机号")
                return@setOnClickListener
            }
            //获取验证码
            viewModel.sendCode(phone)
        }
        phone.inputType = InputType.TYPE_CLASS_PHONE
        // Runs on each insertion, where source is the inserted text: returning null keeps it and
        // returning "" drops it. A chunk made only of digits passes, but a chunk with any
        // non-digit is dropped whole, so pasting "138-0000" inserts nothing.
        val phoneInputFilter =
            InputFilter { source, start, end, dest, dstart, dend ->
                val text = source.toString()
                if (!TextUtils.isEmpty(text)) {
                    val matcher = Pattern.compile("[0-9]+").matcher(
                        text
                    )
                    if (matcher.matches()) {
                        return@InputFilter null
                    }
                }
                ""
            }
        // Filters apply in array order: the digit filter first, then a cap of 11 characters that
        // matches the length the pattern expects.
        phone.filters = arrayOf(phoneInputFilter, InputFilter.LengthFilter(11))
    }

    override fun release() {

    }

    val viewModel: ChangePwdViewModel by viewModels()

    /**
     * 关闭键盘事件
     */
    fun hideKeyboard(activity: FragmentActivity) {
        // The keyboard is hidden only when some view has focus and is attached to a window.
        val view: View? = activity.currentFocus
        if (view?.windowToken != null) {
            val imm =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                activity.currentFocus!!.windowToken,
                0
            )
        }
    }

    /**
     * Cancelling here stops the task from posting updates to the views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer!!.cancel()
            countdownSeconds=120
        }
    }
}
