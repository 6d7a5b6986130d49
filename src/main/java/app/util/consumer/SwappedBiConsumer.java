/*
 * Wraps a raw BiConsumer and forwards each call with its two arguments reversed, so accept(a, b)
 * calls the wrapped accept(b, a).
 */
package app.util.consumer;

import java.util.function.BiConsumer;

public final class SwappedBiConsumer implements BiConsumer {
    public final BiConsumer consumer;

    public SwappedBiConsumer(BiConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public final void accept(Object a, Object b) {
        consumer.accept(b, a);
    }
}
