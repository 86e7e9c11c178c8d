package com.welritor.android.network.request;

import android.content.Context;
import android.util.Pair;

import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The Rx form of ConnectManager: the response is always parsed as JSON, and the request runs on
 * the io scheduler when the delegate subscribes.
 */
public class SimpleRxConnectManager {

    public static void request(Context context, Class<?> tag, FacadeProtocol protocol, RxAckDelegate delegate) {
        final RMConnect connect = new RMConnect.Builder(tag).withProtocol(protocol).withParser(new JSONNodeParser()).build();
        delegate.onResult(Observable.fromCallable(new Callable<Pair<Message, Message>>() {
            @Override
            public Pair<Message, Message> call() {
                return connect.execute();
            }
        }).subscribeOn(Schedulers.io()));
    }
}
