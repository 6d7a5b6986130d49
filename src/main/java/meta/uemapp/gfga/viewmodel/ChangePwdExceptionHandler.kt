/*
 * Adds to the common coroutine exception handling. After the base handling runs, it posts ERROR to
 * the view model's state, replacing the LOADING that ChangePwdAction set.
 */
package meta.uemapp.gfga.viewmodel

import kotlin.coroutines.CoroutineContext
import meta.uemapp.common.ktx.CommonExceptionHandler
import meta.uemapp.common.utils.StateViewEnum

class ChangePwdExceptionHandler(private val viewModel: ChangePwdViewModel) : CommonExceptionHandler() {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        super.handleException(context, exception)
        viewModel.stateView.postValue(StateViewEnum.ERROR)
    }
}
