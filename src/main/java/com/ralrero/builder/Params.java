/*
 * Collects key/value pairs into a map and renders them as a JSONObject. A subclass's Builder
 * lazily gets its target from create(), fills it through chained put calls that return the
 * builder's own type, and build() hands the instance over while clearing its own reference.
 */
package com.ralrero.builder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Params {

    public static abstract class Builder<
            SelfType extends Builder,
            ReturnType extends Params
            > {
        protected Builder() {
        }

        protected abstract ReturnType create();

        public ReturnType result;

        protected SelfType put(String key, Object value) {
            ensureCreated();
            result.params.put(key, value);
            // The cast is unchecked; it holds only if each subclass passes its own class as
            // SelfType.
            @SuppressWarnings("unchecked") SelfType t = (SelfType) this;
            return t;
        }

        // Hands out the current instance; the next put or build starts a fresh one.
        public ReturnType build() {
            try {
                ensureCreated();
                return result;
            } finally {
                result = null;
            }
        }

        public final void ensureCreated() {
            if (result == null) {
                result = create();
            }
        }
    }

    protected Map<String, Object> params = new HashMap<>();

    protected Params() {
    }

    public JSONObject toJson() {
        return new JSONObject(params);
    }
}
