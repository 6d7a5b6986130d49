/*
 * Coroutine exception handler that logs every uncaught exception and shows it to the user as a
 * toast.
 */
package meta.uemapp.common.ktx

import java.net.UnknownHostException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import meta.uemapp.common.utils.toast

/**
 * Its context key is CoroutineExceptionHandler, so adding it to a scope's context makes it the
 * scope's uncaught-exception handler; it is open so that handling can be overridden.
 */
open class CommonExceptionHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        // A host lookup failure gets a fixed network-error text, while anything else shows its own
        // message, which may be null.
        if(exception is UnknownHostException){
            toast("网络错误")
        }else{
            toast(exception.message)
        }
    }
}
