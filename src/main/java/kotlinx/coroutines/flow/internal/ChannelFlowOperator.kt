package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements

// Intermediate operator that applies to upstream flow
public abstract class ChannelFlowOperator<S, T>(
    @JvmField public val upstream: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    /**
     * Runs the operator straight against upstream with no channel in between; only the fast paths
     * below call it directly.
     */
    public abstract suspend fun collectUpstream(collector: FlowCollector<T>)

    override suspend fun collect(collector: FlowCollector<T>) {
        // fast paths are only taken when the capacity was left as is
        if (capacity == Channel.OPTIMIZED_AS_IS) {
            // Adds the operator's context to the caller's; if nothing changes, the operator
            // context brings nothing new.
            val collectContext = coroutineContext + this@ChannelFlowOperator.context
            if (collectContext == coroutineContext) return collectUpstream(collector) // fast-path #1 -- nothing more to add
            // Same interceptor means no dispatch is needed, only a context switch around the
            // upstream run.
            if (collectContext[ContinuationInterceptor] == coroutineContext[ContinuationInterceptor]) {
                // fast-path #2 -- same dispatcher, run upstream in the new context without dispatching
                val safeCollector = if (collector !is SendingCollector) UndispatchedContextCollector(collector, coroutineContext) else collector
                // A SendingCollector is passed as is; any other collector is wrapped with the
                // caller's context. Thread-context elements of the new context are installed for
                // the upstream run.
                return withContextUndispatched(collectContext, safeCollector, threadContextElements(collectContext)) {
                    collectUpstream(it)
                }
            }
        }
        // no fast-path because fusion has changed either context or capacity
        super.collect(collector)
    }

    /**
     * For example "<upstream> -> <channel flow description>".
     */
    override fun toString(): String = "$upstream -> ${super.toString()}"
}
