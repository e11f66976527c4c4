/*
 * Registers a fresh user and then logs the same user in again. After each step it checks that the
 * server's user record holds the distinct id that RecordingAnalytics reports at that moment.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertTrue;

import com.peldelix.sdk.analytics.RecordingAnalytics;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithRegistration;
import com.peldelix.sdk.operations.AuthenticateUserWithUsernameOrEmail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginAnalyticsTest {

    @Test
    public void analyticsDistinctIdIsSentAtRegistrationAndLogin() throws Exception {
        Sdk.peldelix();
        // The first assertion expects "recorded-distinct-id" without setting it, so that is the id
        // install leaves in place.
        RecordingAnalytics recording = RecordingAnalytics.install(Sdk.context());
        // Logging out first means a USER entity in the session can only come from this
        // registration.
        Sdk.logout();
        AuthenticateUserWithRegistration registration = new AuthenticateUserWithRegistration();
        // The nanoTime remainder makes a username unlikely to clash with users left on the server
        // by earlier runs.
        registration.username = "analytics" + System.nanoTime() % 100000000;
        registration.email = registration.username + "@example.com";
        registration.password = "secret1";
        registration.passwordRepeated = "secret1";
        OperationHandler.getInstance().sendOperation(registration);
        Sdk.await("a user in the session", () -> Session.getInstance().has(Session.Entity.Type.USER));
        String guid = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
        assertTrue(Sdk.read("users/" + guid, false).contains("\"analyticsUserId\":\"recorded-distinct-id\""));

        Sdk.logout();
        // The id changes between registration and login, so the second assertion shows that login
        // sends the current id rather than the one stored at registration.
        recording.distinctId = "distinct-id-at-login";
        AuthenticateUserWithUsernameOrEmail login = new AuthenticateUserWithUsernameOrEmail();
        login.usernameOrEmail = registration.username;
        login.password = "secret1";
        OperationHandler.getInstance().sendOperation(login);
        Sdk.await("the user back in the session", () -> Session.getInstance().has(Session.Entity.Type.USER));
        // The registration's guid is reused, so this also checks that login restored the same user
        // record.
        assertTrue(Sdk.read("users/" + guid, false).contains("\"analyticsUserId\":\"distinct-id-at-login\""));
    }
}
