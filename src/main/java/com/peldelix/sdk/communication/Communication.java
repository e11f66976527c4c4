package com.peldelix.sdk.communication;

import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request and its response. run() sends it synchronously on the calling thread and then
 * tells the observer: onComplete for any response (or a cached answer), onFailure when there is
 * none. Successful reads are written to the Cache; with useCacheRead the Cache answers when
 * preferCache is set and it holds an entry, or when the network fails.
 */
public abstract class Communication implements Runnable {

    private static final String TAG = "Communication";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public enum Method {
        GET,
        POST,
        PUT,
        DELETE
    }

    private CommunicationObserver observer;
    private String requestBody;
    private boolean preferCache = false;
    private boolean useCacheRead = true;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private int responseCode;
    private byte[] responseBody;

    public abstract String getUrl();

    /**
     * The HTTP method this communication is sent with.
     */
    protected abstract Method getMethod();

    /**
     * Called right before each network send, after the request is final.
     */
    protected void beforeSend() {
    }

    public void setObserver(CommunicationObserver pObserver) {
        observer = pObserver;
    }

    public void setRequestBody(String pRequestBody) {
        requestBody = pRequestBody;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setPreferCache(boolean pPreferCache) {
        preferCache = pPreferCache;
    }

    public void setUseCacheRead(boolean pUseCacheRead) {
        useCacheRead = pUseCacheRead;
    }

    public void setHeader(String pName, String pValue) {
        headers.put(pName, pValue);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public JSONObject getResponseBodyAsJSONObject() throws JSONException {
        if (responseBody == null) {
            throw new JSONException("No response body for " + getUrl());
        }
        return new JSONObject(new String(responseBody, StandardCharsets.UTF_8));
    }

    @Override
    public void run() {
        try {
            perform();
        } catch (RuntimeException e) {
            // Logged here too: a communication run by the communicator pool would lose it in its Future
            Log.e(TAG, "Observer of " + getUrl() + " failed", e);
            throw e;
        }
    }

    private void perform() {
        boolean read = getMethod() == Method.GET;
        Cache cache = Cache.getInstance();

        if (read && useCacheRead && preferCache && answerFromCache(cache)) {
            return;
        }

        try {
            if (!OperationHandler.connectivity) {
                throw new IOException("No network connectivity");
            }
            send();
            if (read && responseCode == 200) {
                cache.cache(getUrl(), requestBody, responseBody);
            }
        } catch (IOException e) {
            Log.w(TAG, "Request failed: " + getMethod() + " " + getUrl() + ": " + e);
            if (!(read && useCacheRead && answerFromCache(cache)) && observer != null) {
                observer.callOnFailure(this);
            }
            return;
        }

        if (observer != null) {
            observer.callOnComplete(this);
        }
    }

    private boolean answerFromCache(Cache pCache) {
        byte[] cached = pCache.get(getUrl(), requestBody);
        if (cached == null) {
            return false;
        }
        responseCode = 200;
        responseBody = cached;
        if (observer != null) {
            observer.callOnComplete(this);
        }
        return true;
    }

    private void send() throws IOException {
        beforeSend();

        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);

            Method method = getMethod();
            // HttpURLConnection cannot send a GET with a body: it goes as POST with a method override.
            if (method == Method.GET && requestBody != null) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", "GET");
            } else {
                connection.setRequestMethod(method.name());
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            if (requestBody != null) {
                byte[] body = requestBody.getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", "application/json");
                // Not in streaming mode: the JDK's connection then drops the body of a 401 answer.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            responseCode = connection.getResponseCode();
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseBody = in == null ? new byte[0] : readAll(in);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream pIn) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = pIn.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            pIn.close();
        }
    }
}
