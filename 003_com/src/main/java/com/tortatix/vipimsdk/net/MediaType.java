/*
 * Parses a Content-Type header into a lowercased type and subtype, and keeps the full original
 * text for toString; parse is the only way to build one.
 */
package com.tortatix.vipimsdk.net;

/** A Content-Type value, e.g. "application/x-www-form-urlencoded; charset=utf-8". */
public final class MediaType {
    private final String value;
    private final String type;
    private final String subtype;

    private MediaType(String value, String type, String subtype) {
        this.value = value;
        this.type = type;
        this.subtype = subtype;
    }

    /** The media type, or null when the text is not "type/subtype[; params]". */
    public static MediaType parse(String string) {
        if (string == null) {
            return null;
        }
        // Only the part before the first ';' is inspected, so parameters such as the charset
        // survive only inside value.
        String main = string.split(";", 2)[0].trim();
        int slash = main.indexOf('/');
        // A slash at either end counts as malformed: "/json", "text/" and text with no slash all
        // give null, while "Text/HTML; charset=utf-8" gives type "text" and subtype "html".
        if (slash <= 0 || slash == main.length() - 1) {
            return null;
        }
        return new MediaType(string, main.substring(0, slash).toLowerCase(), main.substring(slash + 1).toLowerCase());
    }

    public String type() {
        return type;
    }

    public String subtype() {
        return subtype;
    }

    @Override
    public String toString() {
        return value;
    }
}
