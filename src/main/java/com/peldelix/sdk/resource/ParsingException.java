/*
 * Wraps any failure raised while building resources from JSON into one checked exception.
 */
package com.peldelix.sdk.resource;

public class ParsingException extends Exception {

    private static final long serialVersionUID = 6495098033470132691L;

    public ParsingException(Throwable pException) {
        super(pException);
    }

}
