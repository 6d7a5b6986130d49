/*
 * Drives a login screen that signs in either with a phone number and SMS code or with a phone
 * number and password, and that can request an SMS code. Each action launches a coroutine in
 * viewModelScope with an exception handler. The two login paths post LOADING to stateView, collect
 * the repository flow, and for each emitted LoginBean post HIDE and then the bean to loginResult.
 * A thrown exception reaches the handler, which replaces the loading state with ERROR.
 */
package meta.uemapp.gfga.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import meta.uemapp.common.ktx.CommonExceptionHandler
import meta.uemapp.common.mvvm.vm.BaseViewModel
import meta.uemapp.common.utils.SingleLiveEvent
import meta.uemapp.common.utils.StateViewEnum
import meta.uemapp.gfga.model.LoginBean
import meta.uemapp.gfga.network.repo.MainRepository

/**
 * 登录页面的VM
 */
class LoginViewModel(private val mRepository: MainRepository) : BaseViewModel() {

    /**
     * 登录成功后的结果
     */
    val loginResult: SingleLiveEvent<LoginBean> = SingleLiveEvent<LoginBean>()

    /**
     * 发送验证码结果
     */
    val codeSent = SingleLiveEvent<Boolean>()

    /**
     * 是否同意用户协议和隐私政策
     */
    val privacyChecked = MutableLiveData(false)

    /**
     * 是否为验证码登录
     */
    val smsLoginSelected = MutableLiveData(true)

    /**
     * 自定义异常处理器
     */
    class LoginExceptionHandler(private val viewModel: LoginViewModel) : CommonExceptionHandler() {
        // Runs the shared handling first, then posts ERROR. postValue can be called from whatever
        // thread the failing coroutine runs on.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            super.handleException(context, exception)
            viewModel.stateView.postValue(StateViewEnum.ERROR)
        }

    }

    /**
     * Behaves the same as LoginExceptionHandler and is installed only by pwdLogin.
     */
    class PwdLoginExceptionHandler(private val viewModel: LoginViewModel) :
        CommonExceptionHandler() {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            super.handleException(context, exception)
            viewModel.stateView.postValue(StateViewEnum.ERROR)
        }

    }

    /**
     * LOADING is posted before the request starts, so a failure at any point ends in ERROR through
     * LoginExceptionHandler.
     */
    fun login(phone: String, code: String) {
        //启动协程请求数据
        viewModelScope.launch(LoginExceptionHandler(this)) {
            stateView.postValue(StateViewEnum.LOADING)
            mRepository.login(phone, code)
                .collect {
                    // HIDE is posted ahead of the result, so observers see the loading view
                    // cleared before they react to the login.
                    stateView.postValue(StateViewEnum.HIDE)
                    loginResult.postValue(it)
                }
        }
    }

    /**
     * rsaPwd is handed to the repository unchanged, and the state sequence is the same as in
     * login.
     */
    fun pwdLogin(phone: String, rsaPwd: String) {
        //启动协程请求数据
        viewModelScope.launch(PwdLoginExceptionHandler(this)) {
            stateView.postValue(StateViewEnum.LOADING)
            mRepository.pwdLogin(phone, rsaPwd)
                .collect {
                    stateView.postValue(StateViewEnum.HIDE)
                    loginResult.postValue(it)
                }
        }
    }

    fun sendCode(phone: String) {
        // Only posts each emitted value to codeSent, without touching stateView; a failed request
        // is shown by the shared handler.
        viewModelScope.launch(CommonExceptionHandler()) {
            mRepository.sendCode(phone)
                .collect { success ->
                    codeSent.postValue(success)
                }
        }
    }

}
