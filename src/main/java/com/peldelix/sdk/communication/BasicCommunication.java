package com.peldelix.sdk.communication;

/**
 * An unsigned communication with any absolute url, GET unless told otherwise.
 */
public class BasicCommunication extends Communication {

    private final String url;
    private Method method = Method.GET;

    public BasicCommunication(String pUrl) {
        url = pUrl;
    }

    public void setMethod(Method pMethod) {
        method = pMethod;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected Method getMethod() {
        return method;
    }
}
