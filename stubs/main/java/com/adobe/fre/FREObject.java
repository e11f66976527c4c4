package com.adobe.fre;

/**
 * Stands in for Adobe AIR's com.adobe.fre.FREObject: one ActionScript value (String, int, Boolean
 * or Number) handed to a function. A getter of the wrong type throws, as the runtime's does.
 */
public class FREObject {

    private final Object value;

    public FREObject(Object pValue) {
        value = pValue;
    }

    public String getAsString() {
        return (String) value;
    }

    public int getAsInt() {
        return ((Number) value).intValue();
    }

    public Boolean getAsBool() {
        return (Boolean) value;
    }

    public double getAsDouble() {
        return ((Number) value).doubleValue();
    }
}
