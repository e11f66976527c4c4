/*
 * Checks sign-in against a live server through the SDK's operation queue and through raw
 * PeldelixCommunication requests. Tests start from Sdk.peldelix() and mostly from a logged-out
 * state, then create players with register(). register() relies on run(), which blocks until an
 * observer callback reports the outcome. logIn() builds a session update by hand, and code() reads
 * responseCode from any JSON answer. The counter behind name() is static and shared by all tests.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithRegistration;
import com.peldelix.sdk.operations.AuthenticateUserWithUsernameOrEmail;
import com.peldelix.sdk.operations.CheckUserInfo;
import com.peldelix.sdk.operations.DeleteSession;
import com.peldelix.sdk.operations.ForgotPassword;
import com.peldelix.sdk.operations.GetAuthenticatedUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The rules of signing in: the password travels only as a salted signature, the server's error
 * codes reach the callers, and session and user survive a restart until logout clears them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {
    /**
     * Incremented before use in name(), so names stay distinct within a run even when two nanoTime
     * readings share their last eight digits.
     */
    private static int users;

    /** Sends pOperation; true on success, false on failure. */
    static boolean run(OperationBase pOperation) throws Exception {
        // Stays null until a callback fires, so the wait below ends on whichever callback comes
        // first, and the unboxing at return cannot meet null.
        final AtomicReference<Boolean> outcome = new AtomicReference<Boolean>();
        pOperation.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase pOperation) {
                outcome.set(true);
            }

            @Override
            protected void onFailure(OperationBase pOperation) {
                outcome.set(false);
            }
        });
        // The handler queues the operation and returns at once, so the observer has to be attached
        // before this call.
        OperationHandler.getInstance().sendOperation(pOperation);
        Sdk.await("the outcome", () -> outcome.get() != null);
        return outcome.get();
    }

    /**
     * The fixed password is secret1. The assertion holds even when the server rejects the data, so
     * callers read the rejection from registration.communication.
     */
    static AuthenticateUserWithRegistration register(String pName, String pEmail) throws Exception {
        AuthenticateUserWithRegistration registration = new AuthenticateUserWithRegistration();
        registration.username = pName;
        registration.email = pEmail;
        registration.password = "secret1";
        registration.passwordRepeated = "secret1";
        assertTrue(run(registration));
        return registration;
    }

    static int code(Communication pCommunication) throws Exception {
        return pCommunication.getResponseBodyAsJSONObject().getInt("responseCode");
    }

    /** Logs pName in to the session with a signature of pHash; the answer's responseCode. */
    static int logIn(String pName, String pHash) throws Exception {
        // Needs an existing session entity. pHash never goes into the body; only the session's
        // signature of it does.
        PeldelixCommunication login = new PeldelixCommunication("sessions/" + Session.getInstance().get(Session.Entity.Type.SESSION).getGuid());
        login.setOperation(PeldelixCommunication.Operation.UPDATE);
        login.setRequestBody(new JSONObject().put("entity", "user").put("username", pName)
                .put("signature", Session.getInstance().signString(pHash)).toString());
        login.run();
        return code(login);
    }

    static String name() {
        // With nanoTime() % 100000000 equal to 4217 on the third call, this returns rules4217x3.
        return "rules" + System.nanoTime() % 100000000 + "x" + ++users;
    }

    @Test
    public void passwordIsSentOnlyAsSaltedSignature() throws Exception {
        Sdk.peldelix();
        Sdk.logout();
        String name = name();
        register(name, name + "@mail.test");
        PeldelixCommunication salt = new PeldelixCommunication("usersalt");
        salt.setRequestBody("{\"username\":\"" + name + "\"}");
        salt.run();
        // The salt is fetched straight from the usersalt endpoint's data object, apart from the
        // SDK's session state.
        String userSalt = salt.getResponseBodyAsJSONObject().getJSONObject("data").getString("salt");

        // The stored secret must be the SHA-1 of the password followed by the salt. A signature of
        // the bare hash is refused with 401 and the salted one accepted with 200.
        assertEquals(Utilities.sha1("secret1" + userSalt), Session.getInstance().get(Session.Entity.Type.USER).getSecret());
        assertEquals(401, logIn(name, Utilities.sha1("secret1")));
        assertEquals(200, logIn(name, Utilities.sha1("secret1" + userSalt)));
    }

    @Test
    public void errorCodesReachTheCallers() throws Exception {
        Sdk.peldelix();
        Sdk.logout();
        String name = name();
        register(name, name + "@mail.test");
        Sdk.logout();

        AuthenticateUserWithUsernameOrEmail unknown = new AuthenticateUserWithUsernameOrEmail();
        unknown.usernameOrEmail = "nobody" + name;
        unknown.password = "secret1";
        // An unknown name still completes as success. The rejection shows only as responseCode 412
        // in the operation's communication.
        assertTrue(run(unknown));
        assertEquals(412, code(unknown.communication));
        AuthenticateUserWithUsernameOrEmail wrong = new AuthenticateUserWithUsernameOrEmail();
        wrong.usernameOrEmail = name;
        wrong.password = "secret2";
        assertTrue(run(wrong));
        assertEquals(401, code(wrong.communication));
        // After a wrong password (401), no user may be left in the session.
        assertFalse(Session.getInstance().has(Session.Entity.Type.USER));

        // Same name with a new email, a name containing a space, and a new name with the taken
        // email each give their own errorCode inside data.
        assertEquals(2001, register(name, "other" + name + "@mail.test").communication.getResponseBodyAsJSONObject().getJSONObject("data").getInt("errorCode"));
        assertEquals(12001, register("no name", "other" + name + "@mail.test").communication.getResponseBodyAsJSONObject().getJSONObject("data").getInt("errorCode"));
        assertEquals(2002, register("other" + name, name + "@mail.test").communication.getResponseBodyAsJSONObject().getJSONObject("data").getInt("errorCode"));

        ForgotPassword forgot = new ForgotPassword();
        forgot.email = "nobody" + name + "@mail.test";
        // Unlike sign-in, a reset for an unknown email reports failure through the observer.
        assertFalse(run(forgot));
        forgot = new ForgotPassword();
        forgot.email = name + "@mail.test";
        assertTrue(run(forgot));
    }

    @Test
    public void sessionAndUserKeptAcrossRestartUntilLogout() throws Exception {
        Sdk.peldelix();
        String user = Sdk.login();
        Session.Entity session = Session.getInstance().get(Session.Entity.Type.SESSION);
        String secret = Session.getInstance().get(Session.Entity.Type.USER).getSecret();

        // After the restart, Session.getInstance(context) must bring back the same session guid,
        // user guid and secret.
        Sdk.restart(Session.class);
        Session restored = Session.getInstance(Sdk.context());
        assertEquals(session.getGuid(), restored.get(Session.Entity.Type.SESSION).getGuid());
        assertEquals(user, restored.get(Session.Entity.Type.USER).getGuid());
        assertEquals(secret, restored.get(Session.Entity.Type.USER).getSecret());
        assertTrue(Sdk.read("notifications/counter", false).contains("unreadNotificationsCounter"));

        OperationHandler.getInstance().sendOperation(new DeleteSession());
        // The wait needs a game entity and a session guid different from the saved one, so it
        // cannot pass on the old session.
        Sdk.await("a new session with the game", () -> Session.getInstance().has(Session.Entity.Type.GAME)
                && !session.getGuid().equals(Session.getInstance().get(Session.Entity.Type.SESSION).getGuid()));
        assertFalse(Session.getInstance().has(Session.Entity.Type.USER));
        Sdk.restart(Session.class);
        restored = Session.getInstance(Sdk.context());
        // The logout persists too: after a restart there is no user and the old session is gone.
        assertNull(restored.get(Session.Entity.Type.USER));
        assertNotEquals(session.getGuid(), restored.get(Session.Entity.Type.SESSION).getGuid());
        assertNull(Sdk.read("notifications/counter", false));
    }

    @Test
    public void signedOutTheUserReadsFail() throws Exception {
        Sdk.peldelix();
        Sdk.logout();
        // With nobody signed in, both user reads must report failure.
        assertFalse(run(new CheckUserInfo()));
        assertFalse(run(new GetAuthenticatedUser()));
    }
}
