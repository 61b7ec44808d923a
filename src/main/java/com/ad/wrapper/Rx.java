package com.ad.wrapper;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.SerializedSubject;

/**
 * The wrapper's event bus over Wrapper.events. An event is a map of its id, its sender and at
 * most one key with its value.
 */
public final class Rx {

    static final String ID = "id";
    static final String SENDER = "sender";

    private Rx() {
    }

    public static void publish(String id, String sender) {
        publish(Wrapper.events, id, sender, null, null);
    }

    public static void publish(String id, String sender, String key, Object value) {
        publish(Wrapper.events, id, sender, key, value);
    }

    public static void publish(SerializedSubject<Map<String, Object>, Map<String, Object>> events,
                               String id, String sender, String key, Object value) {
        Map<String, Object> event = new HashMap<>();
        event.put(ID, id);
        event.put(SENDER, sender);
        if (key != null) {
            event.put(key, value);
        }
        events.onNext(event);
    }

    public static Observable<Map<String, Object>> subscribe(String id) {
        return Wrapper.events.filter(event -> id.equals(event.get(ID)));
    }

    /**
     * The values of the events with this id that are of the given type, whatever their key.
     */
    public static <T> Observable<T> subscribe(String id, Class<T> type) {
        return subscribe(id)
                .concatMap(event -> Observable.from(event.entrySet()))
                .filter(entry -> !ID.equals(entry.getKey()) && !SENDER.equals(entry.getKey()))
                .map(Map.Entry::getValue)
                .filter(type::isInstance)
                .cast(type);
    }

    public static Observable<Void> subscribeVoid(String id) {
        return subscribe(id).map(event -> (Void) null);
    }

    @SuppressWarnings("unchecked")
    public static <T> Observable<T> subscribeToLifecycle(String id) {
        return (Observable<T>) subscribe(id, Activity.class);
    }

    public static <T> Observable<T> subscribeOnComputation(String id, Class<T> type) {
        return subscribe(id, type).observeOn(Schedulers.computation());
    }
}
