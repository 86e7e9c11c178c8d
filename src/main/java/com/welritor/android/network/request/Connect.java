package com.welritor.android.network.request;

import android.util.Log;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.www.XConnectionManager;

import java.util.Collections;

/**
 * One request: the protocol, the parser of its response and the delegate that receives the
 * outcome. The tag groups requests for XConnectionManager.cancelRequest.
 */
public abstract class Connect {
    static volatile boolean enableLog = true;
    protected Object tag;
    protected FacadeProtocol protocol;
    protected JSONNodeParser parser;
    protected AckDelegate delegate;

    /**
     * Runs the request on the calling thread. The result message always comes first; the second
     * is null on success, and on a transport or HTTP failure it carries the reason, which is also
     * copied into the result's msg.
     */
    Pair<Message, Message> execute() {
        Message result = new Message();
        try {
            String body = XConnectionManager.getInstance().post(tag, protocol.getUrl(),
                    Collections.singletonMap("X-Token", protocol.getToken()), "application/json; charset=utf-8", protocol.getBody());
            if (enableLog) {
                Log.d("Connect", protocol.getUrl() + " -> " + body);
            }
            JsonNode response = parser.parse(body);
            result.protocol = new ResponseProtocol<>(response);
            if (response != null && response.has("ERROR")) {
                result.msg = response.get("ERROR").asText();
            }
            return Pair.create(result, null);
        } catch (Exception e) {
            if (enableLog) {
                Log.d("Connect", protocol.getUrl() + " failed", e);
            }
            Message error = new Message();
            error.msg = e.getMessage() != null ? e.getMessage() : e.toString();
            result.msg = error.msg;
            return Pair.create(result, error);
        }
    }

    public interface AckDelegate {
        void onResult(Message result, Message error);
    }
}
