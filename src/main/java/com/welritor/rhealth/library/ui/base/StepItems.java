/*
 * Step item models parsed from JSON: the base reads the KEY, NAME, MIN and MAX fields and holds
 * one typed value. Each subtype reports a type code that the step activity uses as the page id,
 * restores its value from a bundle's VALUE entry and returns that value as display text.
 */
package com.welritor.rhealth.library.ui.base;

import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;

public class StepItems {
    public static abstract class StepItem<V> {
        public final String key;
        public final String name;
        public final int minLength;
        public final int maxLength;
        protected V value;

        public StepItem(JsonNode node) {
            // KEY, NAME, MIN and MAX must all be present, because JsonNode.get returns null for a
            // missing field; asInt(0) gives 0 when MIN or MAX is not numeric.
            this.key = node.get("KEY").asText();
            this.name = node.get("NAME").asText();
            this.minLength = node.get("MIN").asInt(0);
            this.maxLength = node.get("MAX").asInt(0);
        }

        public abstract int getType();

        public abstract void loadValue(Bundle bundle);

        public void setValue(V newValue) {
            this.value = newValue;
        }

        public abstract CharSequence getDisplayText();
    }

    public static class TextStepItem extends StepItem<String> {

        public final boolean multiLine;

        public TextStepItem(JsonNode node) {
            super(node);
            // ISMULTI must be present as well; a value that is not boolean reads as false.
            this.multiLine = node.get("ISMULTI").asBoolean(false);
        }

        @Override
        public int getType() {
            // Code 0 matches the text page id in createStepView.
            return 0;
        }

        @Override
        public void loadValue(Bundle bundle) {
            setValue(bundle.getString("VALUE", ""));
        }

        @Override
        public CharSequence getDisplayText() {
            return value;
        }
    }

    public static class SpinnerStepItem extends StepItem<String> {

        protected SpinnerStepItem(JsonNode node) {
            super(node);
        }

        @Override
        public int getType() {
            // Code 1 matches the choice page id.
            return 1;
        }

        @Override
        public void loadValue(Bundle bundle) {
            // A missing VALUE defaults to 0 here, unlike the empty default of TextStepItem.
            setValue(bundle.getString("VALUE", "0"));
        }

        @Override
        public CharSequence getDisplayText() {
            return value;
        }
    }

    public static class NumberStepItem extends StepItem<String> {

        /**
         * Read by the number page's bindItem; the constructor leaves it false.
         */
        public boolean multiLine;

        protected NumberStepItem(JsonNode node) {
            super(node);
        }

        @Override
        public int getType() {
            // Code 3 matches the number page id.
            return 3;
        }

        @Override
        public void loadValue(Bundle bundle) {
            setValue(bundle.getString("VALUE", "0"));
        }

        @Override
        public CharSequence getDisplayText() {
            return value;
        }
    }
}
