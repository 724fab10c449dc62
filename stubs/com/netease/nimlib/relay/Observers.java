/* Stand-in for the IM client SDK (served by no registry here): see RelayClient. */
package com.netease.nimlib.relay;

import com.netease.nimlib.sdk.Observer;

import java.util.concurrent.CopyOnWriteArrayList;

/** The observers registered for one kind of event; events reach them on the main thread. */
public final class Observers<T> {
    private final CopyOnWriteArrayList<Observer<T>> observers = new CopyOnWriteArrayList<>();

    /** Adds (once) or removes the observer. */
    public void register(Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            observers.addIfAbsent(observer);
        } else {
            observers.remove(observer);
        }
    }

    /** Hands the event, on the main thread, to the observers registered when it is posted. */
    public void post(T event) {
        Object[] now = observers.toArray();
        RelayClient.onMain(() -> {
            for (Object each : now) {
                @SuppressWarnings("unchecked")
                Observer<T> observer = (Observer<T>) each;
                observer.onEvent(event);
            }
        });
    }
}
