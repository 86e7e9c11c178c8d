/*
 * Holds four strings: name, type, data and note. Each is bound to Kryo's string serializer. Values
 * are set only through the nested Builder and read through the getters.
 */
package com.welritor.rhealth.library.session;

import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;

public class RecordEntry {
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String name;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String data;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String type;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String note;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getNote() {
        return note;
    }

    public String getData() {
        return data;
    }

    /**
     * Collects values before building. setTypeAndData sets type and data together, and any value
     * never set stays null in the built entry.
     */
    public static class Builder {
        private String name;
        private String data;
        private String type;
        private String note;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setTypeAndData(String type, String data) {
            this.type = type;
            this.data = data;
            return this;
        }

        /**
         * Each call copies the current values into a new entry. One builder can make several
         * entries, and later setter calls leave entries already built unchanged.
         */
        public RecordEntry build() {
            RecordEntry entry = new RecordEntry();
            entry.name = name;
            entry.type = type;
            entry.data = data;
            entry.note = note;
            return entry;
        }

        public Builder setNote(String note) {
            this.note = note;
            return this;
        }
    }
}
