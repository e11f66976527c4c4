package com.adobe.fre;

/**
 * Stands in for Adobe AIR's com.adobe.fre.FREFunction: what ExtensionContext.call reaches by name.
 */
public interface FREFunction {

    public FREObject call(FREContext context, FREObject[] args);
}
