/*
 * Holds one immutable response value of any type, such as a parsed tree.
 */
package com.welritor.android.network.protocol;

public class ResponseProtocol<T> {
    private final T response;

    public ResponseProtocol(T response) {
        this.response = response;
    }

    public T getResponse() {
        return response;
    }
}
