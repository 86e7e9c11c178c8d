package com.welritor.android.rx;

/**
 * An unchecked error raised inside an Rx chain; it reaches the subscriber's onError.
 */
public class RxException extends RuntimeException {

    public RxException(String message) {
        super(message);
    }
}
