package com.peldelix.sdk.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PeldelixFREExtension implements FREExtension {

    public static boolean debugMode = false;

	@Override
	public void initialize() {

	}

	@Override
	public FREContext createContext(String arg) {
        // Only the exact string "DEBUG" enables debug toasts; no context type (null) leaves them off.
        // The flag is static, so the most recently created context decides it for all functions.
        if ("DEBUG".equals(arg)) {
            debugMode = true;
        } else {
            debugMode = false;
        }
		return new PeldelixFREContext();
	}

	@Override
	public void dispose() {

	}

}
