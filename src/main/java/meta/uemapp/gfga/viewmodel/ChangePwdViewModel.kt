package meta.uemapp.gfga.viewmodel

import meta.uemapp.common.mvvm.vm.BaseViewModel
import meta.uemapp.common.utils.SingleLiveEvent
import meta.uemapp.gfga.network.repo.MainRepository

/**
 * ViewModel 只涉及接口请求和数据返回，不涉及 UI 操作
 */
class ChangePwdViewModel( val repository: MainRepository) : BaseViewModel() {

    /**
     * SendCodeAction posts every sendCode result here.
     */
    val codeSentEvent = SingleLiveEvent<Boolean>()

}
