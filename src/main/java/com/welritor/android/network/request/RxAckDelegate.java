package com.welritor.android.network.request;

import android.util.Pair;

import com.welritor.android.network.Message;

import rx.Observable;

public interface RxAckDelegate {
    /**
     * The observable sends the request when subscribed and emits one pair: the result message and
     * the error message, null on success.
     */
    void onResult(Observable<Pair<Message, Message>> observable);
}
