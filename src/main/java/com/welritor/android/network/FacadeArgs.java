package com.welritor.android.network;

import java.util.HashMap;
import java.util.Map;

public class FacadeArgs {

    public static class MapBuilder {
        /**
         * A new mutable map each time; callers put the call's arguments into it.
         */
        public Map<String, Object> build() {
            return new HashMap<>();
        }
    }
}
