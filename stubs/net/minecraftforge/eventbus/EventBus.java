// Stand-in for Forge's EventBus, not the real class: each posted event reaches the listeners that take its type.
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {
    private final List<Consumer<Object>> listeners = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> void addListener(Consumer<T> listener) {
        this.listeners.add((Consumer<Object>) listener);
    }

    @Override
    public void post(Object event) {
        for (Consumer<Object> listener : List.copyOf(this.listeners)) {
            try {
                listener.accept(event);
            } catch (ClassCastException e) {
                // Forge reads a listener's event type off its lambda; here a listener for another type
                // refuses the event at its hidden entry cast, so the failure's top frame is this method.
                if (!EventBus.class.getName().equals(e.getStackTrace()[0].getClassName())) {
                    throw e;
                }
            }
        }
    }
}
