// Stand-in for Fabric's net.fabricmc.fabric.api.event.Event: listeners, and an invoker that calls
// them all in order.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        // Accepts null, where Fabric throws on a null listener.
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
