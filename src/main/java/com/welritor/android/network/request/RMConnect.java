/*
 * Builds a Connect step by step. The builder fills one instance, and build returns that same
 * instance, so calling build twice gives one shared object.
 */
package com.welritor.android.network.request;

import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;

public class RMConnect extends Connect {

    public static class Builder {
        private final RMConnect connect = new RMConnect();

        /**
         * The tag is a class, which groups this request for cancellation by that class.
         */
        public Builder(Class<?> tag) {
            connect.tag = tag;
        }

        public Builder withProtocol(FacadeProtocol protocol) {
            connect.protocol = protocol;
            return this;
        }

        public Builder withParser(JSONNodeParser parser) {
            connect.parser = parser;
            return this;
        }

        public Builder withDelegate(AckDelegate delegate) {
            connect.delegate = delegate;
            return this;
        }

        public RMConnect build() {
            return connect;
        }
    }
}
