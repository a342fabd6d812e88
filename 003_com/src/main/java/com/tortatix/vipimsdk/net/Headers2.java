/*
 * Keeps names and values in two parallel lists that add and remove always change together, so the
 * same index pairs a name with its value. Duplicate names are allowed. get returns the last value
 * added for a name, and set drops every earlier value before adding. build and newBuilder copy the
 * lists, so a builder changed later does not affect a Headers2 already built, and the reverse also
 * holds.
 */
package com.tortatix.vipimsdk.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Request headers in order; names compare case-insensitively. */
public final class Headers2 {
    /**
     * Same length as values at all times; index i of each belongs to one header.
     */
    private final List<String> names;
    private final List<String> values;

    private Headers2(Builder builder) {
        this.names = new ArrayList<>(builder.names);
        this.values = new ArrayList<>(builder.values);
    }

    public List<String> names() {
        // A read-only view, so callers cannot break the pairing with values.
        return Collections.unmodifiableList(names);
    }

    public String name(int index) {
        return names.get(index);
    }

    public String value(int index) {
        return values.get(index);
    }

    public String get(String name) {
        // Searches from the end, so the most recently added value wins: after add("A","1") and
        // add("a","2"), get("A") returns "2".
        for (int i = names.size() - 1; i >= 0; i--) {
            if (names.get(i).equalsIgnoreCase(name)) return values.get(i);
        }
        // A name that is not present gives null, not an exception.
        return null;
    }

    public Builder newBuilder() {
        Builder b = new Builder();
        b.names.addAll(names);
        b.values.addAll(values);
        return b;
    }

    public static final class Builder {
        private final List<String> names = new ArrayList<>();
        private final List<String> values = new ArrayList<>();

        public Builder add(String name, String value) {
            // Null names or values are rejected at once, so get and remove never meet a null name.
            if (name == null || value == null) throw new NullPointerException("header name or value is null");
            names.add(name);
            values.add(value);
            return this;
        }

        public Builder set(String name, String value) {
            // Removes every case-insensitive match first, so exactly one header with this name
            // remains.
            remove(name);
            return add(name, value);
        }

        public Builder remove(String name) {
            // Walks backwards so that removing index i does not shift the entries still to be
            // checked.
            for (int i = names.size() - 1; i >= 0; i--) {
                if (names.get(i).equalsIgnoreCase(name)) {
                    names.remove(i);
                    values.remove(i);
                }
            }
            return this;
        }

        public Headers2 build() {
            return new Headers2(this);
        }
    }
}
