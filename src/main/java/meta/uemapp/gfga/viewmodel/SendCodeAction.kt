/*
 * Requests a code for phone and posts each Boolean the repository flow emits to codeSentEvent.
 */
package meta.uemapp.gfga.viewmodel

import kotlinx.coroutines.flow.collect

class SendCodeAction(
    private val viewModel: ChangePwdViewModel,
    private val phone: String
) {

    suspend fun run() {
        viewModel.repository.sendCode(phone).collect {
            viewModel.codeSentEvent.postValue(it)
        }
    }
}
