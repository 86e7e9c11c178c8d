package com.welritor.android.network.protocol;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * One call: POST {baseUrl}{facade}/{method} with the params as a JSON object body. The token, when
 * set, travels in the X-Token header.
 */
public class FacadeProtocol {
    private static final ObjectMapper mapper = new ObjectMapper();
    private final String baseUrl;
    private final String facade;
    private final String method;
    private final Map<String, ?> params;
    private String token;

    public FacadeProtocol(String baseUrl, String facade, String method, Map<String, ?> params) {
        this.baseUrl = baseUrl;
        this.facade = facade;
        this.method = method;
        this.params = params;
    }

    public FacadeProtocol withToken(String token) {
        this.token = token;
        return this;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return baseUrl + facade + "/" + method;
    }

    /**
     * String and number values become JSON strings and numbers; a JsonNode value stays nested.
     */
    public byte[] getBody() throws IOException {
        return mapper.writeValueAsBytes(params == null ? Collections.emptyMap() : params);
    }
}
