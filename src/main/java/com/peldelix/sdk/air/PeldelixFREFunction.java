/*
 * Base class for every bridged call. In debug mode call() toasts the handler's class name, then
 * runs handleCall and swallows any Exception, toasting its class only in debug mode.
 */
package com.peldelix.sdk.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public abstract class PeldelixFREFunction implements FREFunction {

    protected abstract void handleCall(FREContext context, FREObject[] arguments) throws Exception;

    @Override
    public FREObject call(FREContext context, FREObject[] arguments) {
        if (PeldelixFREExtension.debugMode) {
            ((PeldelixFREContext) context).toast("Executing: " + this.getClass().toString());
        }

        try {
            handleCall(context, arguments);
        } catch (Exception e) {
            if (PeldelixFREExtension.debugMode) {
                ((PeldelixFREContext) context).toast("Exception: " + e.getClass().toString());
            }
        }
        // Nothing is ever returned to ActionScript, whether the call succeeds or fails.
        return null;
    }

}
