/*
 * Builds a form-encoded request body from parallel name and value lists. Builder collects the
 * pairs in insertion order, and build stores them in unmodifiable lists. writeTo then streams them
 * as name=value pairs joined by '&', written as UTF-8 bytes.
 */
package com.tortatix.vipimsdk.net;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FormBody extends RequestBody {

    private static final MediaType FORM_CONTENT_TYPE = MediaType
            .parse("application/x-www-form-urlencoded");
    /**
     * The name and value lists share indices: the i-th name pairs with the i-th value. name(i) and
     * value(i) rely on this.
     */
    private final List<String> names;
    private final List<String> values;

    /**
     * This constructor is package-private, so outside callers must go through Builder, which
     * rejects nulls.
     */
    FormBody(List<String> names, List<String> values) {
        this.names = HttpUtils.unmodifiableList(names);
        this.values = HttpUtils.unmodifiableList(values);
    }

    private void writeEntries(OutputStream out) throws IOException {
        // write all params as name=value pairs joined by '&'
        for (int i = 0, size = names.size(); i < size; i++) {
            if (i > 0) {
                out.write('&');
            }
            out.write(names.get(i).getBytes(HttpUtils.UTF8));
            out.write('=');
            out.write(values.get(i).getBytes(HttpUtils.UTF8));
        }
    }


    public String name(int index) {
        return names.get(index);
    }

    @Override
    public MediaType contentType() {
        return FORM_CONTENT_TYPE;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        writeEntries(out);
    }

    public int size() {
        return names.size();
    }

    public String value(int index) {
        return values.get(index);
    }

    public static final class Builder {

        private final List<String> names = new ArrayList<>();
        private final List<String> values = new ArrayList<>();
        private final Charset charset;

        public Builder() {
            this(null);
        }

        public Builder(Charset charset) {
            this.charset = charset;
        }

        public Builder add(String name, String value) {
            // Nulls are rejected here with a NullPointerException, which keeps writeEntries from
            // calling getBytes on null.
            Objects.requireNonNull(name, "name == null");
            Objects.requireNonNull(value, "value == null");

            // Adding both lists together keeps the indices aligned. Duplicate names are kept and
            // written separately, in order.
            names.add(name);
            values.add(value);
            return this;
        }

        public FormBody build() {
            return new FormBody(names, values);
        }

    }
}
