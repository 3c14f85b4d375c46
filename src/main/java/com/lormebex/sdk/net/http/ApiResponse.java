/*
 * Immutable outcome of one ApiClient request: the HTTP status (-1 if none was read), the raw body
 * and the handler's parsed result.
 */
package com.lormebex.sdk.net.http;

public class ApiResponse {

    private int status;
    private String content;
    private Object result;

    public ApiResponse(int status, String content, Object result) {
        this.status = status;
        this.content = content;
        this.result = result;
    }

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public Object getResult() {
        return result;
    }
}
