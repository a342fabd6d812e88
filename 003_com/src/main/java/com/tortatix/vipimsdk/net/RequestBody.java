package com.tortatix.vipimsdk.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * @Description 请求BODY
 */
public abstract class RequestBody {
    /**
     * Returns the Content-Type header for this body.
     * @return
     */
    public abstract MediaType contentType();

    /**
     * Writes the content of this request to {@code os}.
     * @param os
     * @throws IOException
     */
    public abstract void writeTo(OutputStream os) throws IOException;
}
