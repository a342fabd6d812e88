// Stand-in for the LiveShow SDK's plain answer (com.tortatix.show.sdk.model).
package com.tortatix.show.sdk.model;

public class Result {
    public int code;
    public String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
