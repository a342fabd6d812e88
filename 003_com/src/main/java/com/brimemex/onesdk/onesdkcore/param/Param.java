/*
 * An immutable key and value pair with a required flag.
 */
package com.brimemex.onesdk.onesdkcore.param;

/** One named channel setting read by a ConfigReader. */
public class Param<T> {
    private final String key;
    private final T value;
    private final boolean required;

    public Param(String key, T value, boolean required) {
        this.key = key;
        this.value = value;
        this.required = required;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public boolean isRequired() {
        return required;
    }

    public String getStringValue() {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * A Number is truncated, so 7.9 gives 7. Anything else is parsed from its trimmed text, so "
     * 42 " gives 42. A null or non-numeric value throws NumberFormatException, because null
     * becomes the text "null".
     */
    public int getIntValue() {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(String.valueOf(value).trim());
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
