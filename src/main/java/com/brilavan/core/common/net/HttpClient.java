package com.brilavan.core.common.net;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP GET. A network error gives code -1 and an empty body instead of a throw.
 */
public class HttpClient {
    /**
     * Read on every call, so replacing it takes effect on the next request. The tests replace it
     * this way.
     */
    public static OkHttpClient client = new OkHttpClient();

    public HttpResponse get(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // Non-2xx codes still return their body. Only a thrown error maps to -1.
            return new HttpResponse(response.code(), response.body() == null ? "" : response.body().string());
        } catch (Throwable e) {
            return new HttpResponse(-1, "");
        }
    }
}
