package com.adobe.fre;

/**
 * Stands in for Adobe AIR's com.adobe.fre.FREExtension: what the runtime loads from the extension
 * descriptor's initializer.
 */
public interface FREExtension {

    public void initialize();

    public FREContext createContext(String contextType);

    public void dispose();
}
