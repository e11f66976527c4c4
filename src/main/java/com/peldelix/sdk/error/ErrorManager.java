package com.peldelix.sdk.error;

import android.app.AlertDialog;
import android.content.Context;

import com.peldelix.sdk.strings.StringsResource;

/**
 * Shows errors to the user as a modal alert with one button.
 */
public class ErrorManager {

    public enum Error {
        NoInternetConnection,
        GenericErrorOccurred
    }

    /**
     * Shows the alert for pError. Must run on the main thread with an Activity context.
     */
    public static void error(Context pContext, Error pError) {
        StringsResource strings = StringsResource.getInstance();
        String title;
        String message;
        switch (pError) {
            case NoInternetConnection:
                title = strings.get("NetworkDomainNoInternetConnectionTitle");
                message = strings.get("NetworkDomainNoInternetConnection");
                break;
            default:
                title = strings.get("ActivityDomainGenericErrorOccurredTitle");
                message = strings.get("ActivityDomainGenericErrorOccurred");
                break;
        }

        new AlertDialog.Builder(pContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(strings.get("AlertViewDefaultButton"), null)
                .show();
    }
}
