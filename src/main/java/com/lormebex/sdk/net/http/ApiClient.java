/*
 * Builds form-encoded requests against a base URL and runs them on the calling thread. Each
 * getInstance call creates a new client, so a handler set with setResponseHandler applies only to
 * that instance. newRequest fixes the URL, addParam collects the form, and execute posts it, reads
 * the body as UTF-8 and hands it to the ResponseHandler, whose return value becomes the
 * ApiResponse result.
 */
package com.lormebex.sdk.net.http;

import android.content.Context;

import com.lormebex.sdk.ApiEndpoints;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ApiClient {

    private String baseUrl;
    private ResponseHandler responseHandler = new ResponseHandler();

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static ApiClient getInstance(Context context) {
        return getInstance(context, ApiEndpoints.getBaseUrl());
    }

    public static ApiClient getInstance(Context context, String baseUrl) {
        return new ApiClient(baseUrl);
    }

    public void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    public Request newRequest(String path) {
        return new Request(baseUrl.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", ""));
    }

    public class Request {

        private String url;
        private StringBuilder form = new StringBuilder();

        private Request(String url) {
            this.url = url;
        }

        /**
         * Pairs keep call order and are joined by '&'. The value goes through String.valueOf, so
         * null is sent as the text "null". The one-argument URLEncoder.encode uses the platform
         * default charset.
         */
        public Request addParam(String name, Object value) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(name)).append('=').append(URLEncoder.encode(String.valueOf(value)));
            return this;
        }

        public ApiResponse execute() {
            // Stays -1 when the connection fails before a response code is read.
            int status = -1;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // With output enabled, getOutputStream makes the request a POST carrying the form
                // as its body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
                status = connection.getResponseCode();
                // For HTTP error statuses getInputStream throws, so the catch returns the status
                // already read, with null content and result.
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Stops at end of stream, where read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                String content = body.toString("UTF-8");
                // With the default handler, a body that is not a JSON object gives a null result
                // while content still holds the text.
                return new ApiResponse(status, content, responseHandler.handleResponse(content));
            } catch (IOException e) {
                return new ApiResponse(status, null, null);
            }
        }
    }
}
