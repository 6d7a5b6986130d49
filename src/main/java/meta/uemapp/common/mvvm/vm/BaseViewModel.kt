package meta.uemapp.common.mvvm.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import meta.uemapp.common.utils.StateViewEnum

/**
 * ViewModel 基类
 */
open class BaseViewModel : ViewModel() {

    /**
     * 加载状态：LOADING 显示加载框，HIDE / ERROR 关闭
     */
    val stateView = MutableLiveData<StateViewEnum>()
}
