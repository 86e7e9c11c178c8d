package com.welritor.android.rx;

import rx.Observable;

/**
 * Entry points of the app's Rx chains. No scheduler is applied: callers choose their own.
 */
public class RxObservable {

    /** Emits the single value, null included, then completes. */
    public static <T> Observable<T> just(T value) {
        return Observable.just(value);
    }

    public static <T> Observable<T> create(Observable.OnSubscribe<T> onSubscribe) {
        return Observable.unsafeCreate(onSubscribe);
    }
}
