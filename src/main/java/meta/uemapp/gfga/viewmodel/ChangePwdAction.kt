/*
 * Runs one password change. It posts LOADING, then, for each Boolean the repository flow emits,
 * posts HIDE and passes the value to the callback. Exceptions propagate to the coroutine that
 * launched it.
 */
package meta.uemapp.gfga.viewmodel

import kotlinx.coroutines.flow.collect
import meta.uemapp.common.utils.StateViewEnum

class ChangePwdAction(
    private val viewModel: ChangePwdViewModel,
    private val phone: String,
    private val code: String,
    private val newPwd: String,
    private val confirmPwd: String,
    private val callback: (Boolean) -> Unit
) {

    suspend fun run() {
        viewModel.stateView.postValue(StateViewEnum.LOADING)
        viewModel.repository.changePwd(phone, code, newPwd, confirmPwd).collect {
            viewModel.stateView.postValue(StateViewEnum.HIDE)
            callback(it)
        }
    }
}
