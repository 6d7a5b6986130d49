package meta.uemapp.common.mvvm.m

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * MVVM Repository 基类
 */
open class BaseRepository {

    /**
     * 默认使用 Flow 包装业务数据，使用 flowOn 指定上游执行的调度器
     */
    fun <T> requestFlow(requestBlock: suspend FlowCollector<T>.() -> Unit) =
        flow<T>(requestBlock).flowOn(Dispatchers.IO)
}
