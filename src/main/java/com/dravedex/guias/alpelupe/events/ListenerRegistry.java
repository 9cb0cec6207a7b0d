/*
 * Keeps one process-wide list of change listeners in a singleton: callers register and unregister
 * instances, and the static notifyListeners calls onChanged on each one in registration order. The
 * list has no locking of its own.
 */
package com.dravedex.guias.alpelupe.events;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ListenerRegistry {
    public static final ListenerRegistry INSTANCE = new ListenerRegistry();
    /**
     * Duplicates are allowed, so adding the same listener twice means it is notified twice, and
     * remove drops only the first match.
     */
    private static final ArrayList<ChangeListener> listeners = new ArrayList<>();

    public interface ChangeListener {
        void onChanged();
    }

    private ListenerRegistry() {
    }

    public final void addListener(ChangeListener changeListener) {
        // Kotlin's null check throws for a null argument and names it "listener" in the message.
        Intrinsics.checkNotNullParameter(changeListener, "listener");
        listeners.add(changeListener);
    }

    public final void removeListener(ChangeListener changeListener) {
        Intrinsics.checkNotNullParameter(changeListener, "listener");
        listeners.remove(changeListener);
    }

    public static final void notifyListeners() {
        // Iterates a copy, since a listener may add or remove listeners while it is told.
        for (ChangeListener listener : new ArrayList<>(listeners)) {
            listener.onChanged();
        }
    }
}
