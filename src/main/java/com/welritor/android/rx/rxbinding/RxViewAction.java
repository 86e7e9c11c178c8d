package com.welritor.android.rx.rxbinding;

import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * View clicks as an Observable.
 */
public class RxViewAction {

    /** Taps closer than this to the last one let through are dropped. */
    private static final long CLICK_INTERVAL_MS = 500;

    /**
     * Emits on each click of the view, dropping repeat taps within {@link #CLICK_INTERVAL_MS}.
     * The view holds one click listener, so a later subscription replaces an earlier one;
     * unsubscribing removes it.
     */
    public static Observable<Void> clickNoDouble(final View view) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(null);
                        }
                    }
                });
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        view.setOnClickListener(null);
                    }
                });
            }
        }).throttleFirst(CLICK_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }
}
