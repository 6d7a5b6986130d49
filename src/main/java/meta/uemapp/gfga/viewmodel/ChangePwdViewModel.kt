/*
 * Starts the password change and code sending requests in viewModelScope, so both stop when the
 * view model is cleared. changePwd reports its result through a callback, and
 * ChangePwdExceptionHandler posts ERROR when it fails. sendCode reports through codeSentEvent and
 * is launched with the base CommonExceptionHandler instead.
 */
package meta.uemapp.gfga.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import meta.uemapp.common.ktx.CommonExceptionHandler
import meta.uemapp.common.mvvm.vm.BaseViewModel
import meta.uemapp.common.utils.SingleLiveEvent
import meta.uemapp.gfga.network.repo.MainRepository

/**
 * ViewModel 只涉及接口请求和数据返回，不涉及 UI 操作
 */
class ChangePwdViewModel( val repository: MainRepository) : BaseViewModel() {

    /**
     * Receives each Boolean that the send code request emits.
     */
    val codeSentEvent = SingleLiveEvent<Boolean>()

    fun changePwd(phone: String, code: String, newPwd: String, confirmPwd: String, callback: (Boolean) -> Unit) {
        viewModelScope.launch(ChangePwdExceptionHandler(this)) {
            ChangePwdAction(this@ChangePwdViewModel, phone, code, newPwd, confirmPwd, callback).run()
        }
    }

    fun sendCode(phone: String) {
        viewModelScope.launch(CommonExceptionHandler()) {
            SendCodeAction(this@ChangePwdViewModel, phone).run()
        }
    }

}
