package com.welritor.android.network.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Turns a response body into a Jackson tree. An empty body gives null.
 */
public class JSONNodeParser {
    private static final ObjectMapper mapper = new ObjectMapper();

    public JsonNode parse(String body) throws IOException {
        if (body == null || body.trim().length() == 0) {
            return null;
        }
        return mapper.readTree(body);
    }
}
