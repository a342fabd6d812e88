/*
 * Holds a name, an endpoint and three numeric limits; the defaults stay in place until a caller
 * overwrites the public fields.
 */
package com.wellevia.cos.config;

public final class UploadLimitConfig {
    public String name;
    public String endpoint;
    public long singleFileLimit = 10485760L;
    public long multipartThreshold = 314572800L;
    public long maxChunkSize = 314572800L;

    public UploadLimitConfig() {
    }
}
