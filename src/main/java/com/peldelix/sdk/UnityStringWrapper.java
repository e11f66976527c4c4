package com.peldelix.sdk;

/**
 * A string handed to the C# side, which reads it with getString().
 */
public class UnityStringWrapper {

    private final String string;

    public UnityStringWrapper(String pString) {
        string = pString;
    }

    public String getString() {
        return string;
    }
}
